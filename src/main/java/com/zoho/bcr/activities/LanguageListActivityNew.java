/*
 * Shows the recognition languages as a choice list, keeps the chosen keys in preferences and can
 * open a download screen for more languages. onCreate builds a key-to-name map from two parallel
 * resource arrays, restores the saved keys, then builds the adapter over both. A tap narrows the
 * selection to the tapped key unless it is already first, saves the keys together with the first
 * key's display name, and redraws. The add button opens LanguageDownloadActivity only while a
 * network is active, and a RESULT_OK from it rebuilds the adapter.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.MultipleChoiceAdapter;
import com.zoho.bcr.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageListActivityNew extends ActionBarContactsActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private Map<Integer, String> languageList;
    /**
     * Chosen language keys; index 0 is the primary key whose name is saved as the recognition
     * language.
     */
    private List<Integer> selectedLanguageKeys = new ArrayList<Integer>();
    private MultipleChoiceAdapter adapter;

    private void addLanguage(final int langKey) {
        selectedLanguageKeys.add(langKey);
    }

    /**
     * An absent active network gives null, so this returns false rather than checking further.
     */
    private boolean checkNetworkConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Pairs the key and name arrays by index; if their lengths differ, no pairs are added and the
     * map is empty.
     */
    private Map<Integer, String> getMapForRecognitionLanguageList() {
        int[] langListKey = getResources().getIntArray(R.array.Recognition_language_list_key);
        String[] langListValue = getResources().getStringArray(R.array.Recognition_language_list);
        Map<Integer, String> map = new HashMap<Integer, String>();
        if(langListKey.length == langListValue.length){
            for(int i = 0; i < langListKey.length; i++){
                map.put(langListKey[i], langListValue[i]);
            }
        }
        return map;
    }

    private void prepareActionBar(){
        ActionBar actionBar = getSupportActionBar();
        View actionbarView = getLayoutInflater().inflate(R.layout.actionbar_languagelist, null);
        actionBar.setCustomView(actionbarView);
        actionBar.setElevation(0);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
        if(actionbarView != null) {
            final View downloadImage = actionbarView.findViewById(R.id.add_btn);
            downloadImage.setOnClickListener(this);
        }
    }

    /**
     * Copies the selection into a fixed three-slot array, leaving unused slots 0, then saves the
     * first slot's name, e.g. [7] is saved as {7, 0, 0} and 7's name becomes the recognition
     * language.
     */
    private void setLanguages() {
        int[] languageKey = new int[3];
        for(int i=0; i < selectedLanguageKeys.size(); i++){
            languageKey[i] = selectedLanguageKeys.get(i);
        }
        PreferenceUtils.saveRecognitionLanguageKeys(this, languageKey);
        setRecognitionLanguage(languageKey[0]);
    }


    /**
     * Finds the name at the same index as the key; with no match, the English string is saved
     * instead.
     */
    private void setRecognitionLanguage(int langKey) {
        int[] langListKeys = getResources().getIntArray(R.array.Recognition_language_list_key);
        String[] langListValues = getResources().getStringArray(R.array.Recognition_language_list);
        for(int i = 0; i < langListKeys.length; i++){
            if(langListKeys[i] == langKey){
                PreferenceUtils.saveRecognitionLanguage(this, langListValues[i]);
                return;
            }
        }
        PreferenceUtils.saveRecognitionLanguage(this, getString(R.string.language_english));
    }

    /**
     * Keys of 0 or less are skipped, so the zero slots written by setLanguages are not restored as
     * selections.
     */
    private void setselectedLanguages() {
        int[] languageKey = PreferenceUtils.getRecognitionLanguageKeys(this);
        for(int key : languageKey){
            if(key > 0){
                addLanguage(key);
            }
        }
    }

    private void startLanguageDownloadActivity() {
        Intent intent = new Intent(this, LanguageDownloadActivity.class);
        // Request code 1 is the one onActivityResult checks before refreshing the list.
        startActivityForResult(intent, 1);
    }

    @Override
    public void finish() {
        super.finish();
        slideToRight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the download screen rebuilds the adapter over the current map
        // and selection.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                populateList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_btn) {
            boolean isNetworkAvailable = checkNetworkConnectivity();
            if(isNetworkAvailable){
                startLanguageDownloadActivity();
            }else{
                Toast.makeText(this,R.string.no_internet_connection,Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // Any other clicked view scrolls the list back to its first row.
            listView.setSelection(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStates) {
        super.onCreate(savedInstanceStates);
        setContentView(R.layout.language_list_layout);
        prepareActionBar();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        listView = (ListView) findViewById(R.id.language_list);
        listView.setOnItemClickListener(this);
        languageList = getMapForRecognitionLanguageList();
        // Saved keys must be restored before populateList, because the adapter is built with this
        // selection list.
        setselectedLanguages();
        populateList();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The Integer key is unboxed and widened to long, so this compares values: with [3, 7],
        // tapping id 7 leaves [7], while tapping id 3 keeps [3, 7].
        if(selectedLanguageKeys.get(0) != adapter.getItemId(position)){
            selectedLanguageKeys.clear();
            selectedLanguageKeys.add((int) adapter.getItemId(position));
        }
        // The selection is saved on every tap, even when it did not change.
        setLanguages();
        adapter.setSelectedLanguages(selectedLanguageKeys);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void populateList() {
        // A new adapter is created on each call with the current map and selection list, replacing
        // the previous one.
        adapter = new MultipleChoiceAdapter(this, languageList, selectedLanguageKeys);
        listView.setAdapter(adapter);
    }
}
