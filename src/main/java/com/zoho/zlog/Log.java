package com.zoho.zlog;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * API for sending log output.
 * <p>
 * Generally, use the Log.v() Log.d() Log.i() Log.w() and Log.e() methods.
 * </p>
 * <p>
 * The order in terms of verbosity, from least to most is ERROR, WARN, INFORMATION, DEBUG, VERBOSE.
 * </p>
 */
public class Log {

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = 7;

    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = 5;


    /**
     * New line character
     */
    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Cap on in-memory entries; log() drops the oldest entry when the queue holds this many, so it
     * stays at 3000 or fewer.
     */
    public static final int MAXIMUM_LOGS = 3000;


    /**
     * Supplies extra text that getLog appends after the device info; a null return adds nothing.
     */
    @SuppressWarnings("WeakerAccess")
    public interface UserInfo {
        String getUserInfo();
    }

    /**
     * Just use to remove the AUTHTOKEN from the log.
     *
     * @param log log string, which is about to save to file
     * @return log string with secure info
     */
    private static String clearSensitiveInfo(String log) {

        String newString;
        if (log.contains("&")) {
            // Replaces "authtoken=" plus any run of lowercase letters, digits, spaces and dots and
            // any trailing ampersands. Example: "x?authtoken=ab1.2&y=1" becomes
            // "x?authtoken=<USER_AUTH_TOKEN>&y=1".
            newString = log.replaceAll("(authtoken=[a-z 0-9.]*[\\&]*)", "authtoken=<USER_AUTH_TOKEN>&");
        } else {
            newString = log.replaceAll("(authtoken=[a-z 0-9.]*[\\&]*)", "authtoken=<USER_AUTH_TOKEN>");
        }
        return newString;
    }

    private static UserInfo userInfo;

    /**
     * Queue to share logs to any one
     */
    public static Queue<String> mLogs = new LinkedList<String>();
    /**
     * Only d() reads this flag; it adds a warning entry but the message is still recorded.
     */
    private static boolean setupCalled = false;

    /**
     * Set the userInfo implementation provider
     *
     * @param uI {@link UserInfo}
     */
    @SuppressWarnings("unused")
    public static void setUserInfo(UserInfo uI) {
        userInfo = uI;
    }

    /**
     * Check for whether the provided tag and level is loggable or not
     *
     * @param tag   Tag for the log output
     * @param level Log level
     * @return     true in case log for the mentioned level isloggable, else false
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * Initialize the Log before using it
     *
     * @param context unused
     */
    @SuppressWarnings("WeakerAccess")
    public static void setup(Context context) {
        // The context is not used; setup only sets the flag and records one entry.
        setupCalled = true;
        log("Log", "Setup Log - DONE");
    }

    /**
     * Send a DEBUG message
     *
     * @param tag     Tag for the log output
     * @param message log message
     */
    public static void d(String tag, String message) {
        if (!setupCalled) {
            // w() goes straight to log(), so this warning cannot recurse.
            Log.w(Log.class.getSimpleName(), "Calling Log.d(tag, message) before calling Log.setup(context) will never generate a log message.");
        }
        log(tag, message);
    }

    /**
     * Send an ERROR message
     *
     * @param tag       Tag for the log output
     * @param message   log message
     * @param throwable thorowable
     */
    @SuppressWarnings("WeakerAccess")
    public static void e(String tag, String message, Throwable throwable) {
        // A null throwable gives an empty trace, leaving two line separators after the message.
        log(tag, message + NEW_LINE + (getStaceTraceAsString(throwable)) + NEW_LINE);
    }

    /**
     * Send an ERROR message
     *
     * @param tag     Tag for the log output
     * @param message log message
     */
    public static void e(String tag, String message) {
        log(tag, message);
    }

