/*
 * Shows a list of string choices passed in the "choice" extra and returns the one the user taps to
 * the caller. onCreate calls prepareActionBar first, because that method sets searchBtn,
 * searchBar, actionView and searchText, which the list setup uses next. Lists of more than ten
 * items go to the indexed, fast-scrolling list, with a search box that filters IndexListAdapter as
 * the user types. Shorter lists go to a plain ListView with SingleChoiceAdapter and no search
 * button. onItemClick checks the search button's visibility to tell which list is showing, then
 * returns the chosen string with the caller's "ViewId" as RESULT_OK.
 */
package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.IndexListAdapter;
import com.zoho.bcr.adapters.SingleChoiceAdapter;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Starts empty and is replaced by the "choice" extra when present. If that extra yields null,
     * the null check in onCreate skips all list setup.
     */
    private List<String> choiceList = new ArrayList<>();
    private IndexListAdapter iAdapter;
    private View searchBtn, searchBar, actionView, dummyFocus;
    private BCREditText searchText;
    /**
     * True from showSearchBar until hideSearchBar. onBackPressed reads it to decide whether Back
     * closes the search first.
     */
    private boolean isSearchBarVisible;

    private ListView listView;

    private IndexableListView indexableListView;

    private static final String TAG = "ChoiceListActivity";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.choice_list_layout);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.black));
        // Must run before the list setup below, since searchBtn and searchText are only assigned
        // inside prepareActionBar.
        prepareActionBar();
        dummyFocus = findViewById(R.id.dummy_focus);
        listView = findViewById(R.id.language_list);
        indexableListView = findViewById(R.id.index_list_view);
        if (getIntent().hasExtra("choice")) {
            choiceList = getIntent().getStringArrayListExtra("choice");
        }
        if (choiceList != null) {
            // The threshold is strict: 11 items get the indexed list with search, and 10 items get
            // the plain list.
            if (choiceList.size() > 10) {
                listView.setVisibility(View.GONE);
                indexableListView.setVisibility(View.VISIBLE);
                indexableListView.setOnItemClickListener(this);
                indexableListView.setFastScrollEnabled(true);

                // The adapter is told the index of the "selection" extra. indexOf gives -1 when
                // the extra is missing or not in the list.
                iAdapter = new IndexListAdapter(this, choiceList, choiceList.indexOf(getIntent().getStringExtra("selection")));
                indexableListView.setAdapter(iAdapter);
                int selection = choiceList.indexOf(getIntent().getStringExtra("selection"));
                // Scrolls so the selected row sits about five rows down. For index 20 the list
                // starts at row 15. For index 3 or 5, the result is not greater than 0, so the
                // index is kept as is.
                selection = selection - 5 > 0 ? selection - 5 : selection;
                indexableListView.setSelection(selection);

                searchBtn.setVisibility(View.VISIBLE);
                searchText.setSearchActivity(this);
                searchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (iAdapter != null) {
                            // Each change refilters with the whole current text, so clearing the
                            // box restores the full list.
                            iAdapter.filter(s.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            } else {
                // Hiding the button here also tells onItemClick to read the position straight from
                // choiceList.
                searchBtn.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setOnItemClickListener(this);
                SingleChoiceAdapter choiceAdapter = new SingleChoiceAdapter(this, choiceList, R.layout.choice_list_item, choiceList.indexOf(getIntent().getStringExtra("selection")));
                listView.setAdapter(choiceAdapter);
            }
        }


    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation runs after every finish, including the one after a choice is made in
        // onItemClick.
        slideToRight();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the search bar is open, Back only drops the keyboard. The bar itself closes only
        // if the search text is empty.
        if (isSearchBarVisible) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_btn) {
            showSearchBar();
        } else if (id == R.id.search_cancel) {
            // The first cancel press clears the text, which also resets the filter through the
            // watcher. A press with empty text closes the keyboard and the bar.
            if (TextUtils.isEmpty(searchText.getText())) {
                hideKeyboard();
            } else {
                searchText.setText("");
            }
        } else if (id == R.id.action_bar) {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // A visible search button means the indexed list is showing. Its adapter maps the tapped,
        // possibly filtered, row back to an index in choiceList.
        if (searchBtn.getVisibility() == View.VISIBLE) {
            intent.putExtra("selection", choiceList.get(iAdapter.getSelectedPosition(i)));
        } else {
            intent.putExtra("selection", choiceList.get(i));
        }
        // Echoes the caller's "ViewId" back, or -1 if none was sent, so the caller can tell which
        // field asked for the choice.
        intent.putExtra("ViewId", getIntent().getIntExtra("ViewId", -1));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void hideKeyboard() {
        // Moving focus to the dummy view takes it off searchText before the keyboard is hidden.
        dummyFocus.requestFocus();
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); //hides keyboard
        // The bar stays open while text remains, so the filtered list is kept on screen.
        if (searchText.getText() != null) {
            if (searchText.getText().length() == 0) {
                hideSearchBar();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "back button clicked");
            // The up arrow follows the same Back rules, including closing the search first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchBar() {
        isSearchBarVisible = true;
        // The search bar takes the place of the title area inside the custom action bar view.
        actionView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        // Making the field focusable in touch mode lets requestFocus succeed, so the keyboard has
        // a target to open for.
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT); //shows keyboard
    }

    private void hideSearchBar() {
        isSearchBarVisible = false;
        searchBar.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionBar.setIcon(android.R.color.transparent);

        // The custom layout fills the whole action bar and holds the title, search button, search
        // bar and cancel control.
        View customActionView = getLayoutInflater().inflate(R.layout.custom_choice_list_action_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        actionBar.setCustomView(customActionView, layoutParams);

        if (customActionView != null) {
            // If the "title" extra is missing or empty, the layout's own title text is left
            // unchanged.
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                BCRTextView actionTitle = customActionView.findViewById(R.id.action_view_title);
                actionTitle.setText(title);
            }

            actionView = customActionView.findViewById(R.id.action_view);
            searchBtn = customActionView.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(this);

            searchBar = customActionView.findViewById(R.id.search_bar);
            customActionView.findViewById(R.id.search_cancel).setOnClickListener(this);
            searchText = customActionView.findViewById(R.id.search_text);
        }
    }
}
