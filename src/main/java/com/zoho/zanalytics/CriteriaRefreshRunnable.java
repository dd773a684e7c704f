/*
 * Fetches the rate-us criteria by POSTing the device info with the API token and device id as
 * headers. A usable response that differs from prevResponse replaces the stored criteria, clears
 * current progress and is parsed. Any exception is dropped silently.
 */
package com.zoho.zanalytics;

import java.util.HashMap;

final class CriteriaRefreshRunnable implements Runnable {

	String prevResponse;

	public void run() {
		try {
			String url = ApiBuilder.getCriteriaForRateUs();
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("zak", Singleton.engine.getApiToken());
			hashMap.put("uuid", Utils.getDeviceUdId());
			JSONRequest jsonRequest = new JSONRequest(BasicInfo.getDInfoJson().toString());
			String res = Singleton.engine.networkStack.performRequestWithHeader(url, "POST", jsonRequest, hashMap, Singleton.engine.overridedUserAgent);
			// Nothing is replaced when prevResponse is null or when it equals the new response
			// ignoring case.
			if (res != null && !res.isEmpty() && !res.contains("failure") && prevResponse != null && !prevResponse.equalsIgnoreCase(res)) {
				ZRateUs.clearCurrentProgress();
				ZRateUs.clearActualTargetFromMemory();
				// A "Criteria Not Found" reply is stored as an empty string, so no criteria remain
				// after the clear.
				if (res.contains("Criteria Not Found")) {
					res = "";
				}
				PrefWrapper.setStringPrefrences(Singleton.engine.getContext(), "rateus_criteria_response", res, "JProxyHandsetId");
				ZRateUs.parseActualCriteria(res);
				ZRateUs.isInitialized = true;
			}
		} catch (Exception e) {

		}
	}
}
