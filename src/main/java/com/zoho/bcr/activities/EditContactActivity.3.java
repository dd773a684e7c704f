package com.zoho.bcr.activities;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.custom.ui.LookupBottomSheet;
import com.zoho.bcr.custom.ui.MultiSelectionListBottomSheet;
import com.zoho.bcr.custom.ui.PickListBottomSheet;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.datetimepicker.DateTimePickerDialog;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.util.BitmapUtils;
import com.zoho.bcr.util.RandomUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.CustomFieldItemView;
import com.zoho.bcr.widget.CustomFieldsView;
import com.zoho.bcr.widget.DraggableEditText;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.TwitterProfileDownloadListener;
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;
import com.zoho.zlog.Log;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener {

    public static int draggableId = 0;

    /**
     * Post-increment hands out 0, 1, 2 and so on; the counter is static and shared by every
     * instance.
     */
    public static int getDraggableId() {
        return draggableId++;
    }

    private SettingsUtil settingsUtil;

    private LinearLayout addContactForm;
    private View picOptionsPane;
    private View changeOptions;
    private View changePanel;
    private View saveBtn;

    private Contact contact;

    private FrameLayout cFieldItemContainer;
    private LinearLayout cf_container;

    private CustomFieldsView cFView;

    private int selectedServicetype = -1;
    private boolean isZohoCRMService = false;
    private StaticFormPane socialPane;

    private boolean removePaneViews = false;

    private boolean isChangePanelShown;

    private boolean saveToPhoneContact =false;

    // Static accessors used by inner classes
    static View getPicOptionsPane(EditContactActivity activity) {
        return activity.picOptionsPane;
    }

    static void loadTwitterPic(EditContactActivity activity, String twitterID) {
        activity.getTwitterPic(twitterID);
    }

    static boolean shouldRemovePaneViews(EditContactActivity activity) {
        return activity.removePaneViews;
    }

    static void initCustomFieldsView(EditContactActivity activity, int crmType) {
        activity.initializeCustomFieldsView(crmType);
    }

    static View getSaveBtn(EditContactActivity activity) {
        return activity.saveBtn;
    }

    static void initDefaultValuesForCRMFields(EditContactActivity activity, int crmType) {
        activity.initializeDefaultValuesForCRMFields(crmType);
    }

    static boolean isSaveToPhoneContact(EditContactActivity activity) {
        return activity.saveToPhoneContact;
    }

    static void mergeContactAt(EditContactActivity activity, int index) {
        activity.mergeContact(index);
    }

    private void hideChangePane(Handler h) {
        // The flag is cleared at once, before the 300ms rotation ends.
        isChangePanelShown = false;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(changeOptions, "rotation", 0),
                ObjectAnimator.ofFloat(changePanel, "rotation", -90)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The handler is optional and receives message 0 only after the animation has
                // finished.
                if (h != null)
                    h.sendEmptyMessage(0);
            }
        });
        animatorSet.start();
    }

    private void getTwitterPic(String twitterID) {
        if (isOnline()) {
            View picProgress = findViewById(R.id.pic_progress);
            picProgress.setVisibility(View.VISIBLE);
            // The id sent is read from the first social pane field rather than from the argument.
            CardScanSyncSDK.Companion.getInstance(this).getTwitterPicForUser(getTwitterId(), new TwitterProfileDownloadListener() {
                @Override
                public void onProgress(long bytesread, long totalbytes, final boolean done) {
                }

                @Override
                public void onSuccess(TwitterProfileImageResponse response) {
                    String imageurl = response.getProfile_image_url_https();
                    // One random name is shared by the square thumb and the regular thumb so both
                    // files belong to the same photo.
                    final String thumbFileName = RandomUtil.randomstring();
                    // When the response carries no image URL nothing is downloaded.
                    if (imageurl != null) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        client.get(imageurl, null, new BinaryHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable error, String message) {
                                super.onFailure(error, message);
                                Log.d("EditContact", "Failed to Download Image for twitter from user URL");
                                picProgress.setVisibility(View.GONE);
                                Toast.makeText(EditContactActivity.this, getResources().getString(R.string.twitterfailure_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(byte[] b) {
                                super.onSuccess(b);
                                try {
                                    getStorageUtils(EditContactActivity.this).writeSquareThumbImage(b, thumbFileName);
                                    String path = getStorageUtils(EditContactActivity.this).writeThumbImage(b, thumbFileName);
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        // The thumb just written is decoded, made circular and
                                        // written back over the same path, so the contact ends up
                                        // pointing at the circular image.
                                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                        final Bitmap congb = BitmapUtils.getCircularBitmap(bitmap);
                                        getStorageUtils(EditContactActivity.this).writeBitmap(congb, path);

                                        getContact(EditContactActivity.this).setContactThumbImagePath(path);
                                        // The new picture replaces any synced one, so the photo is
                                        // flagged as not yet synced.
                                        getContact(EditContactActivity.this).setPhotoSynced(false);
                                        // View updates from the download callback go through the
                                        // UI thread.
                                        EditContactActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                picProgress.setVisibility(View.GONE);
                                                getThumbImage(EditContactActivity.this).setImageBitmap(congb);
                                            }
                                        });
                                    } catch (IOException e) {
                                        Log.d("EditContact", "Failed to convert twitter image into circular : " + e.getLocalizedMessage() + "  message : " + e.getMessage());
                                    }
                                } catch (IOException e) {
                                    Log.d("EditContact", "Failed to convert twitter image into square thumb : " + e.getLocalizedMessage() + "  message : " + e.getMessage());
                                }
                            }
                        });

                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    Log.d("EditContact", "Failed to Download Image for twitter errorCode : " + errorCode + " message : " + message);
                }
            });
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    private String getMissingRequiredFieldsAlertMessage() {
        // Labels are listed in the order last name, company, then custom fields, joined by ", ".
        List<String> labelList = new ArrayList<>();
        if (isLastNameMissing()) labelList.add(getString(R.string.lastname_capt));
        if (isCompanyRequiredAndMissing()) labelList.add(getString(R.string.company_capt));
        if (cFView != null) {
            List<String> labelsFromCFView = cFView.getMissingRequiredFieldLabels();
            if (labelsFromCFView != null && !labelsFromCFView.isEmpty()) {
                labelList.addAll(labelsFromCFView);
            }
        }
        String alertMsg;
        // Falls back to the generic message when no specific missing field is known.
        if (labelList.isEmpty()) { // Default alert message
            alertMsg = "Please fill up all the required fields";
        } else {
            String labelsString = TextUtils.join(", ", labelList);
            alertMsg = "Please fill up all the required fields: " + labelsString;
        }
        return alertMsg;
    }

    private void initializeCustomFieldsView(int crmType) {

        List<CustomField> customFields = null;
        // Only CRM types 1 and 2 have custom fields; any other type keeps the form's 80dp bottom
        // margin.
        if(crmType == 2){
            customFields = getCustomFieldForContact(2);
        } else if (crmType == 1){
            customFields = getCustomFieldForContact(1);
        } else {
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        }
        if (customFields != null && customFields.size()> 0) {
            cf_container =  findViewById(R.id.cf_container);
            cFieldItemContainer = findViewById(R.id.cf_item_container);
            // The custom field container starts hidden even when fields exist.
            cFieldItemContainer.setVisibility(View.GONE);

            CustomFieldItemView.CustomFieldItemViewListener itemDelegate = new CustomFieldItemView.CustomFieldItemViewListener() {
                @Override
                public void onShowLookup(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showLookup(field, mListener);
                }

                @Override
                public void onShowDateTimePicker(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    ShowDateTimePicker(field, mListener);
                }

                @Override
                public void onShowDatePicker(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showDatePicker(field, mListener);
                }

                @Override
                public void onShowPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showPickList(field, mListener);
                }

                @Override
                public void onShowMultiPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    showMultiSelectionList(field, mListener);
                }

                private void ShowDateTimePicker(CustomField field, final CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    DateTimePickerDialog.DateTimeListener dateTimeSelectedListener = new DateTimePickerDialog.DateTimeListener() {
                        @Override
                        public void onDateTimeSelected(int year, int month, int date, int hourOfDay, int minute, int amOrPm) {
                            String completeDate = "";
                            // Builds "yyyy-MM-dd" with zero-padded month and day, e.g. month 3 and
                            // date 5 give "-03-05".
                            completeDate += year + "-" + String.format("%02d", month) + "-" + String.format("%02d", date);
                            // -1 means no time part was picked, 0 means AM
                            if (amOrPm != -1) {
                                String completeTime = "";
                                if (amOrPm == 0) {
                                    completeTime += String.format(" %02d", hourOfDay);
                                } else {
                                    // Hours are made 24-hour by adding 12 when amOrPm is not 0,
                                    // e.g. hourOfDay 3 gives " 15".
                                    completeTime += String.format(" %02d", hourOfDay + 12);
                                }
                                // The seconds come from the current clock, not from the picker, so
                                // the stored value ends "HH:mm:ss".
                                int second = Calendar.getInstance().get(Calendar.SECOND);
                                android.util.Log.d("onDateTimeSelected", "seconds :: " + second);
                                completeTime += ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
                                completeDate += completeTime;
                            }
                            mListener.onFieldUpdateListener(completeDate);
                        }
                    };

                    DateTimePickerDialog dialog = new DateTimePickerDialog(EditContactActivity.this, false, dateTimeSelectedListener);
                    if (!TextUtils.isEmpty(field.getFieldValues())) {
                        // A prefilled value is only applied when it is exactly "date time"
                        // separated by one space; otherwise the dialog opens with its own
                        // defaults. Each part must be numeric or Integer.parseInt throws.
                        String[] dateSplit = field.getFieldValues().split(" ");
                        if (dateSplit.length == 2) {
                            String date = dateSplit[0];
                            String time = dateSplit[1];
                            String[] datesSplit = date.split("-");
                            String[] timeSplit = time.split(":");
                            if (datesSplit.length == 3) {
                                int year = Integer.parseInt(datesSplit[0].trim());
                                int month = Integer.parseInt(datesSplit[1].trim());
                                // The stored month is 1-based and the dialog expects 0-based; a
                                // stored 0 is left as is.
                                if (month > 0) {
                                    month--;
                                }
                                int day = Integer.parseInt(datesSplit[2].trim());
                                dialog.updateDate(year, month, day);
                            }

                            if (timeSplit.length == 3) {
                                int hour = Integer.parseInt(timeSplit[0].trim());
                                int minutes = Integer.parseInt(timeSplit[1].trim());
                                // The stored hour is already 24-hour, so it is passed through
                                // without an AM/PM split.
                                dialog.updateTime(hour, minutes);
                            }
                        }
                    }
                    dialog.show();
                }

                private void showLookup(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    LookupBottomSheet lookupBottomSheet = new LookupBottomSheet();
                    lookupBottomSheet.setCustomFieldUpdateListener(mListener);
                    lookupBottomSheet.setCustomField(field);
                    // The contact's own organisation wins over the default one, but only when it
                    // is set and greater than 0.
                    long orgId = accessSettingsUtil(EditContactActivity.this).getDefaultOrganizationID();
                    if(getContact(EditContactActivity.this) != null && getContact(EditContactActivity.this).getOrgId() != null && getContact(EditContactActivity.this).getOrgId() > 0){
                        orgId = getContact(EditContactActivity.this).getOrgId();
                    }
                    lookupBottomSheet.setOrgId(orgId);
                    lookupBottomSheet.setModuleApiName(field.getLookupModuleApiName());

                    Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Clicked lookup field" +
                            " - Field Name : " + field.getFieldName() + " Module : " + field.getLookupModuleApiName() + " orgId : " + orgId);

                    lookupBottomSheet.show(getSupportFragmentManager(), "LookupBottomSheet");
                }

                private void showDatePicker(CustomField field, final CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int date = calendar.get(Calendar.DATE);
                    if (!TextUtils.isEmpty(field.getFieldValues())) {
                        // The stored format is "MM/dd/yyyy"; anything without exactly three "/"
                        // parts leaves today's date preselected.
                        String[] dateSplit = field.getFieldValues().split("/");
                        if (dateSplit.length == 3) {
                            month = Integer.parseInt(dateSplit[0].trim());
                            date = Integer.parseInt(dateSplit[1].trim());
                            year = Integer.parseInt(dateSplit[2].trim());
                            // The stored month is 1-based while DatePickerDialog is 0-based, so it
                            // is lowered by one unless it is 0.
                            if (month > 0)
                                month--;
                        }

                    }

                    DatePickerDialog dpd = new DatePickerDialog(EditContactActivity.this, R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            String dateInText = "";
                            // Month is converted back to 1-based, e.g. month 0 and day 7 give
                            // "01/07/" followed by the year.
                            dateInText += String.format("%02d", month + 1) + "/" + String.format("%02d", day) + "/" + year;
                            mListener.onFieldUpdateListener(dateInText);
                        }
                    }, year, month, date);

                    dpd.show();
                    dpd.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                    dpd.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.secondary_orange_color));
                }

                private void showPickList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    PickListBottomSheet pickListBottomSheet = new PickListBottomSheet();
                    pickListBottomSheet.setCustomFieldUpdateListener(mListener);
                    pickListBottomSheet.setCustomField(field);

                    Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Clicked field" +
                            " - Field Name : " + field.getFieldName() + " Field Id : " + field.getFieldId());

                    List<PickListOption> optionList = getPickListOptionList(field.getFieldId());
                    for (PickListOption option : optionList) {
                        Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - PickListOption Name : " + option.getOptionName());
                    }

                    pickListBottomSheet.setPickListOptionList(getPickListOptionList(field.getFieldId()));
                    pickListBottomSheet.show(getSupportFragmentManager(), pickListBottomSheet.getTag());
                }

                private void showMultiSelectionList(CustomField field, CustomFieldItemView.CustomFieldUpdateListener mListener) {
                    MultiSelectionListBottomSheet multiSelectionListBottomSheet = new MultiSelectionListBottomSheet();
                    multiSelectionListBottomSheet.setCustomFieldUpdateListener(mListener);
                    multiSelectionListBottomSheet.setCustomField(field);
                    multiSelectionListBottomSheet.setPickListOptionList(getPickListOptionList(field.getFieldId()));
                    multiSelectionListBottomSheet.show(getSupportFragmentManager(), multiSelectionListBottomSheet.getTag());
                }
            };
            cFView = new CustomFieldsView(this, customFields, itemDelegate);
            cFView.setLayoutParams(new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cFView.setOrientation(LinearLayout.VERTICAL);
            // Old views are removed first so repeated calls do not stack several field views.
            cFieldItemContainer.removeAllViews();
            cFieldItemContainer.addView(cFView);
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        } else {
            ((LinearLayout.LayoutParams) addContactForm.getLayoutParams()).setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));

        }
    }

    private String getTwitterId() {
        String twitterId = "";
        List<DraggableEditText> socialpaneFields = new ArrayList<>();
        if (socialPane != null) {
            socialpaneFields = socialPane.getEditTextList();
        }
        // The first social pane field is treated as the Twitter handle; an empty string is
        // returned when the pane or field is absent.
        if (socialpaneFields != null && socialpaneFields.size() > 0) {
            DraggableEditText twitterEditText = socialpaneFields.get(0);
            if (twitterEditText != null && twitterEditText.getText() != null) {
                // Every "@" is stripped, not only a leading one.
                twitterId = twitterEditText.getText().toString().replace("@", "");
            }
        }
        return twitterId;
    }

    private void getOrganizationToFetchDefaultValues(final int crmType) {
        OrganizationListener listener = new OrganizationListener() {
            @Override
            public void onOrgRetrieveSuccess(ArrayList<Organization> orgList, int currentPage) {
                // With exactly one organisation it is taken as the default without asking, unless
                // its id is 0; with none or several the user chooses.
                if (orgList.size() == 1) {
                    Long defaultOrgId  = orgList.get(0).getOrganizationID();
                    if(defaultOrgId != 0){
                        // Saving the default and setting it on the contact before re-entering
                        // initializeDefaultValuesForCRMFields keeps that call from coming back
                        // here.
                        accessSettingsUtil(EditContactActivity.this).saveDefaultOrganizationID(defaultOrgId);
                        getContact(EditContactActivity.this).setOrgId(defaultOrgId);
                        initializeDefaultValuesForCRMFields(crmType);
                    }
                } else {
                    Intent intent = new Intent(EditContactActivity.this, ChooseOrganizationActivity.class);
                    intent.putExtra("selectedCrmTypeForDefaultValues", crmType);
                    getDefaultValuesOrganizationResultLauncher(EditContactActivity.this).launch(intent);
                }
            }

            @Override
            public void onOrgRetrieveFailure(int errorCode, String msg) {

            }
        };
        if (isOnline()) {
            retrieveOrganizationList(0, listener);
        } else {
            // Offline, the organisation list cannot be fetched, so the user picks from the chooser
            // directly.
            Intent intent = new Intent(this, ChooseOrganizationActivity.class);
            intent.putExtra("selectedCrmTypeForDefaultValues", crmType);
            defaultValuesOrganizationResultLauncher.launch(intent);
        }
    }

    private void initializeDefaultValuesForCRMFields(final int selectedCrmType) {
        // Default values are only loaded for a Zoho CRM service and an existing contact.
        if(contact != null && isZohoCRMService ) {
            // CRM type 2 reads defaults for "Leads"; any other type reads them for "crmcontact".
            String defaultValuFor = selectedCrmType == 2 ? "Leads" : "crmcontact";
            // With no organisation on the contact and no saved default (0), an organisation is
            // resolved first and this method runs again once one is known.
            if(contact.getOrgId() == null && (settingsUtil.getDefaultOrganizationID() == 0)){
                getOrganizationToFetchDefaultValues(selectedCrmType);
                return;
            }
            Long defaultOrgId = contact.getOrgId();
            if(isOnline()) {
                // A contact without an organisation takes the saved default, which is also stored
                // on the contact.
                if (defaultOrgId == null) {
                    defaultOrgId = settingsUtil.getDefaultOrganizationID();
                    contact.setOrgId(defaultOrgId);
                }
                ArrayList<String> apiNameList = new ArrayList<>();
                // Lead_Source is requested for every type; Lead_Status and Industry only for
                // leads.
                apiNameList.add("Lead_Source");
                if (selectedCrmType == 2) {
                    apiNameList.add("Lead_Status");
                    apiNameList.add("Industry");
                }
                // The callback needs an effectively final copy of the organisation id.
                final Long finalOrgId = defaultOrgId;
                getDefaultValuesForField(defaultOrgId, defaultValuFor, apiNameList, new FieldListLoader() {
                    @Override
                    public void onFieldsListLoaded() {
                        EditContactActivity.setCRMFieldDefaultsFromDB(EditContactActivity.this, selectedCrmType, finalOrgId);
                    }

                    @Override
                    public void onLoadingFailed(int errorCode, @NonNull String errorDesc) {

                    }
                });
            } else {
                // Offline, defaults come only from what is already stored in the database.
                setDefaultValuesFromDBForCRMFields(selectedCrmType,defaultOrgId);
            }
        }
    }

    private int getCurrentZohoCrmType() {
        int selectedCrmType;
        if(selectedServicetype >= 0) {
            // A positive service type of 2 maps to CRM type 1 and any other non-negative value
            // maps to 2; only when none is selected does the contact's own CRM type apply.
            selectedCrmType = selectedServicetype == 2 ? 1 : 2;
        } else {
            selectedCrmType = contact.getCRMType();
        }
        // A CRM type of 0 falls back to the settings service type with the same crossed mapping, 2
        // to 1 and 1 to 2; any other service type returns 0.
        if(selectedCrmType == 0){
            if(settingsUtil.getServiceType() ==  2) {
                return 1;
            } else if(settingsUtil.getServiceType() ==  1) {
                return 2;
            }
        }
        return selectedCrmType;
    }

}
