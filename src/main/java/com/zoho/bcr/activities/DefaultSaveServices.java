/*
 * Lets the user choose where scanned cards are saved by default: the CRM (as a contact or as a
 * lead), the contact manager (code 3), or the contact service (code 4). onCreate restores the
 * stored choice from SettingsUtil into selectedOrgs, the tick marks and the list adapter. Taps on
 * the service buttons, taps on the CRM list rows and a finished login all replace selectedOrgs,
 * and Save is then enabled or dimmed to match. The CRM button first requires a login and then
 * slides a two-row list over the service list, which back slides away again. Save returns the
 * chosen code in the activity's own intent as defaultservicetype, while back on the main page adds
 * SaveCancelled instead.
 */
package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.SingleChoiceAdapter;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.helpers.APIListener;
import com.zoho.bcr.helpers.ZCardScannerLoginHelper;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the service buttons and the save button, and as the item
 * listener for the CRM list.
 */
public class DefaultSaveServices extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The click, login and back paths that show one tick mark also hide the other two, so normally
     * only one is visible.
     */
    private View zohocrm_tickmark;
    private View zohocm_tickmark;
    private View zohocontact_tickmark;
    private View zohocrm_button;
    private View zohocm_button;
    private View zohocontact_button;
    /**
     * Record which service button was tapped last, with exactly one set per tap, so that
     * onSuccessUIUpdate can finish that tap after a login. onBackPressed also reads
     * zohocrmiconclicked as "the CRM list page is open".
     */
    private boolean zohocrmiconclicked;
    private boolean zohocmiconclicked;
    private boolean zohocontacticonclicked;
    private ListView zoho_organization_list;
    private SingleChoiceAdapter zohoadapter;
    private boolean contactmanagerselected;
    private boolean zohocontactselected;
    private View zohoservices_layout;
    private View cloudserviceslist_layout;
    private AccountUtil accountUtil;
    private SettingsUtil settingsUtil;
    private View saveservices_layout;
    /**
     * Holds service-type codes, not list positions: 1 CRM lead, 2 CRM contact, 3 contact manager,
     * 4 Zoho contact. Each selection path replaces the list, so it holds at most one code.
     */
    private List<Integer> selectedOrgs;
    private View save_btn, savebtn_text, savecontact_framelayout;

    /**
     * Save is usable only while a code is selected. Alpha 0.3 together with a non-clickable button
     * marks it as disabled. Called after selectedOrgs changes so the button reflects the current
     * choice.
     */
    private void enabledisableSaveButton() {
        if (selectedOrgs != null && selectedOrgs.size() > 0) {
            savebtn_text.setAlpha(1f);
            save_btn.setClickable(true);
        }
        else {
            savebtn_text.setAlpha(0.3f);
            save_btn.setClickable(false);
        }
    }

    /**
     * Reads the first code in selectedOrgs and returns it unchanged if it is 1 to 4. A null or
     * empty list, or any other code, gives 0. For example, [3] gives 3 and [] gives 0.
     */
    private int getDefaultServiceType() {
        // service types: 1 CRM lead, 2 CRM contact, 3 contact manager, 4 Zoho contact
        if (selectedOrgs != null && selectedOrgs.size() > 0) {
            switch (selectedOrgs.get(0)) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 4:
                    return 4;
                case 3:
                    return 3;
            }
        }
        return 0;
    }

    /**
     * Hands the login to ZCardScannerLoginHelper. Only its success callback reaches
     * onSuccessUIUpdate, which then applies whichever button flag was set before this call.
     */
    private void login(boolean fromSettingsActivity, String type) {
        new ZCardScannerLoginHelper(this, this).loginDefaultSave(fromSettingsActivity, type, accountUtil,
                new APIListener() {

                    @Override
                    public void onSuccess() {
                        onSuccessUIUpdate();
                    }

                });

    }

    /**
     * Completes a tap that needed a login. selectedOrgs is replaced with a new empty list first,
     * so the contains checks below always add the code. Unlike the logged-in path in onClick, the
     * contact-manager and contact branches here also store the type through SettingsUtil right
     * away.
     */
    private void onSuccessUIUpdate() {

        SettingsUtil settingsUtil = new SettingsUtil(this);

        selectedOrgs = new ArrayList<Integer>();

        // The CRM branch only opens the list. The lead or contact code is picked there by
        // onItemClick, so selectedOrgs stays empty until then.
        if (zohocrmiconclicked) {
            showCRMOrganizationPage();

            return;
        } else if (zohocmiconclicked) {

            zohocm_tickmark.setVisibility(View.VISIBLE);
            zohocrm_tickmark.setVisibility(View.GONE);
            zohocontact_tickmark.setVisibility(View.GONE);
            // Clears the row highlight so that the CRM list does not keep a lead or contact choice
            // beside the new tick.
            zohoadapter.setSelectedPosition(-1);
            zohoadapter.notifyDataSetChanged();
            if (!selectedOrgs.contains(3)) {
                selectedOrgs.add(3);
            }
            settingsUtil.setServiceType(3);
            contactmanagerselected = true;
            enabledisableSaveButton();
        } else if (zohocontacticonclicked) {
            zohocontact_tickmark.setVisibility(View.VISIBLE);
            zohocrm_tickmark.setVisibility(View.GONE);
            zohocm_tickmark.setVisibility(View.GONE);
            zohoadapter.setSelectedPosition(-1);
            zohoadapter.notifyDataSetChanged();
            if (!selectedOrgs.contains(4)) {
                selectedOrgs.add(4);
            }
            settingsUtil.setServiceType(4);
            zohocontactselected = true;
            enabledisableSaveButton();
        }

    }

    /**
     * Slides the CRM list in from the right while the service list slides out to the left, both
     * over 400 ms, then swaps their visibility. onBackPressed runs the mirror image of this.
     */
    private void showCRMOrganizationPage() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
        anim.setDuration(400);

        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
        anim2.setDuration(400);
        zoho_organization_list.startAnimation(anim);
        cloudserviceslist_layout.startAnimation(anim2);

        zoho_organization_list.setVisibility(View.VISIBLE);
        cloudserviceslist_layout.setVisibility(View.GONE);
    }

    /**
     * The result intent is this activity's own launch intent, so the extras added before closing
     * (defaultservicetype on save, SaveCancelled on back) reach the caller. The result code is
     * RESULT_OK either way, and setResult must run before super.finish to be delivered.
     */
    @Override
    public void finish() {

        setResult(RESULT_OK, getIntent());
        super.finish();
        slideToBottom();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK and a true "login" extra retries the login; a null intent
        // counts as false. A success then flows into onSuccessUIUpdate like any other login.
        boolean isLogin = (requestCode == 0) && resultCode == RESULT_OK && (data != null ? data.getBooleanExtra("login", false) : false);

        if (isLogin) {
            login(true, "zoho");
        }

    }

    @Override
    public void onBackPressed() {
        // While the CRM list is open, back returns to the service list instead of closing.
        // Clearing the flag at the end makes the next back close the screen.
        if (zohocrmiconclicked) {

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
            anim.setDuration(400);

            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
            anim2.setDuration(400);
            zoho_organization_list.startAnimation(anim);
            cloudserviceslist_layout.startAnimation(anim2);

            cloudserviceslist_layout.setVisibility(View.VISIBLE);
            zoho_organization_list.setVisibility(View.GONE);
            if (null != selectedOrgs) {
                // If a lead or contact row was picked, the CRM tick is restored and the others are
                // hidden. Backing out without a pick hides only the CRM tick and leaves any other
                // tick as it was.
                if (selectedOrgs.contains(2) || (selectedOrgs.contains(1))) {
                    zohocrm_tickmark.setVisibility(View.VISIBLE);

                    zohocm_tickmark.setVisibility(View.GONE);
                    zohocontact_tickmark.setVisibility(View.GONE);
                } else {
                    zohocrm_tickmark.setVisibility(View.GONE);

                }

            }

            zohocrmiconclicked = false;

        } else {
            // Marks the result as a cancellation. finish still reports RESULT_OK, so the caller
            // has to read this extra to tell the two cases apart.
            getIntent().putExtra("SaveCancelled", true);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Created again here if missing, because the service-button paths below query the login
        // state.
        if (accountUtil == null) {
            accountUtil = new AccountUtil(this);
        }

        if (id == R.id.zohocrm_button) {

            zohocrmiconclicked = true;
            zohocmiconclicked = false;
            zohocontacticonclicked = false;

            // Without a login, the flag set above tells onSuccessUIUpdate to open the CRM list
            // once the login succeeds.
            if (!accountUtil.isLoggedIn("zoho")) {
                login(true, "zoho");
            } else {
                showCRMOrganizationPage();
            }

        } else if (id == R.id.zohocm_button) {

            zohocrmiconclicked = false;
            zohocontacticonclicked = false;
            zohocmiconclicked = true;
            if (!accountUtil.isLoggedIn("zoho")) {
                login(true, "zoho");
            } else {
                // Re-tapping a contact manager that is already ticked keeps the current selection.
                // Otherwise the list is replaced by [3] and any CRM row highlight is cleared. This
                // path does not write to SettingsUtil, so the choice leaves only through the save
                // result.
                if (zohocm_tickmark.getVisibility() != View.VISIBLE) {
                    zohocm_tickmark.setVisibility(View.VISIBLE);
                    zohocrm_tickmark.setVisibility(View.GONE);
                    zohocontact_tickmark.setVisibility(View.GONE);
                    selectedOrgs = new ArrayList<Integer>();
                    selectedOrgs.add(3);
                    zohoadapter.setSelectedPosition(-1);
                    zohoadapter.notifyDataSetChanged();
                }
                enabledisableSaveButton();
            }

        } else if (id == R.id.zohocontact_button) {
            zohocrmiconclicked = false;
            zohocontacticonclicked = true;
            zohocmiconclicked = false;
            if (!accountUtil.isLoggedIn("zoho")) {
                login(true, "zoho");
            } else {
                // Same as the contact-manager case, using code 4.
                if (zohocontact_tickmark.getVisibility() != View.VISIBLE) {
                    zohocontact_tickmark.setVisibility(View.VISIBLE);
                    zohocrm_tickmark.setVisibility(View.GONE);
                    zohocm_tickmark.setVisibility(View.GONE);
                    selectedOrgs = new ArrayList<Integer>();
                    selectedOrgs.add(4);
                    zohoadapter.setSelectedPosition(-1);
                    zohoadapter.notifyDataSetChanged();
                }
                enabledisableSaveButton();
            }
        } else if (id == R.id.save_btn) {
            Analytics.logEvent("DefaultSaveServicesScreen", "SAVE_ICON", "CLICKED", "");
            // Example: after a CRM lead row is tapped, selectedOrgs is [1], so defaultservicetype
            // is 1. With nothing selected it would be 0, but Save is then not clickable.
            getIntent().putExtra("defaultservicetype", getDefaultServiceType());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_services_layout);
        // selectedOrgs must exist before the stored type is restored into it below.
        selectedOrgs = new ArrayList<Integer>();
        accountUtil = new AccountUtil(this);
        settingsUtil = new SettingsUtil(this);
        cloudserviceslist_layout = findViewById(R.id.cloudserviceslist_layout);
        zohoservices_layout = findViewById(R.id.zohoservices_layout);
        zoho_organization_list = (ListView) findViewById(R.id.zoho_organization_list);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        zoho_organization_list.startAnimation(anim);
        zoho_organization_list.setOnItemClickListener(this);

        zohocrm_tickmark = findViewById(R.id.zohocrm_tickmark);

        zohocm_tickmark = findViewById(R.id.zohocm_tickmark);

        zohocrm_button = findViewById(R.id.zohocrm_button);
        zohocm_button = findViewById(R.id.zohocm_button);
        zohocontact_tickmark = findViewById(R.id.zohocontact_tickmark);
        zohocontact_button = findViewById(R.id.zohocontact_button);

        zohocrm_button.setOnClickListener(this);
        zohocm_button.setOnClickListener(this);
        zohocontact_button.setOnClickListener(this);

        saveservices_layout = findViewById(R.id.saveservices_layout);
        saveservices_layout.setOnClickListener(this);

        savecontact_framelayout = findViewById(R.id.savecontact_framelayout);
        savecontact_framelayout.setOnClickListener(this);

        // Restores the stored default. Type 2 (CRM contact) preselects the adapter's row 0 and
        // type 1 (CRM lead) its row 1.
        int serviceType = settingsUtil.getServiceType();

        save_btn = findViewById(R.id.save_btn);
        savebtn_text = findViewById(R.id.savebtn_text);

        save_btn.setOnClickListener(this);

        // -1 means no list row is highlighted; only the two CRM types set a row.
        int defaultchoiceposition = -1;
        if (serviceType == 1) {
            defaultchoiceposition = 1;
            selectedOrgs.add(1);
            zohocrm_tickmark.setVisibility(View.VISIBLE);
        } else if (serviceType == 2) {
            defaultchoiceposition = 0;
            selectedOrgs.add(2);
            zohocrm_tickmark.setVisibility(View.VISIBLE);
        } else if (serviceType == 3) {
            selectedOrgs.add(3);
            zohocm_tickmark.setVisibility(View.VISIBLE);
            // Disabling clicks on the stored type's button has to come after setOnClickListener
            // above, because setting a click listener makes a view clickable again.
            zohocm_button.setClickable(false);
        } else if (serviceType == 4) {
            selectedOrgs.add(4);
            zohocontact_tickmark.setVisibility(View.VISIBLE);
            zohocontact_button.setClickable(false);
        }
        // Runs before the adapter exists, which works because it only touches the save views.
        enabledisableSaveButton();
        // The row order fixes the position mapping: row 0 is the CRM contact (code 2) and row 1 is
        // the CRM lead (code 1), as onItemClick expects.
        ArrayList<String> souces = new ArrayList<String>();
        souces.add(getResources().getString(R.string.crmcontact));
        souces.add(getResources().getString(R.string.crmlead));
        zohoadapter = new SingleChoiceAdapter(DefaultSaveServices.this, souces, R.layout.choice_list_item, defaultchoiceposition);
        zohoadapter.setTemplateTitleSize(14);

        zoho_organization_list.setAdapter(zohoadapter);

        ViewHelper.setAlpha(savecontact_framelayout, 0.8f);
        ViewHelper.setAlpha(saveservices_layout, 1);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (zohoadapter != null) {
            int serviceType = new SettingsUtil(this).getServiceType();
            selectedOrgs = new ArrayList<Integer>();
            if (position == 0) {
                if (serviceType != 2) {
                    zohoadapter.setSelectedPosition(position);
                    selectedOrgs.add(2);
                }
            } else if (position == 1) {
                if (serviceType != 1) {
                    zohoadapter.setSelectedPosition(position);
                    selectedOrgs.add(1);
                }
            }
            zohoadapter.notifyDataSetChanged();
            enabledisableSaveButton();
        }
    }
}
