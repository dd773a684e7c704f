/*
 * Saves the entries queued in Log.mLogs to logs_tmp/log.txt under the app's files directory,
 * keeping the file at no more than 10000 lines. writeToLogFiles counts the file's lines and, if
 * the queued entries would not fit, first drops the oldest lines. It then appends a copy of the
 * queue. Both rewrites go through temp_details.txt in the same folder, which is renamed over the
 * log file, so they must run one after the other. The queue is cleared only when the append
 * succeeds.
 */
package com.zoho.zlog;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ZFileUtils {
    /**
     * Line cap for the log file, used by writeToLogFiles to decide how many old lines to drop.
     */
    private int mMaxNumberOfLines = 10000;

    private int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;

            // Counts raw '\n' bytes in 1 KB chunks rather than decoding lines. Every line this
            // class writes ends in "\n", so the count matches the number of lines.
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }

            // A non-empty file with no newline counts as one line. For example, "abc" gives 1,
            // while an empty file gives 0.
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    /**
     * Returns the whole file with "\n" after every line, the last one included. Returns null if
     * the file cannot be opened or read.
     */
    public static String readFile(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(fis, "UTF-8"));
            StringBuilder str = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                str.append(line).append("\n");
            }
            return str.toString();
        } catch (IOException e) {
            Log.d("Exception", e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.d("Exception", e.getMessage());
            }
        }
        return null;
    }

    private void removeOldestLines(File file, String path, int numLines) {

        try {
            File temp_details = new File(path + File.separator + "temp_details.txt");

            BufferedReader reader = new BufferedReader(new FileReader(file));
            BufferedWriter writer = new BufferedWriter(new FileWriter(temp_details));
            int line_count = 0;
            String line_content = "";

            // Drops the first numLines lines and keeps the rest
            while ((line_content = reader.readLine()) != null) {

                // Lines are counted from zero, so with numLines 300 the lines at index 0 to 299
                // are skipped and the rest are copied.
                if (line_count >= numLines) {
                    writer.write(line_content + "\n");
                }
                line_count++;
            }

            reader.close();
            writer.close();

            // Rename replaces the original with the trimmed copy. It runs after both streams are
            // closed, so all writes have been flushed.
            temp_details.renameTo(file);

        } catch (Exception e) {
            Log.d("Exception", e.getMessage());
        }
    }

    /**
     * Copies the file and appends the given entries through a temporary file; returns false when
     * an exception is thrown or the rename fails.
     */
    private boolean appendLogs(File file, String path, Queue<String> logs) {

        try {

            File temp_details = new File(path + File.separator + "temp_details.txt");

            BufferedReader reader = new BufferedReader(new FileReader(file));
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(temp_details));

                String current_line;
                while ((current_line = reader.readLine()) != null) {

                    writer.write(current_line + "\n");
                }

                // Queue entries are written in iteration order, oldest first, after the existing
                // lines.
                for (String entry : logs) {
                    writer.write(entry + "\n");
                }
            } finally {
                reader.close();
                if (writer != null) {
                    writer.close();
                }
            }
            return temp_details.renameTo(file);

        } catch (Exception e) {
            Log.d("Exception", e.getMessage());
            return false;
        }
    }


    public File writeToLogFiles(Context context) {

        File logsFile = null;
        try {
            String path = context.getFilesDir().getAbsolutePath();
            File logs = new File(path + "/logs_tmp");
            logsFile = new File(logs, "log.txt");
            if (!logs.exists()) {
                logs.mkdirs();
            }
            if (!logsFile.exists()) {
                logsFile.createNewFile();
            }
            int lineCount = countLines(logsFile.getAbsolutePath());
            int currentLength = Log.mLogs.size();
            // Worked example: with 9500 lines on file and 800 queued entries, remainingCount is
            // 500 and excessLength is 300. The 300 oldest lines are removed, leaving 9200, and
            // appending 800 brings the file to 10000.
            int remainingCount = mMaxNumberOfLines - lineCount;

            int excessLength = currentLength - remainingCount;
            if (currentLength > remainingCount) {
                removeOldestLines(logsFile, logs.getAbsolutePath(), excessLength);
            }
            // Appends from a copy of the queue instead of iterating Log.mLogs directly.
            Queue<String> copyLogs = new LinkedList(Log.mLogs);
            boolean success = appendLogs(logsFile, logs.getAbsolutePath(), copyLogs);
            if (success) {
                Log.mLogs.clear();
            }
        } catch (Exception e) {
            Log.d("Exception", e.getMessage());
        }
        // Returns the file reference even when writing threw, as long as the files directory was
        // resolved. Otherwise it returns null.
        return logsFile;
    }
}
