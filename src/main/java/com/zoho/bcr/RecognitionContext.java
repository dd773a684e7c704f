package com.zoho.bcr;

import android.content.Context;

/**
 * What the next recognition reads (a business card), kept for the whole app. createInstance is
 * called once by BCRApplication.
 */
public class RecognitionContext {
	public enum RecognitionTarget {
		BUSINESS_CARD
	}

	private static RecognitionContext instance;

	private final Context context;
	private RecognitionTarget recognitionTarget = RecognitionTarget.BUSINESS_CARD;
	private String imagePath;

	private RecognitionContext(Context context) {
		this.context = context;
	}

	public static void createInstance(Context context) {
		if (instance == null) {
			instance = new RecognitionContext(context.getApplicationContext());
		}
	}

	public static void setRecognitionTarget(RecognitionTarget target) {
		instance.recognitionTarget = target;
	}

	/**
	 * Forgets the image of the previous recognition before a new one starts.
	 */
	public static void cleanupImage() {
		instance.imagePath = null;
	}
}
