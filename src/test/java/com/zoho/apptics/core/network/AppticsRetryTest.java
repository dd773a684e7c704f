package com.zoho.apptics.core.network;

import static com.zoho.apptics.common.AppticsRun.await;
import static com.zoho.apptics.common.AppticsRun.awaitSent;
import static com.zoho.apptics.common.AppticsRun.hasCrash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.zoho.apptics.common.AppticsRun;
import com.zoho.apptics.common.AppticsTrackingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.AppticsServer;
import stubs.StubServer;

@RunWith(AppticsRun.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class AppticsRetryTest {

    /**
     * A crash upload answered with a server error stays stored; the next attempt, after the server has
     * ended the session, gets a fresh token and delivers it, counted as a later attempt.
     */
    @Test
    public void refusedUploadIsKeptAndRetriedWithARefreshedToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = AppticsRun.server(app, stub);
            AtomicReference<Throwable> appHandled = new AtomicReference<>();
            ActivityController<Activity> activity = AppticsRun.start(app,
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, (thread, e) -> appHandled.set(e));
            await("device registered", () -> server.devices.size() == 1);

            server.failing.add("exception/fatal");
            AppticsRun.crash(new IllegalStateException("sync queue corrupt"), appHandled);
            awaitSent("crash upload refused", activity, () -> server.failed.contains("exception/fatal"));
            assertFalse(hasCrash(server, "sync queue corrupt"));

            server.failing.clear();
            server.expireTokens();
            int tokens = server.tokensIssued;
            awaitSent("crash sent again", activity, () -> hasCrash(server, "sync queue corrupt"));
            assertTrue(server.tokensIssued > tokens);
            assertEquals(1, server.devices.size()); // the token was refreshed, not the device registered again
            assertTrue(Integer.parseInt(server.crashes.get(0).query.get("attempt")) >= 2); // not its first attempt
        } finally {
            stub.stop();
        }
    }
}
