/*
 * Crash handler that renders an uncaught throwable's stack trace to text. It logs the text through
 * the logging library and overwrites a fixed-name report file in the given folder. It then hands
 * the crash to whichever default handler was installed when this object was constructed. Construct
 * it before installing it with Thread.setDefaultUncaughtExceptionHandler so that the earlier
 * handler is the one captured.
 */
package com.zoho.bcr.util;

import com.zoho.zlog.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUEH;
    private final String folderPath;

    /**
     * @param folderPath Folder path to write crash report file
     */
    public CustomizedExceptionHandler(final String folderPath) {
        if(folderPath == null){
            throw new NullPointerException();
        }
        this.folderPath = folderPath;
        // The handler captured here still runs after reporting. If it is null, handling ends with
        // the report.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        File file = new File(folderPath);
        if(!file.exists()){
            // The mkdirs result is ignored; if the folder cannot be made, the write later fails
            // inside writeToFile's catch.
            new File(folderPath).mkdirs();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (t == null) {
            throw new NullPointerException();
        }
        if (e == null) {
            throw new NullPointerException();
        }

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // The full trace text becomes the message of a new Exception, so the logged entry carries
        // the original stack rather than this frame.
        Log.logException(new Exception(stacktrace));
        writeToFile(stacktrace);
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(t, e);
        }
    }

    /**
     * Write exception to file
     *
     * @param stacktrace
     */
    private final void writeToFile(String stacktrace) {
        try {
            String path = folderPath + File.separator + "CardScannerCrashReport.txt";
            File file = new File(path);
            if(!file.exists()){
                new File(path).createNewFile();
            }
            file = new File(path);
            // Without an append flag, FileWriter truncates the file, so it holds only the latest
            // crash. Any failure is printed, not rethrown, so uncaughtException still chains to
            // the default handler.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.append(stacktrace);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
