/*
 * Lets the user pick one lead status from a sorted, letter-grouped list with fast-scroll and a
 * search bar, and returns the chosen status's id to the caller. onCreate reads the organization,
 * service name and preselected id from the intent, then either loads statuses through
 * getLeadStatusData and calls setListData in the success callback, or calls setListData directly
 * when offline. setListData builds a SourceListAdapter over the shared sourceList, and the search
 * field's TextWatcher drives the adapter's filter. onItemClick maps a filtered row back to its
 * index in sourceList before reading the id, and the search bar's open or closed state, held in
 * isSearchBarVisible, changes what back does.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.data.LeadStatus;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LeadStatusActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private ListView listView;
	private IndexableListView indexableListView;
	private List<LeadStatus> sourceList = new ArrayList<LeadStatus>();
	/**
	 * Stays 0 when the intent carries no extras, and is passed as-is to the loading and
	 * default-status calls.
	 */
	private Long org_id = 0L;
	private String serviceName;
	private LeadStatus selectedLeadStatus;
	private int selectedId;
	private SourceListAdapter iAdapter;
	private View actionView;
	private View searchBar;
	private View searchBtn;
	private BCREditText searchText;
	private boolean isSearchBarVisible;
	private View dummyFocus;
	
	/**
	 * Moving focus to the hidden dummy view first takes it off the search field before the
	 * keyboard is dismissed. The bar closes only when the query is empty, so a typed filter stays
	 * on screen.
	 */
	private void hideKeyboard(){
		dummyFocus.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        
        if(searchText.getText()!=null && searchText.getText().length()==0){
        	hideSearchBar();
        }
	}
	
	private void hideSearchBar() {
		isSearchBarVisible = false;
		searchBar.setVisibility(View.GONE);
		actionView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * choiceList is the filtered copy shown by the list, while listItems is the caller's full
	 * list, and selectedPosition indexes listItems. Because of this, any filtered row must be
	 * mapped through getSelectedPosition before it is compared or used as an id lookup.
	 */
	public class SourceListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		
		private LayoutInflater inflater;
		private List<LeadStatus> choiceList = null;
		private Typeface titleFace;
		private int selectedPosition;
		private List<LeadStatus> listItems;
		private int[] sectionIndices;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		public SourceListAdapter(Context context, List<LeadStatus> items, int selectedPosition) {
			inflater = LayoutInflater.from(context);
			choiceList = new ArrayList<LeadStatus>();
			this.selectedPosition = selectedPosition;
			this.listItems = items;
			choiceList.addAll(items);
			sectionIndices = getSectionIndices();
			titleFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
		}
		
		/**
		 * Returns the starting row of each run of rows that share a first letter, with every
		 * non-letter start folded into one '#' group. Case is ignored because of toUpperCase.
		 * Example: "1st", "Apple", "avid", "Beta" gives [0, 1, 3]. The method needs choiceList to
		 * be non-empty, which is why filter skips it on an empty result.
		 */
		private int[] getSectionIndices() {
			int position = 1;
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			Character lastChar;
			Character firstChar;
			if(!isAlphabet(choiceList.get(0).getOptionName().toUpperCase().charAt(0))) {
				firstChar = lastChar = '#';
			} else {
				firstChar = lastChar = choiceList.get(0).getOptionName().toUpperCase().charAt(0);
			}
			sectionIndices.add(0);

			while (position < choiceList.size()) {
				if(!isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))) {
					firstChar = '#';
				} else {
					firstChar = choiceList.get(position).getOptionName().toUpperCase().charAt(0);
				}
				// A letter that comes back after a different one starts a new entry, so the result
				// depends on choiceList already being sorted.
				if (!firstChar.equals(lastChar)) {
					lastChar = firstChar;
					sectionIndices.add(position);
				}
				position++;
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++) {
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}
		
		public boolean isAlphabet(char item) {
	        return Character.isLetter(item);
	    }
		
		/**
		 * Case-insensitive substring match using the default locale. Empty text restores every
		 * item. listItems is never changed, and sectionIndices is recomputed for non-empty results.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			choiceList.clear();
			if (charText.length() == 0) {
				choiceList.addAll(listItems);
			} else {
				for (LeadStatus item : listItems) {
					if (item.getOptionName().toLowerCase(Locale.getDefault()).contains(charText)) {
						choiceList.add(item);
					} 
				}
			}
			// On an empty result the previous sectionIndices array is kept.
			if (!choiceList.isEmpty()) {
				sectionIndices = getSectionIndices();
			}
			notifyDataSetChanged();
		}

		/**
		 *
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return choiceList.size();
		}

		/**
		 *
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int pos) {
			return choiceList.get(pos);
		}

		/**
		 *
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Only holds the text for the header being bound, and is overwritten on each getHeaderView
		 * call.
		 */
		String mSection;
		
		@Override
		public long getHeaderId(int position) {
			// Rows with the same header id share one sticky header. 35 is the character code of
			// '#', so every non-letter row falls under a single header, and letters are grouped
			// case-insensitively by their uppercase code.
			if(!isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))) {
				return 35l;
			}
			return choiceList.get(position).getOptionName().toUpperCase().subSequence(0, 1).charAt(0);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.contact_list_header, parent, false);
				if(convertView != null) {
					holder.text1 = (TextView) convertView.findViewById(R.id.contact_list_header_name);
					convertView.setTag(holder);
				}
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			//set header text as first char in name
			if(!isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))) {
				mSection = "#";
			}else{
				mSection = ""+ choiceList.get(position).getOptionName().toUpperCase().charAt(0);
			}
			
			holder.text1.setText(mSection);
			holder.text1.setTypeface(titleFace);
			return convertView;
		}

		/**
		 * section is first clamped to the range of mSections. Section 0 matches the first row
		 * that starts with a digit 0-9. Other sections match the letter at that index of
		 * mSections. A null name returns 0. With no match, a group start from sectionIndices is
		 * returned.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section >= mSections.length()) {
				section = mSections.length() - 1;
			} else if (section < 0) {
				section = 0;
			}
			// Rows are scanned in display order, so the first match in the filtered list wins.
			// Example: section 3 is 'C' in mSections, so the method returns the first row whose
			// name starts with 'c' or 'C'.
			for (int i = 0; i < this.getCount(); i++) {
				if (section == 0) {
					//for numeric section 
					for (int j = 0; j <= 9; j++) {
						String number = null;
						try{
							number = choiceList.get(i).getOptionName();
						}catch(Exception e){}
						if(number==null){
							return 0;
						}
						if (String.valueOf(number.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(j)).toLowerCase()))
							return i;
					}
				} else {
					String alphabet = null;
					try{
						alphabet = choiceList.get(i).getOptionName();
					}catch(Exception e){}
					if(alphabet == null) {
						return 0;
					}
					if (String.valueOf(alphabet.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toLowerCase())) {
						return i;
					}
				}
			}
			// Reached only when no row matches. The section number is then used as an index into
			// the group-start array, capped at its last entry.
			return sectionIndices[Math.min(section, sectionIndices.length - 1)];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the index in mSections of the row's first letter, or 0 ("#") for anything
			// else.
			if (position < 0 || position >= choiceList.size()) {
				return 0;
			}
			// Digits and other symbols are not in mSections after '#', so indexOf gives -1 and
			// they map to section 0.
			int idx = mSections.indexOf(Character.toUpperCase(choiceList.get(position).getOptionName().charAt(0)));
			return idx < 0 ? 0 : idx;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		/**
		 *
		 * @see android.widget.Adapter#getView(int, View, ViewGroup)
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.choice_list_item, parent, false);
				if(convertView != null) {
					holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
					holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 50, 0);
					holder.tickMark.setLayoutParams(params);
					holder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(holder.alphaOverlay != null){
				ViewHelper.setAlpha(holder.alphaOverlay, 0.0f);
			}
			holder.templateTitle.setText(choiceList.get(pos).getOptionName());
			// The tick compares full-list indexes, so the selected status stays marked whatever
			// rows the filter hides.
			int actualPos = getSelectedPosition(pos);
			if(selectedPosition == actualPos) {
				holder.tickMark.setVisibility(View.VISIBLE);
			} else {
				holder.tickMark.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Maps a visible row to its index in listItems using indexOf, which relies on LeadStatus
		 * equality. In setListData, listItems is sourceList itself, so this index can be used
		 * directly on sourceList.
		 */
		public int getSelectedPosition(int pos) {
			LeadStatus status = choiceList.get(pos);
			return listItems.indexOf(status);
		}

		class HeaderViewHolder {
			TextView text1;
		}

		class ViewHolder {
			BCRTextView templateTitle;
			ImageView tickMark;
			View alphaOverlay;
		}
	}
	
	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
		actionBar.setIcon(android.R.color.transparent);

		LayoutInflater mInflater = getLayoutInflater();
		// The search button, cancel button and search field are found inside this custom view.
		// showSearchBar, hideSearchBar and setListData all use them, so prepareActionBar must run
		// before any of those.
		View customView = mInflater.inflate(R.layout.custom_choice_list_action_bar, null);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		actionBar.setCustomView(customView,params);

		if (customView != null) {
			BCRTextView title = (BCRTextView) customView.findViewById(R.id.action_view_title);
			title.setText(R.string.lead_status_capt);
			actionView = customView.findViewById(R.id.action_view);
			
			searchBtn = customView.findViewById(R.id.search_btn);
			searchBtn.setOnClickListener(this);
			
			searchBar = customView.findViewById(R.id.search_bar);
			customView.findViewById(R.id.search_cancel).setOnClickListener(this);
			searchText = (BCREditText) customView.findViewById(R.id.search_text);

		}
	}
	
	/**
	 * Does nothing when no statuses are returned, which leaves the search button in its initial
	 * state and the plain listView unchanged.
	 */
	private void setListData() {
		sourceList = getStatusList(org_id);
		if(sourceList != null && sourceList.size() > 0) {
			listView.setVisibility(View.GONE);
			// Sorting must come before the adapter is built, because section grouping assumes
			// sorted names.
			Collections.sort(sourceList);
			indexableListView.setVisibility(View.VISIBLE);
			indexableListView.setOnItemClickListener(this);
			indexableListView.setFastScrollEnabled(true);
			if(selectedLeadStatus == null) {
				selectedLeadStatus = getDefaultLeadStatus(org_id);
			}
			int selectedPosition = -1;
			if(selectedLeadStatus != null) {
				// Matches by option name, not by id, and keeps the last matching index.
				for(int i=0; i<sourceList.size(); i++) {
					if(sourceList.get(i).getOptionName().equals(selectedLeadStatus.getOptionName())) {
						selectedPosition = i;
					}
				}
			}
			iAdapter = new SourceListAdapter(this, sourceList, selectedPosition);
			indexableListView.setAdapter(iAdapter);
			// Leaves up to five rows above the selected one. For example, a selection at 12
			// scrolls to row 7, while a selection at 3 gives -2 and falls back to row 3 itself.
			selectedPosition =  selectedPosition - 5;
			if(selectedPosition > 0) {
				indexableListView.setSelection(selectedPosition);
			} else {
				indexableListView.setSelection(selectedPosition + 5);
			}
			
			// onItemClick checks this visibility to decide whether clicked positions need mapping
			// through the adapter.
			searchBtn.setVisibility(View.VISIBLE);
			searchText.setSearchActivity(this);
			searchText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(getIAdapter()!=null){
						// Every keystroke, including clearing the field from the cancel button,
						// re-filters from the full list.
						getIAdapter().filter(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
	}
	
	private void showSearchBar() {
		isSearchBarVisible = true;
		actionView.setVisibility(View.GONE);
		searchBar.setVisibility(View.VISIBLE);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();
		InputMethodManager keyboard = (InputMethodManager) 
	    getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private SourceListAdapter getIAdapter() {
		return iAdapter;
	}
	
	@Override
	public void finish() {
		super.finish();
		slideToRight();
	}
	
	/**
	 * While the search bar is open, back only hides the keyboard, and it also closes the bar when
	 * the query is empty.
	 */
	@Override
	public void onBackPressed() {
		if(isSearchBarVisible){
			hideKeyboard();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.search_btn){
			showSearchBar();
		}else if (id == R.id.search_cancel) {
			// The first cancel tap clears a non-empty query, which restores the full list through
			// the TextWatcher. A second tap on an empty field closes the search bar.
			if(TextUtils.isEmpty(searchText.getText())){
				hideKeyboard();
			}else{
				searchText.setText("");
			}
		}else if(id == R.id.action_bar){
			if(listView.getVisibility() == View.GONE){
				// Posting the call runs the scroll-to-top after any pending layout pass of
				// whichever list is currently shown.
				indexableListView.post(new Runnable() {
					
					@Override
					public void run() {
						indexableListView.setSelection(0);
					}
				});
			}else{
				listView.post(new Runnable() {
					
					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		prepareActionBar();
		
		dummyFocus = findViewById(R.id.dummy_focus);
		listView = (ListView) findViewById(R.id.language_list);
		indexableListView = (IndexableListView) findViewById(R.id.index_list_view);
		
		if(getIntent().getExtras()!=null){
			org_id = getIntent().getLongExtra("organizationID", 0L);
			serviceName = getIntent().getStringExtra("crmServiceName");
			selectedId = getIntent().getIntExtra("selectedLeadStatus", 0);
			// The preselected status is looked up before loading starts. If it stays null,
			// setListData falls back to the organization's default status.
			selectedLeadStatus = getLeadStatusForId(selectedId);
		}
		
		if (isOnline()) {
			showLoading(this);
			getLeadStatusData(org_id, serviceName, new FieldListLoader() {
				@Override
				public void onFieldsListLoaded() {
					setListData();
					hideLoading(true);
				}

				@Override
				public void onLoadingFailed(int errorCode, String errorMessage) {
					hideLoading(true);
					// A 403 shows the server message in an alert whose buttons take no action, and
					// every other error code shows a generic toast. In both cases the list is left
					// unfilled.
					if(errorCode == 403) {
						new BCRAlert(LeadStatusActivity.this, "Error", errorMessage, getResources().getString(R.string.ok_capt), getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {

							@Override
							public void onYes() {

							}

							@Override
							public void onNo() {


							}
						});
					} else {
						Toast.makeText(LeadStatusActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			setListData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		Intent selectedChoice = new Intent();
		int searchBarVisibility = searchBtn.getVisibility();
		List<LeadStatus> recordList = new ArrayList<LeadStatus>();
		recordList = sourceList;
		// When the list was built, positions refer to the filtered adapter and are mapped back to
		// sourceList. Otherwise the raw position is used directly.
		if(searchBarVisibility == View.VISIBLE) {
			position = iAdapter.getSelectedPosition(position);
			LeadStatus status = recordList.get(position);
			int value = status.getId();
			selectedChoice.putExtra("selection", value);
		} else {
			LeadStatus status = recordList.get(position);
			int value = status.getId();
			selectedChoice.putExtra("selection", value);
		}
		// The caller's ViewId is echoed back unchanged, or -1 if none was sent, so the caller can
		// tell which field the result belongs to.
		selectedChoice.putExtra("ViewId", getIntent().getIntExtra("ViewId", -1));
		setResult(Activity.RESULT_OK, selectedChoice);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// Home is the 16908332 Id. Hence we can use android.R.id.home as case constant
		case android.R.id.home:
			Log.d("ChoiceListActivity", "back button clicked");
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
