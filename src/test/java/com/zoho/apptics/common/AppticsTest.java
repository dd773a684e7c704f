package com.zoho.apptics.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;

import com.zoho.apptics.analytics.AppticsEvents;
import com.zoho.apptics.core.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AppticsServer;
import stubs.StubServer;

/**
 * The SDK keeps its state in process-wide objects (as on a phone, one per process), so its jobs are
 * followed here in one run of the app, in the order the app reaches them, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own BCRApplication is not in the build yet
public class AppticsTest {

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * A sync that finds another sync of its kind running is skipped, and its data goes out with the next
     * sync; the app's next trip to the background is one. So this waits with the app going to the
     * background and back until the condition holds.
     */
    private static void awaitSent(String what, ActivityController<Activity> activity, Callable<Boolean> sent)
            throws Exception {
        await(what, () -> {
            if (!sent.call()) {
                backgroundAndBack(activity);
            }
            return sent.call();
        });
    }

    /** The app goes to the background (pause, then the SDK's 500 ms wait) and comes back. */
    private static void backgroundAndBack(ActivityController<Activity> activity) {
        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.resume();
    }

    private static boolean hasEvent(AppticsServer server, String name) throws Exception {
        for (JSONObject event : server.events()) {
            if (name.equals(event.getString("event"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initEventsScreensSessionsConsentCrashAndAnr() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = new AppticsServer(app.getString(R.string.apptics_zak),
                    app.getString(R.string.apptics_map_id), app.getString(R.string.apptics_apid)).register(stub);

            // The last run ended in an ANR.
            String trace = "\"main\" prio=5 tid=1 Blocked\n  at com.zoho.bcr.activities.InitActivity.onCreate(InitActivity.java:42)\n"
                    + "----- end 1234 -----\n";
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                    ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                            .setReason(ApplicationExitInfo.REASON_ANR)
                            .setTimestamp(System.currentTimeMillis() - 60000)
                            .setDescription("Input dispatching timed out")
                            .setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)))
                            .build());

            // BCRApplication: its own crash handler first, then the SDK, then the stored consent.
            AtomicReference<Throwable> appHandled = new AtomicReference<>();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> appHandled.set(e));
            Apptics.setResetOnDCSwitch(true);
            Apptics.INSTANCE.init(app);
            AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII);
            shadowOf(Looper.getMainLooper()).idle();

            // Init: the first screen brings the app to the foreground; the device registers with a token.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            await("device registered", () -> server.devices.size() == 1);
            assertTrue(server.tokensIssued >= 2); // the first bearer token, then the device's own
            assertEquals("4", server.devices.get(0).getString("devicestatus"));

            // ANR: read from the last exit info at the crash module's start and sent.
            await("ANR sent", () -> !server.anrs.isEmpty());
            assertTrue(server.anrs.get(0).body.getJSONArray("exceptiondetails").toString().contains("InitActivity.onCreate"));

            // Events: added as the app's Analytics class does, stored, and sent in a batch with the
            // screen and the session when the app comes back from the background.
            AppticsEvents.INSTANCE.addEvent("SCAN_CARD", "scanner");
            backgroundAndBack(activity);
            backgroundAndBack(activity);
            awaitSent("event sent", activity, () -> hasEvent(server, "SCAN_CARD"));
            JSONObject batch = server.engagements.get(0).body;
            assertEquals(server.devices.get(0).getString("anonymousid"), server.engagements.get(0).query.get("anondeviceid"));
            assertTrue(batch.getJSONObject("meta").has("osversionid"));
            awaitSent("screen and session sent", activity, () -> !server.screens().isEmpty() && !server.sessions().isEmpty());
            assertEquals(Activity.class.getCanonicalName(), server.screens().get(0).getString("screen"));

            // Consent: crash-only tracking reaches the server and stops events; usage tracking again lets
            // them through.
            AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII);
            await("consent sent", () -> !server.consents.isEmpty());
            assertEquals("3", server.consents.get(0).get("devicestatus"));
            assertSame(AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII, AppticsSettings.INSTANCE.getTrackingStatus());
            AppticsEvents.INSTANCE.addEvent("EXPORT_CSV", "contacts");
            AppticsSettings.INSTANCE.setTrackingStatus(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII);
            AppticsEvents.INSTANCE.addEvent("DELETE_CONTACT", "contacts");
            backgroundAndBack(activity);
            backgroundAndBack(activity);
            awaitSent("event after consent sent", activity, () -> hasEvent(server, "DELETE_CONTACT"));
            assertFalse(hasEvent(server, "EXPORT_CSV"));

            // Crash: an uncaught exception on a worker thread is recorded and sent, and the app's own
            // handler still runs.
            IllegalStateException crash = new IllegalStateException("card image missing");
            Thread worker = new Thread(() -> {
                throw crash;
            });
            worker.start();
            await("app handler ran", () -> appHandled.get() != null);
            assertSame(crash, appHandled.get());
            awaitSent("crash sent", activity, () -> !server.crashes.isEmpty());
            JSONObject details = server.crashes.get(0).body.getJSONArray("exceptiondetails").getJSONObject(0);
            assertTrue(details.toString().contains("card image missing"));
            assertEquals(app.getPackageName(), server.crashes.get(0).query.get("identifier"));
        } finally {
            stub.stop();
        }
    }
}
