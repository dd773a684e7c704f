/*
 * Static helpers that read and write SharedPreferences. Methods taking a Context and a file name
 * open that file on each call and also store it in the static prefs field. The Context-free
 * getters and setters use the "JProxyHandsetId" file through Singleton.engine's context, which
 * must exist before they run. Bitmaps are kept as Base64 strings of PNG bytes, written by
 * setBitmapToPreference and read back by getBitmapFromPreference.
 */
package com.zoho.zanalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PrefWrapper {

    /**
     * Holds whichever file a Context-taking getter or setter opened last. This class never reads
     * it back.
     */
    static SharedPreferences prefs;

    public static void clearBitmapPreference(Context context){
        // Uses the fixed "sff" file and "bitmap" key that ReportDialogModel stores the screenshot
        // under, and leaves the static prefs field untouched.
        SharedPreferences prefs = context.getSharedPreferences("sff", Context.MODE_PRIVATE);
        if(prefs.contains("bitmap")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("bitmap");
            editor.commit();
        }
    }

    public static Bitmap getBitmapFromPreference(Context context,String key, String filename){
        try {
            // Malformed Base64 makes decode throw, and that exception is swallowed so the method
            // returns null. BitmapFactory also returns null for bytes it cannot decode.
            byte[] data = Base64.decode(getStringPreferences(context, key, filename), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e){
            e.getMessage();
            return null;
        }
    }

    static boolean getBooleanPreferences(Context context, String key, String fileName) {
        SharedPreferences prefs = PrefWrapper.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            // Absent keys read as false. A key holding a non-boolean value makes getBoolean throw
            // ClassCastException.
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public static boolean getBooleanPreferencesWithTrueDefault(Context context, String key, String fileName) {
        SharedPreferences prefs = PrefWrapper.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            // Same as getBooleanPreferences, except that an absent key reads as true.
            return prefs.getBoolean(key, true);
        }
        return true;
    }

    static boolean getData(String key) {
        // An unset key reads as true here, unlike getIntData's 0.
        return getPrefrence().getBoolean(key, true);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefrence().edit();
    }

    static int getIntData(String key) {
        return getPrefrence().getInt(key, 0);
    }

    private static SharedPreferences getPrefrence() {
        // Singleton.engine must already be set, otherwise this line throws NullPointerException.
        Context context = Singleton.engine.getContext();
        return context.getSharedPreferences("JProxyHandsetId", Context.MODE_PRIVATE);
    }

    static String getStringPreferences(Context context, String key, String fileName) {
        SharedPreferences prefs = PrefWrapper.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            // An absent key gives an empty string rather than null.
            return prefs.getString(key, null);
        }
        return "";
    }

    static long getSyncTime() {
        // Returns 25000 until a value has been stored under "inappsyncinterval".
        return getPrefrence().getLong("inappsyncinterval", 25000);
    }

    static boolean sendCrashAlone() {
        return getPrefrence().getBoolean("default_send_crash_alone", true);
    }

    public static boolean setBitmapToPreference(Bitmap bmp, Context context,String key, String filename){
        try {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG ignores the quality value, so the stored image is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // setStringPrefrences commits synchronously, so the encoded image is written before
            // true is returned.
            setStringPrefrences(context, key, encoded, filename);
            return true;
        }
        catch (Throwable e){
            // Any Throwable, for example from a null bmp, is reported as false rather than thrown.
            return false;
        }

    }

    static void setBooleanPreferences(Context context, String key, boolean value, String fileName) {
        SharedPreferences prefs = PrefWrapper.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit blocks until the write finishes, whereas the Context-free setData overloads use
        // apply and write in the background.
        editor.commit();
    }

    static void setData(int paramInt, String paramString) {
        // The value comes first and the key second. apply returns at once and persists
        // asynchronously.
        getEditor().putInt(paramString, paramInt).apply();
    }

    static void setStringPrefrences(Context context, String key, String value, String fileName) {
        SharedPreferences prefs = PrefWrapper.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    static void setData(boolean paramBoolean, String paramString) {
        getEditor().putBoolean(paramString, paramBoolean).apply();
    }
}
