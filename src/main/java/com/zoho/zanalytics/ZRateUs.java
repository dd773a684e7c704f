/*
 * Tracks user progress toward server-defined rate-us goals and shows a rate prompt when one is
 * met. parseActualCriteria fills criterion with requirement sets keyed by id. addSession, addEvent
 * and addScreen count hits into the current maps under RATE_US_LOCK, and the event and screen
 * paths then call checkCriteria. checkCriteria looks for a criterion whose every requirement is
 * reached, then applies the re-prompt limits stored in preferences. On success the popup is shown;
 * its buttons record whether the user postponed it and post stats through execService, and
 * openPlayStore launches the store listing.
 */
package com.zoho.zanalytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.LongSparseArray;

import androidx.appcompat.app.AlertDialog;

import com.zoho.zanalytics.corePackage.Engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZRateUs {

	/**
	 * Limits how many times the popup may have been shown. It is compared with the stored count
	 * "times_dynamic_popup_shown", but only after a postponed showing.
	 */
	private static int maxTrigger = 3;
	/**
	 * Minimum whole days since the last showing, checked only when that showing was postponed with
	 * Later.
	 */
	private static int daysBeforeShowingPopupAgain = 10;
	/**
	 * When true, addEvent and addScreen open the popup themselves as soon as checkCriteria
	 * succeeds.
	 */
	static boolean autoPromptOnFulfillingCriteria = true;

	/**
	 * Hit counts keyed by session bucket label such as "11-30 Sec". A label counts only if it
	 * equals a key built in parseActualCriteria.
	 */
	private static HashMap<String, Integer> currentSessionsCriteria = new HashMap<>();
	/**
	 * Hit counts keyed by event id.
	 */
	private static HashMap<Long, Integer> currentEventsCriteria = new HashMap<>();
	/**
	 * Hit counts keyed by lower-cased screen name.
	 */
	private static HashMap<String, Integer> currentScreensCriteria = new HashMap<>();
	/**
	 * Held by the three add methods, so counting, checking and showing the popup happen as one
	 * step.
	 */
	private static final Object RATE_US_LOCK = new Object();
	/**
	 * Starts null, and every submit from the popup buttons and listeners needs it assigned first.
	 */
	static ExecutorService execService = null;
	/**
	 * Maps a criteria id to a set of requirements that must all be reached. Reaching any one set
	 * is enough.
	 */
	private static LongSparseArray<AndCriteriaModel> criterion = new LongSparseArray<>();
	/**
	 * Id of the criterion that last passed in checkCriteria. A stats runnable reads it when it
	 * runs, not when it is created.
	 */
	private static long satisfiedCriteriaId = 0;
	private static ZRateUs.RateUsCallback callback = null;

	/**
	 * When set, a re-prompt after Later is refused for any other event id. Calls without an event
	 * id are not blocked.
	 */
	private static Long primaryEvent;
	/**
	 * When set, a re-prompt after Later is refused for any other screen name. Calls without a
	 * screen name are not blocked.
	 */
	private static String primaryScreenName;
	/**
	 * Set to true by CriteriaRefreshRunnable after new criteria are parsed.
	 */
	static boolean isInitialized;

	interface RateUsCallback {
		void onGoalAchieved();
	}

	public interface RateUsAlertLifeCycle {
		void onComplete();
	}

	/**
	 * Counts one session into its duration bucket and never checks criteria itself. Example: 45
	 * seconds gives "31-60 Sec".
	 */
	static void addSession(int seconds) {
		synchronized (RATE_US_LOCK) {
			String durationString = "";
			// Seconds 2 to 10 map to "3-10 Sec". Below 2 the label stays empty, which counts only
			// if a criterion holds an empty key.
			if (seconds >= 2 && seconds <= 10) {
				durationString = "3-10 Sec";
			} else if (seconds >= 11 && seconds <= 30) {
				durationString = "11-30 Sec";
			} else if (seconds >= 31 && seconds <= 60) {
				durationString = "31-60 Sec";
			} else if (seconds >= 61 && seconds <= 180) {
				durationString = "61-180 Sec";
			} else if (seconds > 180) {
				durationString = "180+ Sec";
			}
			// The break stops after the first criterion that wants this bucket, so one call adds
			// at most one hit however many criteria share it.
			for (int i = 0; i < criterion.size(); i++) {
				if (criterion.get(criterion.keyAt(i)).sessionsCriteria.containsKey(durationString)) {
					if (currentSessionsCriteria.containsKey(durationString)) {
						int count = currentSessionsCriteria.get(durationString);
						currentSessionsCriteria.put(durationString, ++count);
					} else {
						currentSessionsCriteria.put(durationString, 1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Counts one hit for an event id that some criterion names, then checks all criteria. If one
	 * is met and auto prompt is on, it shows the popup while still holding the lock. Null ids and
	 * ids no criterion names are ignored.
	 */
	static void addEvent(Long identifier) {
		synchronized (RATE_US_LOCK) {
			if (identifier != null) {
				for (int i = 0; i < criterion.size(); i++) {
					if (criterion.get(criterion.keyAt(i)).eventsCriteria.get(identifier) != null) {
						if (currentEventsCriteria.containsKey(identifier)) {
							int count = currentEventsCriteria.get(identifier);
							currentEventsCriteria.put(identifier, ++count);
						} else {
							currentEventsCriteria.put(identifier, 1);
						}

						if (checkCriteria(identifier)) {
							if (autoPromptOnFulfillingCriteria) {
								try {
									showDynamicPopup(null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Works like addEvent but for screens, and screenName must not be null. The name is
	 * lower-cased first because parseActualCriteria stores names lower-cased.
	 */
	static void addScreen(String screenName) {
		synchronized (RATE_US_LOCK) {
			screenName = screenName.toLowerCase();
			for (int i = 0; i < criterion.size(); i++) {
				if (criterion.get(criterion.keyAt(i)).screensCriteria.containsKey(screenName)) {
					if (currentScreensCriteria.containsKey(screenName)) {
						int count = currentScreensCriteria.get(screenName);
						currentScreensCriteria.put(screenName, ++count);
					} else {
						currentScreensCriteria.put(screenName, 1);
					}

					if (checkCriteria(screenName)) {
						if (autoPromptOnFulfillingCriteria) {
							try {
								showDynamicPopup(null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Saves the counts as JSON under "criteria_current_progress", for example
	 * {"event":[{"eventid":7,"hitcount":1}]}. Empty groups are left out, so no progress saves
	 * "{}", and failures are only printed.
	 */
	static void writeCurrentProgress() {
		try {
			JSONObject obj = new JSONObject();
			JSONArray session = new JSONArray();
			for (Map.Entry<String, Integer> each : currentSessionsCriteria.entrySet()) {
				JSONObject subSes = new JSONObject();
				subSes.put("duration", each.getKey());
				subSes.put("hitcount", each.getValue());
				session.put(subSes);
			}
			if (session.length() > 0) {
				obj.put("session", session);
			}


			JSONArray screen = new JSONArray();
			for (Map.Entry<String, Integer> each : currentScreensCriteria.entrySet()) {
				JSONObject subScr = new JSONObject();
				subScr.put("screenname", each.getKey());
				subScr.put("hitcount", each.getValue());
				screen.put(subScr);
			}
			if (screen.length() > 0) {
				obj.put("screen", screen);
			}


			JSONArray event = new JSONArray();
			for (Map.Entry<Long, Integer> each : currentEventsCriteria.entrySet()) {
				JSONObject subEve = new JSONObject();
				subEve.put("eventid", each.getKey());
				subEve.put("hitcount", each.getValue());
				event.put(subEve);
			}
			if (event.length() > 0) {
				obj.put("event", event);
			}


			PrefWrapper.setStringPrefrences(Singleton.engine.getContext(), "criteria_current_progress", obj.toString(), "JProxyHandsetId");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes null for the event id, so only primaryScreenName can reject the prompt.
	 */
	private static boolean checkCriteria(String screenName) {
		return checkCriteria(null, screenName);
	}

	private static boolean checkCriteria(Long identifier) {
		return checkCriteria(identifier, null);
	}

	/**
	 * Returns true when some criterion is fully met and the re-prompt rules allow a popup. Any
	 * exception gives false.
	 */
	private static boolean checkCriteria(Long identifier, String screenName) {
		try {
			// With no progress at all nothing can pass. A criterion with no requirements passes as
			// soon as any progress exists.
			if (!currentSessionsCriteria.isEmpty() || !currentEventsCriteria.isEmpty() || !currentScreensCriteria.isEmpty()) {
				boolean success = false;
				for (int i = 0; i < criterion.size(); i++) {
					boolean fail = false;
					AndCriteriaModel andCriteriaModel = criterion.get(criterion.keyAt(i));
					// Check screen
					for (Map.Entry<String, Integer> everyScreen : andCriteriaModel.screensCriteria.entrySet()) {
						if (!currentScreensCriteria.containsKey(everyScreen.getKey())) {
							fail = true;// User doesn't even have the required screen hit, so no need check other.
							break;
						} else { // User has the screen, but hitcount may not match, so check it
							if (currentScreensCriteria.get(everyScreen.getKey()) < everyScreen.getValue()) {
								fail = true; // User screen hit didn't match.
								break;
							}
						}
					}

					if (fail) {
						continue;
					}

					// Check Event
					for (int i1 = 0; i1 < andCriteriaModel.eventsCriteria.size(); i1++) {
						long everyIdentifier = andCriteriaModel.eventsCriteria.keyAt(i1);
						if (!currentEventsCriteria.containsKey(everyIdentifier)) {
							fail = true;// User doesn't even have the required event hit, so no need check other.
							break;
						} else { // User has the event, but hitcount may not match, so check it
							if (currentEventsCriteria.get(everyIdentifier) < (int) andCriteriaModel.eventsCriteria.get(everyIdentifier)) {
								fail = true; // User event hit didn't match.
								break;
							}
						}
					}

					if (fail) {
						continue;
					}

					// Check Session
					for (Map.Entry<String, Integer> everySession : andCriteriaModel.sessionsCriteria.entrySet()) {
						if (!currentSessionsCriteria.containsKey(everySession.getKey())) {
							fail = true;// User doesn't even have the required sesiion hit, so no need check other.
							break;
						} else { // User has the session, but hitcount may not match, so check it
							if (currentSessionsCriteria.get(everySession.getKey()).intValue() < everySession.getValue().intValue()) {
								fail = true; // User session hit didn't match.
								break;
							}
						}
					}

					if (fail) {
						continue;
					}
					// FOR REACHING HERE, THE USER HAS SUCCESSFULLY PASSED ALL THE CRITERIA INSIDE THIS AND CONDITION.
					success = true;
					// The first passing criterion in ascending id order wins, and its id is sent
					// with later stats.
					satisfiedCriteriaId = criterion.keyAt(i);
					break;  // There is no need to check other criterias here as user satisfied this one only.
				}

				if (success) {
					String lastDate = PrefWrapper.getStringPreferences(Singleton.engine.getContext(), "dynamic_popup_last_shown_date", "JProxyHandsetId");
					boolean cancelled = PrefWrapper.getBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", "JProxyHandsetId");
					// A popup never shown is allowed with no further checks. One shown and not
					// postponed is never shown again. One postponed with Later must pass the day,
					// count and primary filters below.
					if (lastDate != null && !lastDate.isEmpty() && !cancelled) { // Popup was already shown and not postponed
						return false;
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

					if (lastDate != null
							&& !lastDate.isEmpty()) {
						// Formatting then parsing today drops the time of day, so both dates are
						// midnights and rounding absorbs a one-hour clock shift. Example: a
						// showing 9 days ago gives dayCount 9, below 10, so the result is false.
						Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
						Date lastShapeDate = dateFormat.parse(lastDate);
						long diff = currentDate.getTime() - lastShapeDate.getTime();

						int dayCount = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));

						if (dayCount < daysBeforeShowingPopupAgain) {
							return false;
						}

						// Example: with maxTrigger 3, a stored count of 3 refuses the popup.
						int dialogRepeatTimes = PrefWrapper.getIntData("times_dynamic_popup_shown");
						if (dialogRepeatTimes >= maxTrigger) {
							return false;
						}

						if (primaryEvent != null) {
							if (identifier != null && !identifier.equals(primaryEvent)) {
								return false;
							}
						}

						if (primaryScreenName != null) {
							if(screenName!=null&&!screenName.equals(primaryScreenName)) {
								return false;
							}
						}
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The goal callback runs only on success and only when an event id or screen name was
		// passed.
		if (screenName != null || identifier != null) {
			if (callback != null) {
				callback.onGoalAchieved();
			}
		}
		return true;
	}

	/**
	 * After this no add method counts anything and checkCriteria finds nothing until
	 * parseActualCriteria runs again.
	 */
	static void clearActualTargetFromMemory() {
		criterion.clear();
	}

	/**
	 * Clear Current Progress
	 */
	public static void clearCurrentProgress(){
		// Also blanks the progress string that writeCurrentProgress stores.
		currentScreensCriteria.clear();
		currentEventsCriteria.clear();
		currentSessionsCriteria.clear();
		PrefWrapper.setStringPrefrences(Singleton.engine.getContext(), "criteria_current_progress", "", "JProxyHandsetId");
	}

	/**
	 * Expects
	 * {"data":{"criteria":[{"criteriaid":1,"screenconf":[{"hitcount":2,"screens":[{"name":"Home"}]}],"eventconf":[{"hitcount":3,"events":[{"id":7}]}],"session":{"sessionduration":{"min":11,"max":30},"hitcount":2}}]}}.
	 * Entries are added without clearing criterion, and a repeated id replaces the earlier one. A
	 * parse error stops the loop, keeping criteria already added.
	 */
	static void parseActualCriteria(String criteriaResponse) {
		try {
			JSONObject criteria = new JSONObject(criteriaResponse);
			JSONArray criteriaJsonArray = criteria.getJSONObject("data").getJSONArray("criteria");
			for (int i = 0; i < criteriaJsonArray.length(); i++) {
				JSONObject andObj = criteriaJsonArray.getJSONObject(i);
				long criteriaId = andObj.getLong("criteriaid");

				AndCriteriaModel andCriteriaModel = new AndCriteriaModel();

				JSONArray screenConfig = andObj.optJSONArray("screenconf");
				if (screenConfig != null && screenConfig.length() > 0) {
					for (int j = 0; j < screenConfig.length(); j++) {
						JSONObject each = screenConfig.getJSONObject(j);
						int hitCount = each.getInt("hitcount");
						JSONArray eachScreenArray = each.getJSONArray("screens");
						for (int k = 0; k < eachScreenArray.length(); k++) {
							String screenName = eachScreenArray.getJSONObject(k).getString("name");
							// Every screen in a group gets that group's hit count. A later group
							// naming the same screen overwrites it.
							andCriteriaModel.screensCriteria.put(screenName.toLowerCase(), hitCount);
						}
					}
				}

				JSONArray eventConfig = andObj.optJSONArray("eventconf");
				if (eventConfig != null && eventConfig.length() > 0) {
					for (int j = 0; j < eventConfig.length(); j++) {
						JSONObject each = eventConfig.getJSONObject(j);
						int hitCount = each.getInt("hitcount");
						JSONArray eachEventArray = each.getJSONArray("events");
						for (int k = 0; k < eachEventArray.length(); k++) {
							long identifier = eachEventArray.getJSONObject(k).getLong("id");
							andCriteriaModel.eventsCriteria.put(identifier, hitCount);
						}
					}
				}

				JSONObject sessionConfig = andObj.optJSONObject("session");
				if (sessionConfig != null) {
					JSONObject durationconfig = sessionConfig.getJSONObject("sessionduration");
					int minVal = durationconfig.getInt("min");
					// optInt gives 0 when max is absent, so min 180 alone yields "180+ Sec" while
					// min 11, max 30 yields "11-30 Sec". These must match addSession's labels to
					// ever count.
					int maxVal = durationconfig.optInt("max");
					String durationString;
					if(maxVal!=0) {
						durationString = minVal + "-" + maxVal + " Sec";
					} else {
						durationString = minVal + "+ Sec";
					}
					int hitCount = sessionConfig.getInt("hitcount");
					andCriteriaModel.sessionsCriteria.put(durationString, hitCount);
				}

				criterion.put(criteriaId, andCriteriaModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a three-button prompt that cannot be dismissed, and only when an activity is
	 * available; otherwise it just signals onComplete. It is called from addEvent and addScreen
	 * while RATE_US_LOCK is held.
	 */
	private static void showDynamicPopup(final RateUsAlertLifeCycle lifeCycle) {
		Engine engine = Singleton.engine;
		if (engine != null && engine.getActivity() != null) {

			AlertDialog.Builder alert = new AlertDialog.Builder(Singleton.engine.getActivity());
			alert.setTitle("Your feedback is valuable");

			alert.setMessage("Do you enjoy using this app?");
			alert.setCancelable(false);

			alert.setPositiveButton("RATE IN PLAY STORE",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the postponed flag makes checkCriteria refuse any later
							// popup once a show date is stored.
							PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", false, "JProxyHandsetId");
							if (Utils.isNetAvailable()) {
								execService.submit(createNewRunnable(1, 1, 1));
							}
							openPlayStore(Singleton.engine.getContext());
							if (lifeCycle != null) {
								lifeCycle.onComplete();
							}
						}

					});
			alert.setNegativeButton("SEND FEEDBACK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", false, "JProxyHandsetId");
							ShakeForFeedback.rateUsOpenFeedback(3);
							if (Utils.isNetAvailable()) {
								execService.submit(createNewRunnable(1, 0, 1));
							}
							if (lifeCycle != null) {
								lifeCycle.onComplete();
							}
						}
					});
			alert.setNeutralButton("LATER",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Marking the popup postponed lets checkCriteria allow another one
							// after the waiting days and below maxTrigger.
							PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", true, "JProxyHandsetId");
							if (Utils.isNetAvailable()) {
								execService.submit(createNewRunnable(1, -1, 1));
							}
							if (lifeCycle != null) {
								lifeCycle.onComplete();
							}
						}
					});

			AlertDialog dialog = alert.create();
			dialog.show();
			// The show date and count are written right after showing, and checkCriteria compares
			// them on the next success.
			String currentDateString = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
			PrefWrapper.setStringPrefrences(Singleton.engine.getContext(), "dynamic_popup_last_shown_date", currentDateString, "JProxyHandsetId");
			int dialogRepeatTimes = PrefWrapper.getIntData("times_dynamic_popup_shown");
			dialogRepeatTimes += 1;
			PrefWrapper.setData(dialogRepeatTimes, "times_dynamic_popup_shown");
		} else {
			if(lifeCycle!=null) {
				lifeCycle.onComplete();
			}
		}
	}

	/**
	 * Builds a task that posts rate-us stats. Mode, state, source and satisfiedCriteriaId go into
	 * the URL. The token, the device id and, for a non-anonymous user with an email, "mam" go into
	 * headers, and device and session info form the body. A mode or state of -2 makes it do
	 * nothing, and errors are swallowed.
	 */
	static Runnable createNewRunnable(int mode, int state, int source) {
		return new Runnable() {
			public void run() {
				try {
					if (mode != -2 && state != -2) {
						String url = ApiBuilder.sendRateUsStats(mode, state, source, satisfiedCriteriaId);
						HashMap<String, String> hashMap = new HashMap<>();
						hashMap.put("zak", Singleton.engine.getApiToken());
						hashMap.put("uuid", Utils.getDeviceUdId());
						JSONObject prop = new JSONObject();
						prop.put("deviceinfo", BasicInfo.getDInfoJson());
						JSONObject sessionobj = new JSONObject();
						// Uses the current activity's class name, or an empty string when there is
						// none.
						sessionobj.put("screenname", Singleton.engine.getActivity() != null ? Singleton.engine.getActivity().getClass().getCanonicalName() : "");
						sessionobj.put("sessionstarttime", BasicInfo.getSessionStartTime());
						sessionobj.put("edge", Utils.getEdgeStatus());
						sessionobj.put("orientation", Utils.getOrientation());
						prop.put("sessioninfo", sessionobj);
						JSONRequest jsonRequest = new JSONRequest(prop.toString());
						if (BasicInfo.getUInfo() != null && BasicInfo.getUInfo().getAnonymous().equals("false")) {
							String mamId = BasicInfo.getUInfo().getEmailId();
							if (mamId != null && !mamId.isEmpty()) {
								hashMap.put("mam", mamId);
							}
						}
						String res = Singleton.engine.networkStack.performRequestWithHeader(url, "POST", jsonRequest, hashMap, Singleton.engine.overridedUserAgent);
						Utils.printLog(res);
					}
				} catch (Exception e) {

				}
			}
		};
	}

	/**
	 * Opens the app's Play Store page, preferring an explicit Play Store activity and falling back
	 * to a web URL.
	 */
	static void openPlayStore(Context context) {
		String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
		boolean playstoreOpened = false;
		try {
			// Try opening Play Store with full intent instead of passing around only the
			// app id or URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

			// Only the activity from the Play Store package is used, so other apps that handle
			// market links are skipped.
			for (final ResolveInfo info : matches) {
				if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
					final ActivityInfo playStoreActivity = info.activityInfo;

					// Make sure these flags are set, since we will be opening in a new task
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// The following two lines will hide the confirmation alert (by disabling the disambiguation).
					final ComponentName componentName = new ComponentName(playStoreActivity.applicationInfo.packageName, playStoreActivity.name);
					intent.setComponent(componentName);

					context.startActivity(intent);
					playstoreOpened = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after a failed lookup or an exception too, so the web page opens whenever no
			// Play Store activity was started.
			if (!playstoreOpened) {
				Intent anyStore = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
				context.startActivity(anyStore);
			}
		}
	}
}
