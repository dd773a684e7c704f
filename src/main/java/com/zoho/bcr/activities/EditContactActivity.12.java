package com.zoho.bcr.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.util.SettingsUtil;

public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener{

    /**
	 * Populates the edit form panes from the current contact
	 *
	 *
	 */
	public class AsyncAddContactFormLoader extends AsyncTask<Context, Void, Void>{

		
		@Override
		protected void onPostExecute(Void result) {
			
				// With no contact, nothing is added and the save button is not enabled here.
				if(mContact == null){
					
					return;
				}
				//Contact Details (Personal)
				mPersonalDetailsPane.addFormItem(getResources().getString(R.string.firstname_capt),
						mContact.getName().getFname());
				mPersonalDetailsPane.addFormItem(getResources().getString(R.string.lastname_capt),
						mContact.getName().getLname());
				// The helper is attached before getLeadSource and the other option getters below
				// are called.
				mContact.setDbHelper(getHelper());
				LeadSource contactSource = mContact.getLeadSource();
				if(contactSource != null){
					mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_source_capt),
							mContact.getLeadSource().getOptionName(), false,mLeadSourceFormListener);
				}else{
					mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_source_capt),
							"", false,mLeadSourceFormListener);
				}
				// Only service types 0 and 1 get the lead status, industry and owner fields; other
				// types show just the lead source.
				if(mSettingsUtil.getServiceType() == 0
								|| mSettingsUtil.getServiceType() == 1){
					LeadStatus contactLeadStatus = mContact.getLeadStatus();
					if(contactLeadStatus != null ){
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_status_capt),
										mContact.getLeadStatus().getOptionName(), false,mLeadStatusFormListener);
					}else{
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_status_capt),
								"", false,mLeadStatusFormListener);
					}
					Industry contactIndustry = mContact.getIndustry();
				if(contactIndustry != null){
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.industry_capt),
								mContact.getIndustry().getOptionName(), false,mLeadIndustryFormListener);
					}else{
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.industry_capt),
									"", false,mLeadIndustryFormListener);
				}
					LeadOwner contactOwner = mContact.getLeadOwner();
					if(contactOwner != null ){
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_owner_capt),
								mContact.getLeadOwner().getName(), false,mLeadOwnerFormListener);
					}else{
						mLeadSpecificDetailsUserInterface.addFormItem(getResources().getString(R.string.lead_owner_capt),
								"", false,mLeadOwnerFormListener);
					}
				}
				
				//job
				
				if(mContact.getJob().size() > 0){
					// Each job gets its own title field. An empty list still gets one blank field,
					// so the pane is never empty.
					for (Job job : mContact.getJob()) {
						mJobDetailsPane.addFormItem(getResources().getString(R.string.title_capt),job.getJob());
					}
				}else{
					
					mJobDetailsPane.addFormItem(getResources().getString(R.string.title_capt),"");
				}
				
				//company
				
				if(mContact.getCompany().size() > 0){
					for (Company company : mContact.getCompany()) {
						
						mCompanyDetailsPane.addFormItem(getResources().getString(R.string.company_capt),company.getName(), true, mCompanyFormListener);
					}
					
				}else{
					
					mCompanyDetailsPane.addFormItem(getResources().getString(R.string.company_capt),"", true, mCompanyFormListener);
				}
				// This account field always starts blank. Its pane is shown or hidden further down
				// by the same service type 6 check.
				if(new SettingsUtil(EditContactActivity.this).getServiceType() == 6){
					mAccountDetailsPane.addFormItem(getResources().getString(R.string.account_capt),"", mAccountFormListener);
				}
				//Phone
				mPhoneDetailsPane.setListener(mPhoneCategoryClickListener);
				mDeleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_PHONE, 
						mPhoneDetailsPane.getDeleteOnDropListener());
				for (Phone phone : mContact.getPhone()) {
					// Only categories 0 to 3 get a field. A phone with any other category is left
					// out of the form.
					switch(phone.getCategory()){
					case 0:
						
						mPhoneDetailsPane.addFormItem(getResources().getString(R.string.phone_capt),phone.getPhone());
						break;
					case 1:
						
						mPhoneDetailsPane.addFormItem(getResources().getString(R.string.fax_capt),phone.getPhone());
						break;
					case 2:
						
						mPhoneDetailsPane.addFormItem(getResources().getString(R.string.mobile_capt),phone.getPhone());
						break;
					case 3:
						
						mPhoneDetailsPane.addFormItem(getResources().getString(R.string.other_capt),phone.getPhone());
						break;
					default:
						break;
					}
				}
				// Unlike job and company, an empty email or website list adds no blank placeholder
				// field.
				mDeleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_EMAIL, 
						mEmailDetailsPane.getDeleteOnDropListener());
				//Email
				for (Email email : mContact.getEmail()) {
					
					mEmailDetailsPane.addFormItem(getResources().getString(R.string.email_capt),email.getEmail());
				}
				mDeleteDropArea.addDeleteOnDropListener(com.zoho.android.cardscanner.R.id.TYPE_WEB, 
						mWebsiteDetailsPane.getDeleteOnDropListener());
				//Website
				for (Website website : mContact.getWebsite()) {
					
					mWebsiteDetailsPane.addFormItem(getResources().getString(R.string.web_capt),website.getSite());
				}
				//Address
				if(mContact.getAddress().size() > 0){
					
					// Only the first address is edited; any further addresses are not shown.
					Address contactPersonalAddress = (Address) mContact.getAddress().get(0);
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.street_capt),contactPersonalAddress.getStreet());
					
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.city_capt),contactPersonalAddress.getCity());
					String country = null;
					// TextUtils.isEmpty covers both null and "", so either one falls back to the
					// default country.
					if(TextUtils.isEmpty(contactPersonalAddress.getCountry())){
						country = getDefaultCountry();
					}else{
						country = contactPersonalAddress.getCountry();
					}
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.country_capt),country, false,mCountryFormListener);
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.region_capt),contactPersonalAddress.getState());
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.zipcode_capt),contactPersonalAddress.getZipCode());
				}else{
					
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.street_capt),"");
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.city_capt),"");
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.country_capt),getDefaultCountry(),false,mCountryFormListener);
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.region_capt),"");
					mAddressDetailsPane.addFormItem(getResources().getString(R.string.zipcode_capt),"");
				}
				//Event
				
				if(mContact.getCampaign() != null){
					mEventDetailsPane.addFormItem(getResources().getString(R.string.event_capt),mContact.getCampaign().getName(), false, mEventFormListener);
				}else{
					mEventDetailsPane.addFormItem(getResources().getString(R.string.event_capt),"", false, mEventFormListener);
				}
				if(isZohoCRMService()){
					mEventDetailsPane.setVisibility(View.VISIBLE);
					mLeadSpecificDetailsUserInterface.setVisibility(View.VISIBLE);
					mNoteActivityNavigation.setVisibility(View.VISIBLE);
				}else {
					mEventDetailsPane.setVisibility(View.GONE);
					mLeadSpecificDetailsUserInterface.setVisibility(View.GONE);
					mNoteActivityNavigation.setVisibility(View.GONE);
				}
				if(new SettingsUtil(EditContactActivity.this).getServiceType() == 6){
					mAccountDetailsPane.setVisibility(View.VISIBLE);
				}else{
					mAccountDetailsPane.setVisibility(View.GONE);
				}
				
				// Social
				if(mContact.getSocial().size() > 0){
					// Only the first social entry is shown, with "@" in front of its uid.
					mSocialDetailsPane.addFormItem("",
							"@" + mContact.getSocial().get(0).getUid(),"@",getTwitterHandlerForEditText());
					fetchTwitterPic(fetchTwitterId());
				}else{
					mSocialDetailsPane.addFormItem("", "","@", getTwitterHandlerForEditText());
				}
				
				// Panes are attached in display order. Each one can be added to a parent only
				// once, because addView throws IllegalStateException for a view that already has a
				// parent. So this method must not run twice on the same panes.
				mEditFormContainer.addView(mPersonalDetailsPane);
				mLayout.addView(mJobDetailsPane);
				mLayout.addView(mCompanyDetailsPane);
				mLayout.addView(mAccountDetailsPane);
				mLayout.addView(mLeadSpecificDetailsUserInterface);
				mLayout.addView(mPhoneDetailsPane);
				mLayout.addView(mEmailDetailsPane);
				mLayout.addView(mWebsiteDetailsPane);
				mLayout.addView(mAddressDetailsPane);
				mLayout.addView(mEventDetailsPane);
				mLayout.addView(mSocialDetailsPane);
				mLayout.addView(mNoteActivityNavigation);
				if(mCfView!= null){
					mCFViewContainerLayout.setVisibility(View.VISIBLE);
				}
				// Listeners are attached after the panes are filled, so every field added above is
				// in these lists. Phone, email and website use the growable variant.
				setStaticPaneOnFocusListeners(mPersonalDetailsPane.getEditTextList());
				setStaticPaneOnFocusListeners(mJobDetailsPane.getEditTextList());
				setStaticPaneOnFocusListeners(mCompanyDetailsPane.getEditTextList());
				setStaticPaneOnFocusListeners(mAccountDetailsPane.getEditTextList());
				setGrowablePaneOnFocusListeners(mPhoneDetailsPane.getEditTextList());
				setGrowablePaneOnFocusListeners(mEmailDetailsPane.getEditTextList());
				setGrowablePaneOnFocusListeners(mWebsiteDetailsPane.getEditTextList());
				setStaticPaneOnFocusListeners(mAddressDetailsPane.getEditTextList());
				setStaticPaneOnFocusListeners(mEventDetailsPane.getEditTextList());
				mNoteActivityNavigation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						launchNoteActivity();
					}
				});
				// Saving becomes possible only once the whole form has been filled.
				mSaveBtn.setEnabled(true);
				
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Only the card sides with a non-empty image path are loaded; a missing contact leaves
			// both views untouched.
			if(mContact != null){
				if(!TextUtils.isEmpty(mContact.getCardFrontImagePath())){
					setImageViewWithBitmap(mContact.getCardFrontImagePath(), mFrontView, 250);
				}
				if(!TextUtils.isEmpty(mContact.getCardBackImagePath())){
					setImageViewWithBitmap(mContact.getCardBackImagePath(), mBackView, 250);
				}
			}
			super.onPreExecute();
		}
	
	}
	
	}
