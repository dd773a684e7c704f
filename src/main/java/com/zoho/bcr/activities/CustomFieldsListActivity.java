/*
 * Shows the custom fields of one module, leads (type 2) or contacts (type 1), as a tappable list;
 * each tap flips a field's shown flag and saves it through the inherited updateCustomField.
 * onCreate fetches fields with retrieveCustomFieldsList, and a successful fetch ends in
 * loadCustomFieldsList, which rereads the list with getCustomField and binds it to one adapter
 * that is reused. Tapping the action-bar caption opens a spinner under a dimming mask. Choosing an
 * entry closes the mask, and the end of removeMask's animation switches fieldType and rebinds the
 * list. Each load turns required fields on unless SettingsUtil records that the user turned them
 * off, and every user change to a required field is written back there.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.CustomFieldContactTypeAdapter;
import com.zoho.bcr.adapters.CustomFieldsListAdapter;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.helpers.CustomFieldsFetchListener;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsListActivity extends ActionBarContactsActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView cFListView;
    private ProgressBar mloader;
    private LinearLayout maskLayout;
    private LinearLayout tapToAddLayout;
    private Spinner spinner;
    private SwipeRefreshLayout swipeContainer;
    private Animation slide_down, slide_up;
    /**
     * True while the spinner dropdown and dimming mask are open; onClick reads it to decide
     * whether a tap opens or closes the dropdown.
     */
    private boolean ismasked = false;
    /**
     * Module type of the list on screen: 2 for leads, which is the default, and 1 for contacts,
     * matching the spinner handler and captions in onCreate.
     */
    private int fieldType = 2;
    private BCRTextView selectAll_btn;
    private BCRTextView moduleCaption;
    private BCRTextView noCFTextView;
    /**
     * The list currently bound to the adapter; each load replaces it with a fresh getCustomField
     * result, and taps mutate its elements in place.
     */
    private List<CustomField> cFList;
    private CustomFieldsListAdapter iAdapter;
    private SettingsUtil settingsUtil;
    /**
     * Organization id sent with every fetch, read once from the default organization in onCreate.
     */
    private Long org_id = 0L;
    private static final String LOG_TAG = "LOG_CUSTOM_FIELD";

    @Override
    public void onClick(View view) {
        // Both the header layout and the module selector toggle the same dropdown; ismasked
        // decides between opening and closing it.
        int id = view.getId();
        if (id == R.id.contactsheader_layout) {
            if (spinner != null) {
                if (ismasked) {
                    // -1 tells removeMask to keep the current fieldType and just rebind the list.
                    removeMask(-1);
                } else {
                    addMaskToLayout();
                }
            }
        } else if (id == R.id.module_select_layout) {
            Analytics.logEvent("CustomFieldListScreen", "MODULE_ICON", "DROPDOWN", "CLICKED");
            if (spinner != null) {
                if (ismasked) {
                    removeMask(-1);
                } else {
                    addMaskToLayout();
                }
            }
        } else if (id == R.id.selectAll_btn) {
            Analytics.logEvent("CustomFieldListScreen", "MODULE_ICON", "SELECTALL", "CLICKED");
            if (cFList != null && iAdapter != null) {
                // The button's current label decides the direction, so it must stay in step with
                // the list: loadCustomFieldsList, removeMask and onItemClick all reset it from the
                // fields' shown flags.
                if (selectAll_btn.getText().equals("SELECT ALL")) {
                    for (int i = 0; i < cFList.size(); i++) {
                        CustomField acf = cFList.get(i);
                        if (!acf.isFieldShow()) {
                            acf.setFieldShow(true);
                            // Only fields whose flag actually changes are persisted, e.g. with 5
                            // fields of which 3 are shown, select all makes 2 updateCustomField
                            // calls.
                            updateCustomField(acf);
                        }
                        // Runs for every field, not only the changed ones, so SettingsUtil records
                        // every required field as selected after a select all.
                        rememberRequiredFieldSelection(acf);
                        cFList.set(i, acf);
                    }
                    iAdapter.setCustomFieldList(cFList);
                    iAdapter.notifyDataSetChanged();
                    selectAll_btn.setText("DESELECT ALL");
                } else {
                    selectAll_btn.setText("SELECT ALL");
                    for (int i = 0; i < cFList.size(); i++) {
                        CustomField acf = cFList.get(i);
                        if (acf.isFieldShow()) {
                            acf.setFieldShow(false);
                            updateCustomField(acf);
                        }
                        // After deselect all, every required field is recorded as unselected, so
                        // later loads will not turn it back on in selectRequiredCustomFields.
                        rememberRequiredFieldSelection(acf);
                        cFList.set(i, acf);
                    }
                    iAdapter.setCustomFieldList(cFList);
                    iAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_fields_layout);
        // This flag is needed for setStatusBarColor on the next line to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);

        slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);

        settingsUtil = new SettingsUtil(this);

        cFListView = (ListView)findViewById(R.id.customField_list);
        noCFTextView = (BCRTextView)findViewById(R.id.no_custom_field_capt);
        tapToAddLayout = (LinearLayout)findViewById(R.id.tap_to_add);
        maskLayout = (LinearLayout)findViewById(R.id.mask_layout);
        // The spinner must be found before setActionBarItems runs, because that method hides it.
        spinner = (Spinner)findViewById(R.id.spinner_dropdown);
        mloader = (ProgressBar)findViewById(R.id.cf_progressBar);
        mloader.setVisibility(View.VISIBLE);

        // Left unclickable until the fade-in in addMaskToLayout ends, so a tap during the
        // animation cannot close the mask early.
        maskLayout.setClickable(false);
        maskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMask(-1);
            }
        });

        swipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(LOG_TAG, "Refreshing custom fields from server");
                // Passes the ids of the fields now held to SettingsUtil before refetching; cFList
                // may be null here, which the helper ignores.
                clearUnselectedRequiredFields(cFList);
                // Refreshes and redisplays only the type on screen; the other type is not
                // refetched by a swipe.
                getCustomFieldData(fieldType, org_id, true);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Must come before the caption and list code below, because it assigns moduleCaption and
        // selectAll_btn; setDropDownHeaderCaption silently does nothing while moduleCaption is
        // null.
        setActionBarItems();
        Handler spinnerhandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                String menutype = data.getString("menutype");
                // The adapter posts a Bundle with "menutype"; each recognized value closes the
                // dropdown with the new type, which removeMask applies once its animation ends.
                if (menutype.equalsIgnoreCase("leads")) {
                    removeMask(2);
                    setDropDownHeaderCaption(getResources().getString(R.string.leads_capt));
                } else if (menutype.equalsIgnoreCase("contacts")) {
                    removeMask(1);
                    setDropDownHeaderCaption(getResources().getString(R.string.contacts_capt));
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });
        View dViewLt = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cf_contact_type_list, null);
        CustomFieldContactTypeAdapter stadapter = new CustomFieldContactTypeAdapter(this, R.layout.cf_contact_type_list, new String[]{"Addphoto", "gallery","export"});
        stadapter.setSpinnerView(dViewLt);
        stadapter.setHandler(spinnerhandler);
        spinner.setAdapter(stadapter);

        org_id = settingsUtil.getDefaultOrganizationID();
        // The caller may choose the starting module; without the extra the screen opens on leads,
        // whose caption setActionBarItems already set.
        fieldType = getIntent().getIntExtra("defaultservicetype", 2);
        if (fieldType == 1) {
            setDropDownHeaderCaption(getResources().getString(R.string.contacts_capt));
        }
        // Read here only to decide between the cached list and a server fetch; the displayed list
        // is read again in loadCustomFieldsList.
        cFList = getCustomField(fieldType);
        // Cached fields of the selected type are used only when offline. Otherwise that type is
        // fetched and shown, and the other type is fetched into local storage without display so
        // switching modules works from the local copy.
        if (!isOnline() && cFList.size() != 0) {
            Log.d(LOG_TAG, "Getting custom fields from local db");
            loadCustomFieldsList(fieldType);
        } else {
            Log.d(LOG_TAG, "Getting custom fields from server");
            getCustomFieldData(fieldType, org_id, true);
            getCustomFieldData(fieldType == 1 ? 2 : 1, org_id, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cFList directly, which works because the adapter is always given this
        // same list.
        CustomField acf = cFList.get(position);
        boolean selected = acf.isFieldShow();
        if (selected) {
            Log.d(LOG_TAG, "Unselecting custom field: " + acf.getFieldName());
            acf.setFieldShow(false);
        } else {
            Log.d(LOG_TAG, "Selecting custom field: " + acf.getFieldName());
            acf.setFieldShow(true);
        }

        // Collects the names of all shown fields only to log them after the toggle.
        ArrayList<String> logList = new ArrayList<>();
        for (CustomField field : cFList) {
            if (field.isFieldShow()) {
                logList.add(field.getFieldName());
            }
        }
        for (String log : logList) {
            Log.d(LOG_TAG, "Selected custom field: " + log);
        }
        cFList.set(position, acf);
        updateCustomField(acf);
        // Records the choice for required fields, so a required field the user turns off stays off
        // on later loads.
        rememberRequiredFieldSelection(acf);
        iAdapter.setCustomFieldList(cFList);
        iAdapter.notifyDataSetChanged();

        int selectedCount = 0;
        int cnt;
        // The loop stops at the first hidden field, so selectedCount equals the size only when
        // every field is shown; e.g. with 3 fields all shown the count is 3 and the label becomes
        // DESELECT ALL, while if the second is hidden the count stops at 1 and the label is SELECT
        // ALL.
        for(cnt=0; cnt < cFList.size(); cnt++){
            if(!cFList.get(cnt).isFieldShow()){
                selectAll_btn.setText("SELECT ALL");
                break;
            } else {
                selectedCount++;
            }
        }

        if(selectedCount == cFList.size()){
            selectAll_btn.setText("DESELECT ALL");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and the item is still passed to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        // Every close path, including the home arrow above, runs slideToRight after the activity
        // is marked finishing.
        super.finish();
        slideToRight();
    }

    private void clearUnselectedRequiredFields(List<CustomField> fields) {
        if (fields == null) {
            return;
        }

        List<String> activeFieldIds = new ArrayList<>();
        for (CustomField field : fields) {
            // Fields without an id are left out of the list handed to SettingsUtil.
            if (field.getFieldId() != null) {
                activeFieldIds.add(field.getFieldId());
            }
        }
        settingsUtil.clearUnselectedRequiredCustomFields(activeFieldIds);
    }

    /**
     * The callbacks use the fieldType parameter, not the field of the same name, so a background
     * fetch for the other module reports and loads its own type; loadList false keeps that fetch
     * from replacing the list on screen.
     */
    private void getCustomFieldData(final int fieldType, final Long org_id, final boolean loadList){
        Log.d(LOG_TAG, "Fetching custom fields for type: " + fieldType + " and org_id: " + org_id);
        retrieveCustomFieldsList(fieldType, org_id, new CustomFieldsFetchListener() {
            @Override
            public void onCFRetrieveSuccess(int type) {
                android.util.Log.d(LOG_TAG, "Successfully fetched custom fields for type: " + fieldType + " and org_id: " + org_id);
                // Clears the swipe indicator whether the fetch came from a swipe or from onCreate.
                if(swipeContainer.isRefreshing()){
                    swipeContainer.setRefreshing(false);
                }
                if(loadList){
                    android.util.Log.d(LOG_TAG, "Loading custom fields list for type: " + fieldType + " and org_id: " + org_id);
                    loadCustomFieldsList(fieldType);
                }
            }

            @Override
            public void onCFRetrieveFailure(int type, @NonNull String message) {
                android.util.Log.d(LOG_TAG, "Failed to fetch custom fields for type with error: " + message);
                // The loader is hidden only here and in loadCustomFieldsList, so a failed first
                // fetch leaves the list area empty with no loader.
                mloader.setVisibility(View.GONE);
                if(swipeContainer.isRefreshing()){
                    swipeContainer.setRefreshing(false);
                }
                // Both alert buttons just dismiss the dialog; the user can swipe to retry.
                new BCRAlert(CustomFieldsListActivity.this, "Error", message, getResources().getString(R.string.ok_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
                    @Override
                    public void onYes() {
                    }

                    @Override
                    public void onNo() {
                    }
                });
            }
        });
    }

    private void loadCustomFieldsList(int type) {
        mloader.setVisibility(View.GONE);
        cFList = getCustomField(type);
        // Turns required fields on before the label and adapter are set, so they appear checked on
        // the first draw.
        selectRequiredCustomFields(cFList);

        // A null list skips both branches that touch selectAll_btn and falls to the no-fields
        // message below.
        if(cFList != null && cFList.size() == 0){
            selectAll_btn.setVisibility(View.GONE);
        }

        if(cFList != null && cFList.size() > 0) {
            selectAll_btn.setVisibility(View.VISIBLE);
            cFListView.setVisibility(View.VISIBLE);
            noCFTextView.setVisibility(View.GONE);

            cFListView.setOnItemClickListener(this);
            cFListView.setFastScrollEnabled(true);

            // Starts from DESELECT ALL and switches at the first hidden field, so an all-shown
            // list offers deselect.
            selectAll_btn.setText("DESELECT ALL");
            for(CustomField acf : cFList){
                if(!acf.isFieldShow()){
                    selectAll_btn.setText("SELECT ALL");
                    break;
                }
            }

            // The adapter is made once and then fed new lists, which keeps the ListView's adapter
            // and click listener from being set up again on each load.
            if(iAdapter == null){
                iAdapter = new CustomFieldsListAdapter(this, cFList, 0);
                cFListView.setAdapter(iAdapter);
            } else{
                iAdapter.setCustomFieldList(cFList);
                iAdapter.notifyDataSetChanged();
            }
        } else{
            cFListView.setVisibility(View.GONE);
            noCFTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * type is the module to switch to, or -1 to keep fieldType; the switch and reload wait until
     * the slide-up ends, so the list changes only after the dropdown has gone.
     */
    private void removeMask(final int type) {
        try {
            Animation fadeOut = new AlphaAnimation(0.6f, 0.0f);
            fadeOut.setDuration(400L);
            fadeOut.setFillAfter(true);

            // slide_up is one shared Animation, so each call replaces its listener; the listener
            // that runs is the one from the latest call, with that call's type.
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    spinner.setVisibility(View.GONE);
                    maskLayout.setVisibility(View.GONE);
                    maskLayout.setClickable(false);
                    ismasked = false;
                    if (type != -1) {
                        fieldType = type;
                    }
                    // Rereads the list for the possibly new type instead of fetching it, relying
                    // on the background fetch in onCreate having stored the other module.
                    cFList = getCustomField(fieldType);
                    selectRequiredCustomFields(cFList);
                    if(cFList != null && cFList.size() > 0){
                        selectAll_btn.setVisibility(View.VISIBLE);
                        cFListView.setVisibility(View.VISIBLE);
                        noCFTextView.setVisibility(View.GONE);
                        if(iAdapter != null) {
                            iAdapter.setCustomFieldList(cFList);
                            iAdapter.notifyDataSetChanged();
                        } else {
                            // Covers switching modules before any list was bound, for example when
                            // the first type loaded empty.
                            cFListView.setOnItemClickListener(CustomFieldsListActivity.this);
                            cFListView.setFastScrollEnabled(true);
                            iAdapter = new CustomFieldsListAdapter(CustomFieldsListActivity.this, cFList, 0);
                            cFListView.setAdapter(iAdapter);
                        }
                    } else if(cFList != null && cFList.size() == 0){
                        selectAll_btn.setVisibility(View.GONE);
                        cFList.clear();
                        if(iAdapter != null) {
                            iAdapter.setCustomFieldList(cFList);
                            iAdapter.notifyDataSetChanged();
                        }
                    }
                    selectAll_btn.setText("DESELECT ALL");
                    for (CustomField acf : cFList) {
                        if (!acf.isFieldShow()) {
                            selectAll_btn.setText("SELECT ALL");
                            break;
                        }
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            this.slide_up.setAnimationListener(listener);
            // White marks the closed dropdown; addMaskToLayout turns the caption orange while it
            // is open.
            moduleCaption.setTextColor(getResources().getColor(R.color.white));
            spinner.startAnimation(this.slide_up);
            maskLayout.startAnimation(fadeOut);
        } catch (Exception e) {
            // Failures during the animation setup are only logged, which leaves ismasked and the
            // views as they were.
            Log.d("CardScanner", e.getMessage());
        }
    }

    private void addMaskToLayout() {
        try {
            // Set before the animations start, so a second tap while they run closes the dropdown
            // instead of reopening it.
            ismasked = true;
            moduleCaption.setTextColor(getResources().getColor(R.color.secondary_orange_color));
            // Fades to 0.6 alpha and keeps it with setFillAfter; removeMask fades from the same
            // 0.6 back to 0.
            Animation fadeIn = new AlphaAnimation(0.0f, 0.6f);
            maskLayout.setVisibility(View.VISIBLE);
            fadeIn.setDuration(200L);
            fadeIn.setFillAfter(true);

            spinner.setVisibility(View.VISIBLE);
            Animation.AnimationListener listener = new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    maskLayout.setClickable(true);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            };
            this.slide_down.setAnimationListener(listener);
            spinner.startAnimation(this.slide_down);
            maskLayout.startAnimation(fadeIn);
        } catch (Exception e) {
            Log.d("CardScanner", e.getMessage());
        }
    }

    private void selectRequiredCustomFields(List<CustomField> fields) {
        if (fields == null) {
            return;
        }

        for (CustomField field : fields) {
            // A field is turned on only if it is required, currently hidden and not recorded in
            // SettingsUtil as turned off by the user, so the user's choice wins over the required
            // default.
            if (field.isRequired() && !field.isFieldShow() && !settingsUtil.isRequiredCustomFieldUnselected(field.getFieldId())) {
                field.setFieldShow(true);
                // Persists the forced selection at once, so it is saved even if the user never
                // taps the field.
                updateCustomField(field);
            }
        }
    }

    private void rememberRequiredFieldSelection(CustomField field) {
        if (field != null && field.isRequired()) {
            // Stores the inverse of the shown flag: true when the user has hidden a required
            // field, false when it is shown again.
            settingsUtil.setRequiredCustomFieldUnselected(field.getFieldId(), !field.isFieldShow());
        }
    }

    private void setActionBarItems() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The custom view fills the action bar and carries the module selector, the caption
            // and the select-all button, which are wired here and used by the rest of the
            // activity.
            actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.color.actionbarbg_color));
            actionBar.setIcon(android.R.color.transparent);

            LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_custom_fields_dropdown, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT);
            actionBar.setCustomView(v, params);
            v.findViewById(R.id.module_select_layout).setOnClickListener(this);
            selectAll_btn = (BCRTextView)v.findViewById(R.id.selectAll_btn);
            selectAll_btn.setOnClickListener(this);
            moduleCaption = (BCRTextView)v.findViewById(R.id.module_caption);

            // Defaults to leads to match fieldType's default of 2; onCreate replaces it for
            // contacts.
            setDropDownHeaderCaption(getResources().getString(R.string.leads_capt));
            spinner.setVisibility(View.GONE);
        }
    }

    private void setDropDownHeaderCaption(String caption) {
        if (moduleCaption == null) {
            return;
        }
        // The trailing "-" is replaced by the dropdown arrow image
        SpannableString spany = new SpannableString(caption +" -");
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.dropdown_nav);
        // The icon is scaled to 20dp square with filtering off before it is placed in the text.
        Bitmap resizedbitmap = Bitmap.createScaledBitmap(icon, dpToPx(20), dpToPx(20), false);
        // The span covers only the last character; a caption of n characters becomes n + 2 long,
        // so the span runs from n + 1 to n + 2 and the space before it stays as a gap.
        spany.setSpan(new ImageSpan(resizedbitmap), spany.length()-1, spany.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        moduleCaption.setText(spany, TextView.BufferType.SPANNABLE);
    }
}
