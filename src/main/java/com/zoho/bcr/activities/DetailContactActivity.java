/*
 * Shows one business-card contact and acts on it: edit, delete, share, export, save to the phone's
 * address book, and upload to a cloud service. The contact is either loaded from local storage by
 * the "contactid" extra, or built by loadDetail from a JSON "contactResponse" extra. Either way it
 * goes into the shared `contact` field, and DetailAsyncTask then builds the pager pages and the
 * phone, email, website, social and custom-field panes from it. Child screens are started with
 * startActivityForResult, and onActivityResult sends each result back into a reload, an
 * organization choice, or the save chain saveContact → checkAndUpdateContactToCloud →
 * saveContactInCloud. A rate-us prompt stores its outcome in the "CardScanner_pref" shared
 * preferences.
 */
package com.zoho.bcr.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.adapters.DetailPageAdapter;
import com.zoho.bcr.analytics.Analytics;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Name;
import com.zoho.bcr.data.Organization;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Social;
import com.zoho.bcr.data.SyncError;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.helpers.APIListener;
import com.zoho.bcr.helpers.CardProcessHelper;
import com.zoho.bcr.helpers.OrganizationListener;
import com.zoho.bcr.helpers.ZCardScannerLoginHelper;
import com.zoho.bcr.iap.PaidUtilCallback;
import com.zoho.bcr.iap.PaidUtilCallbackImpl;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.DetailCustomFieldsView;
import com.zoho.bcr.widget.StaticDetailPane;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.zlog.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements View.OnClickListener so that the tasks and notes buttons, the three export buttons
 * and the export overlay's blank area all go through the single onClick near the end of the class.
 */
public class DetailContactActivity extends ActionBarContactsActivity implements View.OnClickListener {

   /**
    * Pager whose pages are the name header view followed by the front and back card image views.
    * It gets its adapter from DetailAsyncTask or LoadPersonalDataAsync.
    */
   private ViewFlow mPager;
   /**
    * Also marks whether the pager is built: both async tasks create pages only while this is null.
    * It must be cleared before reloading, or the header and card pages from the previous load stay
    * in place.
    */
   private DetailPageAdapter mAdapter;
   private LinearLayout detailFields,nameLayout,syncimages_layout;
   /**
    * The phone, email and website panes are thrown away and recreated on each DetailAsyncTask run.
    * onPreExecute detaches them and sets them to null, doInBackground fills new ones, and
    * onPostExecute attaches them. socialPane is created only when the contact has social entries.
    */
   private StaticDetailPane phonePane,emailPane,websitePane,socialPane;
   private FrameLayout mapHolder,customField;
   private CircleFlowIndicator indicator ;
   private ImageView cardImage,backcardImage;
   /**
    * Give the front and back card images pinch-zoom and a tap handler that opens the full preview.
    * prepareCardPreviewPage assigns them only when the matching image path is non-empty.
    */
   private PhotoViewAttacher mAttacher,backcardmAttacher;
   private SettingsUtil settingsUtil;
   private CardProcessHelper dataHandler;
   private BCRTextView eventValue;
   /**
    * Read from the "contactid" extra. -1 means no stored contact; loadDetail then builds a
    * transient contact from the "contactResponse" extra instead of reading the store.
    */
   private int contactId;
   /**
    * Export mode: 0 CSV file, 1 vCard file, 2 add to phone contacts. onClick sets it before
    * ExportContactsAsyncTask starts, and the task reads it in both its background step and its
    * result step.
    */
   private int exporttype;
   private View exporttype_layout,tasksBtn,notesBtn,mask_layout,negativerating_layout,positiverating_layout,rateus_layout,ratemainscreen_layout,tasksnotes_layout;
   /**
    * A non-empty value means the contact came from a service response rather than the local store.
    * The edit action then opens the export overlay instead of the editor, and the upload icon
    * stays hidden.
    */
   private String contactResponse;
   /**
    * alertmsg_layout is looked up inside nameLayout in DetailAsyncTask.onPreExecute and stays null
    * until then, which is why the result handlers check it for null before hiding it.
    */
   private LinearLayout alertmsg_layout,addressPane,eventPane;
   private LinearLayout socialField;

   private LinearLayout cardImageLayout, backcardImageLayout;
   /**
    * loadDetail sets isZohoCRMService for CRM type 1 or 2 and isZohoCNCrmService for 11 or 12.
    * uploadiconclicked blocks repeated taps on the upload icon and the alert banner until request
    * 7 returns. isSaveToPhoneContacts keeps the last "savePhoneContacts" answer for the purchase
    * callback.
    */
   private boolean isZohoCRMService, isZohoCNCrmService = false,uploadiconclicked = false, isnewsfaccount,isSaveToPhoneContacts;
   /**
    * Filled from the service-picker result only when it returns service type 6, then handed to
    * setSFAcctId in saveContact.
    */
   private String sfaccountname,sfaccountid;
   /**
    * Shared by every handler in the class. Many paths replace it with a fresh copy from
    * getContactForId, so any reference kept elsewhere may no longer match what the screen later
    * saves.
    */
   private Contact contact;
   private AccountUtil accountUtil;

