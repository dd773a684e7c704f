/*
 * Registers a single set of activity lifecycle callbacks for the process and relays activity
 * start, resume, pause and stop events to every registered Valves listener. Start and resume also
 * record the current activity and its application context in Gasoline. Start and stop keep
 * AppFlags.totalActivityCount, and the current activity is cleared when the count drops to zero or
 * below. Resume and pause start and stop the bug watcher when it is enabled.
 */
package com.zoho.zanalytics.corePackage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zoho.zanalytics.Utils;

import java.util.ArrayList;

class Strokes {
	static enum strokeStates {
		STROKE_START, STROKE_RESUME, STROKE_PAUSE, STROKE_STOP
	};

	private static Application application;
	/**
	 * Static, so valves from every startStrokesMonitor call accumulate; a valve added twice is
	 * notified twice.
	 */
	private static ArrayList<Valves> valves = new ArrayList<Valves>();

	private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	void startStrokesMonitor(Application jAppLication, Valves valve) {
		strokesMonitor(jAppLication);
		if (valve != null) {
			valves.add(valve);
		}
	}

	void strokesMonitor(Application jAppLication) {
		// The callbacks are created once and registered only with the first application passed in.
		if (lifecycleCallbacks == null) {
			lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityStopped(Activity activity) {
					-- AppFlags.totalActivityCount;
					// Once no started activity remains, the current activity is cleared.
					if ( AppFlags.totalActivityCount <= 0) {
						Gasoline.setCurrentActivity(null);
					}
					sendViaValves(activity, strokeStates.STROKE_STOP);

				}

				@Override
				public void onActivityStarted(Activity activity) {
					Gasoline.setCurrentContext(activity.getApplicationContext());
					Gasoline.setCurrentActivity(activity);

					AppFlags.totalActivityCount++;
					sendViaValves(activity, strokeStates.STROKE_START);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity,
														Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {
					Gasoline.setCurrentContext(activity.getApplicationContext());
					Gasoline.setCurrentActivity(activity);
					// Checking for null first avoids unboxing a null Boolean.
					if (Utils.bugObserverEnabled != null
							&& Utils.bugObserverEnabled) {
						Utils.startWatching();
					}
					sendViaValves(activity, strokeStates.STROKE_RESUME);
				}

				@Override
				public void onActivityPaused(Activity activity) {
					if (Utils.bugObserverEnabled != null
							&& Utils.bugObserverEnabled) {
						Utils.stopWatching();
					}
					sendViaValves(activity, strokeStates.STROKE_PAUSE);
				}

				@Override
				public void onActivityDestroyed(Activity activity) {

				}

				@Override
				public void onActivityCreated(Activity activity,
											  Bundle savedInstanceState) {

				}
			};
		}
		if (application == null) {
			application = jAppLication;
			application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
		}

	}

	/**
	 * Each state maps to one Valves method, and the valves are called in the order they were
	 * added.
	 */
	static void sendViaValves(Activity activity, strokeStates states) {

		if (valves != null && !valves.isEmpty()) {
			for (Valves valve : valves) {
				switch (states) {
				case STROKE_STOP:
					valve.stopped(activity);
					break;

				case STROKE_PAUSE:
					valve.paused(activity);
					break;
				case STROKE_START:
					valve.started(activity);
					break;
				case STROKE_RESUME:
					valve.resumed(activity);
					break;
				default:
					break;
				}
			}

		}
	}

}
