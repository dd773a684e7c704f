/*
 * Handles a Later tap on the rate-us popup. It marks the popup as postponed, which lets
 * checkCriteria prompt again later. When analytics is enabled and online, it reports mode 2, state
 * -1, source -1.
 */
package com.zoho.zanalytics;

import android.content.DialogInterface;

final class LaterListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		if (Singleton.engine != null) {
			PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", true, "JProxyHandsetId");
		}
		if (Singleton.engine != null && ZAnalytics.isEnabled()) {
			if (Utils.isNetAvailable()) {
				ZRateUs.execService.submit(ZRateUs.createNewRunnable(2, -1, -1));
			}
		}
	}
}