    /**
     * Return the stack trace as string
     *
     * @param th any throwables
     * @return stack trace as string
     */
    public static String getStaceTraceAsString(Throwable th) {
        // Returns an empty string for a null throwable.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        if (th != null) {
            th.printStackTrace(printWriter);
        }
        return writer.toString();
    }

    /**
     * Send an Information message
     *
     * @param tag     Tag for the log output
     * @param message log message
     */
    public static void i(String tag, String message) {
        log(tag, message);
    }

    private static void log(String tag, String message) {
        // Null messages are dropped, including a null getMessage() from w(tag, throwable) or
        // logException.
        if (message == null) {
            return;
        }
        // mLogs is the lock shared with getLog.
        synchronized (mLogs) {
            // Removes the head, the oldest entry, before adding, so the size never passes
            // MAXIMUM_LOGS.
            if (mLogs.size() == MAXIMUM_LOGS) {
                mLogs.remove();
            }
            // A new formatter per call, since SimpleDateFormat is not thread-safe; time is in the
            // default time zone, to the second.
            String formattedDate = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
            // Entry format: "(timestamp)[95]tag: message".
            mLogs.add("(" + formattedDate + ")[95]" + tag + ": " + message);
        }

    }

    /**
     * Send a VERBOSE message.
     *
     * @param tag     Tag for the log output
     * @param message log message
     */
    public static void v(String tag, String message) {
        log(tag, message);
    }

    /**
     * Send a WARN message.
     *
     * @param tag       Tag for the log output
     * @param throwable thorowable
     */
    @SuppressWarnings("unused")
    public static void w(String tag, Throwable throwable) {
        // The throwable must be non-null; only its message is recorded, not its stack trace.
        log(tag, throwable.getMessage());
    }

    /**
     * Send a VERBOSE message
     *
     * @param tag       Tag for the log output
     * @param message   log message
     * @param throwable thorowable
     */
    @SuppressWarnings("unused")
    public static void v(String tag, String message, Throwable throwable) {
        // The throwable is ignored; only the message is recorded.
        log(tag, message);
    }

    /**
     * Send a WARN message
     *
     * @param tag     Tag for the log output
     * @param message log message
     */
    @SuppressWarnings("unused")
    public static void w(String tag, String message) {
        log(tag, message);
    }

    /**
     * Send a WARN message
     *
     * @param tag       Tag for the log output
     * @param message   log message
     * @param throwable thorowable
     */
    public static void w(String tag, String message, Throwable throwable) {
        // The throwable is ignored; only the message is recorded.
        log(tag, message);
    }

    /**
     * Log the stack trace for the provided exception
     *
     * @param e exception Exception thrown
     */
    public static void logException(Exception e) {
        // A null message drops this first entry, but the stack trace is always recorded.
        Log.d("Exception", e.getMessage());
        Log.d("Notes", android.util.Log.getStackTraceString(e));
    }

    /**
     * Log the throwables
     *
     * @param e a throwable Object
     */
    public static void logThrowables(Throwable e) {
        Log.d("Exception", e.getMessage());
        Log.d("Notes", android.util.Log.getStackTraceString(e));
    }

    /**
     * Return the device info
     *
     * @return device info
     */
    private static String getDeviceInfo() {
        String deviceInfo = NEW_LINE + "(DEVICE INFO) " + getDeviceName() + NEW_LINE;
        deviceInfo += "(SDK API) " + Build.VERSION.SDK_INT
                + " - " + Build.VERSION.RELEASE;
        return deviceInfo;
    }

    /**
     * Return the device name
     *
     * @return device name
     */
    private static String getDeviceName() {
        // Example: manufacturer "abc" and model "abc x1" give "ABC X1"; model "x1" also gives "ABC
        // X1".
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Log the message and the stack trace of the provided exception
     * @param e {@link Exception} caught throwable
     * @param userAuthRequired unused
     */
    public static void logException(Exception e, boolean userAuthRequired) {
        d("Exception", e.getMessage());
        d("Notes", android.util.Log.getStackTraceString(e));
    }

    /**
     * Log an API URL with its auth token masked
     *
     * @param uInfo the URL to log
     */
    public static void logUrl(String url) {
        // The token is masked before the URL enters the queue.
        d("APIURL", clearSensitiveInfo
                (url));
    }

    /**
     * Writes the collected logs to the log file
     *
     * @param context  where logs are there
     * @param isIssueUploadRequired unused
     * @return {@link Uri} of the log file, or null
     */
    @SuppressWarnings("WeakerAccess")
    public static Uri getLogUri(Context context, boolean isIssueUploadRequired) {

        ZFileUtils zFileUtils = new ZFileUtils();
        // writeToLogFiles returns null only when the file path cannot be built; it returns the
        // file even if writing failed.
        File file = zFileUtils.writeToLogFiles(context);
        if (file == null) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Generate the logs
     *
     * @return stringified logs
     */
    private static String getLog() {
        String logs = "";
        // Holds the lock so no entry is added or evicted while the text is built; device info and
        // user info follow the entries.
        synchronized (mLogs) {
            for (String temp : mLogs) {
                logs += temp + NEW_LINE;
            }
            logs += getDeviceInfo();
            if (userInfo != null) {
                String info = userInfo.getUserInfo();
                if (info != null) {
                    logs += info;
                }
            }

        }
        return logs;
    }
}
