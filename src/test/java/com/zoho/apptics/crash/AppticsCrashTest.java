package com.zoho.apptics.crash;

import static com.zoho.apptics.common.AppticsRun.await;
import static com.zoho.apptics.common.AppticsRun.awaitSent;
import static com.zoho.apptics.common.AppticsRun.hasCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;

import com.zoho.apptics.common.AppticsRun;
import com.zoho.apptics.common.AppticsTrackingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AppticsServer;
import stubs.StubServer;

@RunWith(AppticsRun.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class AppticsCrashTest {

    @Test
    public void crashIsKeptAndSentOnTheNextStartAfterTheAppsOwnHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = AppticsRun.server(app, stub);
            AtomicReference<Throwable> appHandled = new AtomicReference<>();
            AtomicInteger sentWhenHandled = new AtomicInteger(-1);
            ActivityController<Activity> activity = AppticsRun.start(app,
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, (thread, e) -> {
                        sentWhenHandled.set(server.crashes.size());
                        appHandled.set(e);
                    });
            await("device registered", () -> server.devices.size() == 1);
            // The first run's SDK start (after its data reset) may end after the first screen's resume;
            // the crash comes once the user is back in the app.
            AppticsRun.backgroundAndBack(activity);

            // A crash with a screen up: the SDK records it, then the app's own handler (which ends the
            // process on a phone) runs; nothing has been sent by then.
            AppticsRun.crash(new IllegalStateException("card image missing"), appHandled);
            assertEquals(0, sentWhenHandled.get());

            // The next start: the app's screen is gone, and a new one comes to the foreground.
            activity.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
            awaitSent("crash sent", next, () -> hasCrash(server, "card image missing"));
            assertEquals(app.getPackageName(), server.crashes.get(0).query.get("identifier"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void anrOfTheLastExitIsSentAtStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = AppticsRun.server(app, stub);
            String trace = "\"main\" prio=5 tid=1 Blocked\n  at com.zoho.bcr.activities.InitActivity.onCreate(InitActivity.java:42)\n"
                    + "----- end 1234 -----\n";
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                    ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                            .setReason(ApplicationExitInfo.REASON_ANR)
                            .setTimestamp(System.currentTimeMillis() - 60000)
                            .setDescription("Input dispatching timed out")
                            .setTraceInputStream(new ByteArrayInputStream(trace.getBytes(StandardCharsets.UTF_8)))
                            .build());

            AppticsRun.start(app, AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, (thread, e) -> { });
            await("ANR sent", () -> !server.anrs.isEmpty());
            assertTrue(server.anrs.get(0).body.getJSONArray("exceptiondetails").toString().contains("InitActivity.onCreate"));
        } finally {
            stub.stop();
        }
    }
}
