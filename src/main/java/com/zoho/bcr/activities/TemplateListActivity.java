/*
 * Shows a searchable, fast-scrolling list of email templates and leads the user from a picked
 * template to the email composer. On start it fetches templates through the sync SDK when online,
 * saves the new ones locally and builds the list. Offline, it builds the list from stored data
 * only. An empty list skips straight to sender lookup. Picking a template stores its local id in
 * this activity's own intent, may fetch the template body, then resolves a sender address. Every
 * extra gathered on this intent is forwarded to the email screen, and that screen's result decides
 * whether this one closes.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.EmailTemplateIndexListAdapter;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.data.Template;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APITemplateListener;
import com.zoho.cardscanner.sync.api.listeners.FromAddressListener;
import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse;
import com.zoho.cardscanner.sync.api.models.APITemplateResponse;
import com.zoho.cardscanner.sync.api.models.crm.templates.APIFromAddress;
import com.zoho.cardscanner.sync.api.models.crm.templates.APITemplate;
import com.zoho.zlog.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateListActivity extends ActionBarContactsActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private EmailTemplateIndexListAdapter iAdapter;
    private IndexableListView indexableListView;
    private ProgressBar mLoader;
    /**
     * Set by setListData; onItemClick reads it by the clicked position.
     */
    private List<Template> templateList;
    private SettingsUtil settingsUtil;
    private View searchBar, actionView, searchBtn, dummyFocus;
    private BCREditText searchText;
    /**
     * True while the search bar replaces the title view, so back closes the search instead of the
     * screen.
     */
    private boolean isSearchBarVisible;
    /**
     * Read once in onCreate from the organizationID extra, 0 when absent, and passed to every SDK
     * request here.
     */
    private long org_id;
    /**
     * Read from the crmType extra, -1 when absent, both in onCreate and again in
     * getTemplateFromServer.
     */
    private int crmType;



    /**
     * With at least one template it shows the indexed list, turns on fast scroll, reveals the
     * search button and makes every keystroke filter the adapter. With a null or empty list there
     * is nothing to pick, so it hides the loader and goes on to sender lookup.
     */
    private void setListData() {
        templateList = getTemplateList();
        if (templateList != null && templateList.size() > 0) {
            indexableListView.setVisibility(View.VISIBLE);
            indexableListView.setOnItemClickListener(this);
            indexableListView.setFastScrollEnabled(true);
            // The third argument is the position of the selection extra; indexOf gives -1 when no
            // element equals it.
            iAdapter = new EmailTemplateIndexListAdapter(this, templateList, templateList.indexOf(getIntent().getStringExtra("selection")));
            indexableListView.setAdapter(iAdapter);
            mLoader.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
            searchText.setSearchActivity(this);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (iAdapter != null) {
                        iAdapter.filter(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Posted to the UI thread because setListData is also called from the SDK success
            // callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoader.setVisibility(View.GONE);
                    getFromAddress();
                }
            });

        }
    }

    /**
     * Sorts the caller's list in place before sending it; the picked value returns in
     * onActivityResult under request code 26.
     */
    private void callChoicListActivity(ArrayList<String> choiceList) {
        final Intent intent = new Intent(this, ChoiceListActivity.class);
        Collections.sort(choiceList);
        intent.putExtra("choice", choiceList);
        startActivityForResult(intent, 26);
        slideFromRight();

    }

    /**
     * A failure or a null response opens the composer with no fromAddress extra added. Exactly one
     * address is stored directly. Any other count, including zero, opens the choice screen, which
     * for zero has nothing to pick.
     */
    private void getFromAddress() {
        CardScanSyncSDK.Companion.getInstance(this).getFromAddressForTemplate(org_id, new FromAddressListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                switchToEmailActivity();
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {
                //do nothing
            }

            @Override
            public void onSuccess(APIFromAddressResponse apiFromAddressResponse) {
                if (apiFromAddressResponse == null) {
                    switchToEmailActivity();
                    return;
                }
                if (apiFromAddressResponse.getFromAddressList().size() == 1) {
                    // Writing into getIntent() works because switchToEmailActivity copies all of
                    // this intent's extras.
                    getIntent().putExtra("fromAddress", apiFromAddressResponse.getFromAddressList().get(0).getEmail());
                    switchToEmailActivity();
                    return;
                }
                ArrayList<String> fromAddressList = new ArrayList<>();
                for (APIFromAddress address : apiFromAddressResponse.getFromAddressList()) {
                    fromAddressList.add(address.getEmail());
                }
                callChoicListActivity(fromAddressList);
            }
        });
    }


    /**
     * Inflates the custom bar, applies the optional title extra and caches the search views.
     * onClick, showSearchBar, hideSearchBar and setListData depend on these references being set
     * here first.
     */
    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        actionBar.setIcon(android.R.color.transparent);
        View customNav = getLayoutInflater().inflate(R.layout.email_template_list_action_bar, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        actionBar.setCustomView(customNav, lp);
        if (customNav != null) {
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                BCRTextView textView = customNav.findViewById(R.id.action_view_title);
                textView.setText(title);
            }
            actionView = customNav.findViewById(R.id.action_view);
            searchBtn = customNav.findViewById(R.id.search_btn);
            searchBtn.setOnClickListener(this);
            searchBar = customNav.findViewById(R.id.search_bar);
            View searchCancel = customNav.findViewById(R.id.search_cancel);
            searchCancel.setOnClickListener(this);
            searchText = customNav.findViewById(R.id.search_text);
        }
    }

    /**
     * Swaps the title view for the search bar and asks for the keyboard on the field;
     * SHOW_IMPLICIT is only a request the system may decline.
     */
    private void showSearchBar() {
        isSearchBarVisible = true;
        actionView.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        searchText.setFocusableInTouchMode(true);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Focus moves to the hidden dummy view first so the field loses focus. The bar then closes
     * only if the field is empty, so a typed query stays visible.
     */
    private void hideKeyboard() {
        dummyFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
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
     * Sends the caller's extras plus those added here, templateId and fromAddress, to the composer
     * under request code 27.
     */
    private void switchToEmailActivity() {
        final Intent intent = new Intent(this, EmailActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, 27);
        slideFromRight();
    }

    /**
     * On failure the stored list is never shown and the flow goes straight to sender lookup. A
     * success with a non-null code other than 400 and a template list calls deleteTemplateList,
     * saves each returned template that getTemplateForRId does not find, and rebuilds the list. A
     * null response, a 400 code or null templates only hide the loader.
     */
    private void getTemplateFromServer(Long orgId) {
        showLoading(this);
        crmType = getIntent().getIntExtra("crmType", -1);
        CardScanSyncSDK.Companion.getInstance(this).getEmailTemplates(orgId, crmType, new APITemplateListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading(true);
                        getFromAddress();
                    }
                });
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {
                //do nothing
            }

            @Override
            public void onSuccess(APITemplateResponse response) {
                hideLoading(true);
                if (response == null) return;
                if (response.getCode() != null && response.getCode() != 400 && response.getTemplates() != null) {
                    deleteTemplateList();
                    for (APITemplate template : response.getTemplates()) {
                        Template templateDb = getTemplateForRId(template.getTemplateId());
                        if (templateDb == null) {
                            templateDb = new Template();
                            // The body from the list call is stored as given; getBodyForTemplate
                            // later overwrites it with a separately fetched body.
                            templateDb.setBody(template.getBody());
                            templateDb.setSubject(template.getSubject());
                            templateDb.setTemplateId(template.getTemplateId());
                            templateDb.setTemplateName(template.getTemplateName());
                            templateDb.save(getHelper());
                        }

                    }
                    setListData();
                }
            }
        });
    }

    /**
     * Fetches one template's body, writes it into every stored row with a matching templateId
     * column, and then moves on to sender lookup. A failure or a null response opens the composer
     * at once. A 400 code or null templates end the flow with no further screen.
     */
    private void getBodyForTemplate(String templateId) {
        CardScanSyncSDK.Companion.getInstance(this).getEmailBodyForTemplate(org_id, crmType, templateId, new APITemplateListener() {
            @Override
            public void onFailure(int errorCode, String message) {
                switchToEmailActivity();
            }

            @Override
            public void onProgress(long l, long l1, boolean b) {
                //do nothing
            }

            @Override
            public void onSuccess(APITemplateResponse response) {

                if (response == null) {
                    switchToEmailActivity();
                    return;
                }
                if (response.getCode() != null && response.getCode() != 400 && response.getTemplates() != null) {
                    for (APITemplate template : response.getTemplates()) {
                        try {
                            // Only the body column changes; an SQL error is logged and the loop
                            // moves to the next template.
                            UpdateBuilder<Template, Integer> updateBuilder = getHelper().getTemplatesDao().updateBuilder();
                            updateBuilder.where().eq("templateId", template.getTemplateId());
                            updateBuilder.updateColumnValue("body", template.getBody());
                            updateBuilder.update();
                        } catch (SQLException e) {
                            Log.logException(e);
                        }

                    }
                    getFromAddress();
                }
            }
        });
    }

    /**
     * Adds the slide-out animation to every finish, including the one triggered from
     * onActivityResult.
     */
    @Override
    public void finish() {
        super.finish();
        slideToRight();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, where hideKeyboard hides the bar only for an empty
        // field, and leaves the screen only otherwise.
        if (isSearchBarVisible){
            hideKeyboard();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow acts like back, so it also closes the search first.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * prepareActionBar must run before setListData so that searchBtn and searchText exist. org_id
     * and crmType are read before any network call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_template_list_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        prepareActionBar();
        dummyFocus = findViewById(R.id.dummy_focus);
        mLoader = findViewById(R.id.loader);
        listView = findViewById(R.id.language_list);
        indexableListView = findViewById(R.id.index_list_view);
        settingsUtil = new SettingsUtil(this);
        org_id = getIntent().getLongExtra("organizationID", 0);
        crmType = getIntent().getIntExtra("crmType", -1);
        if (isOnline()) {
            getTemplateFromServer(org_id);
        } else {
            setListData();
        }
    }

    /**
     * Cancel works in two steps: the first tap clears a non-empty query, and a tap on an empty
     * field dismisses the keyboard and the bar.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_btn) {
            showSearchBar();
        } else if (id == R.id.search_cancel) {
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
        } // end of if
    } // end of onClick

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The composer receives the local row id under templateId, not the remote template id.
        getIntent().putExtra("templateId", templateList.get(position).getId());
        // Offline, the stored body is used and sender lookup is skipped.
        if (isOnline()) {
            getBodyForTemplate(templateList.get(position).getTemplateId());
        } else {
            switchToEmailActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A picked sender is stored and the composer is opened. With no data, RESULT_CANCELED
            // returns silently, while any other result code falls through below and closes the
            // screen.
            case 26:
                if (resultCode == RESULT_OK && data != null) {
                    String selection = data.getStringExtra("selection");
                    getIntent().putExtra("fromAddress", selection);
                    switchToEmailActivity();
                    return;
                }
                break;

            case 27:
                break;

            // Unknown request codes are ignored.
            default:
                return;
        }
        // Otherwise, for both known codes, any result except RESULT_CANCELED closes this screen and
        // reports RESULT_OK to its caller.
        if (resultCode!=RESULT_CANCELED) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
