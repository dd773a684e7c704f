package com.zoho.bcr.activities;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Account;
import com.zoho.bcr.data.Address;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.Email;
import com.zoho.bcr.data.Job;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.data.Phone;
import com.zoho.bcr.data.Website;
import com.zoho.bcr.widget.SmartLayout;
import java.util.ArrayList;
import java.util.List;

public class EditContactActivity extends ActionBarContactsActivity implements
		View.OnClickListener {

	/**
	 * Both steps run on the main thread. Images load before execution and the form is built after
	 * it, while the background step does nothing.
	 */
	public class AsyncEditContactFormLoader extends AsyncTask<Context, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!(TextUtils.isEmpty(contact.getContactThumbImagePath()))) {
				setImageViewWithBitmap(contact.getContactThumbImagePath(),
						thumbImage, 100);
			}

			if (!(TextUtils.isEmpty(contact.getCardFrontImagePath()))) {
				setImageViewWithBitmap(
						contact.getCardFrontImagePath(),
						cardFrontImageView,
						250);
			}

			if (!(TextUtils.isEmpty(contact.getCardBackImagePath()))) {
				setImageViewWithBitmap(contact.getCardBackImagePath(),
						backCardView, 250);
			}
		}

		@Override
		protected Void doInBackground(final Context... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// The panes are reused across loads, and a view that still has a parent cannot be
			// added again, so a reload detaches them all first.
			if (removePaneViews) {
				personalPaneForm.removeAllViews();
				formContainer.removeAllViews();
				// Cleared here so only a load that sets the flag again clears the panes.
				removePaneViews = false;
			}
			personalPaneForm.addView(personalPane);
			formContainer.addView(titlePane);
			formContainer.addView(companyPane);
			formContainer.addView(accountPane);
			formContainer.addView(leadOnlyPane);
			personalPane.addFormItem(
					getResources().getString(R.string.firstname_capt),
					contact.getName().getFname());
			personalPane.addFormItem(
					getResources().getString(R.string.lastname_capt),
					contact.getName().getLname());


			contact.setDbHelper(getHelper());


			// A missing value still gets an empty row, so the picker listener is always attached.
			if (contact.getLeadSource() != null) {
				leadOnlyPane.addFormItem(
						getResources().getString(R.string.lead_source_capt),
						contact.getLeadSource().getOptionName(), false, sourceListener);
			} else {
				leadOnlyPane.addFormItem(
						getResources().getString(R.string.lead_source_capt),
						"", false, sourceListener);
			}

			// Lead status, industry and owner rows are added only for a contact with cid 0 opened
			// with backCard set, or for CRM type 2.
			if ((contact.getCid() == 0 && backCard) || contact.getCRMType() == 2) {
				if (contact.getLeadStatus() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_status_capt),
							contact.getLeadStatus().getOptionName(), false, statusListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_status_capt),
							"", false, statusListener);
				}

				if (contact.getIndustry() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.industry_capt),
							contact.getIndustry().getOptionName(), false, industryListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.industry_capt),
							"", false, industryListener);
				}

				if (contact.getLeadOwner() != null) {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_owner_capt),
							contact.getLeadOwner().getName(), false, ownerListener);
				} else {
					leadOnlyPane.addFormItem(
							getResources().getString(R.string.lead_owner_capt),
							"", false, ownerListener);
				}

			}
			// An empty title field is added when no job has a title
			List<Job> job = contact.getJob();
			boolean noTitle = true;
			// Adds one title row per non-empty job title. If the list is empty or every title is
			// blank, one empty row is added, so the pane always has at least one title field.
			if (job.size() > 0) {
				for (Job j : contact.getJob()) {
					if (j.getJob() != null && !TextUtils.isEmpty(j.getJob())) {
						titlePane.addFormItem(
								getResources().getString(R.string.title_capt),
								j.getJob());
						noTitle = false;
					}
				}
				if (noTitle) {
					titlePane.addFormItem(
							getResources().getString(R.string.title_capt),
							"");
				}
			} else if (job.size() == 0) {
				titlePane.addFormItem(
						getResources().getString(R.string.title_capt),
						"");
			}

			List<Company> company = contact.getCompany();
			boolean noCompany = true;
			// Same rule as titles: one row per named company, or a single empty row when there are
			// none.
			if (company.size() > 0) {
				for (Company c : contact.getCompany()) {
					if (c.getName() != null && !c.getName().isEmpty()) {
						companyPane.addFormItem(
								getResources().getString(R.string.company_capt),
								c.getName(), true, companyListener);
						noCompany = false;
					}
				}
				if (noCompany) {
					companyPane.addFormItem(
							getResources().getString(R.string.company_capt),
							"", true, companyListener);
				}
			} else if (company.size() == 0) {
				companyPane.addFormItem(
						getResources().getString(R.string.company_capt),
						"", true, companyListener);
			}

			// Only the first account is shown. The name is empty when there is no account or it
			// has no name.
			if (contact.getSFCRMType() == 1) {
				List<Account> accounts = contact.getAccount();
				Account ac = null;
				if (accounts.size() > 0) {
					ac = accounts.get(0);
				}
				if (ac != null && ac.getName() != null) {
					sfaccountname = ac.getName();
				} else {
					sfaccountname = "";
				}
				accountPane.addFormItem(
						getResources().getString(R.string.account_capt),
						sfaccountname, accountListener);
			}

			formContainer.addView(phonePane);
			phonePane.setListener(phoneCategoryListener);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_PHONE, phonePane.getDeleteOnDropListener());
			for (Phone ph : contact.getPhone()) {

				// Only categories 0 to 3 get a row. A phone with any other category is left out of
				// the form.
				switch (ph.getCategory()) {
					case 0:
						phonePane.addFormItem(getResources().getString(R.string.phone_capt), ph.getPhone());
						break;
					case 1:
						phonePane.addFormItem(getResources().getString(R.string.fax_capt), ph.getPhone());
						break;
					case 2:
						phonePane.addFormItem(getResources().getString(R.string.mobile_capt), ph.getPhone());
						break;
					case 3:
						phonePane.addFormItem(getResources().getString(R.string.other_capt), ph.getPhone());
						break;
				}
			}
			formContainer.addView(emailPane);

			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_EMAIL, emailPane.getDeleteOnDropListener());

			for (Email email : contact.getEmail()) {
				emailPane.addFormItem(getResources().getString(R.string.email_capt), email.getEmail());
			}

			formContainer.addView(websitePane);
			deleteDropArea.addDeleteOnDropListener(R.id.TYPE_WEB, websitePane.getDeleteOnDropListener());

			for (Website website : contact.getWebsite()) {
				websitePane.addFormItem(getResources().getString(R.string.web_capt), website.getSite());
			}

			formContainer.addView(addressPane);
			// Only the first address is edited. An empty country falls back to
			// getDefaultCountry(), as it does when there is no address.
			if (contact.getAddress().size() > 0) {

				Address address = contact.getAddress().get(0);
				addressPane.addFormItem(getResources().getString(R.string.street_capt), address.getStreet());
				addressPane.addFormItem(getResources().getString(R.string.city_capt), address.getCity());
				String country = "";
				if (!TextUtils.isEmpty(address.getCountry()))
					country = address.getCountry();
				else
					country = getDefaultCountry();
				addressPane.addFormItem(getResources().getString(R.string.country_capt), country, false, countryListener);
				addressPane.addFormItem(getResources().getString(R.string.region_capt), address.getState());
				addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), address.getZipCode());
			} else {
				addressPane.addFormItem(getResources().getString(R.string.street_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.city_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.country_capt), getDefaultCountry(), false, countryListener);
				addressPane.addFormItem(getResources().getString(R.string.region_capt), "");
				addressPane.addFormItem(getResources().getString(R.string.zipcode_capt), "");
			}

			formContainer.addView(eventPane);

			if (contact.getCampaign() != null) {
				eventPane.addFormItem(getResources().getString(R.string.event_capt), contact.getCampaign().getName(), false, eventsListener);
			} else {
				eventPane.addFormItem(getResources().getString(R.string.event_capt), "", false, eventsListener);
			}

			if (isZohoCRMService()) {
				eventPane.setVisibility(View.VISIBLE);
				leadOnlyPane.setVisibility(View.VISIBLE);
				notesComponent.setVisibility(View.VISIBLE);
			} else {
				eventPane.setVisibility(View.GONE);
				leadOnlyPane.setVisibility(View.GONE);
				notesComponent.setVisibility(View.GONE);
			}

			// A contactId of -1 skips the note lookup, so the count is set only for an existing
			// id.
			if (contactId != -1) {
				List<Note> notes = getNoteListForId(contactId);
				notesComponent.setCount(notes.size());
			}

			if (contact.getSFCRMType() == 1) {
				accountPane.setVisibility(View.VISIBLE);
			} else {
				accountPane.setVisibility(View.GONE);
			}

			formContainer.addView(socialPane);

			String twitterHandle = "";
			// Only the first social entry's uid is used as the handle.
			if (contact.getSocial().size() > 0)
				twitterHandle = contact.getSocial().get(0).getUid();

			socialPane.addFormItem("", twitterHandle, "@", twitterHandler);

			formContainer.addView(notesComponent);

			if (customFieldsView != null) {

				List<ContactCustomField> cfields = contact
						.getCustomField();
				customFieldsView.setCustomFieldValues(cfields);
				cfContainer.setVisibility(View.VISIBLE);
				// The custom field list is expanded, and the button reads "Hide", only when the
				// contact has values.
				if (cfields.size() > 0) {
					cfVisibilityBtn.setText("Hide");
					cfieldItemContainer.setVisibility(View.VISIBLE);
				}
			}

			// This runs after every item above is added, so the lists include the fields created
			// in this pass.
			setStaticPaneOnFocusListeners(personalPane.getEditTextList());
			setStaticPaneOnFocusListeners(leadOnlyPane.getEditTextList());
			setStaticPaneOnFocusListeners(titlePane.getEditTextList());
			setStaticPaneOnFocusListeners(companyPane.getEditTextList());
			setStaticPaneOnFocusListeners(accountPane.getEditTextList());
			setGrowablePaneOnFocusListeners(phonePane.getEditTextList());
			setGrowablePaneOnFocusListeners(emailPane.getEditTextList());
			setGrowablePaneOnFocusListeners(websitePane.getEditTextList());
			setStaticPaneOnFocusListeners(addressPane.getEditTextList());
			setStaticPaneOnFocusListeners(eventPane.getEditTextList());

			notesComponent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchNoteActivity();

				}
			});

			// Save stays usable only once the whole form has been built.
			saveBtn.setEnabled(true);
			hideLoading();
			// Reset so a later load of this contact does not add the lead rows again through the
			// cid 0 branch.
			backCard = false;

		}

	}

	/**
	 * Splits the prepared tags into view pager pages of three rows each.
	 */
	public class AsyncSetupTags extends AsyncTask<Context, Void, Void> {
		@Override
		protected Void doInBackground(Context... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Set tags in this activity's scope
			tags = getPreparedTagList();

			// Check if contact has any tags assigned
			if (!tagNames.isEmpty()) {
				// Set default drag bar position
				setUpCollapsedDragBarFor(0);

				// Create list of views that can be set in the view pager
				viewsToSet = new ArrayList<>();

				// Number of rows inside each page of the view pager
				int rowCount = 3;

				// Index of the last tag placed so far
				int usedTagCount = -1;
				SmartLayout smartLayout;
				LinearLayout smartLayoutHolder;

				// Create views to be set inside the view pager
				while ((1 + usedTagCount) < tagNames.size()) {
					smartLayoutHolder = new LinearLayout(EditContactActivity.this);
					smartLayoutHolder.setOrientation(LinearLayout.VERTICAL);

					// All three rows are created even when the tags run out partway through a
					// page.
					for (int i = 0; i < rowCount; i++) {
						// Setting variables required for adding tags
						smartLayout = new SmartLayout(EditContactActivity.this, 1 + usedTagCount, tagNames,
								dragArea,
								getDisplayWidth() - dpToPx(10),
								dpToPx(40), 5, 0, dpToPx(40), editShadow);

						usedTagCount = smartLayout.getTagIndex();

						// Add row holding smartLayout to row holder
						smartLayoutHolder.addView(smartLayout);
					}
					// Add smartLayout to View list
					viewsToSet.add(smartLayoutHolder);
				}
				// Set up View Pager
				setViewPagerAdapterFor(EditContactActivity.this);

				// Hide the tags container when there are no pages
				if (viewsToSet.isEmpty()) {
					tagsContainer.setVisibility(View.GONE);
				}
			} else {
				tagsContainer.setVisibility(View.GONE);
			}
		}
	}
}
