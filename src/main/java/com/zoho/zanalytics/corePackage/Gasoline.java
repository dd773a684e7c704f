/*
 * Static holder for the current activity and context, the API token and the app mode, plus readers
 * of app and device info. The token and mode are loaded together and lazily from string resources
 * the first time either is missing. The mode must be 0, 1 or 2.
 */
package com.zoho.zanalytics.corePackage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zoho.zanalytics.Utils;

import java.util.Locale;

class Gasoline
{
	static Activity jAppCurrentActivity;
	static Context jAppContext;
	/**
	 * -1 means the mode has not been loaded yet.
	 */
	static int appMode = -1;
	static String apiToken;

	static void setCurrentActivity(Activity activity)
	{
		jAppCurrentActivity = activity;
	}

	static Activity getCurrentActivity()
	{
		return jAppCurrentActivity;
	}

	static void setCurrentContext(Context context)
	{
		jAppContext = context;
	}


	static Context getCurrentContext()
	{
		return jAppContext;
	}


	static String getAppVersionName()
	{
		// Stays empty if the package lookup fails.
		String appName = "";
		try
		{
			appName = getCurrentContext().getPackageManager().getPackageInfo(getCurrentContext().getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return appName;
	}

	static String getAppReleaseVersion()
	{
		String version = "";
		try
		{
			version = getCurrentContext().getPackageManager().getPackageInfo(getCurrentContext().getPackageName(), 0).versionCode + "" ;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	static String getAndroidVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the manufacturer. For example, "Acme" with "Acme X1" gives "Acme X1",
		// and with "X1" it also gives "Acme X1".
		if(model.startsWith(manufacturer))
		{
			return model;
		}
		else
		{
			return manufacturer + " " + model;
		}
	}

	static String getCountryName() {
		String countryName = "";
		try{
			TelephonyManager tm = (TelephonyManager) getCurrentContext().getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getNetworkCountryIso();
			// A locale with an empty language and the network country code yields the country's
			// display name; any exception leaves the name empty.
			Locale loc = new Locale("", countryCode);
			countryName = loc.getDisplayName();
		}catch(Exception e) {

		}
		return countryName;
	}
	
	static String getApiToken() throws EngineFailure {
		if(apiToken == null) {
			getAppMetaData();
		}
		return apiToken;
	}

	static void setApiToken(String apiToken) {
		Gasoline.apiToken = apiToken;
	}

	static void setAppMode(int mode) throws EngineFailure
	{
		// Only 0, 1 and 2 are accepted.
		if(mode==2 || mode==1 || mode==0)
		{
			appMode=mode;
		}
		else
		{
			throw new EngineFailure("Appmode should be given as specifed");
		}
	}


	static int getAppMode () throws EngineFailure
	{
		if(appMode==-1)
		{
			getAppMetaData();
		}
		return appMode;
	}

	static void getAppMetaData () throws EngineFailure
	{
		try {
			String apiToken = Utils.getStringResource("zanal_config_api_token");
			String mode = Utils.getStringResource("zanal_config_mode"); ;
			// Both resources are required. The mode is set before the token, so an invalid mode
			// leaves the token unset.
			if(apiToken!=null && mode !=null )
			{
				setAppMode(Integer.parseInt(mode));
				setApiToken(apiToken);
			}
			else
				throw new EngineFailure("Need to set Meta Data for Application");
		}
		catch (NumberFormatException e) {
			// Raised when the mode resource is not an integer.
			throw new EngineFailure("Appmode should be given as specifed");
		}
		catch (Exception e) {
            throw new EngineFailure(e.getMessage());
		}
	}


}
