/*
 * Lets the user pick one lead owner from a sorted, searchable, letter-indexed list and returns the
 * pick to the calling activity. onCreate builds the action bar. When online, it first runs
 * getLeadOwnerData for the organization id from the intent and only then calls setListData, which
 * reads every stored owner; offline it reads the stored rows straight away. setListData sorts the
 * rows, wraps them in SourceListAdapter and wires the search box to the adapter's filter, so
 * sourceList and the adapter's full list are the same list object. A row tap maps the filtered
 * position back to sourceList, puts the owner's id and the caller's ViewId in the result and
 * finishes.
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
import com.zoho.bcr.data.LeadOwner;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRAlert;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads an optional string extra "selection" holding the current owner's id, and an int extra
 * "ViewId" that it hands back unchanged, with -1 when absent.
 */
public class LeadOwnerListActivity extends ActionBarContactsActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private IndexableListView indexableListView;
    private SourceListAdapter iAdapter;
    private View actionView;
    private View searchBar;
    private View searchBtn;
    private BCREditText searchText;
    private View dummyFocus;
    /**
     * True while the search bar replaces the action bar title; onBackPressed reads it to close the
     * search before leaving.
     */
    private boolean isSearchBarVisible;

    /**
     * Replaced in setListData by the query result, which may be null; after sorting, this same
     * list becomes the adapter's listItems, so indexes from getSelectedPosition point into it.
     */
    private List<LeadOwner> sourceList = new ArrayList<>();
    /**
     * Stays 0 when the intent has no "organizationID" extra, since getLongExtra falls back to that
     * default.
     */
    private Long org_id = 0L;

    /**
     * Moving focus to the dummy view first takes it off the search field. The bar closes only when
     * the field is empty, so typed search text keeps its filter visible.
     */
    private void hideKeyboard() {

        dummyFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        if (searchText.getText() != null && searchText.getText().length() == 0) {
            hideSearchBar();
        }
    }

    /**
     * Matches by the id's string form because the selection arrives as a string extra; returns the
     * index in the sorted list, or -1 when the extra is missing or no id matches.
     */
    private int indexOfSelection() {
        String selection = getIntent().getStringExtra("selection");
        for (int i = 0; selection != null && i < sourceList.size(); i++) {
            if (selection.equals(String.valueOf(sourceList.get(i).getId()))) {
                return i;
            }
        }
        return -1;
    }

    private void hideSearchBar() {
        isSearchBarVisible = false;
        searchBar.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflating with no parent drops the layout's root params, so the custom view gets explicit
     * MATCH_PARENT params when attached. The built-in title is hidden because the custom view
     * shows its own title, and the cancel button shares onClick with the search button.
     */
    private void prepareActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionBar.setIcon(android.R.color.transparent);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_choice_list_action_bar, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        if (view != null) {
            ((BCRTextView) view.findViewById(R.id.action_view_title)).setText(R.string.lead_owner_capt);
            actionView = view.findViewById(R.id.action_view);

            searchBtn = view.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(this);

            searchBar = view.findViewById(R.id.search_bar);
            view.findViewById(R.id.search_cancel).setOnClickListener(this);
            searchText = (BCREditText) view.findViewById(R.id.search_text);
        }
    }

    /**
     * The sort must run before the adapter is built, because the adapter computes its section
     * starts in list order. A null or empty result only shows an alert, which leaves the
     * search button hidden.
     */
    private void setListData() {
        // A SQLException in getLeadOwnerList comes back as null and takes the same path as an
        // empty table.
        sourceList = getLeadOwnerList();
        if (sourceList != null && sourceList.size() > 0) {
            listView.setVisibility(View.GONE);
            Collections.sort(sourceList);

            indexableListView.setVisibility(View.VISIBLE);
            indexableListView.setOnItemClickListener(LeadOwnerListActivity.this);
            indexableListView.setFastScrollEnabled(true);

            iAdapter = new SourceListAdapter(LeadOwnerListActivity.this,
                    sourceList, indexOfSelection());
            indexableListView.setAdapter(iAdapter);
            // Scrolls so the ticked row sits five rows below the top: index 12 gives
            // setSelection(7). Selections within the first five rows are scrolled to directly
            // instead.
            int pos = indexOfSelection();
            pos = pos - 5;
            if (pos > 0) {
                indexableListView.setSelection(pos);
            } else {
                indexableListView.setSelection(indexOfSelection());
            }
            searchBtn.setVisibility(View.VISIBLE);
            searchText.setSearchActivity(this);
            // Each keystroke refilters the adapter; clearing the text restores the full list
            // because filter treats an empty string as no filter.
            searchText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (iAdapter != null) {
                        iAdapter.filter(s.toString());
                    }
                }
            });
        } else {
            new BCRAlert(this, "", "No Lead Owners found.",
                    getResources().getString(R.string.ok_capt),
                    getResources().getString(R.string.cancel_capt), new BCRAlert.AlertListener() {
                @Override
                public void onYes() {
                }

                @Override
                public void onNo() {
                }
            });
        }
        hideLoading(true);
    }

    /**
     * The field is made focusable in touch mode before requesting focus so the request can
     * succeed, and SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    private void showSearchBar() {
        isSearchBarVisible = true;
        actionView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void finish() {
        super.finish();
        slideToRight();
    }

    /**
     * The query builder has no conditions, so every stored lead owner is returned; org_id plays no
     * part in this read.
     */
    protected List<LeadOwner> getLeadOwnerList() {
        try {
            return getHelper().getLeadOwnerDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // With the bar open, back only hides the keyboard, and closes the bar only when the field
        // is empty, so while text remains back never leaves the activity.
        if (isSearchBarVisible) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.search_btn) {
            showSearchBar();
        } else if (viewId == R.id.search_cancel) {
            if (TextUtils.isEmpty(searchText.getText())) {
                hideKeyboard();
            } else {
                searchText.setText("");
            }
        } else if (viewId == R.id.action_bar) {
            if (listView.getVisibility() == View.GONE) {
                indexableListView.post(new Runnable() {

                    @Override
                    public void run() {
                        indexableListView.setSelection(0);
                    }
                });
            } else {
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                });
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_list_layout);

        // Drawing system bar backgrounds is what lets setStatusBarColor take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        prepareActionBar();
        if (getIntent().getExtras() != null) {
            org_id = getIntent().getLongExtra("organizationID", 0L);
        }

        dummyFocus = findViewById(R.id.dummy_focus);
        listView = (ListView) findViewById(R.id.language_list);
        indexableListView = (IndexableListView) findViewById(R.id.index_list_view);

        // Undone by hideLoading in setListData or in the failure callback.
        showLoading(this);
        if (isOnline()) {

            // When online, setListData runs only from the success callback, after the fetch. On
            // failure only a toast appears; setListData is not called, so the search button is
            // never made visible on this path.
            getLeadOwnerData(org_id, new FieldListLoader() {
                @Override
                public void onFieldsListLoaded() {
                    setListData();
                    hideLoading(true);
                }

                @Override
                public void onLoadingFailed(int statusCode, @NonNull String message) {
                    Toast.makeText(LeadOwnerListActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                    hideLoading(true);
                }
            });
        } else {
            setListData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        // The search button becomes visible only after setListData has built the adapter, so here
        // positions are in the adapter's possibly filtered list and must be mapped back to
        // sourceList. For example, filtering "an" to Ann and Dan and tapping Dan yields Dan's
        // index in the full list.
        if (searchBtn.getVisibility() == View.VISIBLE) {
            intent.putExtra("selection", sourceList.get(iAdapter.getSelectedPosition(position)).getId());
        } else {
            intent.putExtra("selection", sourceList.get(position).getId());
        }
        // The caller gets back the ViewId it sent, or -1 when it sent none.
        intent.putExtra("ViewId", getIntent().getIntExtra("ViewId", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so an open search bar closes before the
            // activity does.
            case android.R.id.home:
                Log.d("ChoiceListActivity", "back button clicked");
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps listItems as the full sorted list and choiceList as the rows shown now; every position
     * argument refers to choiceList. It supplies sticky headers keyed by first letter and a
     * 27-entry fast-scroll index of "#" and A to Z.
     */
    public class SourceListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

        private Typeface titleFace;
        private LayoutInflater inflater;
        /**
         * Index in listItems of the ticked row, -1 for none; getView compares it against each
         * shown row's full-list index.
         */
        private int selectedPosition;
        private List<LeadOwner> listItems;
        private List<LeadOwner> choiceList = null;
        /**
         * Start positions in choiceList of each run of rows sharing a header character;
         * getPositionForSection uses them only as a fallback.
         */
        private int[] sectionIndices;
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public SourceListAdapter(Context context, List<LeadOwner> listItems,
                                  int selectedPosition) {
            inflater = LayoutInflater.from(context);
            this.choiceList = new ArrayList<>();
            this.selectedPosition = selectedPosition;
            this.listItems = listItems;
            this.choiceList.addAll(listItems);
            // Computed from the full list here; filter() recomputes them for the filtered rows.
            sectionIndices = getSectionIndices();
            titleFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }

        /**
         * Walks choiceList once and records each position where the header character differs from
         * the row before, with non-letters grouped as '#'. Amy, Ann, Bob, Carl gives [0, 2, 3]. It
         * needs at least one row because it reads row 0, and each name needs at least one
         * character.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<>();
            char lastFirstChar;
            if (isAlphabet(choiceList.get(0).getName().toUpperCase().charAt(0))) {
                lastFirstChar = choiceList.get(0).getName().toUpperCase().charAt(0);
            } else {
                lastFirstChar = '#';
            }


            sectionIndices.add(0);
            for (int i = 1; i < choiceList.size(); i++) {
                char firstChar;
                if (isAlphabet(choiceList.get(i).getName().toUpperCase().charAt(0))) {
                    firstChar = choiceList.get(i).getName().toUpperCase().charAt(0);
                } else {
                    firstChar = '#';
                }
                if (firstChar !=  lastFirstChar) {
                    lastFirstChar = firstChar;
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        public boolean isAlphabet(char c) {
            return (Character.isLetter(c));
        }

        /**
         * Rebuilds choiceList from listItems on every call, so an earlier filter never narrows a
         * later one; names match when they contain the text anywhere, ignoring case in the default
         * locale.
         */
        public void filter(String charText) {

            charText = charText.toLowerCase(Locale.getDefault());
            choiceList.clear();
            if (charText.length() == 0) {
                choiceList.addAll(listItems);
            }
            else
            {
                for (LeadOwner value : listItems) {
                    if (value.getName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        choiceList.add(value);
                    }
                }
            }
            // An empty result gets a single 0 instead, because getSectionIndices would read row 0
            // of an empty list.
            sectionIndices = choiceList.isEmpty() ? new int[] {0} : getSectionIndices();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return choiceList.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same id share one sticky header: the uppercase first letter's char
            // code for letters, such as 66 for "bob", and '#' (35) for anything else.
            if (isAlphabet(choiceList.get(position).getName().toUpperCase().charAt(0))) {
                return choiceList.get(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
            } else {
                return '#';
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            // A recycled header carries its holder in the tag, so the text view is looked up only
            // when a header is first inflated.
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

            String headerText;
            // Uses the same letter-or-'#' rule as getHeaderId, so the header text agrees with the
            // grouping.
            if (isAlphabet(choiceList.get(position).getName().toUpperCase().charAt(0))) {
                headerText = "" + choiceList.get(position).getName().toUpperCase().charAt(0);
            } else {
                headerText = "#";
            }
            holder.text1.setText(headerText);
            holder.text1.setTypeface(titleFace);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return choiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; onItemClick reads the owner from the list
            // instead of using this id.
            return position;
        }

        @Override
        public int getPositionForSection(int section) {

            // Clamps the section to 0 through 26, the valid indices of mSections.
            if (section >= mSections.length()) {
                section = mSections.length() - 1;
            } else if (section < 0) {
                section = 0;
            }

            for (int i = 0; i < getCount(); i++) {
                String name = null;
                // Section 0 ('#') looks for the first row whose name starts with a digit 0 to 9;
                // other symbols are not matched here.
                if (section == 0) {
                    for (int j = 0;j <= 9;j++) {
                        try {
                            name = choiceList.get(i).getName();
                        } catch (Exception ignored) {
                        }
                        // A null name sends the fast scroller to the top of the list.
                        if (name == null) {
                            return 0;
                        }
                        if (String.valueOf(name.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(j)).toLowerCase())) {
                            return i;
                        }
                    }
                } else {
                    try {
                        name = choiceList.get(i).getName();
                    } catch (Exception ignored){

                    }
                    if (name == null) {
                        return 0;
                    }
                    // Other sections look for the first row starting with that letter in either
                    // case; section 2 finds the first name starting with 'B' or 'b'.
                    if (String.valueOf(name.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(section)).toLowerCase())) {
                        return i;
                    }
                }
            }
            // With no row for that letter, the clamped section indexes the run starts. For Amy,
            // Ann, Bob, Dan the runs are [0, 2, 3], so section 3 ('C') picks index min(3, 2) = 2
            // and returns position 3.
            return sectionIndices[Math.min(section, sectionIndices.length - 1)];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the index in mSections of the row's first letter, or 0 ("#") for anything
            // else.
            if (position < 0 || position >= choiceList.size()) {
                return 0;
            }
            // For example "carl" upper-cases to 'C' at index 3, while a name starting with 'É' is
            // not in mSections and maps to 0.
            int idx = mSections.indexOf(Character.toUpperCase(choiceList.get(position).getName().charAt(0)));
            return idx < 0 ? 0 : idx;
        }

        @Override
        public Object[] getSections() {
            // Convert section letters into Strings
            String[] sections = new String[mSections.length()];
            // Produces 27 one-character strings, "#" followed by "A" through "Z", whose indices
            // match the section numbers used above.
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }

        /**
         * Maps a shown position to its full-list index via indexOf, so the result follows
         * LeadOwner's equals and is the first equal entry.
         */
        public int getSelectedPosition(int position) {
            LeadOwner choiceListItem = choiceList.get(position);
            return listItems.indexOf(choiceListItem);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.choice_list_item, parent, false);
                if (convertView != null) {
                    holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                    holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                    // Replaces the tick mark's layout params with wrap-content size and a 50-pixel
                    // right margin.
                    LinearLayout.LayoutParams vp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    vp1.setMargins(0, 0, 50, 0);
                    holder.tickMark.setLayoutParams(vp1);
                    holder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The overlay is set fully transparent on every bind, recycled rows included.
            if (holder.alphaOverlay != null) {
                ViewHelper.setAlpha(holder.alphaOverlay, 0.0f);
            }
            holder.templateTitle.setText(choiceList.get(position).getName());
            // Compares full-list indexes so the tick stays on the same owner while the list is
            // filtered.
            int currentPosition = selectedPosition;
            int listItemPosition = getSelectedPosition(position);
            if (currentPosition == listItemPosition) {
                holder.tickMark.setVisibility(View.VISIBLE);
            } else {
                holder.tickMark.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            BCRTextView templateTitle;
            ImageView tickMark;
            View alphaOverlay;
        }
        class HeaderViewHolder {
            TextView text1;
        }
    }
}
