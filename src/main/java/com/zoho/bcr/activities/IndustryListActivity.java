/*
 * Lets the user pick one industry from a sorted, alphabetically sectioned list and returns its id
 * to the caller. onCreate reads the organization id, the preselected industry id and the service
 * name from the extras, then either fetches the data while online and fills the list in the load
 * callback, or fills it at once when offline. setListData sorts the list, ticks and scrolls near
 * the preselected entry, and connects the action-bar search field to the adapter's filter. The
 * adapter keeps the sorted list it shares with the activity plus a filtered copy, and maps
 * filtered rows back to full-list indexes.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.data.Industry;
import com.zoho.bcr.listener.FieldListLoader;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndustryListActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
      /**
       * Set by showSearchBar and cleared by hideSearchBar; onBackPressed reads it to decide
       * whether Back closes the search or the screen.
       */
      private boolean isSearchBarVisible;
    /**
     * A view that takes focus away from the search field so the keyboard can be dismissed.
     */
    private View dummyFocus;
    private BCREditText searchText;
    private View searchBtn;
    private View searchBar;
    private View actionView;
    /**
     * Stays 0 unless the launching intent carries extras.
     */
    private Long org_id = 0L;
    private IndexableListView indexableListView;
    private ListView listView;
    private int selectedId;
    /**
     * Resolved from the id in the extras; if it is still null when the list loads, setListData
     * falls back to the organization's default industry.
     */
    private Industry selectedIndustry;
    private IndustryListAdapter iAdapter;
    /**
     * Replaced by setListData and sorted in place. The adapter holds this same list as listItems,
     * so adapter indexes into it match indexes here.
     */
    private List<Industry> industryList = new ArrayList<Industry>();
    private String serviceName;


    /**
     * The search bar closes only when the query is empty, so an active filter stays visible after
     * the keyboard hides.
     */
    private void hideKeyboard() {
        dummyFocus.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        if (searchText.getText() != null && searchText.getText().length() == 0) {
            hideSearchBar();
        }
    }

    private void hideSearchBar() {
        isSearchBarVisible = false;
        searchBar.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the title with a custom view that holds both a title view and a search bar, and
     * routes the search and cancel buttons to onClick. The view references stored here are used
     * later without null checks.
     */
    private void prepareActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionBar.setIcon(android.R.color.transparent);
        View v = this.getLayoutInflater().inflate(R.layout.custom_choice_list_action_bar,
            null);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.RIGHT));
        if (v != null) {
            BCRTextView tView = (BCRTextView) v.findViewById(R.id.action_view_title);
             tView.setText(R.string.industry_capt);
             actionView = v.findViewById(R.id.action_view);
             searchBtn = v.findViewById(R.id.search_btn);
             searchBtn.setOnClickListener(this);
             searchBar = v.findViewById(R.id.search_bar);
             View cancelBtn = v.findViewById(R.id.search_cancel);
             cancelBtn.setOnClickListener(this);
             searchText = (BCREditText) v.findViewById(R.id.search_text);
         }
      }

    @Override
    public void finish() {
        // Every way out of the screen, whether Back, Up or a selection, plays the slide-to-right
        // exit.
        super.finish();
        slideToRight();
    }

    /**
     * Does nothing but hide the loading indicator when getIndustries returns null or an empty
     * list. The search button becomes visible only here, after data has been bound, and
     * onItemClick relies on that.
     */
    private void setListData() {
        industryList = getIndustries(org_id);
        if (industryList != null && industryList.size() > 0) {
            listView.setVisibility(View.GONE);
            // Sorting uses the natural ordering of Industry. The adapter's section logic expects
            // rows with the same initial to sit together.
            Collections.sort(industryList);
            indexableListView.setVisibility(View.VISIBLE);
            indexableListView.setOnItemClickListener(this);
            indexableListView.setFastScrollEnabled(true);
            if (selectedIndustry == null) {
                selectedIndustry = getDefaultIndustry(org_id);
            }
            int position = -1;
            if (selectedIndustry != null) {
                // Matches by option name, not by id. If several names are equal, the last match
                // wins, and position stays -1 when nothing matches.
                for (int i = 0; i < industryList.size(); i++) {
                    if (industryList.get(i).getOptionName().equals(selectedIndustry.getOptionName()))
                        position = i;
                }
            }
            iAdapter = new IndustryListAdapter(this, industryList, position);
            indexableListView.setAdapter(iAdapter);
            int selectedIndex = position;
            // Scrolls so the selected row sits about five rows below the top. Position 12 scrolls
            // to 7, while position 4 is used as is.
            if (selectedIndex - 5 > 0) {
                selectedIndex = selectedIndex - 5;
            }
            indexableListView.setSelection(selectedIndex);
            searchBtn.setVisibility(View.VISIBLE);
            searchText.setSearchActivity(this);
            // Each keystroke refilters the adapter, including clearing the field, which restores
            // the full list.
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (iAdapter != null)
                        iAdapter.filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        hideLoading(true);
    }

    /**
     * Makes the field focusable in touch mode before focusing it, so the soft keyboard can attach
     * to it.
     */
    private void showSearchBar() {
        isSearchBarVisible = true;
        actionView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onBackPressed() {
        // While the search bar is open, Back only hides the keyboard, and the search bar too if
        // the query is empty. The screen is not closed.
        if (isSearchBarVisible) {
            hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.search_btn) {
                showSearchBar();

        } else if (vId == R.id.search_cancel) {
                if (TextUtils.isEmpty(searchText.getText())) {
                    hideKeyboard();
                } else {
                    searchText.setText("");
                }
        } else if (vId == R.id.action_bar) {
                // Scrolls whichever list is showing to the top. The call is posted to the list's
                // queue so it runs after any pending layout.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_list_layout);

        // Needed so the status bar color set on the next line is drawn by the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        prepareActionBar();
        dummyFocus = findViewById(R.id.dummy_focus);

        if (getIntent().getExtras() != null) {
             org_id = getIntent().getLongExtra("organizationID",0);
             selectedId = getIntent().getIntExtra("selectedIndustry",0);
             serviceName = getIntent().getStringExtra("crmServiceName");
             selectedIndustry = getIndustryForId(selectedId);
        }
        listView = (ListView) findViewById(R.id.language_list);
        indexableListView = (IndexableListView) findViewById(R.id.index_list_view);
        // The loading indicator is hidden either by the load callbacks or by setListData itself.
        showLoading(this);
        if (isOnline()) {
            getIndustryData(org_id, serviceName, new FieldListLoader() {
                @Override
                public void onFieldsListLoaded() {
                    setListData();
                    hideLoading(true);
                }

                @Override
                public void onLoadingFailed(int errorCode, @NonNull String message) {
                    // On failure the list is never filled, so the screen shows no rows.
                    hideLoading(true);
                }
            });
        } else {
            // Offline, the list is built straight from getIndustries with no fetch first.
            setListData();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         Intent intent = new Intent();
         // A visible search button means the adapter exists and may be filtered, so the clicked
         // row is mapped back to its index in the full list. A filtered row at position 0 that is
         // item 7 overall returns item 7's id.
         if(searchBtn.getVisibility() == View.VISIBLE){
             intent.putExtra("selection", industryList.get(iAdapter.getSelectedPosition(position)).getId());
         } else {
             intent.putExtra("selection", industryList.get(position).getId());
         }
         // The ViewId from the launching intent is echoed back, defaulting to -1, so the caller
         // can tell which field requested the choice.
         int viewId = getIntent().getIntExtra("ViewId", -1);
            intent.putExtra("ViewId", viewId);
            setResult(Activity.RESULT_OK, intent);
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {

            // Up is handled like Back, so it also closes an open search before it closes the
            // screen.
            case android.R.id.home:
                Log.d("ChoiceListActivity", "back button clicked");
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * choiceList is the filtered copy that the adapter shows. listItems is the full sorted list
     * shared with the activity and is never changed here.
     */
    public class IndustryListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
        private List<Industry> choiceList = null;
        private List<Industry> listItems;
        /**
         * An index into listItems, or -1 for none, so the tick stays on the same industry whatever
         * the filter.
         */
        private int selectedPosition;
        private Typeface titleFace;
        private int[] sectionIndices;
        private LayoutInflater inflater;
        /**
         * Section labels: '#' at index 0 followed by A to Z, 27 in all.
         */
        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        
        public IndustryListAdapter(Context context, List<Industry> items, int selectedPosition) {
            inflater = LayoutInflater.from(context);
            choiceList = new ArrayList<Industry>();
            this.selectedPosition = selectedPosition;
            listItems = items;
            // getSectionIndices reads item 0 next, so items must not be empty; setListData only
            // builds the adapter for a non-empty list.
            choiceList.addAll(items);
            sectionIndices = getSectionIndices();
            titleFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }

        /**
         * A new section starts wherever the first-character group changes, and every non-letter
         * counts as '#'. For "Agri", "Auto", "Bank" this gives {0, 2}. It needs at least one item
         * with a non-empty name. It runs in the constructor and again in filter for a non-empty
         * result.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            char lastFirstChar = !isAlphabet(choiceList.get(0).getOptionName().toUpperCase().charAt(0)) ? '#' : choiceList.get(0).getOptionName().toUpperCase().charAt(0);
            sectionIndices.add(0);
            for (int i = 1; i < choiceList.size(); i++) {
                char c = !isAlphabet(choiceList.get(i).getOptionName().toUpperCase().charAt(0)) ? '#' : choiceList.get(i).getOptionName().toUpperCase().charAt(0);
                if (c != lastFirstChar) {
                    lastFirstChar = c;
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        public void filter(String charText) {
            // Matching is a substring test on lowercased names in the default locale, so "ban"
            // matches "Banking" and "Urban Planning".
            charText = charText.toLowerCase(Locale.getDefault());
            choiceList.clear();
            if (charText.length() == 0) {
                choiceList.addAll(listItems);
            } else {
                for (Industry oneItem : listItems) {
                    if (oneItem.getOptionName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        choiceList.add(oneItem);
                    }
                }
            }
            // An empty result gets a single section at 0 because getSectionIndices reads item 0
            // and would fail on an empty list.
            sectionIndices = choiceList.isEmpty() ? new int[] {0} : getSectionIndices();
            notifyDataSetChanged();
        }

        // Indexing alphabets grouped views.

        @Override
        public long getHeaderId(int position) {
            // Rows with the same uppercase initial share one header id, and every non-letter
            // initial shares the id '#'.
            if (!isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))) {
                return '#';
            } else {
                return choiceList.get(position).getOptionName().toUpperCase().subSequence(0, 1).charAt(0);
            }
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
            String s = "";
            // The label follows the same rule as getHeaderId, so each header shows the initial its
            // group is keyed on.
            if (!isAlphabet(choiceList.get(position).getOptionName().toUpperCase().charAt(0))) {
                s = "#";
            } else {
                s = s + choiceList.get(position).getOptionName().toUpperCase().charAt(0);
            }
            holder.text1.setText(s);
            holder.text1.setTypeface(titleFace);
            return convertView;
        }

        class HeaderViewHolder {
            TextView text1;
        }

        @Override
        public int getPositionForSection(int section) {
            // The section is clamped to the bounds of the 27 labels.
            if (section >= mSections.length()) {
                section = mSections.length() - 1;
            } else if (section < 0) {
                section = 0;
            }
            // For a letter section this finds the first row whose initial matches that letter,
            // ignoring case. With "Agri", "Auto", "Bank", section 2 ('B') returns 2.
            int subSction;
            for (int i = 0; i < getCount(); i++) {
                subSction = section;
                if (subSction != 0) {
                    String c = null;
                    try {
                        c = choiceList.get(i).getOptionName();
                    } catch (Exception e) {
                    }
                    // A name that cannot be read, or that is null, ends the search with 0.
                    if (c == null) {
                        return 0;
                    }
                    if (String.valueOf(c.charAt(0)).toLowerCase().equals(String.valueOf(mSections.charAt(subSction)).toLowerCase())) {
                        return i;
                    }
                } else {
                    // Section 0 ('#') looks for the first row whose name starts with a digit 0 to
                    // 9.
                    for (int j = 0; j <= 9; j++) {
                        String c = null;
                        try {
                            c = choiceList.get(i).getOptionName();
                        } catch (Exception e) {
                        }
                        if (c == null) {
                            return 0;
                        }
                        subSction = j;
                        if (String.valueOf(c.charAt(0)).toLowerCase().equals(String.valueOf(String.valueOf(subSction)).toLowerCase())) {
                            return i;
                        }
                    }
                }
            }
            // When no row matches, it falls back to a start from the current section indices. With
            // indices {0, 2}, section 26 ('Z') gives min(26, 1) = 1, so the method returns 2.
            return sectionIndices[Math.min(section, sectionIndices.length - 1)];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the index of the row's initial among the 27 labels; anything else maps to '#'.
            int section = mSections.indexOf(choiceList.get(position).getOptionName().toUpperCase().charAt(0));
            // "Bank" gives 2. A name starting with a digit or other symbol is not found by
            // indexOf, which returns -1, so it maps to 0.
            return section < 0 ? 0 : section;
        }

        /**
         * Returns whether the given character is a letter.
         */
        public boolean isAlphabet(char c) {
            return Character.isLetter(c);
          }

        @Override
        public Object[] getSections() {
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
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
            // The id is the row's position in the current filtered list, not an industry id.
            return position;
        }

    /**
     * Finds the full-list index of a filtered row through indexOf, which relies on Industry's
     * equals. The result is compared with selectedPosition and used for the result id.
     */
    public int getSelectedPosition(int position) {
        Industry selectedLang = choiceList.get(position);
        return listItems.indexOf(selectedLang);
    }

    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.choice_list_item, parent, false);
                if (convertView != null) {
                    holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                    holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                    // The tick mark gets a fixed 50-pixel right margin when a new row view is
                    // built. Recycled views keep theirs.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin = 50;
                    params.setMargins(0, 0, margin, 0);
                    holder.tickMark.setLayoutParams(params);
                    holder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder.alphaOverlay != null) {
                // The overlay is made fully transparent every time a row is bound, so a recycled
                // view never keeps an earlier alpha.
                ViewHelper.setAlpha(holder.alphaOverlay, 0);
            }
            holder.templateTitle.setText(choiceList.get(position).getOptionName());
            // Compares full-list indexes, so the tick follows the preselected industry even when
            // filtering moves it to another row.
            if (selectedPosition == getSelectedPosition(position)){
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
    }
}
