package com.zoho.apptics.common;

import static com.zoho.apptics.common.AppticsRun.await;
import static com.zoho.apptics.common.AppticsRun.awaitSent;
import static com.zoho.apptics.common.AppticsRun.backgroundAndBack;
import static com.zoho.apptics.common.AppticsRun.hasEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zoho.apptics.analytics.AppticsEvents;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.AppticsServer;
import stubs.StubServer;

/** The SDK's start, events, screens and sessions, in one run of the app against the replacement server. */
@RunWith(AppticsRun.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class AppticsTest {

    @Test
    public void initEventsScreensAndSessions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = AppticsRun.server(app, stub);

            // Init: the first screen brings the app to the foreground; the device registers with a token.
            ActivityController<Activity> activity = AppticsRun.start(app,
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, (thread, e) -> { });
            await("device registered", () -> server.devices.size() == 1);
            assertTrue(server.tokensIssued >= 2); // the first bearer token, then the device's own
            assertEquals("4", server.devices.get(0).getString("devicestatus"));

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
        } finally {
            stub.stop();
        }
    }
}
