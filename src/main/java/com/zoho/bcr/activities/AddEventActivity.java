/*
 * Creates or edits a campaign (an event) with a name and start and end dates, stores it locally,
 * and syncs it when online. onCreate either loads the campaign named by the "campaignId" extra or
 * fills in today and tomorrow as default dates. Each date field opens a DatePickerDialog that
 * writes formatted text back into the field. The save button first checks for a default
 * organization and, if there is none, opens ChooseOrganizationActivity under request code 25.
 * createCampaign then parses the date text, saves the record as unsynced, and returns its id as
 * "selection" once the sync attempt ends, whether it succeeds or not.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;
import com.zoho.zlog.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddEventActivity extends ActionBarContactsActivity implements View.OnClickListener{

    /**
     * Uses the pattern "dd MMMM yyyy" in the default locale, both to show dates and to parse them
     * back from the date fields. The text in those fields must therefore round-trip through this
     * same formatter.
     */
    private SimpleDateFormat formatter;
    private BCRTextView endDate;
    private BCRTextView startDate;
    private BCREditText eventName;
    private InputMethodManager inputManager;
    /**
     * An in-layout progress panel, unlike the separate loading activity used in
     * AccountListActivity.
     */
    private View loadingPanel;
    private SettingsUtil settingsUtil;
    /**
     * Either loaded in onCreate for an existing id or created new there. createCampaign changes
     * this object and saves it.
     */
    private Campaign campaign;

    private void createCampaign() {

        try {
            // An empty or missing name shows an alert and returns before anything is parsed or
            // saved.
            if(eventName==null || eventName.getText() == null || TextUtils.isEmpty(eventName.getText())){
                new BCRAlert(AddEventActivity.this,"", "Event name Can't be empty","OK","", new BCRAlert.AlertListener() {
                    @Override
                    public void onYes() {

                    }

                    @Override
                    public void onNo() {

                    }
                });
                return;
            }

            campaign.setName(eventName.getText().toString());
            showLoading();
            if(startDate.getText()!=null){
                campaign.setStartDate(formatter.parse(startDate.getText().toString()));
            }

            if(endDate.getText()!=null){
                campaign.setEndDate(formatter.parse(endDate.getText().toString()));
            }

            // Saved locally as unsynced before the remote call, so the local record exists
            // whatever the sync outcome is.
            campaign.setSynced(false);
            campaign.save(getHelper());
            // Reloads the saved row through the campaign DAO before its id is read for the result.
            getHelper().getCampaignDao().refresh(campaign);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("selection", campaign.getId());

            // Both sync callbacks and the offline branch return the same "selection" result, so
            // the caller gets the new id even when the sync fails.
            if (isOnline()) {
                Log.d("SyncLog","createOrUpdateCampaign started");
                CardScanSyncSDK.Companion.getInstance(this).createOrUpdateCampaign(campaign.getId(), new APICampaignAdapter() {
                    @Override
                    public void onFailure(int code, String message) {
                        hideLoading();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }

                    @Override
                    public void onProgress(long l, long l1, boolean b) {

                    }

                    @Override
                    public void onSuccess(APICampaignResponse apiCampaignResponse) {
                        hideLoading();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            } else {
                hideLoading();
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            // Elevation 0 removes the shadow under the action bar.
            actionBar.setElevation(0.0f);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbar_customview = li.inflate(R.layout.actionbar_addevent, null);

            actionBar.setCustomView(actionbar_customview, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            actionbar_customview.findViewById(R.id.save_event).setClickable(true);
            actionbar_customview.findViewById(R.id.save_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard first. A default organization id of 0 means none is
                    // chosen, so the user picks one and createCampaign runs later from
                    // onActivityResult.
                    inputManager.hideSoftInputFromWindow(eventName.getWindowToken(), 0);
                    long orgId = settingsUtil.getDefaultOrganizationID();

                    if(orgId == 0l){
                        startActivityForResult(new Intent(AddEventActivity.this,ChooseOrganizationActivity.class), 25);
                        return;
                    }

                    createCampaign();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        slideToBottom();
    }

    /**
     * Only hides the in-layout panel. This takes no parameter, unlike the hideLoading override in
     * AccountListActivity.
     */
    protected void hideLoading() {
        loadingPanel.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 25){
            // createCampaign runs only when the picker returns RESULT_OK with a non-zero
            // organizationID and a non-null name. A cancel leaves the form open.
            if(resultCode == Activity.RESULT_OK && data != null){
                long orgId = data.getLongExtra("organizationID",0l);
                String orgName = data.getStringExtra("organizationName");

                if(orgId != 0l && orgName != null){
                    createCampaign();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.event_start_date) {
                // The picker opens on today's date unless the field holds parsable text, in which
                // case it opens on that date. If parsing fails, the fields keep today's values.
                // Calendar months are zero-based, and DatePickerDialog takes them the same way, so
                // they pass straight through.
                Calendar myCalendarAF = Calendar.getInstance();
                myCalendarAF.setTime(new Date());

                int yearNow = myCalendarAF.get(Calendar.YEAR);
                int monthNow = myCalendarAF.get(Calendar.MONTH);
                int dayNow = myCalendarAF.get(Calendar.DAY_OF_MONTH);

                if(!TextUtils.isEmpty(startDate.getText().toString())){
                    try {
                        myCalendarAF.setTime(formatter.parse(startDate.getText().toString()));
                         yearNow = myCalendarAF.get(Calendar.YEAR);
                         monthNow = myCalendarAF.get(Calendar.MONTH);
                         dayNow = myCalendarAF.get(Calendar.DAY_OF_MONTH);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                DatePickerDialog datePickerDialogAF = new DatePickerDialog(AddEventActivity.this,
                        R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Calendar.set changes only year, month and day and keeps the current time
                        // of day. The formatter then shows only the date.
                        Calendar myCalendarAF = Calendar.getInstance();
                        myCalendarAF.set(year, monthOfYear, dayOfMonth);
                        startDate.setText(formatter.format(myCalendarAF
                                .getTime()));

                    }
                }, yearNow, monthNow, dayNow);

                datePickerDialogAF.show();

                // The buttons are colored after show() because AlertDialog.getButton returns null
                // before the dialog is created.
                datePickerDialogAF.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                datePickerDialogAF.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
        } else if (id == R.id.event_end_date) {
                // Works like the start-date branch, but reads and writes the end-date field.
                Calendar myCalendarAT = Calendar.getInstance();
                myCalendarAT.setTime(new Date());

                int yearAT = myCalendarAT.get(Calendar.YEAR);
                int monthAT = myCalendarAT.get(Calendar.MONTH);
                int dayAT = myCalendarAT.get(Calendar.DAY_OF_MONTH);

                if(!TextUtils.isEmpty(endDate.getText().toString())){
                    try {
                        myCalendarAT.setTime(formatter.parse(endDate.getText().toString()));
                        yearAT = myCalendarAT.get(Calendar.YEAR);
                        monthAT = myCalendarAT.get(Calendar.MONTH);
                        dayAT = myCalendarAT.get(Calendar.DAY_OF_MONTH);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }


                DatePickerDialog datePickerDialogAT = new DatePickerDialog(AddEventActivity.this,
                        R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar myCalendarAT = Calendar.getInstance();
                        myCalendarAT.set(year, monthOfYear, dayOfMonth);
                        endDate.setText(formatter.format(myCalendarAT
                                .getTime()));

                    }
                }, yearAT, monthAT, dayAT);

                datePickerDialogAT.show();

                datePickerDialogAT.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                datePickerDialogAT.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        prepareActionBar();
        // The value -1 means no existing campaign, so a new one is created with default dates.
        int campaignId = getIntent().getIntExtra("campaignId", -1);
        settingsUtil = new SettingsUtil(this);
        loadingPanel = findViewById(R.id.loadingPanel);
        endDate = (BCRTextView) findViewById(R.id.event_end_date);
        endDate.setOnClickListener(this);
        startDate = (BCRTextView) findViewById(R.id.event_start_date);
        startDate.setOnClickListener(this);
        inputManager = (InputMethodManager) AddEventActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        eventName = (BCREditText) findViewById(R.id.event_name_edit_text);
        eventName.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {
            @Override
            public void onImeBack(BCREditText ctrl, String text) {
                inputManager.hideSoftInputFromWindow(eventName.getWindowToken(), 0);
            }
        });
        inputManager.showSoftInput(eventName, InputMethodManager.SHOW_IMPLICIT);
        // The formatter must exist before the branch below, which formats dates with it.
        formatter = new SimpleDateFormat("dd MMMM yyyy");

        if(campaignId != -1){
            campaign = getCampaignForId(campaignId);
            eventName.setText(campaign.getName());
            startDate.setText(formatter.format(campaign.getStartDate()));
            endDate.setText(formatter.format(campaign.getEndDate()));
        } else {
            startDate.setText(formatter.format(new Date()));
            Calendar myCalendarAT = Calendar.getInstance();
            myCalendarAT.setTime(new Date());

            // Adding to DAY_OF_YEAR rolls over the month and year, so a start on the last day of
            // December gives an end on the first of January of the next year.
            myCalendarAT.add(Calendar.DAY_OF_YEAR, 1);

            endDate.setText(formatter.format(myCalendarAT.getTime()));
            campaign = new Campaign();
        }

        // When offline, pressing OK in the alert closes the screen without saving.
        if(!isOnline()){
            new BCRAlert(AddEventActivity.this,"", getString(R.string.no_internet_connection),"OK","", new BCRAlert.AlertListener() {
                @Override
                public void onYes() {
                    finish();
                }

                @Override
                public void onNo() {

                }
            });
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    protected void showLoading() {
        // Shows the in-layout panel while createCampaign saves and syncs.
        loadingPanel.setVisibility(View.VISIBLE);
    }

}
