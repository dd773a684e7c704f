/*
 * Lets the user pick a default organization for a service and saves it as the result. onCreate
 * reads the service id; for service 12 it may first ask AccountUtil for extra OAuth scopes before
 * loading. Online loads fetch through a callback, and offline loads read
 * getOrganizationSourceList. Both replace organizationList and organizationNameList in the same
 * order, so adapter row i is organizationList.get(i). loadListView then shows the list with the
 * saved organization preselected, or an empty-state message. Back is blocked until the screen was
 * opened from settings, a fetch failed, or the list came back empty.
 */
package com.zoho.bcr.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.SingleChoiceAdapter;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomTextView;

import java.util.ArrayList;

public class ChooseOrganizationActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener

{
    private SettingsUtil settingsUtil;
    private ArrayList<Organization> organizationList = new ArrayList<>();
    private ArrayList<String> organizationNameList = new ArrayList<>();
    private ProgressBar progressBar;
    private CustomTextView no_org;
    private ListView listView;
    private SingleChoiceAdapter adapter;
    /**
     * Any one of these three flags lets Back leave the screen without a choice.
     */
    private boolean isFromSettings = false, isRetrievationError = false, isListEmpty = false;
    /**
     * Defaults to 0 when the "defaultservicetype" extra is missing. The value 12 selects its own
     * saved-id keys and extra scopes, and every other value uses the default keys.
     */
    private int serviceId=0;
    private SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_organization);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.black));
        listView = findViewById(R.id.organization_list_view);
        no_org = findViewById(R.id.no_org_capt);
        progressBar = findViewById(R.id.org_progressBar);
        swipeContainer = findViewById(R.id.swipeRefreshContainer);
        prepareActionBar();
        isFromSettings = getIntent().getBooleanExtra("isFromSettingsActivity", false);
        serviceId=getIntent().getIntExtra("defaultservicetype",0);
        settingsUtil = new SettingsUtil(this);


        // Pull to refresh reruns the full load, and both fetch callbacks stop the refresh spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrganizations();
            }
        });


        String requestedScope = null;
        // For service 12, the requested scope is the user's current scopes plus the two module and
        // org scopes, unless those are already present.
        if (serviceId == 12)
        {
            if (!IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes().contains("zohobigin.modules.all,zohobigin.org.all"))
            {
                requestedScope = IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes() + ",zohobigin.modules.all,zohobigin.org.all";
            }
            else
            {
                requestedScope = IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes();
            }
        }

        // Scope enhancement runs only when online, for service 12, with the scopes still missing.
        // Only the success callback is overridden here, so the list loads from that path only
        // after enhancement succeeds.
        if (isOnline() && requestedScope != null && !IAMOAuth2SDK.getInstance(getApplicationContext()).getCurrentUser().getCurrScopes().contains("zohobigin.modules.all,zohobigin.org.all"))
        {
            new AccountUtil(this).doScopeEnhancements(requestedScope, new AccountUtil.EnhanceTokenCallBack()
            {
                @Override
                public void onSuccess()
                {
                    loadOrganizations();
                }
            });
        }
        else
        {
            loadOrganizations();
        }


    }

    private ArrayList<String>getOrganizationNameList()
    {
        // Names are added in list order, so a row position in the adapter indexes the same
        // organization.
        ArrayList<String>orgNameList=new ArrayList<>();
        if (organizationList.size()>0) {
            for(Organization organization : organizationList)
            {
                orgNameList.add(organization.org_name);
            }
        }
        return orgNameList;
    }

    /**
     * Linear search comparing ids with Long.equals. An id that is absent or null gives -1, so no
     * row is preselected.
     */
    private int getSelectedPosition(Long orgID)
    {
        for (int i=0;i<organizationList.size();i++)
        {
            if (organizationList.get(i).getOrganizationID().equals(orgID))
            {
                return i;
            }
        }
        return -1;
    }

    private void loadListView()
    {
        // Service 12 keeps its own saved organization id, which replaces the default one here.
        Long savedOrganizationID = settingsUtil.getDefaultOrganizationID();

        int selectedItem = -1;
        if (serviceId==12)
        {
            savedOrganizationID = settingsUtil.getDefaultBiginOrganizationID();
        }

        selectedItem=getSelectedPosition(savedOrganizationID);

        if (organizationList.size() > 0)
        {
            no_org.setVisibility(View.GONE);
            adapter = new SingleChoiceAdapter(this, organizationNameList, R.layout.choice_list_item, selectedItem);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter);
        } else
        {
            // The alert text adds " in " and then the service name only for a nonzero service id:
            // 12 uses its own name, and any other id uses the CRM name.
            String no_org_capt = getResources().getString(R.string.no_org_alert_capt) + " in ";
            String service_name = "";
            if (serviceId != 0) {
                if (serviceId == 12) {
                    service_name += getResources().getString(R.string.service_zoho_bigin);
                    no_org_capt += getResources().getString(R.string.service_zoho_bigin);
                } else {
                    service_name += getResources().getString(R.string.servicename_zohocrm);
                    no_org_capt += getResources().getString(R.string.servicename_zohocrm);
                }
            }
            new BCRAlert(this, "", no_org_capt, "OK", "", new BCRAlert.AlertListener() {
                @Override
                public void onYes() {

                }

                @Override
                public void onNo() {

                }
            });
            // The inline caption is formatted with the service name, or with "selected service"
            // when the service id is 0.
            if (!service_name.isEmpty()) {
                no_org_capt = String.format(getResources().getString(R.string.no_org_capt), service_name);
                no_org.setText(no_org_capt);
            } else {
                no_org_capt = String.format(getResources().getString(R.string.no_org_capt), "selected service");
                no_org.setText(no_org_capt);
            }
            no_org.setVisibility(View.VISIBLE);
            if (!isOnline()){
                Toast.makeText(this,getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
            // Marks the list as empty, which lets Back leave the screen and report
            // RESULT_CANCELED.
            isListEmpty = true;
        }
        // The progress bar is hidden in both the filled and empty branches.
        progressBar.setVisibility(View.GONE);
    }

    private void loadOrganizations()
    {
        if(isOnline())
            retrieveOrganizationList();
        else
        {
            organizationList.clear();
            organizationNameList.clear();
            // Offline, the cached source list is read; the second argument is true for every
            // service except 12.
            organizationList = getOrganizationSourceList(serviceId, 12 != serviceId);
            organizationNameList=getOrganizationNameList();
            loadListView();
        }
    }

    private void showInActiveOrganizationAlert() {
        new BCRAlert(this, getResources().getString(R.string.invalid_org_alert_title), getResources().getString(R.string.invalid_org_alert_msg), getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
            @Override
            public void onYes() {

            }

            @Override
            public void onNo() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // From settings, after a fetch error, or with an empty list, Back leaves; only the empty
        // case sets RESULT_CANCELED first. Otherwise a toast asks the user to choose.
        if (isFromSettings || isRetrievationError || isListEmpty) {
            if(isListEmpty)
                setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            Toast.makeText(this, getResources().getString(R.string.choose_org_to_continue), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // An "active" organization is saved and returned, an "inactive" one shows an alert and
        // keeps the screen open, and any other status does nothing.
        if (organizationList.get(i).getUserStatus().equals("active")) {
            setOrganizationDetails(organizationList.get(i).getOrganizationID(), organizationList.get(i).getOrganizationName());
        } else if (organizationList.get(i).getUserStatus().equals("inactive")) {
            showInActiveOrganizationAlert();
        }
    }

    private void setOrganizationDetails(long organizationID, String organizationName)
    {
        // Service 12 saves to its own key. Other services save to the default key and also call
        // clearAllCustomField.
        if (serviceId == 12)
        {
            settingsUtil.saveDefaultBiginOrganizationID(organizationID);
        }
        else
        {
            settingsUtil.saveDefaultOrganizationID(organizationID);
            clearAllCustomField();
        }
        // The launching intent is reused as the result, so the caller gets its own extras back
        // along with the id and name.
        getIntent().putExtra("organizationID", organizationID);
        getIntent().putExtra("organizationName", organizationName);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        slideToRight();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionBar.setIcon(android.R.color.transparent);

        View customActionView = getLayoutInflater().inflate(R.layout.custom_choice_list_action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        actionBar.setCustomView(customActionView, layoutParams);

        if (customActionView != null) {
            // The title is always the organization caption. The search button is hidden because
            // this screen has no filtering.
            String title = getString(R.string.organization_capt);
            if (!TextUtils.isEmpty(title)) {
                BCRTextView actionTitle = customActionView.findViewById(R.id.action_view_title);
                actionTitle.setText(title);
            }

            View searchBtn = customActionView.findViewById(R.id.search_btn);
            searchBtn.setVisibility(View.GONE);
        }
    }

    private void retrieveOrganizationList()
    {
        // Cleared only once the request succeeds; a failure reloads nothing, so the list stays as
        // it was shown, the spinner stops, the error message is shown and Back is unlocked.
        retrieveOrganizationList(serviceId , new OrganizationListener()
        {
            @Override
            public void onOrgRetrieveFailure(int errorCode, String errorMsg)
            {
                if (swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);
                Log.d("Organization Error", String.valueOf(errorCode));
                isRetrievationError = true;
                progressBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(errorMsg))
                    Toast.makeText(ChooseOrganizationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onOrgRetrieveSuccess(ArrayList<Organization> orgList, int count)
            {
                if (swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);
                // On success the list is replaced by the callback's list, and the names are
                // rebuilt in the same order with getOrganizationName.
                organizationList.clear();
                organizationNameList.clear();
                organizationList=orgList;
                for(Organization orgname : organizationList)
                {
                    organizationNameList.add(orgname.getOrganizationName());
                }
                loadListView();
            }
        });
    }
}
