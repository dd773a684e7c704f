/*
 * Handles a feedback tap. It clears the postponed flag and opens feedback with argument 2, even
 * without an engine. When analytics is enabled and online, it reports mode 2, state 0, source -1
 * through ZRateUs.execService.
 */
package com.zoho.zanalytics;

import android.content.DialogInterface;

final class SendFeedbackListener implements
		DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {
		if (Singleton.engine != null) {
			PrefWrapper.setBooleanPreferences(Singleton.engine.getContext(), "is_dynamic_popup_cancelled", false, "JProxyHandsetId");
		}
		ShakeForFeedback.rateUsOpenFeedback(2);
		if (Singleton.engine != null && ZAnalytics.isEnabled()) {
			if (Utils.isNetAvailable()) {
				ZRateUs.execService.submit(ZRateUs.createNewRunnable(2, 0, -1));
			}
		}
	}
}
