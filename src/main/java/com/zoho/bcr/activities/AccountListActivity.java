/*
 * Lets the user pick an account from a list and returns the choice to the calling screen through
 * the activity result. onCreate finds the views, builds a custom action bar with a search field,
 * and calls setListData to show "No Account" plus any "savedaccount" extra. A search action on the
 * keyboard calls populateAccountList, which queries the sync SDK and shows LoadingProgressActivity
 * until the listener answers. A tap on a row or on the new-account checkbox puts the chosen name,
 * and an id or flag where present, in the result intent and finishes. Back returns
 * RESULT_CANCELED.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.AccountListAdapter;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener;
import com.zoho.cardscanner.sync.api.models.APIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountListActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener,   View.OnClickListener {

    private ListView listView;

    /**
     * Maps an account name to its account id. onItemClick adds "selectedsfaccountid" only when the
     * tapped name is a key here.
     */
    private HashMap accountMap = new HashMap();
    /**
     * Rows given to the adapter. After setListData, index 0 holds "No Account", and onItemClick
     * treats position 0 as that choice.
     */
    private List<String> choiceList = new ArrayList<String>();
    private BCREditText search_text;
    private View nosfaccounts_layout, sfacccheckbox_normal, sfacccheckbox_selected;
    private String requestFrom;
    private BCRTextView nosfaccounts_desp, sfnewaccount_text;
    /**
     * Set to true by a tap on the unchecked box and sent back as the "isnewsfaccount" extra.
     */
    private boolean isnewsfaccount;
    /**
     * Name recorded by onItemClick. The new-account checkbox also sends this name back.
     */
    private String sfaccountname;
    private AccountListAdapter adapter;

    /**
     * When online, it shows the loading screen and searches; only a 200 reply starts a new
     * choiceList. When offline, it clears the adapter and puts "No Account" back at index 0 of
     * the current list.
     */
    private void populateAccountList(String searchText){
        if(isOnline()) {
            showLoading(this);
            // The search is sent with the Salesforce user email and unique id from AccountUtil,
            // and the reply comes back through this listener.
            CardScanSyncSDK.Companion.getInstance(AccountListActivity.this).searchAccount(searchText,new AccountUtil(this).getUserEmail("salesforce"), new AccountUtil(this).getUniqueId("salesforce"), new APIResponseListener() {
                @Override
                public void onFailure(int code, String message) {
                    hideLoading(true);
                    Toast.makeText(AccountListActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onProgress(long l, long l1, boolean b) {

                }

                @Override
                public void onSuccess(APIResponse apiResponse) {
                    if(apiResponse.getCode() == 200) {
                        hideLoading(true);
                        // A fresh list is needed because setListData inserts at indexes 0 and 1.
                        // Inserting into the old list would stack a second "No Account" row on
                        // top.
                        choiceList = new ArrayList<>();
                        setListData();
                    }else{
                        hideLoading(true);
                        Toast.makeText(AccountListActivity.this,apiResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }else{
            adapter.clear();
            choiceList.add(0,"No Account");
            adapter.setChoiceList(choiceList);
            adapter.notifyDataSetChanged();
        }

    }

    private void prepareActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);

            // The title is hidden so that only the inflated custom view with the search box is
            // shown.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbar_customview = li.inflate(R.layout.actionbar_accountview, null);

            actionBar.setCustomView(actionbar_customview, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            View done_btn = actionbar_customview.findViewById(R.id.done_btn);
            done_btn.setClickable(true);
            search_text = (BCREditText) actionbar_customview.findViewById(R.id.search_text);
            search_text.setOnEditorActionListener(new  TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the IME search action starts a query. Other actions return false so the
                    // default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String searchText = search_text.getText().toString();
                        populateAccountList(searchText);
                        return true;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Builds the rows from the "savedaccount" extra. For example, "Alpha" gives ["No Account",
     * "Alpha"], while null or "" gives ["No Account"]. Each call makes a new adapter and puts it
     * on listView, so listView must already be set.
     */
    private void setListData() {
        String savedaccount = getIntent().getStringExtra("savedaccount");

        choiceList.add(0, "No Account");
        if (savedaccount != null) {
            if (!TextUtils.isEmpty(savedaccount)) {
                choiceList.add(1,savedaccount);
            }
        }

        adapter = new AccountListAdapter(this, choiceList,savedaccount);

        listView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        super.finish();
        slideToBottom();
    }


    @Override
    protected void hideLoading(boolean currentActivity) {
        LoadingProgressActivity.stop(currentActivity);
        isReturnFromLoading = true;
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_CANCELED with no data, unlike the home button, which reports
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Tapping the unchecked box shows it as checked and returns at once with the new-account
        // flag. Tapping the checked box only toggles it back and stays on this screen.
        if (i == R.id.sfacccheckbox_normal) {
            sfacccheckbox_normal.setVisibility(View.GONE);
            sfacccheckbox_selected.setVisibility(View.VISIBLE);
            isnewsfaccount = true;
            Intent newIntent = new Intent();
            newIntent.putExtra("selectedsfaccountname", sfaccountname);
            newIntent.putExtra("isnewsfaccount", isnewsfaccount);
            setResult(RESULT_OK,newIntent);
            finish();

        } else if (i == R.id.sfacccheckbox_selected) {
            sfacccheckbox_normal.setVisibility(View.VISIBLE);
            sfacccheckbox_selected.setVisibility(View.GONE);
            isnewsfaccount = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        setContentView(R.layout.account_list_layout);

        // The action bar is set up before the list is found. The list must be found before
        // setListData runs, because that method sets its adapter.
        prepareActionBar();

        listView = (ListView) findViewById(R.id.account_list);
        listView.setOnItemClickListener(this);

        nosfaccounts_layout = findViewById(R.id.nosfaccounts_layout);

        nosfaccounts_desp = (BCRTextView) findViewById(R.id.nosfaccounts_desp);

        sfnewaccount_text = (BCRTextView) findViewById(R.id.sfnewaccount_text);
        sfacccheckbox_normal = findViewById(R.id.sfacccheckbox_normal);
        sfacccheckbox_selected = findViewById(R.id.sfacccheckbox_selected);
        sfacccheckbox_normal.setOnClickListener(this);
        sfacccheckbox_selected.setOnClickListener(this);

        getIntent().getIntExtra("selection", -1);
        requestFrom = getIntent().getStringExtra("RequestFrom");

        setListData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent returnIntent = new Intent();

        if (position != 0) {
            if (choiceList.size() > 0) {
                if (position < choiceList.size()) {
                    String accountName = choiceList.get(position);
                    String accountId;
                    if (accountMap.containsKey(accountName)) {
                        accountId = (String) accountMap.get(accountName);
                        returnIntent.putExtra("selectedsfaccountid", accountId);
                    }
                    sfaccountname = accountName;
                    returnIntent.putExtra("selectedsfaccountname", accountName);
                }
            }
        } else
            returnIntent.putExtra("selectedsfaccountname", "");

        setResult(RESULT_OK, returnIntent);

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Returns RESULT_OK with no data, so the caller sees no new selection.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                setResult(RESULT_OK);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void showLoading(Activity activity) {
        Intent loadingintent = new Intent(activity, LoadingProgressActivity.class);
        LoadingProgressActivity.callToStartActivityMade = true;
        activity.startActivity(loadingintent);
        slideFromRight();
    }


}
