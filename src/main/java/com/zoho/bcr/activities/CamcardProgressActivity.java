/*
 * Shows the image of the card just recognized by RecognitionService.businessCardResult and lets
 * the user retake it or go on. Going on returns RESULT_OK to the caller when the intent marks a
 * back-side card; otherwise it opens EditContactActivity and finishes. A matched-contact overlay
 * is hidden at start; its clicks open CompareEditContactActivity, DetailContactActivity or a tweet
 * dialog. onActivityResult turns results from launched screens into this activity's own result.
 * cardPath and isBackSide are static, so every instance of the class shares them.
 */
package com.zoho.bcr.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.abbyy.RecognitionService;
import com.zoho.bcr.custom.ui.TwitterDialog;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.util.StorageUtils;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CircularImageView;
import com.zoho.scanner.model.Social;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CamcardProgressActivity extends BaseActivity implements View.OnClickListener 
{
    private FrameLayout overlay;
    private Animation animation;
    private static String cardPath;
    private String twitterId,contactResponse,emailId,cardTwitterId;
    private ImageView imagePreview;
    private static boolean isBackSide;
    private View scan, retake;
    private boolean cloudservicesviewshown = false;
    
    private RelativeLayout arView;
    private LinearLayout supportCountView,twitterView,moreInfoView,continueProcessBtn;
    private FrameLayout crmProfileView;
    private BCRTextView crmContactNameView,supportCountTextView,twitterProfileName;
    private CircularImageView crmProfilePic,twitterProfilePic;
   /**
    * Looks through the stored contacts for one with an email equal to emailId, then opens the
    * compare-edit screen and hides the overlay views.
    */
   private void continueARConatctProcess()
   {
	   List<Contact> mContactList = getContactList();
       for(Contact mContact:mContactList)
       {
       	for (Email email : mContact.getEmail())
       	{
       		if(email.getEmail().equals(emailId))
       		{
       			mContact.getCid();
       			break;
       		}
       	}
       }
	   startArContactEditActivity();
	   arView.setVisibility(View.INVISIBLE);
	   crmProfileView.setVisibility(View.INVISIBLE);
	   moreInfoView.setVisibility(View.INVISIBLE);
	   return;
   }
   /**
    * Hides the overlay container, the profile picture and the info view; the support-count and
    * Twitter views keep their current visibility.
    */
   private void disableArView()
   {
	   arView.setVisibility(View.INVISIBLE);
	   crmProfileView.setVisibility(View.INVISIBLE);
	   moreInfoView.setVisibility(View.INVISIBLE);
	   return;
   }
    private void loadImage() {
    	setCardImagePreviewWithBitmap(cardPath, imagePreview, 200);
    }

    /**
     * Must run before loadImage, which draws into imagePreview. Every overlay view starts
     * INVISIBLE and this activity handles all of their clicks in onClick.
     */
    private void setupViews() {
    	
    	imagePreview 		= (ImageView) findViewById(R.id.card_image);

        overlay 			= (FrameLayout) findViewById(R.id.overlay);
        overlay.setVisibility(View.INVISIBLE);

		animation 			= AnimationUtils.loadAnimation(this,R.anim.scan_progress);
		// The overlay is shown only until the scan animation starts, then removed from layout with
		// GONE.
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) 
			{
				overlay.setVisibility(View.GONE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
		arView					=(RelativeLayout)findViewById(R.id.ar_layout);
		crmProfileView			= (FrameLayout)findViewById(R.id.crm_profile_pic_container);
		supportCountView		= (LinearLayout)findViewById(R.id.support_count_container);
		twitterView				= (LinearLayout)findViewById(R.id.twitter_profile_pic_container);
		moreInfoView			= (LinearLayout)findViewById(R.id.info_view);
		crmContactNameView		= (BCRTextView)findViewById(R.id.crm_profile_data_txt);
		supportCountTextView	= (BCRTextView)findViewById(R.id.support_count_txt);
		twitterProfileName		= (BCRTextView)findViewById(R.id.twitter_profile_name);
		continueProcessBtn		= (LinearLayout)findViewById(R.id.continue_process);
		TextView				backView= (TextView)findViewById(R.id.ar_bg_view);
		crmProfilePic			= (CircularImageView)findViewById(R.id.crm_profile_pic);
		twitterProfilePic       = (CircularImageView) findViewById(R.id.twitter_profile_pic);
    	
        retake 				= findViewById(R.id.retake);
        scan 				= findViewById(R.id.scan);
        
        scan.setOnClickListener(this);
        retake.setOnClickListener(this);
        arView.setVisibility(View.INVISIBLE);
        crmProfileView.setVisibility(View.INVISIBLE);
        supportCountView.setVisibility(View.INVISIBLE);
        twitterView.setVisibility(View.INVISIBLE);
        moreInfoView.setVisibility(View.INVISIBLE);
        continueProcessBtn.setOnClickListener(this);
        moreInfoView.setOnClickListener(this);
        backView.setOnClickListener(this);
        crmProfileView		.setOnClickListener(this);
        twitterView			.setOnClickListener(this);
        // The continue button gets a listener but is set not clickable.
        continueProcessBtn	.setClickable(false);        
        
    }

    /**
     * Both paths that are not back-side open the edit screen the same way, whether or not emails
     * were recognized. Back-side cards hand the caller's own intent back with RESULT_OK.
     */
    private void startRecognition() {

        overlay.setVisibility(View.VISIBLE);
        overlay.setAnimation(animation);

        if((RecognitionService.businessCardResult.getEmail()!=null && RecognitionService.businessCardResult.getEmail().size()>0) && !isBackSide)
		{
    		startEditContactActivity(getString(R.string.Add_Contact), cardPath);
    		return;
		}
        else if(isBackSide)
        {
        	setResult(RESULT_OK,getIntent());
        	finish();
        	return;
        }

        startEditContactActivity(getString(R.string.Add_Contact), cardPath);
    }

	public void clickRetake(View view) {
		onBackPressed();
	}

	public void clickScan(View view) {
		startRecognition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("CamcardProgressActivity", "onCreate()");

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no recognition result or image path there is nothing to show, so the activity
        // closes before any layout is set.
        if (RecognitionService.businessCardResult == null || TextUtils.isEmpty(RecognitionService.businessCardResult.getImgPath())) {
			Log.w("CamcardProgressActivity", "Failed to initialize activity");
			finish();

			return;
		}
		setContentView(R.layout.camcard_progress_view);
		
        setupViews();
        
        // Read after setupViews and before loadImage, which draws this path.
        cardPath = RecognitionService.businessCardResult.getImgPath();
        // Keeps the uid of the first social entry whose site equals 1.
        for (Social social : RecognitionService.businessCardResult.getSocial()) {
            if (social.getSite() == 1) {
                cardTwitterId = social.getUid();
                break;
            }
        }
        // Defaults to false, so callers that omit the extra get the front-side flow.
        isBackSide=getIntent().getBooleanExtra("isbacksidecard", false);

        loadImage();
	}
	/**
	 * Finishes this activity, so pressing back from the edit screen does not return here.
	 */
	private void startEditContactActivity(String title, String path) 
	{
		Intent intent = new Intent(CamcardProgressActivity.this, EditContactActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cardPath", path);
		startActivity(intent);
		slideFromRight();
		finish();
	}
	/**
	 * Unlike startEditContactActivity, this activity stays open underneath.
	 */
	private void startArContactEditActivity()
	{
		Intent intent = new Intent(CamcardProgressActivity.this, CompareEditContactActivity.class);
		intent.putExtra("cardPath", cardPath);
		intent.putExtra("contactResponse", contactResponse);
		intent.putExtra("twitterId", twitterId);
		startActivity(intent);
		return;
	}
	/**
	 * The inner break leaves only the email loop, so if several contacts match, cid ends up as the
	 * last one in name order. For example, contacts "Ann" and "Bob" that both hold the email give
	 * Bob's cid. When nothing matches, the detail screen is opened with contactid -1 and the raw
	 * contactResponse instead, and only if that response is non-empty.
	 */
	private void startDetailContactForARContact()
	{
		List<Contact> mContactList = getContactList();
		int cid=-1;
        for(Contact mContact:mContactList)
        {
        	for (Email email : mContact.getEmail())
        	{
        		if(email.getEmail().equals(emailId))
        		{
        			cid=mContact.getCid();
        			break;
        		}
        	}
        }
        if(cid!=-1)
        {
			Intent intent = new Intent(CamcardProgressActivity.this, DetailContactActivity.class);
			intent.putExtra("contactid",cid);
			startActivity(intent);
			slideFromRight();
        }
        else
        {
        	if(contactResponse!=null && contactResponse.length()>0)
        	{
				new StorageUtils(this).getPreferredStorageLocation();
				Intent intent = new Intent(CamcardProgressActivity.this, DetailContactActivity.class);
				intent.putExtra("contactid",-1);
				intent.putExtra("cardPath", (String)null);
				intent.putExtra("contactResponse", contactResponse);
				startActivity(intent);
				slideFromRight();
	        }
        }
        return;
	}

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 0:
				return new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_error))
						.setMessage(getString(R.string.error_loading_image))
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					} })
						.create();
		}
		
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while this flag is true.
		if(cloudservicesviewshown)
			return;
		
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// A non-empty contactResponse takes the compare flow. Otherwise a Twitter id read from the
		// card leads to the add-contact screen, and with neither, the tap does nothing.
		if (id == R.id.continue_process) {
			if(contactResponse!=null && contactResponse.length()>0)
				continueARConatctProcess();
			else if(!TextUtils.isEmpty(cardTwitterId))
				startEditContactActivity("Add Contact", cardPath);
		}
		else if (id == R.id.twitter_profile_pic_container) {
			if(!TextUtils.isEmpty(twitterId))
				new TwitterDialog(this, twitterId, new TwitterDialog.OnTweetListener() {
					
					@Override
					public void onTweet(String message) {
						// The message is URL-encoded so it can be passed as the text query
						// parameter of the tweet intent URL.
						Uri mUri = Uri.parse("https://twitter.com/intent/tweet?text="+ Uri.encode(message));
						startActivity(new Intent(Intent.ACTION_VIEW, mUri));
					}
				}).show();
		}
		else if (id == R.id.ar_bg_view) {
			disableArView();
		}
		else if (id == R.id.info_view) {
			startDetailContactForARContact();
		}
		else if (id == R.id.retake) {
			clickRetake(v);
		}
		else if (id == R.id.scan) {
			clickScan(v);
		}
		
	}

	/**
	 * For request 1, RESULT_OK with data passes the saved contact's details back. RESULT_OK
	 * without data, or any other result code, falls through to a plain RESULT_OK. RESULT_CANCELED
	 * becomes RESULT_CANCELED only when the type extra is "NoResult" (any case) and otherwise
	 * RESULT_OK. Request 2 always ends with RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) 
		{
			case 1:
				if (resultCode == RESULT_OK) 
				{
		            if (data != null) 
		            {
			            startDetailContactActivity(data.getIntExtra("contactid", -1), data.getBooleanExtra("contactsynced", false), data.getBooleanExtra("contactsaved", false), data.getStringExtra("savedservice"));
			            break;
		            }
				}
				else if (resultCode == RESULT_CANCELED) 
				{
					String type = null;
					
					if(data != null)
						type = data.getStringExtra("type");
					
					if(type != null && type.equalsIgnoreCase("NoResult")) {
						setResult(RESULT_CANCELED);
					}
					else
						setResult(RESULT_OK);

					finish();
					break;
            	}

				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				setResult(RESULT_OK);
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void startDetailContactActivity(int cid, boolean isSynced, boolean isSaved, String where) {
		Intent intent = new Intent();
		intent.putExtra("contactid", cid);
		intent.putExtra("contactsynced", isSynced);
		intent.putExtra("contactsaved", isSaved);
		intent.putExtra("freshcontact", true);
		intent.putExtra("savedservice", where);
		
		// Marks this activity's launching intent, while the caller receives the separate result
		// intent built above.
		getIntent().putExtra("openDetailActivity", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Contacts are sorted ascending by contactName. On SQLException the trace is printed and an
	 * empty list is returned, so callers never get null from this path.
	 */
	protected List<Contact> getContactList() 
	 	{
			List<Contact> contactList=new ArrayList<Contact>();
			try 
			{
			    QueryBuilder<Contact, Integer> queryBuilder = getHelper().getContactDao().queryBuilder();
			    queryBuilder.orderBy("contactName", true);
			    PreparedQuery<Contact> preparedQuery = queryBuilder.prepare();
				contactList=getContactDao().query(preparedQuery);
			    
			} 
			catch (SQLException e) 
			{ e.printStackTrace(); }
			return contactList;
		}

}
