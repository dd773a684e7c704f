/*
 * Shows a third-party license screen with one expandable accordion per entry in titles, each
 * paired by index with a license string from licenseIds. onCreate shows a loading indicator and
 * starts an AsyncTask. The task builds the accordions in doInBackground, and onPostExecute adds
 * them to the placeholder layout and hides the loader. Each accordion is created with its index as
 * its id, so onExpand can use that id both to find the previously open item in
 * accordionComponentList and to compute the scroll offset. The action bar is rebuilt in onResume.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.AccordionComponent;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;

public class LicensesActivity extends ActionBarContactsActivity implements AccordionComponent.AccordionListener {

    private final String[] titles = {"PullToRefresh", "PhotoView", "Better Pickers", "Sticky List Headers", "View Flow", "ORM Lite", "Async Http Client", "Nine old androids", "XML Builder"};
    private final int[] licenseIds = {R.string.apache2_0_capt, R.string.apache2_0_capt, R.string.apache2_0_capt, R.string.apache2_0_capt, R.string.apache2_0_capt, R.string.open_source_capt, R.string.lgpl_capt, R.string.bsd_capt, R.string.apache2_0_capt, R.string.apache2_0_capt, R.string.apache2_0_capt};

    private List<AccordionComponent> accordionComponentList = new ArrayList<>();
    private ScrollView scrollView;
    private LinearLayout placeHolder;
    /**
     * Index of the open accordion in accordionComponentList, or -1 when none has been opened yet.
     * onCollapse does not reset it.
     */
    private int lastExpandedId = -1;

    private class AccordionAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground locks the task instance, and onPostExecute is synchronized on the
            // same instance, so both use one monitor while touching accordionComponentList.
            synchronized(this) {
                for (int i = 0; i < titles.length; i++) {
                    // The loop index is passed as the accordion's id, and onExpand relies on that
                    // id matching its list position.
                    AccordionComponent accordion = new AccordionComponent(LicensesActivity.this, titles[i], getResources().getString(licenseIds[i]), getDisplayWidth(), i, LicensesActivity.this);
                    accordionComponentList.add(accordion);
                }
            }
            return null;
        }

        @Override
        protected synchronized void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for(AccordionComponent accordion : accordionComponentList){
                placeHolder.addView(accordion);
            }
            hideLoading(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));


        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        placeHolder = (LinearLayout) findViewById(R.id.place_holder);

        showLoading(LicensesActivity.this);
        new AccordionAsyncTask().execute();
    }

    @Override
    public void onCollapse(int id) {
    }

    @Override
    public void onExpand(int id) {
        //collapse the previously expanded item
        if(lastExpandedId != id) {
            // Keeps at most one accordion open by collapsing the last one before recording the new
            // id. Re-expanding the same id skips the collapse step.
            if (lastExpandedId != -1) {
                accordionComponentList.get(lastExpandedId).collapse();
            }
            lastExpandedId = id;
        }
        //auto scroll to the expanded item
        ObjectAnimator.ofInt(scrollView, "scrollY", id * dpToPx(50)).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Home is the 16908332 Id. Hence we can use android.R.id.home as case constant
            case android.R.id.home:
                Log.d("LicensesActivity", "back button clicked");
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            // The custom view is inflated again and replaces the old one on each resume. In it the
            // edit button is hidden and only the license title text is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = mInflater.inflate(R.layout.actionbar_detailsview, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            actionBar.setCustomView(customView,params);

            customView.findViewById(R.id.edit_btn).setVisibility(View.GONE);

            BCRTextView title = (BCRTextView) customView.findViewById(R.id.title_view);
            title.setText(getResources().getString(R.string.third_party_license_capt));
        }
    }
}
