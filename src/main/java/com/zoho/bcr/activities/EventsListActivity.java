/*
 * Lets the user pick a campaign, shown as an event, from a list that can be searched, swiped to
 * delete or added to, and returns the choice to the caller as a "selection" result extra.
 * setListData rebuilds choiceList from the local store and always puts a "No Event" placeholder at
 * index 0, so list positions equal choiceList indices and position 0 means no campaign. An online
 * search first copies matching server campaigns into the local store through the sync SDK and then
 * reloads from that store, while an offline search filters only local rows. Deletes go through the
 * SDK when online and are flagged for later sync when offline.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.CampaignListAdapter;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.listener.SwipeToRevealDeleteListener;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.adapters.APICampaignAdapter;
import com.zoho.cardscanner.sync.api.models.APICampaignResponse;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsListActivity extends ActionBarContactsActivity implements OnItemClickListener, OnClickListener {
	private ListView listView;
	private BCREditText search_text;
	/**
	 * Rows shown in the list, with the placeholder at index 0; each setListData call replaces it
	 * with a new list rather than clearing it.
	 */
	private List<Campaign> choiceList = new ArrayList<Campaign>();
	private CampaignListAdapter adapter;
	/**
	 * Organization id read from the launching intent (0 when the extra is absent) and passed to
	 * every server campaign search.
	 */
	private Long org_id = 0l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.campaign_list_layout);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.black));

		prepareActionBar();

		this.listView = (ListView) findViewById(R.id.language_list);
		this.listView.setOnItemClickListener(this);
		org_id = getIntent().getLongExtra("organizationID", 0L);

		// Must run before the swipe listener is built, because it creates the adapter that is
		// handed to that listener below.
		setListData(null);

		// The swipe listener reports list positions, which are choiceList indices because the
		// placeholder row is part of the list.
		SwipeToRevealDeleteListener swipeListener = new SwipeToRevealDeleteListener(this.listView, new SwipeToRevealDeleteListener.OnDismissCallback() {
			@Override
			public void onDelete(int position) {
				deleteEvent(position);
			}
		}, this.adapter, R.id.swipelist_frontview, R.id.delete_btn, R.id.alpha_overlay, R.id.proxy_alpha_overlay, R.id.delete_proxy_view, false);

		/**
		 * To skip the list item in particular position [index]
		 */
		swipeListener.setSkipIndex(0);

		// Index 0 is skipped above because it holds the placeholder row, which has no stored
		// campaign to delete.
		this.listView.setOnTouchListener(swipeListener);

		this.listView.setOnScrollListener(swipeListener.makeScrollListener());
	}

	/**
	 * Deletes the Campaign at the given position, through the API when online,
	 * else marks it as deleted locally
	 */
	private void deleteEvent(int position) {
			// The position indexes choiceList directly; since index 0 is skipped by the swipe
			// listener, the placeholder never reaches this method.
			String rid = choiceList.get(position).getRid();
			Campaign campaign = choiceList.get(position);

			// When online, the SDK is called for a campaign that has a server id, and a campaign
			// without one exists only locally, so its row is deleted. When offline, the row is
			// flagged deleted and unsynced and saved, so the record stays in the local store.
			if (isOnline()) {
				if (!TextUtils.isEmpty(rid)) {
					campaign.setSynced(false);
					Log.d("SyncLog","deleteCampaign started...");
					// The SDK gets the local id and a null listener, so no outcome of the server
					// delete is handled here.
					CardScanSyncSDK.Companion.getInstance(this).deleteCampaign(campaign.getId(), null);
				} else {
					campaign.delete(getHelper());
				}
			} else {
				campaign.setSynced(false);
				campaign.setDeleted(true);
				campaign.save(getHelper());
			}

			// The row leaves the adapter in every branch, before any SDK work has finished.
			adapter.remove(position);

	}

	/**
	 * Populates the Event list from the search keyword
	 */
	private void populateEventList(final String keyWord, final Long orgId) {

		if (isOnline()) {

			showLoading(this);

			// The loading screen opened above is closed on every callback path: the 1020 branch,
			// the end of onSuccess and onFailure.
			CardScanSyncSDK.Companion.getInstance(this).searchCampaigns(orgId, keyWord, new APICampaignAdapter() {
				@Override
				public void onSuccess(APICampaignResponse response) {

					// Code 1020 is handled as no matching events: loading is closed, an alert with
					// empty handlers is shown and the list is left unchanged.
					if ((response != null) && (response.getCode() == 1020)) {
						hideLoading(true);
						new BCRAlert(EventsListActivity.this, "", "No Events found.", getResources().getString(R.string.ok_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
							@Override
							public void onYes() {

							}

							@Override
							public void onNo() {

							}
						});
						return;

					} else if ((response != null) &&(response.getZohocrm()!=null) &&(response.getZohocrm().getCampaigns()!=null) ) {
						for (APIContactCampaign campaign: response.getZohocrm().getCampaigns()) {

							// Server campaigns already stored locally, matched by server id, are
							// skipped, so repeated searches add no duplicates; new ones are saved
							// as synced and not deleted, with dates copied only when present.
							if(getCampaignForRId(campaign.getCampaigns_server_id())==null) {
								Campaign createCampaign = new Campaign();
								createCampaign.setRid(campaign.getCampaigns_server_id());
								createCampaign.setSynced(true);
								createCampaign.setDeleted(false);
								if (campaign.getEnd_date()!= null) {
									createCampaign.setEndDate(campaign.getEnd_date());
								}
								if (campaign.getStart_date()!= null) {
									createCampaign.setStartDate(campaign.getStart_date());
								}
								createCampaign.setName(campaign.getName());
								createCampaign.save(getHelper());
							}
						}
						// The list is rebuilt from the local store with the same keyword once the
						// new campaigns are saved.
						setListData(keyWord);
					}
					// Also reached for a null response or one without campaigns; in that case the
					// list is not rebuilt.
					hideLoading(true);
				}

				@Override
				public void onProgress(long total, long uploaded, boolean download) {

				}

				@Override
				public void onFailure(int code, String message) {
					hideLoading(true);
					Toast.makeText(EventsListActivity.this,R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			setListData(keyWord);
		}
	}

	/**
	 * Function to prepare the custom ActionBar
	 */
	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.actionbar_campaignview, null);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));

			View addEventBtn = view.findViewById(R.id.addevent_btn);
			addEventBtn.setClickable(true);
			addEventBtn.setOnClickListener(this);
			search_text = (BCREditText) view.findViewById(R.id.search_text);
			search_text.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only the IME search action is consumed; returning false for any other action
					// leaves it to the default handling.
					boolean isDehandled = false;

					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						isDehandled = true;
						String searchText = search_text.getText().toString();
						// Every search uses the org_id read in onCreate.
						populateEventList(searchText, org_id);
					}
					return isDehandled;
				}
			});

		}
	}

	private void setListData(final String key) {
		// The caller's "selection" extra, -1 when absent, is passed to the adapter.
		int selection = getIntent().getIntExtra("selection", -1);

		// A null or empty key loads all stored campaigns; any other key loads the keyword list.
		if (TextUtils.isEmpty(key)) {
			choiceList = getCampaignsList();
		} else {
			choiceList = getCampaignsList(key);
		}
		// Inserted after loading, so the placeholder is always at index 0 whatever the query
		// returns, even when nothing matches.
		choiceList.add(0, new Campaign("No Event", new Date(), new Date(), false));
		// A new adapter replaces the old one on every call.
		adapter = new CampaignListAdapter(this, choiceList, selection);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int pos, long when) {
		Intent intent = new Intent();

		// Position 0 is the placeholder and returns -1; any other row is saved and its id
		// returned, e.g. tapping the third row (pos 2) returns choiceList.get(2).getId().
		if (pos != 0) {
			Campaign campaign = (Campaign) choiceList.get(pos);
			campaign.save(getHelper());

			intent.putExtra("selection", campaign.getId());
		} else {
			intent.putExtra("selection", -1);
		}

		setResult(Activity.RESULT_OK, intent);
		// The finish override already runs slideToBottom; slideToRight is applied after it.
		finish();
		slideToRight();
	}

	@Override
	public void finish() {
		super.finish();
		slideToBottom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one AddEventActivity is started with in onClick; its OK result is
		// passed straight on to this activity's caller, with "selection" defaulting to -1.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("selection", data.getIntExtra("selection", -1));
				setResult(Activity.RESULT_OK, intent);
				finish();

				// Called after finish(), setting zero enter and exit animations for this close.
				overridePendingTransition(0, 0);
			}
		}
	}

	@Override
	protected void showLoading(Activity activity) {
		// The static flag is set before the loading screen is started.
		LoadingProgressActivity.callToStartActivityMade = true;
		activity.startActivity(new Intent(activity, LoadingProgressActivity.class));
		slideFromRight();
	}

	@Override
	protected void hideLoading(boolean removeProgress) {
		LoadingProgressActivity.stop(removeProgress);

		isReturnFromLoading = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up in the action bar behaves like Back.
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (vId == R.id.addevent_btn) {
			Intent intent = new Intent(this, AddEventActivity.class);
			// Request code 0 ties the result of this launch to the branch in onActivityResult.
			intent.putExtra("campaignId", -1);
			startActivityForResult(intent, 0);
			slideFromBottom();
		} else if (vId == R.id.action_bar) {
			// Tapping the action bar scrolls the list back to its first row.
			this.listView.setSelection(0);
		}
	}
}
