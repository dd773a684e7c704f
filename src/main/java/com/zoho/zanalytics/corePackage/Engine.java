/*
 * Base class for the engine that other parts of the SDK extend. startEngine sets the application
 * context, marks the app as first started, and loads the API token and mode from string resources,
 * throwing EngineFailure if they are missing. It then starts activity lifecycle monitoring with an
 * optional valve. The remaining members are thin accessors over the static state held in Gasoline
 * and AppFlags, so startEngine should run before they are used.
 */
package com.zoho.zanalytics.corePackage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public abstract class Engine {
	private Strokes stroke = new Strokes();

	protected void startEngine(Application jAppLication, Valves valve)
			throws EngineFailure {
		
		// Set first so that Gasoline calls reading the current context have one.
		Gasoline.setCurrentContext(jAppLication);
		AppFlags.appFirstStarted=true;
		Gasoline.getAppMetaData();
		stroke.startStrokesMonitor(jAppLication, valve);
	}

	public static boolean isAppFirstStarted() {
		return AppFlags.appFirstStarted;
	}

	public static void setAppFirstStartedFlag(boolean value) {
		AppFlags.appFirstStarted = value;
	}

	public static boolean isAppBackground() {
		return AppFlags.appBackgroundFlag;
	}
	
	public static void setAppBackgroundFlag(boolean value) {
		AppFlags.appBackgroundFlag = value;
	}	

	/**
	 * Counter updated by the Strokes start and stop callbacks.
	 */
	public static int getTotalActivityCount() {
		return AppFlags.totalActivityCount;
	}

	public Activity getActivity() {
		return Gasoline.getCurrentActivity();

	}

	public Context getContext() {

		return Gasoline.getCurrentContext();
	}

	public static String getAppVersionName() {
		return Gasoline.getAppVersionName();
	}

	public static String getAppVersionCode() {
		return Gasoline.getAppReleaseVersion();
	}

	public static String getAndroidVersion() {
		return Gasoline.getAndroidVersion();

	}

	public String getDeviceName() {
		return Gasoline.getDeviceName();
	}

	public static String getCountryName() {
		return Gasoline.getCountryName();
	}

	/**
	 * The token is loaded lazily if it has not been read yet.
	 */
	public String getApiToken() throws EngineFailure {
		return Gasoline.getApiToken();
	}

	public int getAppMode() throws EngineFailure {
		return Gasoline.getAppMode();
	}

}