   /**
    * Reads the launch extras, shows at most one arrival alert or toast, binds the views and starts
    * loading. The visibility of the tasks/notes row and of the upload icon is decided last,
    * because it depends on state that loadDetail sets.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.detail_contact);

      // The draw-system-bar-backgrounds flag has to be set for setStatusBarColor to take effect.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      getWindow().setStatusBarColor(getResources().getColor(R.color.black));

      contactId = getIntent().getIntExtra("contactid", -1);
      android.util.Log.d("DetailContactActivity", "DetailContactActivity contactId :: " +contactId);
      boolean isContactSaved  = getIntent().getBooleanExtra("contactsaved", false);
      String savedService = getIntent().getStringExtra("savedservice");
      boolean isNoServices = getIntent().getBooleanExtra("noServiceAlert", false);
      boolean isServiceSelectedAlert = getIntent().getBooleanExtra("serviceSelectedAlert", false);
      contactResponse = getIntent().getStringExtra("contactResponse");

      settingsUtil = new SettingsUtil(DetailContactActivity.this);
      prepareActionBar();

      // Only one message appears. The no-default-service alert wins over the service-selected
      // alert, which wins over the saved toast.
      if(isNoServices) {
         new BCRAlert(DetailContactActivity.this, R.string.app_name, R.string.nodefaultservice_alert, R.string.ok_capt, 0, new BCRAlert.AlertListener() {
            @Override
            public void onYes() {

            }

            @Override
            public void onNo() {

            }
         });
      }
      else if(isServiceSelectedAlert) {
         // The service name is wrapped in single quotes ahead of the localized text; for example,
         // savedService X gives a message beginning 'X' followed by the resource string.
         String alertMsg = "'"+savedService+"' "+getResources().getString(R.string.serviceselected_alert);
         new BCRAlert(DetailContactActivity.this, getResources().getString(R.string.app_name), alertMsg, getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
            @Override
            public void onYes() {

            }

            @Override
            public void onNo() {

            }
         });
      }
      else if(isContactSaved) {
         // Names the service in the toast when one was passed, and falls back to the generic saved
         // text when the extra is missing or empty.
         if(savedService != null && !TextUtils.isEmpty(savedService))
            Toast.makeText(DetailContactActivity.this, getResources().getString(R.string.contactsaved_text1) + " '" + savedService + "' " + getResources().getString(R.string.contactsaved_text2), Toast.LENGTH_SHORT).show();
         else
            Toast.makeText(DetailContactActivity.this, getResources().getString(R.string.contactsaved_text), Toast.LENGTH_SHORT).show();
      }
      accountUtil = new AccountUtil(DetailContactActivity.this);
      detailFields = findViewById(R.id.detail_fields_area);
      mPager = (ViewFlow) findViewById(R.id.pager);
      indicator = (CircleFlowIndicator) findViewById(R.id.indicator);
      tasksnotes_layout = findViewById(R.id.tasksnotes_layout);
      tasksBtn = (View) findViewById(R.id.tasks_btn);
      notesBtn = (View) findViewById(R.id.notes_btn);
      tasksBtn.setOnClickListener(this);
      notesBtn.setOnClickListener(this);
      eventPane = (LinearLayout) findViewById(R.id.detail_event_pane);
      eventValue = (BCRTextView) findViewById(R.id.event_value);
      eventPane.setVisibility(View.GONE);
      addressPane = (LinearLayout) findViewById(R.id.detail_address_pane);
      socialField = (LinearLayout) findViewById(R.id.social_field_area);
      customField = findViewById(R.id.custom_field_area);
      mapHolder = findViewById(R.id.map_holder);
      // Created before loadDetail so it exists before any cloud save can reach saveContactInCloud.
      dataHandler = new CardProcessHelper(getHelper(), DetailContactActivity.this);

      // AsyncTask.execute runs onPreExecute synchronously on this thread. So when loadDetail
      // starts DetailAsyncTask, the flags below and syncimages_layout are already set by the time
      // this call returns. When no contact could be loaded, syncimages_layout stays null, hence
      // the null checks.
      loadDetail();

      mask_layout = (View) findViewById(R.id.mask_layout);
      rateus_layout = (View) findViewById(R.id.rateus_layout);
      View thumbsup = (View) findViewById(R.id.thumbsup_btn);
      View thumbsdown = (View) findViewById(R.id.thumbsdown_btn);
      thumbsup.setOnClickListener(ratingClickListener);
      thumbsdown.setOnClickListener(ratingClickListener);
      mask_layout.setOnClickListener(ratingClickListener);
      rateus_layout.setOnClickListener(ratingClickListener);

      ratemainscreen_layout = (View) findViewById(R.id.ratemainscreen_layout);
      positiverating_layout = (View) findViewById(R.id.positiverating_layout);
      negativerating_layout = (View) findViewById(R.id.negativerating_layout);

      View ratenow = (View) findViewById(R.id.ratenow_btn);
      View ratelater = (View) findViewById(R.id.ratelater_btn);
      View feedbackyes = (View) findViewById(R.id.feedbackyes_btn);
      View feedbacknot = (View) findViewById(R.id.nofeedback_btn);
      ratenow.setOnClickListener(ratingClickListener);
      ratelater.setOnClickListener(ratingClickListener);
      feedbackyes.setOnClickListener(ratingClickListener);
      feedbacknot.setOnClickListener(ratingClickListener);

      // For a stored contact, the tasks/notes row appears only for CRM types 1 or 2, and the
      // upload icon is hidden only when the "hideUpload" extra asks for it. A contact built from a
      // response never shows the upload icon.
      if(TextUtils.isEmpty(contactResponse)) {
         if(isZohoCRMService) {
            tasksnotes_layout.setVisibility(View.VISIBLE);
            setTaskNoteBadges();
         }
         else {
            tasksnotes_layout.setVisibility(View.GONE);
         }
         boolean hideupload = getIntent().getBooleanExtra("hideUpload", false);
         if(hideupload) {
            // INVISIBLE keeps the icon's space in the header layout, so the header does not shift,
            // unlike GONE.
            if(syncimages_layout != null)
               syncimages_layout.setVisibility(View.INVISIBLE);
         }
         else {
            if(syncimages_layout != null) {
               syncimages_layout.setVisibility(View.VISIBLE);
            }
         }
      }
      else{
         if(syncimages_layout != null) {
            syncimages_layout.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Routes every control of the rate-us prompt by view id. Thumbs down only swaps panels; every
    * other control also closes the prompt.
    */
   private View.OnClickListener ratingClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         int id = view.getId();
         // Thumbs down writes no preference yet: the choice is stored only when the feedback
         // panel's yes or no button is pressed.
         if(id == R.id.thumbsdown_btn) {
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSDOWN", "");
            showNegativeRatingScreen();
         }
         else if(id == R.id.thumbsup_btn) {
            // Thumbs up and rate now log the same event and share the same store-opening path.
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSUP", "RATE_NOW");
            performLikeOperation();
         }
         else if(id == R.id.mask_layout) {
            // Tapping outside the prompt or choosing later resets the visit count to 0 but leaves
            // rating enabled. Rate now, send feedback and no feedback set ratingDisabled instead.
            // commit writes synchronously.
            SharedPreferences prefs = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.commit();
            hideRateUsScreen();
         }
         else if(id == R.id.ratenow_btn) {
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSUP", "RATE_NOW");
            performLikeOperation();
         }
         else if(id == R.id.ratelater_btn) {
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSUP", "RATE_LATER");
            SharedPreferences prefs = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.commit();
            hideRateUsScreen();
         }
         else if(id == R.id.feedbackyes_btn) {
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NOW");
            performDislikeOperation();
         }
         else if(id == R.id.nofeedback_btn) {
            Analytics.logEvent("DetailScreen", "RATEUS", "THUMBSDOWN", "FEEDBACK_NO");
            SharedPreferences prefs = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ratingAppVisitCount", 0);
            editor.putBoolean("ratingDisabled", true);
            editor.commit();
            hideRateUsScreen();
         }
      }
   };

   /**
    * Opens an email composer addressed to the feedback inbox, with a body footer listing OS
    * release, device name and app version. If any of those lookups throws, the fields not yet
    * filled are left blank and the mail is still offered.
    */
   private void showMailFeedbackScreen() {
      String osVersion = "";
      String appVersion = "";
      String deviceName = "";
      try{
         appVersion = getAppVersion();
         osVersion = Build.VERSION.RELEASE;
         deviceName = getDeviceName();
      }catch(Exception e){
         e.printStackTrace();
      }
      // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The recipient
      // travels in EXTRA_EMAIL rather than in the URI.
      Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
      emailIntent.setData(Uri.parse("mailto:"));
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@cardapp.example"});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, "CardScanner Feedback");
      emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" +
                    "______________________" + "\n" +
                    "Platform: Android "+ osVersion + "\n" +
                    "Device Name: "+ deviceName +"\n" +
                    "App Version: "+ appVersion +"\n"
      );
      // Without an email app the chooser cannot start, and the user sees a toast instead of a
      // crash.
      try {
         startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
      }
      catch (ActivityNotFoundException ex) {
         Toast.makeText(DetailContactActivity.this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
      }
   }

   /**
    * Opens the feedback mail before closing the prompt. It then sets ratingDisabled so the prompt
    * does not come back.
    */
   private void performDislikeOperation() {
      showMailFeedbackScreen();
      hideRateUsScreen();
      SharedPreferences prefs = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("ratingDisabled", true);
      editor.commit();
   }

   /**
    * Tries the market: URI for this package first. If no app handles it, it opens the web listing
    * URL instead. ratingDisabled is then stored and the prompt closed.
    */
   private void performLikeOperation() {
      SharedPreferences prefs = getSharedPreferences("CardScanner_pref", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      String name = getPackageName();
      try {
         Intent intent = new Intent(
                 Intent.ACTION_VIEW,
                 Uri.parse("market://details?id=" + name));
         startActivity(intent);
      } catch (ActivityNotFoundException anf) {
         startActivity(new Intent(
                 Intent.ACTION_VIEW,
                 Uri.parse("http://play.google.com/store/apps/details?id=" + name)));
      }
      editor.putBoolean("ratingDisabled", true);
      editor.commit();
      hideRateUsScreen();
   }

   /**
    * Slides the negative-feedback panel in from the right while the main rating panel slides out
    * to the left, both over 400 ms. Visibility is switched before the animations start so both
    * views are drawn during the slide.
    */
   private void showNegativeRatingScreen() {
      Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
      in.setDuration(400);
      Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_to_left);
      out.setDuration(400);
      negativerating_layout.setVisibility(View.VISIBLE);
      ratemainscreen_layout.setVisibility(View.GONE);
      negativerating_layout.startAnimation(in);
      ratemainscreen_layout.startAnimation(out);
   }

   /**
    * Slides the whole rate-us sheet down over 400 ms. The dimming mask disappears as soon as the
    * slide starts, but the sheet is set to GONE only when the animation ends, so the slide stays
    * visible.
    */
   private void hideRateUsScreen() {
      Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_to_bottom);
      out.setDuration(400);

      out.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
            mask_layout.setVisibility(View.GONE);
         }
         @Override
         public void onAnimationEnd(Animation animation) {
            rateus_layout.setVisibility(View.GONE);
         }
         @Override
         public void onAnimationRepeat(Animation animation) {
         }
      });
      rateus_layout.startAnimation(out);
   }

   /**
    * Puts a right-aligned custom view with edit and share buttons into the action bar and turns on
    * the up arrow, whose menu id is handled in onOptionsItemSelected. It creates accountUtil if it
    * is still null, because onCreate calls this before assigning that field.
    */
   private void prepareActionBar() {
      if(accountUtil == null) {
         accountUtil = new AccountUtil(DetailContactActivity.this);
      }
      ActionBar actionBar = getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setDisplayShowHomeEnabled(true);
         actionBar.setDisplayShowCustomEnabled(true);
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
         actionBar.setIcon(R.color.secondary_orange_color);
         LayoutInflater inflator = (LayoutInflater) DetailContactActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View v = inflator.inflate(R.layout.actionbar_detailsview, null);
         // WRAP_CONTENT width with right gravity keeps the custom buttons at the trailing edge
         // instead of stretching across the bar.
         ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
         actionBar.setCustomView(v, layoutParams);

         View editBtn = (View) v.findViewById(R.id.edit_textview);
         editBtn.setClickable(true);
         editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same branching as the menu's edit item: a contact from a response opens the
               // export overlay, and a stored contact opens the editor.
               if(!TextUtils.isEmpty(contactResponse))
                  exporttype_layout.setVisibility(View.VISIBLE);
               else {
                  Analytics.logEvent("DetailsScreen", "EDIT_ICON", "CLICKED", "");
                  editForm(null);
               }
            }
         });
         View shareBtn = (View) v.findViewById(R.id.share_contact_btn);
         shareBtn.setClickable(true);
         shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               shareContact();
            }
         });
      }
   }

   /**
    * Passes configuration changes on to the ViewFlow so its pages are laid out again for the new
    * size or orientation.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      mPager.onConfigurationChanged(newConfig);
   }

   /**
    * Inflates one zoomable image page for each non-empty card image path and wires a tap on it to
    * CardPreviewActivity. When a path is empty, the matching layout field is not assigned, and the
    * pager builders then leave that page out.
    */
   private void prepareCardPreviewPage() {
      if(!TextUtils.isEmpty(contact.getCardFrontImagePath())) {
         cardImageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.gesture_image_view, null);
         if (cardImageLayout != null) {
            cardImage = (ImageView) cardImageLayout.findViewById(R.id.detail_card_image);
            mAttacher = new PhotoViewAttacher(cardImage);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
               @Override
               public void onPhotoTap(View view, float x, float y) {
                  Intent intent = new Intent(DetailContactActivity.this, CardPreviewActivity.class);
                  intent.putExtra("path", contact.getCardFrontImagePath());
                  // The "name" extra is the display name with the contact id appended; for
                  // example, name Ann and id 42 give "Ann42".
                  intent.putExtra("name", contact.getName().getName()+ contactId);
                  startActivity(intent);
               }
            });
         }
      }

      if(!TextUtils.isEmpty(contact.getCardBackImagePath())) {
         backcardImageLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.gesture_image_view, null);
         if (backcardImageLayout != null) {
            backcardImage = (ImageView) backcardImageLayout.findViewById(R.id.detail_card_image);
            backcardmAttacher = new PhotoViewAttacher(backcardImage);
            backcardmAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
               @Override
               public void onPhotoTap(View view, float x, float y) {
                  Intent intent = new Intent(DetailContactActivity.this, CardPreviewActivity.class);
                  intent.putExtra("path", contact.getCardBackImagePath());
                  intent.putExtra("name", contact.getName().getName()+ contactId);
                  startActivity(intent);
               }
            });
         }
      }
   }

   /**
    * Asks for confirmation, then deletes the contact through contact.delete with a StorageUtils
    * instance. It then calls finish, which still reports RESULT_OK with the intent's extras to the
    * caller.
    */
   private void showDeleteAlert() {
      new BCRAlert(this,R.string.app_name,R.string.contact_delete_alert_capt,R.string.yes_capt,R.string.no_capt,new BCRAlert.AlertListener() {
         @Override
         public void onYes() {
            Analytics.logEvent("ContactListScreen", "DELETE_ICON", "MULTIPLE_CONTACTS", "CLICKED");
            contact.delete(getHelper(),new StorageUtils(DetailContactActivity.this));
            finish();
         }
         @Override
         public void onNo() {
         }
      });
   }

   /**
    * Shown by saveContact when service type 5 is chosen and the contact has no company; the save
    * stops there.
    */
   private void showCompanyEmptyAlert() {
      new BCRAlert(this, "", getResources().getString(R.string.companyempty1_alert), getResources().getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
         @Override
         public void onYes() {
         }
         @Override
         public void onNo() {
         }
      });
   }

   /**
    * Inflates the details menu, makes each title black through a span, and tints each icon with
    * the orange accent. mutate() comes first so the tint does not change the same drawable used by
    * other views.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.details_menu, menu);
      for (int i = 0; i < menu.size(); i++) {
         MenuItem mi = menu.getItem(i);
         SpannableString ss = new SpannableString(mi.getTitle().toString());
         ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss.length(), 0);
         mi.setTitle(ss);
         Drawable drawable = mi.getIcon();
         if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.secondary_orange_color), PorterDuff.Mode.SRC_ATOP);
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * The up arrow goes through onBackPressed so the caller gets the contact id and sync extras.
    * Handled items still fall through to the superclass return value.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if(itemId == android.R.id.home) {
         onBackPressed();
         return true;
      }
      else if(itemId == R.id.item_edit) {
         if(!TextUtils.isEmpty(contactResponse))
            exporttype_layout.setVisibility(View.VISIBLE);
         else {
            Analytics.logEvent("DetailsScreen", "EDIT_ICON", "CLICKED", "");
            editForm(null);
         }
      }
      else if(itemId == R.id.item_delete) {
         showDeleteAlert();
      }
      else if(itemId == R.id.item_share) {
         shareContact();
      }
      else {
         return super.onOptionsItemSelected(item);
      }
      return super.onOptionsItemSelected(item);
   }

   /**
    * Writes the current contact to a one-row CSV and shares it. The file URI from writeCSV is
    * turned into a FileProvider content URI so the receiving app can open it. If that URI cannot
    * be parsed, the original URI is sent unchanged.
    */
   private void shareContact() {
      if(contact != null) {
         StorageUtils su = new StorageUtils(DetailContactActivity.this);
         Uri uri = su.writeCSV(Collections.singletonList(contact));
         Intent emailIntent1 = new Intent();
         ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(DetailContactActivity.this);
         try {
            URI cpath = new URI(uri.toString());
            File cfile = new File(cpath);
            uri = FileProvider.getUriForFile(DetailContactActivity.this, "com.zoho.android.cardscanner.provider", cfile);
         } catch (URISyntaxException e) {
            android.util.Log.d("ShareError", " Share Exception : " + e.getMessage());
         }
         emailIntent1 = intentBuilder.getIntent();
         emailIntent1.setAction(Intent.ACTION_SEND);
         // The grant flags let the chosen app read the content URI from EXTRA_STREAM without
         // holding storage permission.
         emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         emailIntent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         emailIntent1.setType("text/csv");
         emailIntent1.putExtra(Intent.EXTRA_STREAM, uri);
         startActivity(Intent.createChooser(emailIntent1, "Send To"));
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Handles every child screen result by request code. 0 editor, 1 tasks, 2 notes, 4 login
    * prompt, 7 service picker, 8 single sync error, 9 sync alert, 10 organization for a cloud
    * save, 11–14 organization before opening tasks, notes, email templates or the editor.
    */
   @Override
   protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
      super.onActivityResult(requestCode, resultCode, data);
      switch ( requestCode ) {
         case 0:
            if ( resultCode == RESULT_OK ) {
               // After a successful edit: clear the adapter, rebuild all content from the edited
               // contact, then refresh the header.
               putMediumRatingScore();
               // Nulling mAdapter before loadDetail lets DetailAsyncTask rebuild the pager and the
               // header from the edited contact, and bind its listeners to that header.
               mAdapter = null;
               loadDetail();
               // When loadDetail started DetailAsyncTask, that task's onPreExecute has already set
               // mAdapter. So this task skips its page building and only refreshes the header text
               // and thumbnail.
               new LoadPersonalDataAsync().execute();
               Log.d("DetailContact", "Contact Edited..");
               if(data.getBooleanExtra("contactsaved", false))
                  Toast.makeText(DetailContactActivity.this, getResources().getString(R.string.contactsaved_text), Toast.LENGTH_SHORT).show();
            }
            break;
         // Tasks and notes both return here. The contact and its badge counts are reloaded
         // whatever the result code, and an offline warning is shown when isOnline is false.
         case 1:
         case 2:
            if(contactId != -1) {
               contact = getContactForId(contactId);
               setTaskNoteBadges();
            }
            if(!isOnline())
               Toast.makeText(DetailContactActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            break;
         // Clears the upload tap guard first, so the icon works again even when the picker was
         // cancelled. A result can either ask for the sync-alert screen for a service, or name a
         // service type to save to.
         case 7:
            uploadiconclicked = false;
            if (resultCode == RESULT_OK) {
               if (data != null) {
                  if (data.getBooleanExtra("opensyncalertactivity", false))
                     startSyncAlertActivity(data.getStringExtra("service"));
                  else {
                     int serviceType = data.getIntExtra("selectedService",-1);
                     // Only service type 6 carries an sf account name, id and the new-account
                     // flag. They stay in fields until saveContact passes them to setSFAcctId.
                     if(serviceType == 6) {
                        sfaccountname = data.getStringExtra("selectedsfaccountname");
                        sfaccountid = data.getStringExtra("selectedsfaccountid");
                        isnewsfaccount = data.getBooleanExtra("isnewsfaccount", false);
                     }
                     isSaveToPhoneContacts = data.getBooleanExtra("savePhoneContacts",false);

                     saveContact(serviceType, isSaveToPhoneContacts);
                  }
               }
            }
            break;
         // Back from the single-error screen: reload the contact. If no sync errors remain, clear
         // the banner, the alert flag and the error list. For a contact with no CRM type, not
         // isZohoContacts and not isContactManager, also blank the rid before saving.
         case 8:
            if (resultCode == RESULT_OK) {
               contact = getContactForId(contact.getCid());
               boolean isAlert = contact.getSyncError().size() == 0 ? false : true;
               if (!isAlert) {
                  if(alertmsg_layout != null)
                     alertmsg_layout.setVisibility(View.GONE);
                  contact.setSyncAlert(0);
                  contact.setSyncError(null);
                  if (contact.getCRMType() <= 0 && !contact.isZohoContacts() && !contact.isContactManager()) {
                     contact.setRid("");
                  }
                  contact.save(getHelper());
               }
            }
            break;
         // A retry first removes the login errors (codes 1000 and 1010) and saves to the cloud
         // with -1, meaning no service name is logged. Then it does the same error cleanup as
         // request 8, and finally opens the editor if asked.
         case 9:
            if (resultCode == RESULT_OK) {
               boolean isRetry = data.getBooleanExtra("saveContact", false);
               boolean open_edit_screen = data.getBooleanExtra("openEditScreen", false);

               if (isRetry) {
                  removeLoginAlertFromContact(contact);
                  saveContactInCloud(-1,true);
                  Toast.makeText(DetailContactActivity.this, getResources().getString(R.string.contactsaved_text), Toast.LENGTH_SHORT).show();
               }
               contact = getContactForId(contact.getCid());
               boolean isAlert = contact.getSyncError().size() == 0 ? false : true;
               if (!isAlert) {
                  if(alertmsg_layout != null)
                     alertmsg_layout.setVisibility(View.GONE);
                  contact.setSyncAlert(0);
                  contact.setSyncError(null);
                  if (contact.getCRMType() <= 0 && !contact.isZohoContacts() && !contact.isContactManager()) {
                     contact.setRid("");
                  }
                  contact.save(getHelper());
               }
               if(open_edit_screen){
                  editForm(null);
               }
            }
            break;
         // The login prompt returns "login" true only when the user chose to sign in. A successful
         // login then opens the service picker, through login's listener.
         case 4:
            if (resultCode == RESULT_OK) {
               boolean isLogin = false;
               if(data != null)
                  isLogin = data.getBooleanExtra("login",false);
               if(isLogin){
                  login(true);
               }
            }
            break;
         // Type 12 stores the chosen id as the bigin org id, and any other type stores it as the
         // org id. The save then continues with service type 0. Type 0 is not in the org-checking
         // list, so it goes straight to saveContactInCloud; for example, type 12 with id 55 sets
         // the bigin org to 55 and saves directly.
         case 10:
            if(resultCode == RESULT_OK && data != null) {
               int servicetype = data.getIntExtra("defaultservicetype", 0);
               boolean issyncBuss = data.getBooleanExtra("isSyncBussCard", false);
               long orgId = data.getLongExtra("organizationID", 0);
               String orgName = data.getStringExtra("organizationName");
               if(servicetype != 0 && orgId != 0 && orgName != null) {
                  if(servicetype == 12)
                     contact.setBiginOrgId(orgId);
                  else
                     contact.setOrgId(orgId);
                  checkAndUpdateContactToCloud(0, issyncBuss);
               }
            }
            break;
         // Cases 11–14 all store the chosen org id on the contact, save it, and then open the
         // screen that was waiting for it. Each needs both a non-zero id and a name in the result.
         case 11:
            if(resultCode == RESULT_OK && data != null) {
               long orgId = data.getLongExtra("organizationID", 0);
               String orgName = data.getStringExtra("organizationName");
               if(orgId != 0 && orgName != null) {
                  contact.setOrgId(orgId);
                  contact.save(getHelper());
                  callTaskActivity();
               }
            }
            break;
         case 12:
            if(resultCode == RESULT_OK && data != null) {
               long orgId = data.getLongExtra("organizationID", 0);
               String orgName = data.getStringExtra("organizationName");
               if(orgId != 0 && orgName != null) {
                  contact.setOrgId(orgId);
                  contact.save(getHelper());
                  callNoteActivity();
               }
            }
            break;
         case 13:
            if(resultCode == RESULT_OK && data != null) {
               String emailAddress = data.getStringExtra("emailAddress");
               long orgId = data.getLongExtra("organizationID", 0);
               String orgName = data.getStringExtra("organizationName");
               if(emailAddress != null && orgId != 0 && orgName != null) {
                  contact.setOrgId(orgId);
                  contact.save(getHelper());
                  callEmailTemplateActivity(emailAddress);
               }
            }
            break;
         case 14:
            if(resultCode == RESULT_OK && data != null) {
               long orgId = data.getLongExtra("organizationID", 0);
               String orgName = data.getStringExtra("organizationName");
               if(orgId != 0 && orgName != null) {
                  contact.setOrgId(orgId);
                  contact.save(getHelper());
                  callEditContactActivity();
               }
            }
            break;
      }
   }

   /**
    * Shows the note and task counts for contactId in brackets, capped at "(99+)"; for example, 7
    * notes show "(7)" and 150 show "(99+)". A badge with no entries is hidden. Each list is
    * queried twice, once for the check and once for the count.
    */
   private void setTaskNoteBadges() {
      int count;
      if(getNoteListForId(contactId).size() > 0) {
         ((BCRTextView) findViewById(R.id.notes_badge)).setVisibility(View.VISIBLE);
         count = getNoteListForId(contactId).size();
         if(count > 99)
            ((BCRTextView) findViewById(R.id.notes_badge)).setText("(99+)");
         else
            ((BCRTextView)findViewById(R.id.notes_badge)).setText("("+ String.valueOf(count) +")");
      }
      else {
         ((BCRTextView) findViewById(R.id.notes_badge)).setVisibility(View.GONE);
      }

      if(getTaskListForId(contactId).size() > 0) {
         ((BCRTextView) findViewById(R.id.tasks_badge)).setVisibility(View.VISIBLE);
         count = getTaskListForId(contactId).size();
         if(count > 99)
            ((BCRTextView) findViewById(R.id.tasks_badge)).setText("(99+)");
         else
            ((BCRTextView)findViewById(R.id.tasks_badge)).setText("("+ String.valueOf(count) +")");
      }
      else {
         ((BCRTextView) findViewById(R.id.tasks_badge)).setVisibility(View.GONE);
      }
   }

   /**
    * Gets the contact by id from the store, or builds a transient one from the response extra. It
    * then derives the CRM flags and starts DetailAsyncTask. When neither source yields a contact,
    * nothing is built and the panes stay empty.
    */
   private void loadDetail() {
      if(contactId != -1) {
         contact = getContactForId(contactId);
      }
      else {
         // Reads the same extra that onCreate stored in the contactResponse field, into a local of
         // the same name.
         String contactResponse = getIntent().getStringExtra("contactResponse");
         String cardPath = getIntent().getStringExtra("cardPath");
         android.util.Log.d("contactResponse","contactResponse :: " + contactResponse);
         // An empty response with no id means there is nothing to show. The method returns before
         // the pager task starts, so nameLayout, syncimages_layout and alertmsg_layout stay null.
         if(TextUtils.isEmpty(contactResponse)) return;

         // The export overlay is wired only for contacts built from a response; for those, the
         // edit action shows this overlay.
         exporttype_layout = (View) findViewById(R.id.exporttype_layout);
         ((View) findViewById(R.id.exportlayout_blank_area)).setOnClickListener(this);
         View exportascsv = (View) findViewById(R.id.exportascsv_btn);
         View exportasvcard = (View) findViewById(R.id.exportasvcard_btn);
         View addToPhoneContacts = (View) findViewById(R.id.addtophonecontacts_btn);
         exportascsv.setOnClickListener(this);
         exportasvcard.setOnClickListener(this);
         addToPhoneContacts.setOnClickListener(this);

         contact = new Contact();
         contact.setCardFrontImagePath(cardPath);
         android.util.Log.d("crmContact"," cid :: " + contact.getCid());
         try {
            // Only the first record is used, because the loop ends with a break after one pass.
            // Later records are ignored.
            JSONArray jsonArray = new JSONArray(contactResponse);
            // only the first record of the response is shown
            for (int i = 0; i < jsonArray.length(); i++) {
               android.util.Log.d("MainActivity","crm Contact list " +jsonArray);
               JSONObject respObject = new JSONObject(jsonArray.get(i).toString());
               // getString throws JSONException when "service" or "id" is missing. Parsing then
               // stops in the catch, leaving a contact with only the front image path set.
               String service = respObject.getString("service");
               String contactId = respObject.getString("id");
               if(respObject.has("service")) {
                  String servicename = respObject.getString("service");
                  // A "zohocrmlead" service gives CRM and platform type 2, and any other service
                  // gives 1. So a response contact always counts as isZohoCRMService.
                  contact.setCRMType(servicename.equals("zohocrmlead") ? 2 : 1);
                  contact.setCRMPlatformType(servicename.equals("zohocrmlead") ? 2 : 1);
               }
               Name name = new Name();
               if(respObject.has("first_name")) {
                  name.setFname(respObject.getString("first_name"));
               }
               if(respObject.has("last_name")) {
                  name.setLname(respObject.getString("last_name"));
               }

               contact.setName(name);
               if(respObject.has("title")) {
                  String job1 = respObject.getString("title");
                  List<Job> jobList1 = new ArrayList<>();
                  Job j = new Job(job1);
                  j.setJob(job1);
                  jobList1.add(j);
                  contact.setJob(jobList1);
               }

               if(respObject.has("company")) {
                  String company = respObject.getString("company");
                  List<Company> companyList = new ArrayList<>();
                  companyList.add(new Company(company));
                  contact.setCompany(companyList);
               }

               if(respObject.has("phone")) {
                  String phone1 = respObject.getString("phone");
                  List<Phone> phoneList1 = new ArrayList<>();
                  Phone p = new Phone();
                  p.setPhone(phone1);
                  phoneList1.add(p);
                  contact.setPhone(phoneList1);
               }
               if(respObject.has("phone")) {
                  String phone1 = respObject.getString("phone");
                  List<Phone> phoneList1 = new ArrayList<>();
                  Phone p = new Phone();
                  p.setPhone(phone1);
                  phoneList1.add(p);
                  contact.setPhone(phoneList1);
               }
               // The mobile number is appended to the phone list built from "phone", so a record
               // with both gives two phone entries, phone first.
               if(respObject.has("mobile")) {
                  String phone2 = respObject.getString("mobile");

                  Phone p1 = new Phone();
                  p1.setPhone(phone2);
                  List<Phone> phoneList2 = contact.getPhone();
                  phoneList2.add(p1);
                  contact.setPhone(phoneList2);
               }
               if(respObject.has("email")) {
                  String email1 = respObject.getString("email");
                  List<Email> emailList1 = new ArrayList<>();
                  Email e1 = new Email();
                  e1.setEmail(email1);
                  emailList1.add(e1);
                  contact.setEmail(emailList1);
               }
               // The secondary email is appended after the one from "email", which keeps it
               // second. The first email becomes the work type when saved to the phone.
               if(respObject.has("secondary_email")) {
                  String secemail = respObject.getString("secondary_email");
                  Email e1 = new Email();
                  e1.setEmail(secemail);
                  contact.getEmail().add(e1);
               }
               if(respObject.has("website")) {
                  String website1 = respObject.getString("website");
                  List<Website> websiteList1 = new ArrayList<>();
                  Website w = new Website();
                  w.setSite(website1);
                  websiteList1.add(w);
                  contact.setWebsite(websiteList1);
               }
               // One Address is added even when none of the address keys are present, so a
               // response contact always has exactly one address entry, and the address pane is
               // always shown.
               Address address = new Address();

               if(respObject.has("street")) {
                  String street = respObject.getString("street");
                  address.setStreet(street);
               }

               if(respObject.has("city")) {
                  String city = respObject.getString("city");
                  address.setCity(city);
               }

               if(respObject.has("state")) {
                  String state = respObject.getString("state");
                  address.setState(state);
               }

               if(respObject.has("country")) {
                  String country = respObject.getString("country");
                  address.setCountry(country);
               }

               if(respObject.has("zip_code")) {
                  String zipcode = respObject.getString("zip_code");
                  address.setZipCode(zipcode);
               }
               List<Address> addList = new ArrayList<>();
               addList.add(address);
               contact.setAddress(addList);

               // A "twitter" value becomes the only social entry, stored as its uid.
               if(respObject.has("twitter")) {
                  String twitterId = respObject.getString("twitter");
                  android.util.Log.d("twitterId","crm Contact list " +twitterId);
                  List<Social> socialList = new ArrayList<>();
                  Social s = new Social();
                  s.setUid(twitterId);
                  socialList.add(s);
                  contact.setSocial(socialList);
               }
               android.util.Log.d("crmContact"," crm contact :: " + contact);
               break;
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
      if(contact != null) {
         // These flags decide whether tasks and notes, campaign events and the offline
         // organization prompt apply to this contact.
         isZohoCRMService = contact.getCRMType() == 1 || contact.getCRMType() == 2 ?  true :false;
         isZohoCNCrmService = contact.getCRMType() == 11 || contact.getCRMType() == 12 ?  true :false;
         new DetailAsyncTask().execute();
      }

   }

   /**
    * Opens the service picker with request code 7, passing the stored contact id; its result comes
    * back to saveContact or startSyncAlertActivity.
    */
   private void startSaveToServiceActivity() {
      Log.d("DetailContact", "Upload Clicked");
      Intent upload = new Intent(DetailContactActivity.this, DefaultServicesActivity.class);
      upload.putExtra("detailcontactactivity", true);
      upload.putExtra("RequestFrom", "detailcontact");
      upload.putExtra("contactid", contactId);
      startActivityForResult(upload, 7);
      slideFromBottom();
   }

   /**
    * Prepares the contact for the chosen service and decides whether to continue. Type 5 needs a
    * company, and type 6 gets its sf account. When asked, the contact is also written to the phone
    * address book. If getSFCRMType is non-zero and no purchase is available, the in-app purchase
    * screen is shown instead, and paidUtilCallback resumes later.
    */
   private void saveContact(int defaultservicetype, boolean isSyncBussCard) {
      // The flag returned by setCRMType, not the isSyncBussCard argument, is what the cloud save
      // later uses to decide whether to resend the card image.
      boolean syncBussCard = setCRMType(contact, defaultservicetype);
      if (defaultservicetype == 5) {
         if (isCompanyEmpty(contact)) {
            showCompanyEmptyAlert();
            return;
         }
      } else if (defaultservicetype == 6) {
         setSFAcctId(contact, sfaccountname, sfaccountid, isnewsfaccount);
      }
      if (isSyncBussCard) {
         saveContactToPhone();
      }
      if (contact.getSFCRMType() != 0 && !BCRApplication.Companion.isPurchaseAvailable()) {
         Bundle bundle = new Bundle();
         bundle.putString("toDoOperation", "updateContact");
         bundle.putInt("defaultservicetype", defaultservicetype);
         showIAPFragment(paidUtilCallback, bundle);
         return;
      }
      checkAndUpdateContactToCloud(defaultservicetype, syncBussCard);
   }

   /**
    * A contact that already has a raw contact id updates that address book entry; otherwise a new
    * one is created and its id recorded.
    */
   private void saveContactToPhone() {
      if(!TextUtils.isEmpty(contact.getRawContactId()))
         updateContactToAddressBook();
      else
         insertContacttoAddressBook();
   }

   /**
    * Builds one batch that creates a raw contact with no account and then inserts name,
    * organization, phones, emails and the first address. Each data row points back to the result
    * at index 0 with withValueBackReference, so all rows attach to the new raw contact in a single
    * transaction.
    */
   private void insertContacttoAddressBook() {
      ArrayList<ContentProviderOperation> ops = new ArrayList<>();
      ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue("account_type", null)
            .withValue("account_name", null).build());
      Uri dataUri = ContactsContract.Data.CONTENT_URI;
      ops.add(ContentProviderOperation.newInsert(dataUri)
            .withValueBackReference("raw_contact_id", 0)
            .withValue("mimetype", "vnd.android.cursor.item/name")
            .withValue("data1", contact.getName().getName()).build());

      String company = "";
      String title;
      if(contact.getJob() != null && contact.getJob().size() > 0)
         title = contact.getJob().get(0).getJob();
      else
         title = "";
      if(contact.getCompany() != null && contact.getCompany().size() > 0)
         company = contact.getCompany().get(0).getName();
      // An organization row is written only when there is a title or a company. data1 is the
      // company, data4 the title, and data2 1 is the work type.
      if((title != null && !title.isEmpty()) || (company != null && !company.isEmpty())) {
         ops.add(ContentProviderOperation.newInsert(dataUri)
               .withValueBackReference("raw_contact_id", 0)
               .withValue("mimetype", "vnd.android.cursor.item/organization")
               .withValue("data1", company)
               .withValue("data4", title)
               .withValue("data2", 1).build());
      }

      for(Phone phone : contact.getPhone()) {
         // maps the card's phone category to the address book phone type
         int phoneType;
         switch (phone.getCategory()) {
            case 1: phoneType = 4; break;
            case 2: phoneType = 2; break;
            case 3: phoneType = 7; break;
            default: phoneType = 1; break;
         }
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
               .withValueBackReference("raw_contact_id", 0)
               .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
               .withValue("data1", phone.getPhone())
               .withValue("data2", phoneType).build());
      }

      // The first email is stored with type 2 (work) and every later one with type 3 (other).
      for(int i = 0; i < contact.getEmail().size(); i++) {
         int emailType = i == 0 ? 2 : 3;
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
               .withValueBackReference("raw_contact_id", 0)
               .withValue("mimetype", "vnd.android.cursor.item/email_v2")
               .withValue("data1", contact.getEmail().get(i).getEmail())
               .withValue("data2", emailType).build());
      }

      // Only the first address is written. data4, data7, data8, data9 and data10 hold street,
      // city, region, postcode and country, and data2 2 marks it as work.
      if(contact.getAddress().size() > 0) {
         Address address = contact.getAddress().get(0);
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
               .withValueBackReference("raw_contact_id", 0)
               .withValue("mimetype", "vnd.android.cursor.item/postal-address_v2")
               .withValue("data4", address.getStreet())
               .withValue("data7", address.getCity())
               .withValue("data8", address.getState())
               .withValue("data9", address.getZipCode())
               .withValue("data10", address.getCountry())
               .withValue("data2", 2).build());
      }

      try {
         // Result 0 is the raw contact insert, and the last segment of its URI is the new id; for
         // example, ".../raw_contacts/57" gives "57". The id is kept on the contact and saved, so
         // the next phone save becomes an update.
         String rawContactId = getContentResolver().applyBatch("com.android.contacts", ops)[0].uri.getLastPathSegment();
         if(Integer.parseInt(rawContactId) >= 0) {
            contact.setRawContactId(rawContactId);
            contact.save(getHelper());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Brings an existing address book entry in line with the contact. Name, organization, address
    * and existing emails go in one batch of updates. New phones and emails are inserted with an
    * explicit raw contact id. Existing phones are each updated right away in their own batch.
    */
   private void updateContactToAddressBook() {
      ArrayList<ContentProviderOperation> ops = new ArrayList<>();
      String rawContactId = contact.getRawContactId();
      Uri dataUri = ContactsContract.Data.CONTENT_URI;
      // Updates match existing rows by raw contact id and mimetype, phones and emails by row id.
      // An update that matches no row changes nothing and never creates one, so a field the
      // address book lacks stays absent after this batch.
      ops.add(ContentProviderOperation.newUpdate(dataUri)
            .withSelection("raw_contact_id=? AND mimetype=?", new String[]{rawContactId, "vnd.android.cursor.item/name"})
            .withValue("data1", contact.getName().getName()).build());

      String company = "";
      String title;
      if(contact.getJob() != null && contact.getJob().size() > 0)
         title = contact.getJob().get(0).getJob();
      else
         title = "";
      if(contact.getCompany() != null && contact.getCompany().size() > 0)
         company = contact.getCompany().get(0).getName();
      if((title != null && !title.isEmpty()) || (company != null && !company.isEmpty())) {
         ops.add(ContentProviderOperation.newUpdate(dataUri)
               .withSelection("raw_contact_id=? AND mimetype=?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/organization"})
               .withValue("data1", company)
               .withValue("data4", title)
               .withValue("data2", 1).build());
      }

      // Existing phone rows in insertion order, so each stored phone updates its own row.
      List<Long> phoneRowIds = new ArrayList<>();
      try {
         phoneRowIds = dataRowIds(rawContactId, "vnd.android.cursor.item/phone_v2");
      } catch (Exception e) {
         e.printStackTrace();
      }
      // phoneRow advances only when an existing phone is written, so the nth non-new phone goes to
      // the nth stored phone row.
      int phoneRow = 0;
      for(Phone phone : contact.getPhone()) {
         int phoneType;
         switch (phone.getCategory()) {
            // Address book phone types used here: 4 work fax, 2 mobile, 7 other, and 1 home for
            // everything else.
            case 1: phoneType = 4; break;
            case 2: phoneType = 2; break;
            case 3: phoneType = 7; break;
            default: phoneType = 1; break;
         }
         // A phone marked new is inserted and its flag cleared on the in-memory object; this
         // method itself does not save the contact.
         if(phone.isNewField()) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                  .withValue("raw_contact_id", Integer.parseInt(rawContactId))
                  .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                  .withValue("data1", phone.getPhone())
                  .withValue("data2", phoneType).build());
            phone.setNewField(false);
         }
         else if(phoneRow < phoneRowIds.size()) {
            // existing numbers are updated one by one, each matched by its own row id in row order
            ArrayList<ContentProviderOperation> phoneOps = new ArrayList<>();
            // Each existing number runs as its own batch, applied at once and so before the main
            // batch below.
            phoneOps.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                  .withSelection("_id=?", new String[]{String.valueOf(phoneRowIds.get(phoneRow++))})
                  .withValue("data1", phone.getPhone())
                  .withValue("data2", String.valueOf(phoneType)).build());
            try {
               getContentResolver().applyBatch("com.android.contacts", phoneOps);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      // Existing email rows in insertion order, so each stored email updates its own row.
      List<Long> emailRowIds = new ArrayList<>();
      try {
         emailRowIds = dataRowIds(rawContactId, "vnd.android.cursor.item/email_v2");
      } catch (Exception e) {
         e.printStackTrace();
      }
      int emailRow = 0;
      for(int i = 0; i < contact.getEmail().size(); i++) {
         // Same type rule as on insert: first email work, later ones other. emailRow pairs non-new
         // emails with existing email rows in order.
         int emailType = i == 0 ? 2 : 3;
         Email email = contact.getEmail().get(i);
         if(email != null) {
            if(email.isNewField()) {
               ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                     .withValue("raw_contact_id", Integer.parseInt(rawContactId))
                     .withValue("mimetype", "vnd.android.cursor.item/email_v2")
                     .withValue("data1", email.getEmail())
                     .withValue("data2", emailType).build());
               email.setNewField(false);
            }
            else if(emailRow < emailRowIds.size()) {
               ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                     .withSelection("_id=?", new String[]{String.valueOf(emailRowIds.get(emailRow++))})
                     .withValue("data1", email.getEmail())
                     .withValue("data2", emailType).build());
            }
         }
      }

      if(contact.getAddress().size() > 0) {
         Address address = contact.getAddress().get(0);
         // Updates the postal row already linked to this raw contact. If the entry has no postal
         // row, the address is not added.
         ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
               .withSelection("raw_contact_id=? AND mimetype=?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/postal-address_v2"})
               .withValue("data4", address.getStreet())
               .withValue("data7", address.getCity())
               .withValue("data8", address.getState())
               .withValue("data9", address.getZipCode())
               .withValue("data10", address.getCountry())
               .withValue("data2", 2).build());
      }

      // Applies the main batch and logs success or failure to analytics. An exception is caught
      // and printed, and the contact is left as it was.
      try {
         getContentResolver().applyBatch("com.android.contacts", ops);
         Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE", "SUCCESS");
      } catch (Exception e) {
         Analytics.logEvent("EditScreen", "SAVETOPHONE", "UPDATE", "FAILURE");
         e.printStackTrace();
      }
   }

   /**
    * Resumes the upload after the purchase screen. The "updateContact" operation goes back into
    * checkAndUpdateContactToCloud with the stored service type. When
    * "show_alert_for_no_purchase_done" is set, an alert is shown first and the upload continues
    * only when OK is pressed. The isSaveToPhoneContacts field is passed as the sync flag.
    */
   public PaidUtilCallback paidUtilCallback = new PaidUtilCallbackImpl() {
      @Override
      public void onPurchaseSuccess(@Nullable Bundle bundle) {
         String toDoOperation = bundle.getString("toDoOperation");

         if (bundle.getBoolean("show_alert_for_no_purchase_done", false)) {
            new BCRAlert(DetailContactActivity.this, getString(R.string.sf_alert_title),
                  getString(R.string.sf_alert_desc), getString(R.string.ok_capt), "", new BCRAlert.AlertListener() {
               @Override
               public void onYes() {
                  switch (toDoOperation) {
                     case "updateContact": {
                        int defaultservicetype = bundle.getInt("defaultservicetype", 0);
                        // A stored service type of 0 means nothing to resume, so the callback does
                        // nothing.
                        if (defaultservicetype != 0) {
                           checkAndUpdateContactToCloud(defaultservicetype, isSaveToPhoneContacts);
                        }
                     }
                     break;
                  }
               }

               @Override
               public void onNo() {

               }
            });
         } else {
            switch (toDoOperation) {
               case "updateContact": {
                  int defaultservicetype = bundle.getInt("defaultservicetype", 0);
                  if (defaultservicetype != 0) {
                     checkAndUpdateContactToCloud(defaultservicetype, isSaveToPhoneContacts);
                  }
               }
               break;
            }
         }
      }
   };

   /**
    * Service types 1, 2, 10, 11 and 12 need an organization before upload; type 12 uses the bigin
    * org fields and the others the org id. When the contact has none and no default is saved, the
    * org list is fetched online, or the chooser opens offline. Otherwise the default is copied
    * onto the contact and the upload goes ahead. All other types upload directly.
    */
   private void checkAndUpdateContactToCloud(int defaultServiceType, boolean isSyncBussCard) {

      if(defaultServiceType == 2 || defaultServiceType == 1 || defaultServiceType == 10 ||
            defaultServiceType == 11 || defaultServiceType == 12) {
         OrganizationListener retrieveOrgListener = new OrganizationListener() {
            @Override
            public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int serviceType) {
               // A single organization is saved as the default and on the contact, then this
               // method is called again. The contact now has an org, so the second pass uploads.
               // More than one org opens the chooser with request 10.
               if (organizationArrayList.size() == 1) {
                  Long organizationID = organizationArrayList.get(0).getOrganizationID();
                  if(serviceType == 12) {
                     settingsUtil.saveDefaultBiginOrganizationID(organizationID);
                     contact.setBiginOrgId(organizationID);
                  } else {
                     settingsUtil.saveDefaultOrganizationID(organizationID);
                     contact.setOrgId(organizationID);
                  }
                  Log.d("DetailContact","org retrieved and default value assigned for "+getNameForService(defaultServiceType));
                  checkAndUpdateContactToCloud(defaultServiceType, isSyncBussCard);
               }
               else {
                  Log.d("DetailContact","org retrieved and asked for user options");
                  Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
                  salesForce.putExtra("isSyncBussCard",isSyncBussCard);
                  salesForce.putExtra("defaultservicetype",serviceType);
                  startActivityForResult(salesForce,10);
               }
            }

            // A failed org lookup is only logged; nothing is uploaded and the user sees no
            // message.
            @Override
            public void onOrgRetrieveFailure(int errorCode, String errorMessage) {
               Log.d("DetailContact","org retrievation failed errorCode = "+errorCode+" msg = "+errorMessage);
            }
         };
         if(isOnline()) {
            if(defaultServiceType == 12 && contact.getBiginOrgId() == null &&
                  settingsUtil.getDefaultBiginOrganizationID() == 0) {
               retrieveOrganizationList(defaultServiceType, retrieveOrgListener);
               return;
            }
            else if (defaultServiceType != 12 && contact.getOrgId() == null &&
                  settingsUtil.getDefaultOrganizationID() == 0) {
               retrieveOrganizationList(defaultServiceType, retrieveOrgListener);
               return;
            }
            else {
               // Reached when a default exists. The default is copied only onto a contact that has
               // no org yet, so an org chosen earlier is kept.
               if(defaultServiceType == 12 && contact.getBiginOrgId() == null) {
                  contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
               }
               else if (defaultServiceType != 12 && contact.getOrgId() == null) {
                  contact.setOrgId(settingsUtil.getDefaultOrganizationID());
               }
               Log.d("DetailContact","org assigned to contact in online");
               saveContactInCloud(defaultServiceType, isSyncBussCard);
            }
         }
         else {
            // Offline, the need to choose is judged from the contact itself (isBigin, or the CRM
            // flags) rather than from the service type. A contact matching neither gets the saved
            // default copied, even when that default is 0.
            if(contact.isBigin() && contact.getBiginOrgId() == null &&
                  settingsUtil.getDefaultBiginOrganizationID() == 0) {
               Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
               salesForce.putExtra("isSyncBussCard",isSyncBussCard);
               salesForce.putExtra("defaultservicetype",defaultServiceType);
               startActivityForResult(salesForce,10);
            }
            else if((isZohoCRMService || isZohoCNCrmService) && contact.getOrgId() == null &&
                  settingsUtil.getDefaultOrganizationID() == 0) {
               Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
               salesForce.putExtra("isSyncBussCard",isSyncBussCard);
               salesForce.putExtra("defaultservicetype",defaultServiceType);
               startActivityForResult(salesForce,10);
            }
            else {
               if(defaultServiceType == 12 && contact.getBiginOrgId() == null) {
                  contact.setBiginOrgId(settingsUtil.getDefaultBiginOrganizationID());
               }
               else if (defaultServiceType != 12 && contact.getOrgId() == null) {
                  contact.setOrgId(settingsUtil.getDefaultOrganizationID());
               }
               Log.d("DetailContact","org assigned to contact in offline");
               saveContactInCloud(defaultServiceType, isSyncBussCard);
            }
         }
      }
      else {
         saveContactInCloud(defaultServiceType, isSyncBussCard);
      }
   }

   /**
    * Marks the contact for a full upload and hands it to the sync SDK by cid. The record, plus the
    * card when isSyncBussCard and the photo when a thumbnail exists, are flagged not synced. The
    * contact owner is set when one is found. The contact is stored through dataHandler before the
    * SDK is called.
    */
   private void saveContactInCloud(int defaultServiceType, boolean isSyncBussCard) {

      Log.d("DetailContactAct"," datahandler save contact in zoho");
      if(!isOnline())
         Toast.makeText(DetailContactActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      String owner = getContactOwner(accountUtil, contact);
      if(!TextUtils.isEmpty(owner))
         contact.setContactOwner(owner);
      contact.setToBeSynced(true);
      contact.setSynced(false);
      contact.setRecordSynced(false);
      if(isSyncBussCard) {
         contact.setCardSynced(false);
      }
      if(!TextUtils.isEmpty(contact.getContactThumbImagePath())) {
         contact.setPhotoSynced(false);
      }

      // -1 comes from the retry path and skips the log line, because there is no service type to
      // name.
      if(defaultServiceType != -1)
         Log.d("DetailContact","Contact upload started to "+getNameForService(defaultServiceType));

      dataHandler.saveContact(contact);
      CardScanSyncSDK.Companion.getInstance(DetailContactActivity.this).createOrUpdateContact(contact.getCid(), null);
      if(!isOnline())
         Toast.makeText(DetailContactActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      // nameLayout is created by DetailAsyncTask, so this needs a contact that has been loaded.
      nameLayout.invalidate();
      // Puts the cid into the launch intent so finish and onBackPressed return it to the caller.
      getIntent().putExtra("contactid", contact.getCid());
   }

   /**
    * Deletes the login errors (codes 1000 and 1010) and keeps every other error. When none remain,
    * the alert flag and banner are cleared. The contact is then marked synced and not
    * isContactManager, and saved. For example, errors 1000 and 2001 leave only 2001, so the alert
    * stays.
    */
   private void removeLoginAlertFromContact(Contact contact) {
      ArrayList<SyncError> arr = new ArrayList<>();
      List<SyncError> syncError = contact.getSyncError();
      for (int i = 0; i < syncError.size(); i++) {
         SyncError alert = syncError.get(i);
         // Null entries fail this check and stay in the kept list.
         if (alert != null && (alert.getCode().equalsIgnoreCase("1000") || alert.getCode().equalsIgnoreCase("1010"))) {
            alert.delete(getHelper());
         } else {
            arr.add(alert);
         }
      }

      if (arr.size() > 0) {
         contact.setSyncError(arr);
      } else {
         contact.setSyncAlert(0);
         contact.setSyncError(null);
         if (alertmsg_layout != null) {
            alertmsg_layout.setVisibility(View.GONE);
         }
      }

      contact.setContactManager(false);
      contact.setSynced(true);
      contact.save(getHelper());
   }

   /**
    * Opens the screen that matches the contact's sync errors. A single login error (1000 or 1010)
    * opens SyncAlertActivity with request 9. A single other error opens SyncErrorAlertActivity
    * with request 8. Several errors open SyncAlertActivity with request 9. With no errors nothing
    * opens.
    */
   private void startSyncAlertActivity(String service) {
      List<SyncError> syncError = contact.getSyncError();

      if (syncError != null && syncError.size() > 0) {
         Intent detailContact;
         if (syncError.size() == 1) {
            if (syncError.get(0).getCode().equalsIgnoreCase("1000") || syncError.get(0).getCode().equalsIgnoreCase("1010")) {
               detailContact = new Intent(DetailContactActivity.this, SyncAlertActivity.class);
               detailContact.putExtra("contactId", contact.getCid());
               startActivityForResult(detailContact, 9);
            } else {
               detailContact = new Intent(DetailContactActivity.this, SyncErrorAlertActivity.class);
               detailContact.putExtra("contactId", contact.getCid());

               if (syncError.size() <= 0)
                  return;

               // The error details are attached only when the error's service matches the name
               // returned by the picker, compared ignoring case. Otherwise the alert screen gets
               // only the contact id.
               for (int i = 0; i < syncError.size(); i++) {
                  SyncError error = syncError.get(i);
                  if (service.equalsIgnoreCase(error.getService())) {
                     detailContact.putExtra("service", error.getService());
                     detailContact.putExtra("title", error.getTitle());
                     detailContact.putExtra("message", error.getMessage());
                     detailContact.putExtra("code", error.getCode());
                  }
               }
               startActivityForResult(detailContact, 8);
            }
         } else {
            detailContact = new Intent(DetailContactActivity.this, SyncAlertActivity.class);
            detailContact.putExtra("contactId", contact.getCid());
            startActivityForResult(detailContact, 9);
         }
         slideFromBottom();
      }
   }

   /**
    * Always returns RESULT_OK with the launch intent, which carries extras set elsewhere, such as
    * the cid. "contactsynced" is true when the contact is synced or waiting to sync; for example,
    * isSynced false and toBeSynced true report true.
    */
   @Override
   public void finish() {
      if(contact != null) {
         boolean synced = contact.isSynced() ? true : contact.toBeSynced()?true:false;
         getIntent().putExtra("firstname", contact.getName().getFname());
         getIntent().putExtra("contactsynced", synced);
      }
      setResult(RESULT_OK, getIntent());
      super.finish();
      slideToRight();
   }

   /**
    * Sets the result extras on the launch intent, then calls finish. finish writes "contactsynced"
    * again with its combined value and calls setResult once more, so the caller sees finish's
    * synced value together with the id and alert count set here.
    */
   @Override
   public void onBackPressed() {
      if(contact != null) {
         Intent intent = getIntent();
         intent.putExtra("contactid", contact.getCid());
         intent.putExtra("firstname", contact.getName().getFname());
         intent.putExtra("contactsynced", contact.isSynced());
         intent.putExtra("automergealert",(int)contact.getSyncAlert());
         setResult(RESULT_OK,intent);
      }
      else {
         setResult(RESULT_OK);
      }
      finish();
   }

   /**
    * Reloads the contact from the store and saves it before opening the editor. The View argument
    * is not used; callers here pass null.
    */
   public void editForm(View v) {
      Log.d("DetailContact","Contact Edit Clicked");
      contact = getContactForId(contact.getCid());
      contact.save(getHelper());
      callEditContactActivity();
   }

   /**
    * Passes the contactId field, not the cid of the in-memory contact. The result returns as
    * request 0, which triggers a full reload.
    */
   private void callEditContactActivity() {
      Intent editActivity = new Intent(this, EditContactActivity.class);
      editActivity.putExtra("contactId", contactId);
      editActivity.putExtra("title", "Edit");
      editActivity.putExtra("activitysource", "DetailContactActivity");
      editActivity.putExtra("viewtype", "EditContactActivity");
      startActivityForResult(editActivity, 0);
      slideFromRight();
   }

   private void callTaskActivity() {
      Intent taskActivity = new Intent(this, TasksActivity.class);
      taskActivity.putExtra("contactId", contactId);
      startActivityForResult(taskActivity, 1);
      slideFromBottom();
   }

   private void callNoteActivity() {
      Intent noteActivity = new Intent(this, NotesActivity.class);
      noteActivity.putExtra("contactId", contactId);
      startActivityForResult(noteActivity, 2);
      slideFromBottom();
   }

   /**
    * Opens the email template list for the contact's rid and CRM type. It does not wait for a
    * result, and it adds the org id only when the contact has one.
    */
   private void callEmailTemplateActivity(String emailAddress) {
      Intent emailTemplate = new Intent(DetailContactActivity.this, TemplateListActivity.class);
      emailTemplate.putExtra("emailAddress",emailAddress);
      emailTemplate.putExtra("entityId",contact.getRid());
      emailTemplate.putExtra("crmType",contact.getCRMType());
      if(contact.getOrgId() != null)
         emailTemplate.putExtra("organizationID", contact.getOrgId());
      startActivity(emailTemplate);
   }

   /**
    * Fills the header from the first company and first job. When a list is empty, that text view
    * keeps whatever it already shows. The thumbnail is loaded at size 100, or replaced by the
    * placeholder when there is no path.
    */
   private void setPersonalInfo() {
      ((BCRTextView)nameLayout.findViewById(R.id.detail_name)).setText(contact.getName().getName());
      if(contact.getCompany().size() > 0)
         ((BCRTextView)nameLayout.findViewById(R.id.detail_company)).setText(contact.getCompany().get(0).getName());
      if(contact.getJob().size() > 0)
         ((BCRTextView)nameLayout.findViewById(R.id.detail_job)).setText(contact.getJob().get(0).getJob());

      if(!TextUtils.isEmpty(contact.getContactThumbImagePath())) {
         setImageViewWithBitmap(contact.getContactThumbImagePath(),(ImageView)nameLayout.findViewById(R.id.detail_thumb_image),100);
      }
      else {
         ((ImageView)nameLayout.findViewById(R.id.detail_thumb_image)).setImageResource(R.drawable.no_thumbnail_details);
      }
   }

   /**
    * attacher.update must run after the new bitmap is set, so the zoom matrix is computed for the
    * new image. The center-crop scale is then applied through the attacher rather than the
    * ImageView.
    */
   private void setCardImageToPreview() {
      setImageViewWithBitmap(contact.getCardFrontImagePath(),cardImage,300);
      mAttacher.update();
      mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
      indicator.setVisibility(View.VISIBLE);
   }

   private void setBackCardImageToPreview() {
      setImageViewWithBitmap(contact.getCardBackImagePath(),backcardImage,300);
      backcardmAttacher.update();
      backcardmAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
      indicator.setVisibility(View.VISIBLE);
   }

   /**
    * Builds the screen in three steps. onPreExecute, on the main thread, builds the pager once and
    * clears old panes. doInBackground fills new panes. onPostExecute attaches them and wires the
    * header controls. onPreExecute runs inside execute(), so its effects are in place as soon as
    * execute returns.
    */
   private class DetailAsyncTask extends AsyncTask<Void, Void, Void> {

      @Override
      protected Void doInBackground(Void... voids) {
         // Background priority made one step more favorable, so the work runs a little ahead of
         // ordinary background threads.
         android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

         if (phonePane == null)
            phonePane = new StaticDetailPane(DetailContactActivity.this, phoneClickListener);

         for(Phone ph : contact.getPhone()) {
            // Categories 0 to 3 map to phone, fax, mobile and other labels. A number with any
            // other category gets no row, even though it is counted when deciding whether the pane
            // is visible.
            switch (ph.getCategory()) {
               case 0: phonePane.addFormItem(getResources().getString(R.string.phone_capt),ph.getPhone()); break;
               case 1: phonePane.addFormItem(getResources().getString(R.string.fax_capt),ph.getPhone()); break;
               case 2: phonePane.addFormItem(getResources().getString(R.string.mobile_capt),ph.getPhone()); break;
               case 3: phonePane.addFormItem(getResources().getString(R.string.other_capt),ph.getPhone()); break;
            }
         }

         if (emailPane == null)
            emailPane = new StaticDetailPane(DetailContactActivity.this, emailClickListener);

         for(Email email : contact.getEmail()) {
            emailPane.addFormItem(getResources().getString(R.string.email_capt),email.getEmail());
         }

         if (websitePane == null)
            websitePane = new StaticDetailPane(DetailContactActivity.this, webClickListener);

         for(Website website : contact.getWebsite()) {
            websitePane.addFormItem(getResources().getString(R.string.web_capt), website.getSite());
         }
         if (contact.getSocial() != null) {
            // The social pane is created on first use inside the loop. With no social entries it
            // stays null and the social area is left alone.
            for (Social social : contact.getSocial()) {
               if (socialPane == null)
                  socialPane = new StaticDetailPane(DetailContactActivity.this);
               socialPane.addFormItem(getResources().getString(R.string.twitter_capt), social.getUid());
            }
         }
         // The custom-fields view is posted to the main thread. onPostExecute is posted there
         // after this method returns, so cFView is set before onPostExecute reads it.
         runOnUiThread(new Runnable() {
            @Override
            public void run() {
               cFView = new DetailCustomFieldsView(DetailContactActivity.this, contact.getCustomField(), null);
               cFView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
               cFView.setOrientation(LinearLayout.VERTICAL);
            }
         });
         return null;
      }

      private DetailCustomFieldsView cFView;
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Pages are built only on the first run, or after onActivityResult clears mAdapter.
         // Otherwise the existing header and card pages are reused.
         if (mAdapter == null) {
            mAdapter = new DetailPageAdapter();
            mPager.setAdapter(mAdapter);
            mPager.setFlowIndicator(indicator);
            prepareCardPreviewPage();

            List<LinearLayout> layouts = new ArrayList<>();
            nameLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_contact_name_view, null);
            // Pages are the name header, then the front card and the back card when present.
            layouts.add(0, nameLayout);

            // The dot indicator shows when at least one card image exists. With only a back image,
            // the back card is appended at index 1, right after the header.
            if (cardImageLayout != null) {
               indicator.setVisibility(View.VISIBLE);
               setCardImageToPreview();
               layouts.add(1, cardImageLayout);
            } else
               indicator.setVisibility(View.GONE);

            if (backcardImageLayout != null) {
               indicator.setVisibility(View.VISIBLE);
               setBackCardImageToPreview();
               layouts.add(backcardImageLayout);
            } else if (cardImageLayout == null)
               indicator.setVisibility(View.GONE);

            mAdapter.setList(layouts);
         }

         // These lookups run on every load, so they always point into the current nameLayout.
         syncimages_layout = (LinearLayout)nameLayout.findViewById(R.id.syncimages_layout);
         alertmsg_layout = (LinearLayout) nameLayout.findViewById(R.id.alertmsg_layout);
         // A sync alert value of 1 shows the banner; any other value hides it.
         if (contact.getSyncAlert() == 1)
            alertmsg_layout.setVisibility(View.VISIBLE);
         else
            alertmsg_layout.setVisibility(View.GONE);

         // Old panes are detached and set to null before doInBackground creates new ones, so a
         // reload does not stack a second copy of each pane.
         if (phonePane != null) {
            phonePane.removeAllViews();
            detailFields.removeView(phonePane);
            phonePane = null;
         }
         if (emailPane != null) {
            emailPane.removeAllViews();
            detailFields.removeView(emailPane);
            emailPane = null;
         }
         if (websitePane != null) {
            websitePane.removeAllViews();
            detailFields.removeView(websitePane);
            websitePane = null;
         }

         if (socialPane != null) {
            socialPane.removeAllViews();
            socialField.removeView(socialPane);
            socialPane = null;
         }
         // Each load returns the pager to the header page.
         mPager.setSelection(0);
      }

      @Override
      protected void onPostExecute(Void unused) {
         super.onPostExecute(unused);
         setPersonalInfo();

         // A pane is attached only when it has no parent, then hidden when its list is empty.
         if (phonePane.getParent() == null)
            detailFields.addView(phonePane);

         if(contact.getPhone().size() == 0)
            phonePane.setVisibility(View.GONE);
         else
            phonePane.setVisibility(View.VISIBLE);

         if (emailPane.getParent() == null)
            detailFields.addView(emailPane);

         if(contact.getEmail().size() == 0)
            emailPane.setVisibility(View.GONE);
         else
            emailPane.setVisibility(View.VISIBLE);

         if (websitePane.getParent() == null)
            detailFields.addView(websitePane);

         if(contact.getWebsite().size() == 0)
            websitePane.setVisibility(View.GONE);
         else
            websitePane.setVisibility(View.VISIBLE);

         // Campaign events show only for CRM types 1 or 2, when the campaign has a name and status
         // 1. Other contacts keep the pane hidden, as onCreate left it.
         if(isZohoCRMService) {
            if(contact.getCampaign() != null && !TextUtils.isEmpty(contact.getCampaign().getName()) && contact.getCampaignStatus() == 1) {
               eventPane.setVisibility(View.VISIBLE);
               eventValue.setText(contact.getCampaign().getName());
            }
            else {
               eventPane.setVisibility(View.GONE);
            }
         }

         // The address pane shows the first address and opens the map prompt on tap. With no
         // address the pane is hidden.
         if(contact.getAddress().size() > 0) {
            Address address = contact.getAddress().get(0);
            ((BCRTextView) findViewById(R.id.address_value)).setText(address.getFullAddress());
            addressPane.setOnClickListener(addressClickListener);
         }
         else {
            addressPane.setVisibility(View.GONE);
         }

         if (socialPane != null && socialPane.getParent() == null) {
            socialField.setVisibility(View.VISIBLE);
            socialField.setClickable(false);
            socialField.addView(socialPane);
         }
         if(cFView != null && cFView.getParent() == null) {
            customField.setVisibility(View.VISIBLE);
            customField.setClickable(false);
            customField.addView(cFView);
         }
         // The map holder is always hidden; the address pane's tap listener opens the map instead.
         mapHolder.setVisibility(View.GONE);

         // Both the upload icon and the alert banner open the service picker and share the
         // uploadiconclicked guard, which request 7 clears. Only the icon path reloads the contact
         // first.
         syncimages_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(!uploadiconclicked){
                  uploadiconclicked = true;
                  Analytics.logEvent("DetailsScreen", "UPLOAD_ICON", "CLICKED", "");
                  if(contact != null) {
                     contact = getContactForId(contact.getCid());
                     startSaveToServiceActivity();
                  }

               }
            }
         });
         alertmsg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (!uploadiconclicked) {
                  uploadiconclicked = true;
                  Analytics.logEvent("DetailsScreen", "UPLOAD_ICON", "CLICKED", "");
                  if(contact != null) {
                     startSaveToServiceActivity();
                  }
               }
            }
         });
      }
   }

   /**
    * Asks for confirmation, then opens the dialer with the number filled in through ACTION_DIAL,
    * which does not place the call.
    */
   private StaticDetailPane.onClickListener phoneClickListener = new StaticDetailPane.onClickListener() {
      @Override
      public void onClick(final String value) {
         try {
            Analytics.logEvent("DetailsScreen", "CALL_OPTION", "CLICKED", "");
            new BCRAlert(DetailContactActivity.this, R.string.app_name, R.string.intent_to_phone_confirmation, R.string.yes_capt, R.string.no_capt, new BCRAlert.AlertListener() {
               @Override
               public void onYes() {
                  Analytics.logEvent("DetailsScreen", "CALL_OPTION", "SUCCESS", "");
                  Intent callIntent = new Intent(Intent.ACTION_DIAL);
                  callIntent.setData(Uri.parse("tel:"+value));
                  startActivity(callIntent);
               }

               @Override
               public void onNo() {
               }
            });
         }  catch (ActivityNotFoundException e) {
            e.printStackTrace();
         }
      }
   };

   /**
    * Requires a connection. For CRM types 1 or 2, the email goes through the template list, which
    * needs an org: it is fetched, chosen through request 13, or taken from the saved default. Any
    * other contact gets a plain compose intent addressed to the tapped value.
    */
   private StaticDetailPane.onClickListener emailClickListener = new StaticDetailPane.onClickListener() {
      @Override
      public void onClick(final String value) {
         if(isOnline()){
            OrganizationListener retrieveOrgListener;
            Analytics.logEvent("DetailsScreen", "EMAIL_OPTION", "SUCCESS", "");
            if(contact.getCRMType() == 2 || contact.getCRMType() == 1) {
                if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0) {
                   retrieveOrgListener = new OrganizationListener() {
                      @Override
                      public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int serviceType) {
                         if (organizationArrayList.size() == 1) {
                            Long organizationID = organizationArrayList.get(0).getOrganizationID();
                            contact.setOrgId(organizationID);
                            contact.save(getHelper());
                            callEmailTemplateActivity(value);
                         } else {
                            Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
                            salesForce.putExtra("contactId", contactId);
                            salesForce.putExtra("emailAddress", value);
                            startActivityForResult(salesForce, 13);
                         }
                      }

                      @Override
                      public void onOrgRetrieveFailure(int errorCode, String errorMessage) {
                      }
                   };
                    if(isOnline()) {
                      retrieveOrganizationList(0, retrieveOrgListener);
                      return;
                   }
                   else {
                      Intent emailTemp = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
                      emailTemp.putExtra("contactId",contactId);
                      emailTemp.putExtra("emailAddress",value);
                      startActivityForResult(emailTemp,13);
                      return;
                   }
                }
               else {
                   // A default org exists here, and it is copied only onto a contact that has no
                   // org yet.
                   if(contact.getOrgId() == null) {
                      contact.setOrgId(settingsUtil.getDefaultOrganizationID());
                      contact.save(getHelper());
                   }
                   callEmailTemplateActivity(value);
                   return;
               }
            }
            String[] emails = {value};
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            startActivity(emailIntent);
         }
         else{
            Toast.makeText(DetailContactActivity.this,getResources().getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
         }
      }
   };

   private StaticDetailPane.onClickListener webClickListener = new StaticDetailPane.onClickListener() {
      @Override
      public void onClick(final String value) {
         Analytics.logEvent("DetailsScreen", "BROWSER_OPTION", "CLICKED", "");
         new BCRAlert(DetailContactActivity.this, R.string.app_name,  R.string.intent_to_browser_confirmation, R.string.yes_capt, R.string.no_capt, new BCRAlert.AlertListener() {

            @Override
            public void onYes() {
               Analytics.logEvent("DetailsScreen", "BROWSER_OPTION", "SUCCESS", "");
               Intent intent;
               if(!value.contains("http:") && !value.contains("https:"))
                  intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+value));
               else
                  intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
               startActivity(intent);
            }

            @Override
            public void onNo() {
            }
         });
      }
   };

   /**
    * Asks for confirmation, then opens a geo query for the first address, with spaces replaced by
    * plus signs; for example, "A B C" becomes "geo:0,0?q=A+B+C".
    */
   private View.OnClickListener addressClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         Analytics.logEvent("DetailsScreen", "GOOGLEMAPS_OPTION", "CLICKED", "");
         new BCRAlert(DetailContactActivity.this, R.string.app_name, R.string.intent_to_map_confirmation, R.string.continue_capt, R.string.cancel_capt, new BCRAlert.AlertListener() {
            @Override
            public void onYes() {
               Analytics.logEvent("DetailsScreen", "GOOGLEMAPS_OPEN", "SUCCESS", "");
               String address = "geo:0,0?q="+(contact.getAddress().get(0).getFullAddress()).replaceAll(" ","+");
               Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(address));
               startActivity(intent);
            }

            @Override
            public void onNo() {
            }
         });
      }
   };

   /**
    * Runs the login helper; on success the service picker opens, so the upload continues once the
    * user is signed in.
    */
   private void login(boolean isAutoLogin) {
      new ZCardScannerLoginHelper(DetailContactActivity.this,this).loginDetailContact(isAutoLogin, accountUtil, new APIListener() {
         @Override
         public void onSuccess() {
            startSaveToServiceActivity();
         }
      });
   }

   /**
    * Tasks and notes each need an organization for a CRM contact with no org and no default. The
    * org is then fetched online, or chosen offline through request 11 or 12. Otherwise the default
    * is copied onto the contact and the screen opens. The export buttons set exporttype, start the
    * export and close the overlay.
    */
   @Override
   public void onClick(View v) {
      int id = v.getId();
      if(id == R.id.tasks_btn) {
         // Only isZohoCRMService contacts can be sent to the chooser. Others take the else branch,
         // which copies the saved default even when it is 0.
         if(isZohoCRMService && contact.getOrgId() == null &&
               settingsUtil.getDefaultOrganizationID() == 0) {
            OrganizationListener retrieveOrgListener = new OrganizationListener() {
               @Override
               public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int serviceType) {
                  if (organizationArrayList.size() == 1) {
                     Long organizationID = organizationArrayList.get(0).getOrganizationID();
                     contact.setOrgId(organizationID);
                     contact.save(getHelper());
                     callTaskActivity();
                  } else {
                     Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
                     salesForce.putExtra("contactId", contactId);
                     startActivityForResult(salesForce, 11);
                  }
               }

               @Override
               public void onOrgRetrieveFailure(int errorCode, String errorMessage) {
               }
            };
            if(isOnline()) {
               retrieveOrganizationList(0, retrieveOrgListener);
               return;
            }
            else {
               Intent tasks = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
               tasks.putExtra("contactId",contactId);
               startActivityForResult(tasks,11);
               return;
            }
         }
         else {
            if(contact.getOrgId() == null) {
               contact.setOrgId(settingsUtil.getDefaultOrganizationID());
               contact.save(getHelper());
            }
            callTaskActivity();
         }
      }
      else if(id == R.id.notes_btn) {
         if(isZohoCRMService && contact.getOrgId() == null &&
               settingsUtil.getDefaultOrganizationID() == 0) {
            OrganizationListener retrieveOrgListener = new OrganizationListener() {
               @Override
               public void onOrgRetrieveSuccess(ArrayList<Organization> organizationArrayList, int serviceType) {
                  if (organizationArrayList.size() == 1) {
                     Long organizationID = organizationArrayList.get(0).getOrganizationID();
                     contact.setOrgId(organizationID);
                     contact.save(getHelper());
                     callNoteActivity();
                  } else {
                     Intent salesForce = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
                     salesForce.putExtra("contactId", contactId);
                     startActivityForResult(salesForce, 12);
                  }
               }

               @Override
               public void onOrgRetrieveFailure(int errorCode, String errorMessage) {
               }
            };
            if(isOnline()) {
               retrieveOrganizationList(0, retrieveOrgListener);
               return;
            }
            else {
               Intent notes = new Intent(DetailContactActivity.this, ChooseOrganizationActivity.class);
               notes.putExtra("contactId",contactId);
               startActivityForResult(notes,12);
               return;
            }
         }
         else {
            if(contact.getOrgId() == null) {
               contact.setOrgId(settingsUtil.getDefaultOrganizationID());
               contact.save(getHelper());
            }
            callNoteActivity();
         }
      }
      else if(id == R.id.exportascsv_btn) {
         exporttype = 0;
         exportMultipleContacts();
         exporttype_layout.setVisibility(View.GONE);
      }
      else if(id == R.id.exportasvcard_btn) {
         exporttype = 1;
         exportMultipleContacts();
         exporttype_layout.setVisibility(View.GONE);
      }
      else if(id == R.id.addtophonecontacts_btn) {
         exporttype = 2;
         exportMultipleContacts();
         exporttype_layout.setVisibility(View.GONE);
      }
      else if(id == R.id.exportlayout_blank_area) {
         exporttype_layout.setVisibility(View.GONE);
      }
   }

   /**
    * Exports just the current contact, wrapped in a one-element list so the list-based
    * StorageUtils writers can be used.
    */
   private void exportMultipleContacts() {
      List<Contact> contactList =  new ArrayList<>();
      contactList.add(contact);
      new ExportContactsAsyncTask(contactList).execute();
   }

   /**
    * Writes a CSV or vCard file, or adds the contacts to the phone, off the main thread according
    * to exporttype. Afterwards it either offers the file in a share chooser or shows whether the
    * add worked.
    */
   private class ExportContactsAsyncTask extends AsyncTask<Void, Void, Void> {
      private List<Contact> contactList;
      private Uri uri;
      private boolean isLoading = false;
      /**
       * Starts as true, so only a false result from addToPhoneContacts leads to the failure toast.
       */
      private boolean added = true;
      private ExportContactsAsyncTask(List<Contact> contactList) {
         this.contactList = contactList;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... voids) {
         StorageUtils su = new StorageUtils(DetailContactActivity.this);
         if (exporttype == 0) {
            uri = su.writeCSV(contactList);
         } else if (exporttype == 1) {
            uri = su.writeVcardFile(contactList);
         } else if(exporttype == 2) {
            added = su.addToPhoneContacts(contactList, getHelper(), DetailContactActivity.this);
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
         if (isLoading) {
            hideLoading(true);
         }
         if (exporttype == 0 || exporttype == 1) {
            Intent emailIntent1 = new Intent();
            emailIntent1.setAction(Intent.ACTION_SEND);
            emailIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The MIME type follows the export mode, so apps in the chooser can tell a vCard from
            // a CSV.
            if(exporttype == 1)
               emailIntent1.setType("text/x-vcard");
            else
               emailIntent1.setType("text/csv");
            emailIntent1.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(emailIntent1,"Send To"));
         }
         else if(exporttype == 2) {
            Toast.makeText(DetailContactActivity.this, getResources().getString(added ? R.string.contactsadded_text : R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
         }

         super.onPostExecute(aVoid);
      }
   }

   /**
    * Has no background work. onPreExecute builds the pager exactly as DetailAsyncTask does when
    * mAdapter is null, and onPostExecute refreshes the header from the current contact.
    */
   private class LoadPersonalDataAsync extends AsyncTask<Void, Void, Void> {


      @Override
      protected Void doInBackground(Void... voids) {
         return null;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         if (mAdapter == null) {
            mAdapter = new DetailPageAdapter();
            mPager.setAdapter(mAdapter);
            mPager.setFlowIndicator(indicator);
            prepareCardPreviewPage();

            final List<LinearLayout> layouts = new ArrayList<>();
            nameLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.detail_contact_name_view, null);
            layouts.add(0, nameLayout);

            if (cardImageLayout != null) {
               indicator.setVisibility(View.VISIBLE);
               setCardImageToPreview();
               layouts.add(1,cardImageLayout);
            } else
               indicator.setVisibility(View.GONE);

            if(backcardImageLayout != null) {
               indicator.setVisibility(View.VISIBLE);
               setBackCardImageToPreview();
               layouts.add(backcardImageLayout);
            }
            else if (cardImageLayout == null) {
               indicator.setVisibility(View.GONE);
            }
            mAdapter.setList(layouts);
         }
      }

      @Override
      protected void onPostExecute(Void unused) {
         super.onPostExecute(unused);
         setPersonalInfo();
      }
   }
}
