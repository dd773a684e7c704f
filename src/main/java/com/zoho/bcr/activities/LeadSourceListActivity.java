/*
 * Lets the user pick one lead source from a sorted, letter-indexed, searchable list and returns
 * its id to the caller. onCreate reads the organization id, preselected id and service name from
 * the intent, then either loads the data through getLeadSourceData and builds the list in
 * setListData from its success callback, or builds it straight away when offline. setListData
 * sorts the list, finds the preselected row, creates a SourceListAdapter and hooks the search text
 * to the adapter's filter. The adapter shows a filtered copy of the full list, and onItemClick
 * maps filtered rows back to full-list indexes before returning the chosen id. prepareActionBar
 * has to run before setListData because it assigns the search button and search text that
 * setListData uses.
 */
package com.zoho.bcr.activities;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.data.LeadSource;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class LeadSourceListActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Replaced in setListData; the adapter's listItems refers to this same list object, so an
     * index returned by listItems.indexOf can be used directly here.
     */
    private List<LeadSource> sourceList = new ArrayList<>();
    private View searchBar,actionView,searchBtn,dummyFocus;
    /**
     * Lets onBackPressed close the keyboard or search bar instead of leaving the screen.
     */
    private boolean isSearchBarVisible;
    private BCREditText searchText;
    private IndexableListView indexableListView;
    private SourceListAdapter iAdapter;
    private LeadSource selectedSource;
    /**
     * Id the caller sent under "selectedLeadSource"; it stays 0 when the intent has no extras.
     */
    private int selectedId;
    private ListView listView;
    private String serviceName;
    private Long org_id = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choice_list_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        // Must come before setListData, which dereferences searchBtn and searchText that this call
        // assigns.
        prepareActionBar();

        dummyFocus = findViewById(R.id.dummy_focus);
        listView = findViewById(R.id.language_list);
        indexableListView = findViewById(R.id.index_list_view);

        if(getIntent().getExtras() != null)
        {
            org_id = getIntent().getLongExtra("organizationID",0);
            selectedId = getIntent().getIntExtra("selectedLeadSource",0);
            serviceName = getIntent().getStringExtra("crmServiceName");
            selectedSource = getLeadSourceForId(selectedId);
        }

        if (isOnline())
        {
            showLoading(LeadSourceListActivity.this);
            getLeadSourceData(org_id, serviceName, new FieldListLoader()
            {
                @Override
                public void onFieldsListLoaded()
                {
                    setListData();
                    hideLoading(true);
                }

                @Override
                public void onLoadingFailed(int errorCode, @NonNull String errorMsg)
                {
                    hideLoading(true);
                    // A 403 shows the server's message in an alert whose two buttons do nothing
                    // beyond dismissing it; any other code only shows a short toast.
                    if(errorCode == 403)
                    {
                        new BCRAlert(LeadSourceListActivity.this, "Error",errorMsg,getResources().getString(R.string.ok_capt),getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener()
                        {
                            @Override
                            public void onYes() {}

                            @Override
                            public void onNo() {}
                        });
                    }
                    else
                    {
                        Toast.makeText(LeadSourceListActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        else
        {
            // Offline, the list is built from whatever getSourceList already returns for this
            // organization.
            setListData();
        }
    }

    private void setListData()
    {
        sourceList = getSourceList(org_id);
        // On a null or empty list nothing below runs: no adapter is set, and the search button
        // keeps its layout visibility.
        if(sourceList != null && sourceList.size() > 0)
        {
            listView.setVisibility(View.GONE);
            // Sorting uses LeadSource's natural order; the adapter's section starts and sticky
            // headers assume rows with the same first letter sit next to each other.
            Collections.sort(sourceList);
            indexableListView.setVisibility(View.VISIBLE);
            indexableListView.setOnItemClickListener(this);
            indexableListView.setFastScrollEnabled(true);

            if(selectedSource == null)
            {
                // Reached when the caller's id did not resolve; the flag is true only when
                // serviceName is exactly "Leads", and Objects.equals tolerates a null serviceName.
                selectedSource = getDefaultLeadSource(org_id, Objects.equals(serviceName, "Leads"));
            }

            int dSelected = -1;
            if(selectedSource != null)
            {
                // Matching is by option name, not id, and the loop does not break, so the last row
                // with an equal name wins; with no match dSelected stays -1 and no row gets a
                // tick.
                for (int itr = 0; itr < sourceList.size(); itr++)
                {
                    if(sourceList.get(itr).getOptionName().equals(selectedSource.getOptionName()))
                    {
                        dSelected = itr;
                    }
                }
            }

            iAdapter = new SourceListAdapter(LeadSourceListActivity.this, sourceList, dSelected);
            indexableListView.setAdapter(iAdapter);

            // scroll so that the selected item appears a few rows below the top
            int refPos = dSelected;
            // For example dSelected 12 gives refPos 7, leaving the selected row five rows below
            // the top; dSelected 3 stays 3, and -1 passes through unchanged.
            if((dSelected - 5) > 0)
            {
                refPos = dSelected - 5;
            }
            indexableListView.setSelection(refPos);

            // The button only becomes visible here, after the adapter exists, and onItemClick
            // relies on that to know the row positions must be mapped through the adapter.
            searchBtn.setVisibility(View.VISIBLE);
            searchText.setSearchActivity(LeadSourceListActivity.this);
            // Every text change refilters the adapter, so clearing the text restores the full
            // list.
            searchText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if(iAdapter != null)
                    {
                        iAdapter.filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {}
            });
        }
    }

    private void showSearchBar()
    {
        isSearchBarVisible = true;
        actionView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it to open.
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard()
    {
        // Focus moves to the dummy view first so the search field loses focus before the keyboard
        // is hidden.
        dummyFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // The bar closes only on an empty query, so an active filter stays visible with the
        // keyboard down.
        if(searchText.getText() != null && searchText.getText().length() == 0)
        {
            hideSearchBar();
        }
    }

    private void hideSearchBar()
    {
        isSearchBarVisible = false;
        searchBar.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish()
    {
        super.finish();
        slideToRight();
    }

    @Override
    public void onBackPressed()
    {
        // While searching, back only dismisses the keyboard, and it closes the bar only when the
        // query is empty.
        if(isSearchBarVisible)
        {
            hideKeyboard();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(id == R.id.search_btn)
        {
            showSearchBar();
        }
        else if(id == R.id.search_cancel)
        {
            // With an empty query cancel closes the search; otherwise it clears the text, and the
            // TextWatcher then restores the full list.
            if (TextUtils.isEmpty(searchText.getText()))
            {
                hideKeyboard();
            }
            else
            {
                searchText.setText("");
            }
        }
        else if(id == R.id.action_bar)
        {
            // A tap on the action bar scrolls the visible list to the top; listView is GONE once
            // setListData has shown the indexed list, and posting lets any pending layout finish
            // first.
            if(listView.getVisibility() == View.GONE)
            {
                indexableListView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        indexableListView.setSelection(0);
                    }
                });
            }
            else
            {
                listView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listView.setSelection(0);
                    }
                });
            }
        }
    }

    private void prepareActionBar()
    {
        // Assumes the theme supplies an action bar; a null here would throw on the next line.
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionbar.setIcon(android.R.color.transparent);
        LayoutInflater mInflater = getLayoutInflater();
        // The custom view supplies the title, search button, search bar, cancel button and search
        // text; the fields used by the search methods are assigned from it below.
        View mCustomView = mInflater.inflate(R.layout.custom_choice_list_action_bar, null);
        actionbar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        if(mCustomView != null)
        {
            BCRTextView title = mCustomView.findViewById(R.id.action_view_title);
            title.setText(R.string.lead_source_capt);
            actionView = mCustomView.findViewById(R.id.action_view);
            searchBtn = mCustomView.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(this);
            searchBar = mCustomView.findViewById(R.id.search_bar);
            View cancelBtn = mCustomView.findViewById(R.id.search_cancel);
            cancelBtn.setOnClickListener(this);
            searchText = mCustomView.findViewById(R.id.search_text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent resultValue = new Intent();
        // When the search button is visible the adapter exists and position indexes the filtered
        // list; for example if the filter "we" leaves only "Web" at row 0 while it is index 8
        // overall, getSelectedPosition(0) returns 8.
        if(searchBtn.getVisibility() == View.VISIBLE)
        {
            resultValue.putExtra("selection", sourceList.get(iAdapter.getSelectedPosition(position)).getId());
        }
        else
        {
            resultValue.putExtra("selection", sourceList.get(position).getId());
        }
        // Echoes the caller's "ViewId" (-1 when absent) alongside the selection.
        resultValue.putExtra("ViewId", getIntent().getIntExtra("ViewId",-1)); //to return the Id of list constructing view
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up is routed through onBackPressed so an open search is closed before the screen is
            // left.
            case android.R.id.home:
                Log.d("ChoiceListActivity","back button clicked");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adapter that shows a filtered copy of the full list, groups rows under sticky headers by
     * first character, and maps fast-scroll sections from "#A..Z" to row positions.
     */
    public class SourceListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
    {
        private LayoutInflater inflater;
        private List<LeadSource> choiceList = null;
        private List<LeadSource> listItems;
        /**
         * Full-list index of the preselected row, or -1 for none; compared against full-list
         * indexes in getView.
         */
        private int selectedPosition;
        private Typeface titleFace;

        public SourceListAdapter(Context context, List<LeadSource> items, int selection)
        {
            inflater = LayoutInflater.from(context);
            // choiceList is the adapter's own list, so filter can clear and refill it without
            // touching listItems or the activity's sourceList.
            this.choiceList = new ArrayList<>();
            this.selectedPosition = selection;
            this.listItems = items;
            this.choiceList.addAll(items);
            // Section starts are computed from choiceList here and recomputed whenever filter()
            // changes choiceList.
            mSectionIndices = getSectionIndices();
            titleFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }

        /**
         * Walks choiceList once and records each position where the first-character bucket
         * changes, with non-letters bucketed as '#'. It needs a non-empty list and non-empty names
         * because it reads charAt(0); for example "Ads", "Advert", "Blog", "Web" yields {0, 2, 3}.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<>();
            char lastFirstChar = !isAlphabet(choiceList.get(0).getOptionName().toUpperCase().charAt(0))
                    ? '#' : choiceList.get(0).getOptionName().toUpperCase().charAt(0);
            sectionIndices.add(0);
            for (int itr = 1; itr < choiceList.size(); itr++) {
                char currFirstChar = !isAlphabet(choiceList.get(itr).getOptionName().toUpperCase().charAt(0))
                        ? '#' : choiceList.get(itr).getOptionName().toUpperCase().charAt(0);
                if (currFirstChar != lastFirstChar) {
                    sectionIndices.add(itr);
                    lastFirstChar = currFirstChar;
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int itr = 0; itr < sectionIndices.size(); itr++) {
                sections[itr] = sectionIndices.get(itr);
            }
            return sections;
        }

        class ViewHolder {
            BCRTextView templateTitle;
            ImageView tickMark;
            View alphaOverlay;
        }

        /**
         * Case-insensitive substring match in the default locale against the full list; an empty
         * query restores every item.
         */
        public void filter(String charText)
        {
            charText = charText.toLowerCase(Locale.getDefault());
            this.choiceList.clear();
            if(charText.length() == 0)
            {
                this.choiceList.addAll(listItems);
            }
            else
            {
                for(LeadSource item : listItems)
                {
                    if(item.getOptionName().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        this.choiceList.add(item);
                    }
                }
            }
            // An empty result gets {0} because getSectionIndices reads element 0 of choiceList.
            mSectionIndices = choiceList.isEmpty() ? new int[] {0} : getSectionIndices();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return choiceList.size();
        }

        @Override
        public Object getItem(int position) {
            return choiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and change whenever filtering changes the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.choice_list_item, parent, false);
                if (convertView != null)
                {
                    viewHolder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                    viewHolder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                    LinearLayout.LayoutParams tickMarkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tickMarkParams.setMargins(0, 0, 50, 0);
                    viewHolder.tickMark.setLayoutParams(tickMarkParams);
                    viewHolder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
                    convertView.setTag(viewHolder);
                }
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if(viewHolder.alphaOverlay != null)
            {
                // Recycled rows are reset so the overlay is fully transparent.
                ViewHelper.setAlpha(viewHolder.alphaOverlay, 0);
            }
            viewHolder.templateTitle.setText(choiceList.get(position).getOptionName());
            // Comparing full-list indexes lets the tick follow the preselected item after
            // filtering moves its row.
            if(selectedPosition == getSelectedPosition(position))
            {
                viewHolder.tickMark.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.tickMark.setVisibility(View.GONE);
            }
            return convertView;
        }

        public int getSelectedPosition(int position)
        {
            // indexOf relies on LeadSource.equals and returns the first equal item, so duplicate
            // entries map to the earliest one.
            LeadSource selected = choiceList.get(position);
            return listItems.indexOf(selected);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.contact_list_header, parent, false);
                if (convertView != null) {
                    holder.text1 = (TextView) convertView.findViewById(R.id.contact_list_header_name);
                    convertView.setTag(holder);
                }
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // Same bucketing as getSectionIndices and getHeaderId: the upper-cased first character
            // for any letter, "#" for anything else.
            String currFirstChar = isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0)) ? choiceList.get(position).getOptionName().toUpperCase().charAt(0) + "" : "#";
            holder.text1.setText(currFirstChar);
            holder.text1.setTypeface(titleFace);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows share a header only when their ids are equal and adjacent, which the earlier
            // sort provides.
            return !isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))
                    ? (long) '#' : choiceList.get(position).getOptionName().toUpperCase().subSequence(0, 1).charAt(0);
        }

        class HeaderViewHolder {
            TextView text1;
        }

        public boolean isAlphabet(char c) {
            // Character.isLetter also accepts letters outside A-Z, which get their own headers but
            // map to section 0 in getSectionForPosition.
            return Character.isLetter(c);
        }

        /**
         * Index 0 is '#', indexes 1 to 26 are A to Z; getSections, getPositionForSection and
         * getSectionForPosition all use these indexes.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private int[] mSectionIndices;

        /**
         * Section 0 returns the first row whose name starts with a digit 0-9; any other section
         * returns the first row whose first character matches that letter, ignoring case. With no
         * match it falls back to mSectionIndices[group], which indexes the section-start array
         * rather than a letter; for example section 3 ('C') with starts {0, 2, 3} clamps group to
         * 2 and returns row 3.
         */
        @Override
        public int getPositionForSection(int section) {

            // A copy of the section is clamped to the range of mSectionIndices so the fallback on
            // the last line stays in bounds.
            int group = section;
            if (group >= mSectionIndices.length) {
                group = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
                group = 0;
            }
            // The scan is linear over the filtered rows, so its cost grows with the list on each
            // fast-scroll query.
            for (int i = 0; i < getCount(); i++) {
                if (section == 0) {
                    for (int j = 0; j <= 9; j++) {
                        String name = null;
                        try {
                            name = choiceList.get(i).getOptionName();
                        } catch (Exception e) {
                        }
                        if (name != null) {
                            if (String.valueOf(name.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(j)).toLowerCase()))
                                return i;
                        } else {
                            // A row whose name could not be read sends the scroller to the top.
                            return 0;
                        }
                    }
                } else {
                    String name = null;
                    try {
                        name = choiceList.get(i).getOptionName();
                    } catch (Exception e) {
                    }
                    if (name != null) {
                        if (String.valueOf(name.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toLowerCase()))
                            return i;
                    } else {
                        return 0;
                    }
                }
            }
            return mSectionIndices[group];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the index in mSections of the row's first letter, or 0 ("#") for anything
            // else.
            if (position < 0 || position >= choiceList.size()) {
                return 0;
            }
            // For example "Web" gives 'W' at index 23, while "2go" or a non-Latin letter is not
            // found and falls back to 0.
            int idx = mSections.indexOf(Character.toUpperCase(choiceList.get(position).getOptionName().charAt(0)));
            return idx < 0 ? 0 : idx;
        }

        @Override
        public Object[] getSections() {
            // Builds a new array of 27 one-character strings on each call, in the same order as
            // mSections.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }
    }
}
