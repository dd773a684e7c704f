/*
 * Holds lookup tables that turn numeric engine codes into readable messages, plus the app-private
 * folder used by the card SDK. The two file-name constants name data files. The maps are instance
 * fields, so callers build a Components and read recError or initError, as RecognitionThread does
 * when it reports failures.
 */
package com.zoho.scanner.card.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Components {
    public static final String BCR_TEMPLATE = "IS_BCRAllTemplete.dat";
    public static final String BCR_ADDRESS_PARSER = "IS_BCRTemplete_AddressParse.dat";

    /**
     * Recognition codes are negative. A code with no entry, such as -14, makes get return null,
     * and RecognitionThread passes that null straight into its RecognitionError.
     */
    public final Map<Integer, String> recError = new HashMap<Integer, String>() {
        {
            put(-1, "Memory pointer Error");
            put(-2, "Memory alignment Error");
            put(-3, "Memory allocation Error");
            put(-4, "Lose Focus when taking image");
            put(-5, "Light is too weak when taking image");
            put(-6, "Illegal Point or Rect");
            put(-7, "It’s not a Business Card image");
            put(-8, "No text line in the image");
            put(-9, "initialization failed");
            put(-10, "Bad input data, it’s not a JPG image");
            put(-11, "Internet error, it’s required to be authorized for the first\n" + "time usage via Internet. Make sure the internet is\n" + "available");
            put(-12, "Server error");
            put(-13, "Inner Error");
            put(-90, "Language conflict");
            put(-100, "Set recognition language is not supported");
        }
    };

    /**
     * Initialization codes are positive, so none of these keys overlaps recError.
     */
    public final Map<Integer, String> initError = new HashMap<Integer, String>() {
        {
            put(101, "APP Key Error, APP Key is granted by PelroFen.");
            put(201, "APP Key Error, APP Key is invalid.");
            put(103, "auth time expire");
            put(106, "wrong sub app key, unused now");
            put(204, "auth info un-reachable, network error");
            put(205, "construct resource error, unused now");
            put(207, "BCR native library not found. Ensure the app includes libBCREngine.so for your device ABI.");
        }
    };

    /**
     * Builds the path <files dir>/bcrsdk from the context's internal storage; it only forms the
     * File and does not create the folder.
     */
    public static File getBcrSdkFolder(Context context) {
        return new File(context.getFilesDir().getAbsolutePath() + File.separator + "bcrsdk");
    }

}
