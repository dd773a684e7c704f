package com.zoho.bcr.activities;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.GrowableFormPane;
import com.zoho.bcr.widget.NavigationComponent;
import com.zoho.bcr.widget.StaticAccountPane;
import com.zoho.bcr.widget.StaticFormPane;
import com.zoho.bcr.widget.StaticNamePane;

/**
 * 
 * UI screen to edit a contact
 * 
 */
public class EditContactActivity extends ActionBarContactsActivity implements View.OnClickListener{
	
	
	/**
	 * Builds the edit-screen panes off the UI thread and stores them in the activity's fields.
	 * Unlike the add loader, it adds no form items, registers no delete-on-drop listeners and
	 * attaches nothing to the layout.
	 */
	public class AsyncEditContactFormLoader extends AsyncTask<Context, Void, Void> {
		
		private Context context;
		
		public AsyncEditContactFormLoader (Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Context... params) {
			
			// The panes are built from the context given to the constructor; the Context arguments
			// passed to execute are ignored.
			personalPane = new StaticNamePane(context, dragArea, editShadow, suggestionBox);
			leadOnlyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			titlePane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			// Only the edit loader gives the title pane this bottom margin of 5.
			titlePane.setMarginBottomInLayout(5);
			companyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			// The company field is shown as mandatory only when the contact's SFCRMType is 2.
			if(mContact.getSFCRMType() == 2){
				companyPane.showCompanyMandatoryView();
			}
			accountPane = new StaticAccountPane(context, null, dragArea, editShadow, suggestionBox);
			phonePane = new GrowableFormPane(context, getResources().getString(R.string.phone_capt), getResources().getString(R.string.addphone_capt), dragArea, editShadow, R.id.TYPE_PHONE, suggestionBox);
			
			emailPane = new GrowableFormPane(context, getResources().getString(R.string.email_capt), getResources().getString(R.string.addemail_capt), dragArea, editShadow, R.id.TYPE_EMAIL, suggestionBox);
			websitePane  = new GrowableFormPane(context, getResources().getString(R.string.web_capt), getResources().getString(R.string.addwebsite_capt), dragArea, editShadow, R.id.TYPE_WEB, suggestionBox);
			addressPane = new StaticFormPane(context, getResources().getString(R.string.address_capt), dragArea, editShadow, suggestionBox);
			socialPane = new StaticFormPane(context, getResources().getString(R.string.twitter_capt), dragArea, editShadow, suggestionBox);
			eventPane = new StaticFormPane(context, getResources().getString(R.string.campaigns_capt), dragArea, editShadow, suggestionBox);
			
			addNotesView = new NavigationComponent(context, "Notes", 0);
			
			return null;
		}
	
	}
	
/**
 * Builds the add-screen panes in doInBackground, then fills and attaches them in onPostExecute.
 */
public class AsyncPrepareAddContactFormLoader extends AsyncTask<Context, Void, Void> {
		
		private Context context;
		
