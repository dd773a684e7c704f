/*
 * Reads and writes one private SharedPreferences store named "com.zoho.bcr.preference", holding
 * flags, a recognition language name, a contact name format and up to three recognition language
 * keys. Each method opens the store by the same name, so a setter's value is what its paired
 * getter later reads. The language keys are stored as one comma-joined string. They pass through
 * normalizeRecognitionLanguageKeys on both save and load, so callers get exactly three ints whose
 * first entry is positive.
 */
package com.zoho.bcr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zoho.android.cardscanner.R;

public abstract class PreferenceUtils {
    private static final String RECOGNITION_LANGUAGE_KEYS_SEPARATOR = ",";
    private static final int RECOGNITION_LANGUAGE_KEYS_COUNT = 3;
    /**
     * Put in the first slot whenever the first key is missing or not positive.
     */
    private static final int DEFAULT_RECOGNITION_LANGUAGE_KEY = 11;

    public static void saveMigrateDataPreference(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("migrateData", value);
        // commit writes before returning, unlike the apply calls elsewhere in this class, which
        // write in the background.
        editor.commit();
    }

    public static boolean getMigrateDataPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("migrateData", false);
    }

    public static boolean isChineseLanguageAssigned(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsChineseLanguageSetToDefault", false);
    }

    /**
     * Only ever stores true; no method in this class sets the flag back to false.
     */
    public static void setChineseLanguageAssigned(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsChineseLanguageSetToDefault", true);
        editor.apply();
    }

    public static void saveRecognitionLanguage(Context context, String recognizeLanguage) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("recognitionLanguage", recognizeLanguage);
        editor.apply();
    }

    public static String getRecognitionLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        // The fallback is a localized string resource, so an unset preference yields the text for
        // the device's current locale.
        return sharedPreferences.getString("recognitionLanguage", context.getString(R.string.language_english));
    }

    /**
     * Missing or unparsable slots become 0 and entries beyond three are dropped; for example, a
     * stored "5, x" splits to ["5"," x"] and gives [5,0,0], while "0,3" gives [0,3,0], which
     * normalization turns into [11,3,0].
     */
    public static int[] getRecognitionLanguageKeys(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        String savedRecognitionLanguageKeys = sharedPreferences.getString("recognitionLanguageKeys", null);
        // With nothing saved, the result is [11,0,0].
        if (savedRecognitionLanguageKeys == null || savedRecognitionLanguageKeys.isEmpty()) {
            return normalizeRecognitionLanguageKeys(new int[]{DEFAULT_RECOGNITION_LANGUAGE_KEY});
        }

        String[] languageKeys = savedRecognitionLanguageKeys.split(RECOGNITION_LANGUAGE_KEYS_SEPARATOR);
        int[] normalizedLanguageKeys = new int[RECOGNITION_LANGUAGE_KEYS_COUNT];
        for (int index = 0; index < RECOGNITION_LANGUAGE_KEYS_COUNT; index++) {
            if (index < languageKeys.length) {
                try {
                    normalizedLanguageKeys[index] = Integer.parseInt(languageKeys[index].trim());
                } catch (NumberFormatException exception) {
                    normalizedLanguageKeys[index] = 0;
                }
            }
        }
        return normalizeRecognitionLanguageKeys(normalizedLanguageKeys);
    }

    public static int getPrimaryRecognitionLanguageKey(Context context) {
        // Index 0 exists because normalization returns a three-element array with a positive first
        // entry.
        return getRecognitionLanguageKeys(context)[0];
    }

    /**
     * Stores the normalized form, so {2} is saved as "2,0,0", null as "11,0,0", and only the first
     * three entries of a longer array are kept.
     */
    public static void saveRecognitionLanguageKeys(Context context, int[] recognitionLanguageKeys) {
        int[] normalizedRecognitionLanguageKeys = normalizeRecognitionLanguageKeys(recognitionLanguageKeys);
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        StringBuilder keysAsString = new StringBuilder();
        for (int index = 0; index < normalizedRecognitionLanguageKeys.length; index++) {
            if (index > 0) {
                keysAsString.append(RECOGNITION_LANGUAGE_KEYS_SEPARATOR);
            }
            keysAsString.append(normalizedRecognitionLanguageKeys[index]);
        }
        sharedPreferences.edit().putString("recognitionLanguageKeys", keysAsString.toString()).apply();
    }

    /**
     * Copies at most three entries into a new zero-filled array and checks only the first one, so
     * {-1,4} becomes {11,4,0} while later zeros or negatives are kept.
     */
    private static int[] normalizeRecognitionLanguageKeys(int[] recognitionLanguageKeys) {
        int[] normalizedLanguageKeys = new int[RECOGNITION_LANGUAGE_KEYS_COUNT];
        if (recognitionLanguageKeys != null) {
            for (int index = 0; index < RECOGNITION_LANGUAGE_KEYS_COUNT && index < recognitionLanguageKeys.length; index++) {
                normalizedLanguageKeys[index] = recognitionLanguageKeys[index];
            }
        }

        if (normalizedLanguageKeys[0] <= 0) {
            normalizedLanguageKeys[0] = DEFAULT_RECOGNITION_LANGUAGE_KEY;
        }
        return normalizedLanguageKeys;
    }

    public static void saveServiceAvailablePreference(Context context, boolean serviceAvailable) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("serviceAvailable", serviceAvailable);
        editor.commit();
    }

    public static boolean getServiceAvailablePreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("serviceAvailable", false);
    }

    public static boolean getScannerInitPreference(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        // Reads false when the key has never been written.
        return sharedPreferences.getBoolean("scannerInit", false);
    }

    public static int getNameFormat(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        // Returns 1 when no format has been saved.
        return sharedPreferences.getInt("contactNameFormat", 1);
    }

    public static void setNameFormat(Context context, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.zoho.bcr.preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("contactNameFormat", value);
        editor.apply();
    }

    public static String getSelectedNameFormat(Context context) {
        // Any value other than 2, including the default 1, maps to name_format_1.
        if (getNameFormat(context) != 2)
            return context.getString(R.string.name_format_1);
        else
            return context.getString(R.string.name_format_2);
    }
}
