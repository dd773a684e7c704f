/*
 * Reads the current resource configuration to report landscape orientation and whether the screen
 * size class counts as a tablet.
 */
package com.zoho.bcr.util;

import android.content.Context;
import android.content.res.Configuration;

public abstract class DisplayUtils {
	public static boolean isLandscapeOnly(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		return isLandscape;
	}

	public static boolean isTablet(Context context) {
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves just the size class. Large or
		// xlarge counts as a tablet; small, normal and undefined do not.
		boolean isLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isXLargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		return (isLargeScreen || isXLargeScreen);
	}
}
