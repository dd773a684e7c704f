/*
 * Lets the user toggle rows of an organization list and hands the choice back to the launching
 * screen as a result. onCreate reads the auth token and org id and name from the launching intent,
 * wires the list's click listener and calls getCompanies. Each tap toggles the row's position in
 * selectedOrgs. The back key, the Up arrow and the action bar save button each put the joined
 * positions into the intent as "SelectedOrganizations" and call finish, which adds the company
 * name and id and returns RESULT_OK.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.custom.ui.IndexableListView;
import com.zoho.bcr.widget.BCRFrameLayout;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InvoiceActivity extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private String authtoken = null;
    private String invoiceorg_id = null;
    private String invoiceorg_name = null;
    /**
     * Positions of the toggled-on rows in tap order; null until onCreate creates it, which
     * onItemClick guards against.
     */
    private List<Integer> selectedOrgs;
    private String booksorg_id = null;
    private String booksorg_name = null;
    private IndexableListView organization_list;
    /**
     * Raw map keyed by the joined selection string; finish reads the company id from it with that
     * key.
     */
    private HashMap companyMap = new HashMap();
    private BCRFrameLayout list_view_holder;
    @Override
    public void finish() {
        // The launching intent is reused as the result, so extras put on it by the back, Up and
        // save paths reach the caller too.
        String zohocompany = getSelectedOrganizations(selectedOrgs);
        String zohocompanyid = (String) companyMap.get(zohocompany);
        getIntent().putExtra("invoicecompany",zohocompany);
        getIntent().putExtra("invoicecompanyid",zohocompanyid);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
        slideToBottom();
    }

    public void getCompanies(final String authtoken, String orgId){


    }

    /**
     * Joins the positions with a trailing comma after each, e.g. [2, 5] gives "2,5,"; an empty
     * list gives "" and null gives null.
     */
    public String getSelectedOrganizations(List<Integer> id){
        if(id==null){
            return null;
        }
        String organizationIds = "";
        Iterator<Integer> itr = id.iterator();
        while(itr.hasNext()) {
            organizationIds =  organizationIds + itr.next() + ",";
        }
        return organizationIds;
    }
    @Override
    public void onBackPressed() {
        getIntent().putExtra("SelectedOrganizations", getSelectedOrganizations(selectedOrgs));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_btn) {
            Intent infoIntent = new Intent();
            getIntent().putExtra("SelectedOrganizations", getSelectedOrganizations(selectedOrgs));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStates){
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.invoice_organizations_layout);
        Intent intent = this.getIntent();
        authtoken = intent.getStringExtra("authtoken");
        invoiceorg_id = intent.getStringExtra("invoiceorg_id");
        invoiceorg_name = intent.getStringExtra("invoiceorg_name");
        selectedOrgs = new ArrayList<>();
        list_view_holder = (BCRFrameLayout) findViewById(R.id.list_view_holder);
        organization_list = (IndexableListView) findViewById(R.id.organization_list);
        organization_list.setOnItemClickListener(this);
        getCompanies(authtoken, invoiceorg_id);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login_page, menu);
        return true;
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        if (selectedOrgs == null) {
            return;
        }
        // Toggles the tapped position: absent means add it, present means remove it.
        if (!selectedOrgs.contains(position)) {
            selectedOrgs.add(position);
        } else {
            // The index is looked up first because remove with an int argument removes by index,
            // not by value.
            int objectIndex = selectedOrgs.indexOf(position);
            selectedOrgs.remove(objectIndex);
        }
        // Refreshes the rows so they reflect the new selection, when an adapter is set.
        if (parent.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getIntent().putExtra("SelectedOrganizations", getSelectedOrganizations(selectedOrgs));
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Custom, title and home display are enabled, then the title is hidden so the inflated
            // custom view supplies the heading.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_detailsview, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            // The custom view is rebuilt on every resume, so its save button listener is attached
            // again each time.
            actionBar.setCustomView(v, params);
            v.findViewById(R.id.edit_btn).setOnClickListener(this);
            ((BCRTextView) v.findViewById(R.id.edit_textview)).setText(getResources().getString(R.string.save_capt));
            ((BCRTextView) v.findViewById(R.id.title_view)).setText(getResources().getString(R.string.organization_title_capt));
        }
    }
}
