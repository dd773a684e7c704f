/*
 * Checks the app's log helper. The helper queues lines in the static list Log.mLogs and writes
 * them to files/logs_tmp/log.txt when getLogUri asks for the file. The first test checks the line
 * format, exception text, emptying of the queue and appending on a later write. The second test
 * checks auth-token masking and the line cap on the file.
 */
package com.zoho.zlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class LogTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // mLogs is static and outlives each test, so without this, entries from an earlier test
        // would be written into this test's file.
        Log.mLogs.clear();
    }

    private List<String> logFile(Uri uri) throws Exception {
        // getLogUri gives a file URI, so its path can be read directly from disk.
        return Files.readAllLines(new File(uri.getPath()).toPath(), StandardCharsets.UTF_8);
    }

    /** The feedback screen's job: set up, log, then attach the file that getLogUri writes. */
    @Test
    public void logsAreWrittenToTheFileThatGetLogUriGives() throws Exception {
        Log.setup(app);
        Log.d("Camera", "capture started");
        Log.e("Sync", "push failed", new IllegalStateException("offline"));

        Uri uri = Log.getLogUri(app, false);

        assertEquals(new File(app.getFilesDir(), "logs_tmp/log.txt").getAbsolutePath(), uri.getPath());
        String text = String.join("\n", logFile(uri));
        // The first line starts with six dot-separated date and time fields in parentheses,
        // four-digit year first, then [95] and the tag. (?s) lets .* run across the rest of the
        // text.
        assertTrue(text.matches("(?s)\\(\\d{4}\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d\\d\\)\\[95\\]Log: Setup Log - DONE.*"));
        assertTrue(text.contains("[95]Camera: capture started"));
        assertTrue(text.contains("[95]Sync: push failed"));
        assertTrue(text.contains("java.lang.IllegalStateException: offline"));
        assertTrue("the queue is emptied once written", Log.mLogs.isEmpty());

        Log.i("Camera", "second run");
        List<String> lines = logFile(Log.getLogUri(app, false));
        assertTrue("a later write appends", String.join("\n", lines).contains("capture started"));
        assertTrue(lines.get(lines.size() - 1).endsWith("Camera: second run"));
    }

    @Test
    public void authTokensAreMaskedAndTheFileIsTrimmedToItsOldestLines() throws Exception {
        // The token value is masked both when another parameter follows it and when it ends the
        // URL.
        Log.logUrl("https://crm.example/api?authtoken=ab1.2&scope=crmapi");
        Log.logUrl("https://crm.example/api?authtoken=ab1.2");
        String masked = String.join("\n", Log.mLogs);
        assertFalse(masked.contains("ab1.2"));
        assertTrue(masked.contains("api?authtoken=<USER_AUTH_TOKEN>&scope=crmapi"));
        assertTrue(masked.endsWith("api?authtoken=<USER_AUTH_TOKEN>"));

        File file = new File(app.getFilesDir(), "logs_tmp/log.txt");
        file.getParentFile().mkdirs();
        StringBuilder old = new StringBuilder();
        for (int i = 0; i < 9999; i++) {
            old.append("old ").append(i).append('\n');
        }
        Files.write(file.toPath(), old.toString().getBytes(StandardCharsets.UTF_8));

        List<String> lines = logFile(Log.getLogUri(app, false));
        // The file holds 9999 old lines, and the two queued URLs make 10001, one over the cap of
        // 10000. So only "old 0" is dropped, and the newest URL is the last line.
        assertEquals(10000, lines.size());
        assertEquals("old 1", lines.get(0));
        assertTrue(lines.get(9999).endsWith("api?authtoken=<USER_AUTH_TOKEN>"));
    }
}
