package com.pelrofen.sdk.utils;

import android.util.Log;

/** The card SDK's debug log: each call writes its values, joined by spaces, under one tag. */
public class LogUtils {

    private static final String TAG = "BCRSDK";

    public static void log(Object... values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(value);
        }
        Log.d(TAG, sb.toString());
    }
}
