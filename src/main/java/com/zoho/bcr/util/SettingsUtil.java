/*
 * Stores the app's settings in one private SharedPreferences file named "SettingsPrefs" and looks
 * up country names and codes in per-language JSON assets. Each instance opens that same file and
 * captures the default locale's language once in the constructor, so later lookups keep that
 * language even if the locale changes. Country lookups use "countries_<language>.json" when it
 * exists, otherwise the English file, and scan the whole array in order. Most other methods are
 * flag, counter and string getters and setters over shared keys; some writers commit
 * synchronously, others apply asynchronously. Region checks read the time zone and the first
 * configured locale, and setTrackingStatus turns two stored flags into an analytics tracking
 * state.
 */
package com.zoho.bcr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.zoho.android.cardscanner.R;
import com.zoho.apptics.common.AppticsSettings;
import com.zoho.apptics.common.AppticsTrackingState;
import com.zoho.bcr.applock.EncryptionUtils;
import com.zoho.bcr.city_country.CountryDetails;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsUtil {

	private Context mContext;
	private SharedPreferences pref;
	/**
	 * Language code of the default locale when this instance was built, for example "ja", used to
	 * build the country asset file name.
	 */
	private String localeLanguage;


	public SettingsUtil(Context context) {
		mContext = context;
		pref = mContext.getSharedPreferences("SettingsPrefs", Context.MODE_PRIVATE);
		localeLanguage = Locale.getDefault().getLanguage();
	}

	/**
	 * Acts only while "isCountryCodeSaved" is false: converts the stored default country name (or
	 * "United States" when none is stored) to a code through the English file, stores it, then
	 * sets the flag, so later calls do nothing even if the name changes. An unmatched name stores
	 * the "US" fallback from getIDForCountry.
	 */
	public void checkForCountryCode()
	{
		if(!isCountryCodeSaved())
		{
			String countryName = getSelectedDefaultCountry();
			saveSelectedDefaultCountryID(getIDForCountry(countryName, false));
			setCountryCodeSaved(true);
		}
	}

	public void checkLangIndex() {

	}

	/**
	 * Lists only the root of the assets folder, so a name containing a subfolder path is never
	 * found; any exception is logged and reported as false.
	 */
	private boolean isFilePresentInAsset(String fileName) {
		try {
			// Access the assets folder
			AssetManager assetManager = mContext.getAssets();

			List<String> list = Arrays.asList(assetManager.list(""));
			return list.contains(fileName);  // Returns true if the file is found
		} catch (Exception ex) {
			Log.e("CardScanner", ex.getMessage());
		}
		return false;  // Returns false if an exception occurs or the file is not found
	}

	/**
	 * Reads the asset in one call into a buffer sized by InputStream.available() and decodes it as
	 * UTF-8; an IOException is logged and gives null.
	 */
	private String loadJSONFromAsset(String jsonFile) {
		String json = null;

		try {
			InputStream is = mContext.getAssets().open(jsonFile);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, StandardCharsets.UTF_8);

		} catch (IOException ex) {
			Log.e("CardScanner", ex.getMessage());
			return null;
		}

		return json;
	}

	/**
	 * Returns every country in the device language, or in English when no localized file exists.
	 * Each element must have "countryCode" and "name"; a parse error stops the loop, is logged,
	 * and the entries read so far are returned, so the list may be partial or empty.
	 */
	public ArrayList<CountryDetails> getCountryDetailsForLocale(){
		ArrayList<CountryDetails> allCountryList = new ArrayList<>();
		String countryAssetFileName = "";
		try {
			countryAssetFileName = "countries_"+localeLanguage+".json";
			if (!isFilePresentInAsset(countryAssetFileName)) {
				countryAssetFileName = "countries_" + "en" + ".json";
			}
			JSONArray jsonArray = new JSONArray(loadJSONFromAsset(countryAssetFileName));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				CountryDetails countryDetails = new CountryDetails(jsonObject.getString("countryCode"),jsonObject.getString("name"));
				allCountryList.add(countryDetails);
			}
		} catch (Exception ex) {
			Log.e("CardScanner", ex.getMessage());
		}
		return allCountryList;
	}

	/**
	 * Maps a code to a name, ignoring case. The localized file is used only when
	 * isLocaleBasedSearch is true and that file exists; otherwise the English file is searched.
	 * Example: language "de", flag false, code "us" searches the English file. No match or any
	 * error returns the stored default country name instead of null.
	 */
	public String getCountryForID(String countryID, boolean isLocaleBasedSearch) {
		try {
			String countryAssetFileName = "countries_" + localeLanguage + ".json";

			if(!(isLocaleBasedSearch && isFilePresentInAsset(countryAssetFileName)))
			{
				countryAssetFileName = "countries_"+"en"+".json";
			}
			JSONArray jsonArray = new JSONArray(loadJSONFromAsset(countryAssetFileName));

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String tempID = jsonObject.getString("countryCode");
				if (tempID.equalsIgnoreCase(countryID)) {
					return jsonObject.getString("name");
				}
			}
		} catch (Exception ex) {
			Log.e("CardScanner", ex.getMessage());
		}
		return getSelectedDefaultCountry();
	}

	public String getPortalUrlForCRMPlatform() {
		return pref.getString("portalUrlForCrmPlatform", null);
	}

	public String getPortalIdForCRMPlatform() {
		return pref.getString("portalIdForCrmPlatform", null);
	}

	/**
	 * Read only by getPurchaseReceipt, which needs the salt to be present before it returns the
	 * stored value.
	 */
	private String getUserPRSalt() {
		return pref.getString("userPRSalt", null);
	}

	/**
	 * Reverse of getCountryForID: finds the entry whose name matches, ignoring case, and returns
	 * its code. The name must be in the language of the chosen file, so a localized name searched
	 * with isLocaleBasedSearch false finds nothing. No match or any error returns "US".
	 */
	public String getIDForCountry(String countryName, boolean isLocaleBasedSearch) {
		try {
			String countryAssetFileName = "countries_" + localeLanguage + ".json";

			if(!(isLocaleBasedSearch && isFilePresentInAsset(countryAssetFileName)))
			{
				countryAssetFileName = "countries_"+"en"+".json";
			}

			JSONArray jsonArray = new JSONArray(loadJSONFromAsset(countryAssetFileName));

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String tempID = jsonObject.getString("name");
				if (tempID.equalsIgnoreCase(countryName)) {
					return jsonObject.getString("countryCode");
				}
			}
		} catch (Exception ex) {
			Log.e("CardScanner", ex.getMessage());
		}
		return "US";
	}

	public void savePortalIdForCRMPlatform(String portalId) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("portalIdForCrmPlatform", portalId);
		editor.apply();
	}

	public void savePortalUrlForCRMPlatform(String portalUrl) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("portalUrlForCrmPlatform", portalUrl);
		editor.apply();
	}

	public String getDefaultServices() {
		return pref.getString("defaultServices", "");
	}

	public void clearLoginForCrmPlatform() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isLoginUsedForCrmPlatform", false);
		editor.apply();
	}

	public void setLoginForCrmPlatform() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isLoginUsedForCrmPlatform", true);
		editor.apply();
	}

	public boolean isLoginForCrmPlatform() {
		return pref.getBoolean("isLoginUsedForCrmPlatform", false);
	}

	/**
	 * Writes the same false value as clearLoginForCrmPlatform.
	 */
	public void revokeLoginPrefsForCrmPlatform() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isLoginUsedForCrmPlatform", false);
		editor.apply();
	}

	/**
	 * Empties the service string and clears its saved flag in one synchronous commit, so both keys
	 * change together.
	 */
	public void clearDefaultServices() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("defaultServices", "");
		editor.putBoolean("isDefaultServices", false);
		editor.commit();
	}

	public boolean isDefaultServicesSaved() {
		return pref.getBoolean("isDefaultServices", false);
	}

	public boolean isDefaultServiceScreen() {
		// Reads true until setDefaultServiceScreen stores a value.
		return pref.getBoolean("defaultservicescreen", true);
	}

	public void setDefaultServiceScreen(boolean status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("defaultservicescreen", status);
		editor.commit();
	}

	public void setForcefulLogout(boolean status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("flogout", status);
		editor.commit();
	}

	public boolean isUploadCardToZCRMEnabled() {
		// Defaults to true, so uploading counts as enabled until disableUploadToZCRM is called.
		return pref.getBoolean("uploadtozohocrm", true);
	}

	public void disableUploadToZCRM(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("uploadtozohocrm", false);
		editor.commit();
	}

	public void enableUploadToZCRM(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("uploadtozohocrm", true);
		editor.commit();
	}

	public boolean isAutoMergeEnabled() {
		// Defaults to true until disableAutoMerge is called.
		return pref.getBoolean("autoMerge", true);
	}

	public void disableAutoMerge(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("autoMerge", false);
		editor.commit();
	}

	public void enableAutoMerge(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("autoMerge", true);
		editor.commit();
	}

	/**
	 * The crash and usage flags both default to true and are read by setTrackingStatus; their
	 * enable and disable methods change only the stored flag, not the live tracking state.
	 */
	public boolean isCrashReportEnabled() {
		return pref.getBoolean("crashReport", true);
	}

	public void disableCrashReport(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("crashReport", false);
		editor.commit();
	}

	public void enableCrashReport(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("crashReport", true);
		editor.commit();
	}


	public boolean isUsageReportEnabled() {
		return pref.getBoolean("usageReport", true);
	}

	public void disableUsageReport(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("usageReport", false);
		editor.commit();
	}

	public void enableUsageReport(){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("usageReport", true);
		editor.commit();
	}

	public boolean isForcefulLogout() {
		// Defaults to true when setForcefulLogout has never written the key.
		return pref.getBoolean("flogout", true);
	}

	public String getLoadedScopes(){
		return pref.getString("loadedScopes", null);
	}

	public boolean isWorkFlowTriggered() {
		return pref.getBoolean("crmWorkflow", false);
	}

	public void disableCRMWorkFlow() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("crmWorkflow", false);
		editor.commit();
	}

	public void enableCRMWorkFlow() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("crmWorkflow", true);
		editor.commit();
	}

	public void saveScopes(String scopelist){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("loadedScopes", scopelist);
		editor.commit();

	}

	public int getScannedCardCount() {
		return pref.getInt("cardcount", 0);
	}

	/**
	 * Reads the count and writes it back plus one with a synchronous commit. Example: a stored 4
	 * becomes 5; with nothing stored, the default 0 becomes 1.
	 */
	public void incrementScannedCardCount() {
		int count = getScannedCardCount();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("cardcount", ++count);
		editor.commit();
	}


	public void clearScannedCardCount() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("cardcount", 0);
		editor.commit();
	}

	public boolean isSaveToPhoneContacts() {
		return pref.getBoolean("savetophonecontacts", false);
	}

	public boolean isStartWithCameraEnabled(){
		return pref.getBoolean("startWithCamera", true);
	}

	public void saveStartWithCameraPref(boolean enable){
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("startWithCamera", enable);
		editor.commit();
	}

	public void disableSaveToPhoneContacts() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("savetophonecontacts", false);
		editor.commit();
	}

	public void enableSaveToPhoneContacts() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("savetophonecontacts", true);
		editor.commit();
	}

	public boolean isSyncManagerPaused() {
		return pref.getBoolean("syncmanagerpaused", false);
	}

	public boolean isTroubleShootModeEnabled() {
		return pref.getBoolean("troubleshootMode", false);
	}

	/**
	 * Keeps a string set under "unselectedRequiredCustomFields": true adds moduleType and false
	 * removes it; a null or empty module name changes nothing.
	 */
	public void setRequiredCustomFieldUnselected(String moduleType,boolean isSelected) {
		if(TextUtils.isEmpty(moduleType)){
			return;
		}
		// The stored set is copied into a new HashSet before editing because the set returned by
		// getStringSet must not be modified.
		Set<String> list = new HashSet<>();
		Set<String> mandatoryModuleSet = pref.getStringSet("unselectedRequiredCustomFields", null);
		if(mandatoryModuleSet!= null){
			list.addAll(mandatoryModuleSet);
		}
		if(isSelected){
			list.add(moduleType);
		}else{
			list.remove(moduleType);
		}
		pref.edit().putStringSet("unselectedRequiredCustomFields",list).apply();
	}

	public void clearUnselectedRequiredCustomFields() {
		pref.edit().remove("unselectedRequiredCustomFields").apply();
	}

	/**
	 * Removes each listed module from the stored set. Returns without writing when the list is
	 * null or empty or nothing is stored; the copy avoids modifying the set returned by
	 * getStringSet.
	 */
	public void clearUnselectedRequiredCustomFields(List<String> modulesToBeDeleted) {
		if(modulesToBeDeleted == null || modulesToBeDeleted.isEmpty()){
			return;
		}
		Set<String> mandatoryModuleSet = pref.getStringSet("unselectedRequiredCustomFields", null);
		if(mandatoryModuleSet == null || mandatoryModuleSet.isEmpty()){
			return;
		}
		Set<String> list = new HashSet<>(mandatoryModuleSet);
		list.removeAll(modulesToBeDeleted);
		pref.edit().putStringSet("unselectedRequiredCustomFields",list).apply();
	}

	/**
	 * False for a null or empty name and when the set has never been stored.
	 */
	public boolean isRequiredCustomFieldUnselected(String moduleApiName) {
		if(TextUtils.isEmpty(moduleApiName)){
			return false;
		}
		Set<String> list = pref.getStringSet("unselectedRequiredCustomFields", null);
		return list != null && list.contains(moduleApiName);
	}

	public boolean isSaveToGalleryEnabled() {
		return pref.getBoolean("saveGallery", false);
	}

	public void disableSaveToGallery() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("saveGallery", false);
		editor.commit();
	}

	public void enableSaveToGallery() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("saveGallery", true);
		editor.commit();
	}

	public String getSelectedDefaultCountry() {
		// The "United States" default matches the "US" default of getSelectedDefaultCountryID.
		return pref.getString("defaultCountry", "United States");
	}

	/**
	 * Creates a new Base64 salt each call and writes it, the purchased flag and the
	 * getHashedPassword output for the receipt in one asynchronous apply. When hashing throws, the
	 * exception is only logged and the new salt and the flag are still written, while "userPR"
	 * keeps any earlier value.
	 */
	public void savePurchaseReceipt(String receipt){
		SharedPreferences.Editor editor = pref.edit();

		String purchaseSalt = EncryptionUtils.toBase64(EncryptionUtils.generateSalt());

		editor.putString("userPRSalt", purchaseSalt);
		editor.putBoolean("isOneTimePurchased",true);
		try {
			editor.putString("userPR", EncryptionUtils.getHashedPassword(receipt, purchaseSalt));
		} catch (Exception e) {
			// getHashedPassword rethrows NoSuchAlgorithmException and IOException undeclared.
			Log.d("Exception",e.getMessage());
		}

		editor.apply();
	}

	public void savePurchaseToken(String receipt){
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userPurchaseToken",receipt);
		editor.apply();
	}

	/**
	 * Returns the stored getHashedPassword output, not the receipt given to savePurchaseReceipt,
	 * and returns null unless both it and its salt are stored.
	 */
	public String getPurchaseReceipt(){
		String salt =  getUserPRSalt();
		String userPR = pref.getString("userPR", null);
		if(salt==null || userPR==null) {
			return null;
		}else
		{
			return userPR;
		}
	}

	/**
	 * True when the default time zone's display name, rendered in the default locale, is exactly
	 * "China Standard Time"; otherwise the first locale's country and language are checked against
	 * Locale.CHINA and Locale.TAIWAN. Both share the language "zh", so any Chinese-language locale
	 * counts; for example zh with country SG gives true through the language check.
	 */
	public boolean isChina() {
		if ("China Standard Time".equals(TimeZone.getDefault().getDisplayName())) {
			return true;
		}
		boolean isdeviceChina = false;
		// Before API 24 only the single Configuration.locale exists; from API 24 the first entry
		// of getLocales() is the primary locale.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			String currentLocalCountry = mContext.getResources().getConfiguration().locale.getCountry();
			String currentLocaleLang = mContext.getResources().getConfiguration().locale.getLanguage();
			if (currentLocalCountry.equals(Locale.CHINA.getCountry()) || currentLocalCountry.equals(Locale.TAIWAN.getCountry()) || currentLocaleLang.equals(Locale.CHINA.getLanguage()) || currentLocaleLang.equals(Locale.TAIWAN.getLanguage())) {
				isdeviceChina = true;
			}
		} else {
			LocaleList localeList = mContext.getResources().getConfiguration().getLocales();
			// Both checks skip empty values, so a locale with no country or no language simply
			// does not match on that part.
			if((!localeList.get(0).getCountry().equals(""))){
				if(Locale.CHINA.getCountry().equals(localeList.get(0).getCountry()) || Locale.TAIWAN.getCountry().equals(localeList.get(0).getCountry())){
					isdeviceChina = true;
				}
			}
			if((!localeList.get(0).getLanguage().equals(""))){
				if(Locale.CHINA.getLanguage().equals(localeList.get(0).getLanguage()) || Locale.TAIWAN.getLanguage().equals(localeList.get(0).getLanguage())){
					isdeviceChina = true;
				}
			}
		}
		return isdeviceChina;
	}


	/**
	 * Same shape as isChina for Japan. Locale.JAPANESE has an empty country, so both branches
	 * first require a non-empty country; otherwise any locale with no country would match. A
	 * locale of language "ja" with no country still gives true through the language check.
	 */
	public boolean isJapan() {
		if ("Japan Standard Time".equals(TimeZone.getDefault().getDisplayName())) {
			return true;
		}
		boolean isDeviceJapan = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			String currentLocalCountry = mContext.getResources().getConfiguration().locale.getCountry();
			String currentLocaleLang = mContext.getResources().getConfiguration().locale.getLanguage();
			if ((!currentLocalCountry.equals("") && (currentLocalCountry.equals(Locale.JAPAN.getCountry()) || currentLocalCountry.equals(Locale.JAPANESE.getCountry()))) || currentLocaleLang.equals(Locale.JAPAN.getLanguage()) || currentLocaleLang.equals(Locale.JAPANESE.getLanguage())) {
				isDeviceJapan = true;
			}
		} else {
			LocaleList localeList = mContext.getResources().getConfiguration().getLocales();
			if((!localeList.get(0).getCountry().equals(""))){
				if(Locale.JAPAN.getCountry().equals(localeList.get(0).getCountry()) || Locale.JAPANESE.getCountry().equals(localeList.get(0).getCountry())){
					isDeviceJapan = true;
				}
			}
			if((!localeList.get(0).getLanguage().equals(""))){
				if(Locale.JAPAN.getLanguage().equals(localeList.get(0).getLanguage()) || Locale.JAPANESE.getLanguage().equals(localeList.get(0).getLanguage())){
					isDeviceJapan = true;
				}
			}
		}
		return isDeviceJapan;
	}

	 /**
	  * Checks only the first locale's country, ignoring time zone and language: "ja_JP" and
	  * "en_JP" give true, "ja" alone gives false.
	  */
	 public boolean isDeviceRegionJapan(){
		 Locale locale;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			 locale = mContext.getResources().getConfiguration().getLocales().get(0);
		 } else{
			 locale = mContext.getResources().getConfiguration().locale;
		 }
		 Log.d("DC_LOG", "Device Country Code: " + locale.getCountry());
		 return "JP".equalsIgnoreCase(locale.getCountry());
	 }

	/**
	 * Set once by checkForCountryCode after it stores the country code.
	 */
	private boolean isCountryCodeSaved() {
		return pref.getBoolean("isCountryCodeSaved", false);
	}
	public boolean isCNUser() {
		return pref.getBoolean("isCNUser", false);
	}

    public void saveSelectedDefaultCountry(String countryName) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("defaultCountry", countryName);
		editor.commit();
	}

	public String getSelectedDefaultCountryID() {
		return pref.getString("defaultCountryID", "US");
	}

	public void saveSelectedDefaultCountryID(String countryID) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("defaultCountryID", countryID);
		editor.commit();
	}

	private void setCountryCodeSaved(boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isCountryCodeSaved", value);
		editor.commit();
	}

	public void setIsCNUser(boolean isCNUser) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isCNUser", isCNUser);
		editor.commit();
	}

	public boolean isCountryChosenUserChosen() {
		return pref.getBoolean("isCountryIsUserChosen", false);
	}

	public void setIsCountryChosenIsUserChosen(boolean value) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isCountryIsUserChosen", value);
		editor.commit();
	}

	/**
	 * orgID must not be null, since putLong takes a primitive and the Long is unboxed.
	 */
	public void saveDefaultOrganizationID(Long orgID) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("defaultOrganizationID", orgID);
		editor.commit();
	}

	public Long getDefaultOrganizationID() {
		// 0 means no organization was ever stored.
		return pref.getLong("defaultOrganizationID", 0L);
	}
	public void saveDefaultBiginOrganizationID(Long orgID) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("defaultBiginOrganizationID", orgID);
		editor.commit();
	}

	public Long getDefaultBiginOrganizationID() {
		return pref.getLong("defaultBiginOrganizationID", 0L);
	}

	/**
	 * Both arguments are unboxed, so neither may be null; the expiry and active flag are written
	 * in one apply so they land together.
	 */
	public void updateSubsExpiry(Long subsEpiryInMillis, Boolean isSubscriptionActive){
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("subscriptionExpiry", subsEpiryInMillis);
		editor.putBoolean("isSubscriptionActive",isSubscriptionActive);
		editor.apply();
	}
	/**
	 * Call this after the crash or usage report flags change, because only this method pushes
	 * their combined state to AppticsSettings.
	 */
	public void setTrackingStatus(){
		boolean crashReportingEnabled = isCrashReportEnabled();
		boolean usageReportingEnabled = isUsageReportEnabled();
		if(usageReportingEnabled && crashReportingEnabled) {
			// Both flags on gives usage and crash tracking without PII, usage alone gives usage
			// without PII, crash alone gives crash tracking without PII, and neither turns tracking
			// off.
			AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII);
		} else if(usageReportingEnabled){
			AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII);
		} else if( crashReportingEnabled){
			AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII);
		} else{
			AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.NO_TRACKING);
		}
	}

	public void setServiceType(int serviceType){
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("defaultservicetype", serviceType);
		editor.apply();
	}

	public int getServiceType(){
		// 0 when nothing is stored, which getServiceDisplayName maps to an empty string.
		return pref.getInt("defaultservicetype", 0);
	}

	/**
	 * Codes 1 to 6 and 8 to 12 map to string resources from the given context; 7, 0 and any other
	 * value give "". Example: with no stored type, getServiceType returns 0 and this returns "".
	 */
	public String getServiceDisplayName(Context context, int serviceType){
		if(serviceType == 1){
			return context.getResources().getString(R.string.servicename_zcrmlead);
		} else if(serviceType == 2){
			return context.getResources().getString(R.string.servicename_zcrmcontact);
		} else if(serviceType == 3){
			return context.getResources().getString(R.string.servicename_zohocm);
		} else if(serviceType == 4){
			return context.getResources().getString(R.string.servicename_zohocontacts);
		} else if(serviceType == 5){
			return context.getResources().getString(R.string.service_sfcrmlead);
		} else if(serviceType == 6){
			return context.getResources().getString(R.string.service_sfcrmcontact);
		} else if(serviceType == 8){
			return context.getResources().getString(R.string.servicename_crm_platform_lead);
		} else if(serviceType == 9){
			return context.getResources().getString(R.string.servicename_crm_platform_contact);
		} else if(serviceType == 10){
			return context.getResources().getString(R.string.servicename_zcrmlead_chn);
		} else if(serviceType == 11){
			return context.getResources().getString(R.string.servicename_zcrmcontact_chn);
		} else if(serviceType == 12){
			return context.getResources().getString(R.string.service_zoho_bigin);
		}
		return "";
	}
}
