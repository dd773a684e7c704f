/*
 * Handles a rate tap on the rate-us popup. It clears the postponed flag so checkCriteria treats
 * the popup as answered, then opens the Play Store. When analytics is enabled and online, it
 * reports mode 2, state 1, source -1.
 */
package com.zoho.zanalytics;

import android.content.DialogInterface;

final class RateInPlayStoreListener implements
		DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		if (Singleton.engine != null) {
			PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", false, "JProxyHandsetId");
			ZRateUs.openPlayStore(Singleton.engine.getContext());
		}
		if (Singleton.engine != null && ZAnalytics.isEnabled()) {
			if (Utils.isNetAvailable()) {
				ZRateUs.execService.submit(ZRateUs.createNewRunnable(2, 1, -1));
			}
		}
	}
}