		public AsyncPrepareAddContactFormLoader (Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(Context... params) {
			
			personalPane = new StaticNamePane(context, dragArea, editShadow, suggestionBox);
			leadOnlyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			titlePane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			companyPane = new StaticFormPane(context, null, dragArea, editShadow, suggestionBox);
			accountPane = new StaticAccountPane(context, null, dragArea, editShadow, suggestionBox);
			phonePane = new GrowableFormPane(context, getResources().getString(R.string.phone_capt), getResources().getString(R.string.addphone_capt), dragArea, editShadow, R.id.TYPE_PHONE, suggestionBox);
			// Each growable pane's delete listener is registered under its own type id, so drops
			// on deleteDropArea are routed by R.id.TYPE_PHONE, TYPE_EMAIL or TYPE_WEB.
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_PHONE, phonePane.getDeleteOnDropListener());
			emailPane = new GrowableFormPane(context, getResources().getString(R.string.email_capt), getResources().getString(R.string.addemail_capt), dragArea, editShadow, R.id.TYPE_EMAIL, suggestionBox);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_EMAIL, emailPane.getDeleteOnDropListener());
			websitePane  = new GrowableFormPane(context, getResources().getString(R.string.web_capt), getResources().getString(R.string.addwebsite_capt), dragArea, editShadow, R.id.TYPE_WEB, suggestionBox);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_WEB, websitePane.getDeleteOnDropListener());
			addressPane = new StaticFormPane(context, getResources().getString(R.string.address_capt), dragArea, editShadow, suggestionBox);
			socialPane  = new StaticFormPane(context, getResources().getString(R.string.twitter_capt), dragArea, editShadow, suggestionBox);
			eventPane = new StaticFormPane(context, getResources().getString(R.string.campaigns_capt), dragArea, editShadow, suggestionBox);
			addNotesView = new NavigationComponent(context, "Notes", 0);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The custom-field container is shown only if cfView has already been set.
			if(cfView != null){
				llCFContainer.setVisibility(View.VISIBLE);
			}
			personalPane.addFormItem(getResources().getString(R.string.firstname_capt),"");
			personalPane.addFormItem(getResources().getString(R.string.lastname_capt),"");
			titlePane.addFormItem(getResources().getString(R.string.title_capt),"");
			companyPane.addFormItem(getResources().getString(R.string.company_capt),"",true, getCompanyListener());
			accountPane.addFormItem(getResources().getString(R.string.account_capt),"", getAccountListener());
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_source_capt),"", false, getSourceListener());
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_status_capt),"",false, getStatusListener());
			leadOnlyPane.addFormItem(getResources().getString(R.string.industry_capt), "", false, getIndustryListener());
			leadOnlyPane.addFormItem(getResources().getString(R.string.lead_owner_capt), "", false, getOwnerListener());
			phonePane.setListener(getPhoneCategoryListener());
			addressPane.addFormItem(getResources().getString(R.string.street_capt), "");
			addressPane.addFormItem(getResources().getString(R.string.city_capt), "");
			// Country is the only address field that starts prefilled, with getDefaultCountry().
			addressPane.addFormItem(getResources().getString(R.string.country_capt),getDefaultCountry(), false, getCountryListener());
			addressPane.addFormItem(getResources().getString(R.string.region_capt), "");
			addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), "");
			socialPane.addFormItem(getResources().getString(R.string.twitter_userid), "","@", getTwitterHandlerForEditText());
			eventPane.addFormItem(getResources().getString(R.string.event_capt), "", false, getEventsListener());
			personalPaneForm.addView(personalPane);
            // The order of these addView calls sets the on-screen order. Social and notes are
            // added further down, so they always come last.
            formContainer.addView(titlePane);
            formContainer.addView(companyPane);
            formContainer.addView(leadOnlyPane);
            formContainer.addView(accountPane);
            formContainer.addView(phonePane);
            formContainer.addView(emailPane);
            formContainer.addView(websitePane);
            formContainer.addView(addressPane);
            // Events, lead-only fields and notes are visible only for the Zoho CRM service; for
            // any other service they are GONE.
            if(isZohoCRMService()) {
                eventPane.setVisibility(View.VISIBLE);
                leadOnlyPane.setVisibility(View.VISIBLE);
                addNotesView.setVisibility(View.VISIBLE);
            } else {
                eventPane.setVisibility(View.GONE);
                leadOnlyPane.setVisibility(View.GONE);
                addNotesView.setVisibility(View.GONE);
            }
            // For service type 1, the lead-only pane gets another lead status item. It is
            // prefilled with the contact's status option name, or left empty when the contact has
            // no lead status.
            if(accessSettingsUtil(EditContactActivity.this).getServiceType() == 1) {
            	LeadStatus leadStatus = mContact.getLeadStatus();
            	if(leadStatus != null)
                	leadOnlyPane.addFormItem(EditContactActivity.this.getResources().getString(R.string.lead_status_capt),mContact.getLeadStatus().getOptionName() , false, getStatusListener());
                else
                	leadOnlyPane.addFormItem(EditContactActivity.this.getResources().getString(R.string.lead_status_capt),"" , false, getStatusListener());
            }
            int serviceType = new SettingsUtil(EditContactActivity.this).getServiceType();
            // The account pane is shown only for service type 6.
            if(serviceType == 6) {
            	accountPane.setVisibility(View.VISIBLE);
            } else {
            	accountPane.setVisibility(View.GONE);
            }
            formContainer.addView(socialPane);
            // Notes for mContactId are requested before the notes view is attached.
            getNoteListForId(mContactId);
            formContainer.addView(addNotesView);
            // Focus listeners are set after all items have been added, so each pane's current edit
            // texts are covered. The social pane gets none, and growable panes use their own
            // listener kind.
            setStaticPaneOnFocusListeners(personalPane.getEditTextList());
            setStaticPaneOnFocusListeners(titlePane.getEditTextList());
            setStaticPaneOnFocusListeners(leadOnlyPane.getEditTextList());
            setStaticPaneOnFocusListeners(companyPane.getEditTextList());
            setStaticPaneOnFocusListeners(accountPane.getEditTextList());
            setGrowablePaneOnFocusListeners(phonePane.getEditTextList());
            setGrowablePaneOnFocusListeners(emailPane.getEditTextList());
            setGrowablePaneOnFocusListeners(websitePane.getEditTextList());
            setStaticPaneOnFocusListeners(addressPane.getEditTextList());
            setStaticPaneOnFocusListeners(eventPane.getEditTextList());
			addNotesView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					launchNoteActivity();
				}
	        });
			// Save is enabled only here, after the whole form has been built and attached.
			saveBtn.setEnabled(true);
		}
	
	}
}
