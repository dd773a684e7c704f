package com.zoho.apptics.common;

import static com.zoho.apptics.common.AppticsRun.await;
import static com.zoho.apptics.common.AppticsRun.awaitSent;
import static com.zoho.apptics.common.AppticsRun.backgroundAndBack;
import static com.zoho.apptics.common.AppticsRun.hasCrash;
import static com.zoho.apptics.common.AppticsRun.hasEvent;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.zoho.apptics.analytics.AppticsEvents;
import com.zoho.apptics.core.di.AppticsCoreGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AppticsServer;
import stubs.StubServer;

@RunWith(AppticsRun.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class AppticsConsentTest {

    /**
     * Under each consent, as SettingsUtil sets it, the app adds an event and crashes; the consent reaches
     * the server, usage states let the event through, crash states the crash, and no tracking neither.
     */
    @Test
    public void eachStateReachesTheServerAndLetsThroughWhatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer stub = StubServer.start();
        try {
            AppticsServer server = AppticsRun.server(app, stub);
            AtomicReference<Throwable> appHandled = new AtomicReference<>();
            ActivityController<Activity> activity = AppticsRun.start(app,
                    AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII, (thread, e) -> appHandled.set(e));
            // Registered, and the app has taken the answer, which marks the consent it sent as sent: a change
            // made before that would be marked sent with it.
            await("device registered", () -> server.devices.size() == 1
                    && !AppticsCoreGraph.INSTANCE.getAppticsDeviceTrackingState().isDirty());

            EnumSet<AppticsTrackingState> usage = EnumSet.of(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII,
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII, AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII,
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII);
            EnumSet<AppticsTrackingState> crash = EnumSet.of(AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII,
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII, AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII,
                    AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII);
            AppticsTrackingState[] order = {AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITH_PII,
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITH_PII, AppticsTrackingState.ONLY_CRASH_TRACKING_WITH_PII,
                    AppticsTrackingState.ONLY_USAGE_TRACKING_WITHOUT_PII, AppticsTrackingState.ONLY_CRASH_TRACKING_WITHOUT_PII,
                    AppticsTrackingState.NO_TRACKING, AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII};
            for (AppticsTrackingState state : order) {
                AppticsSettings.INSTANCE.setTrackingStatus(state);
                String status = String.valueOf(state.getValue());
                awaitSent("consent " + state + " sent", activity, () -> {
                    synchronized (server.consents) {
                        return !server.consents.isEmpty()
                                && status.equals(server.consents.get(server.consents.size() - 1).get("devicestatus"));
                    }
                });
                assertEquals(state, AppticsSettings.INSTANCE.getTrackingStatus());
                AppticsEvents.INSTANCE.addEvent("EVENT_" + state, "consent");
                AppticsRun.crash(new IllegalStateException("crash under " + state), appHandled);
                backgroundAndBack(activity); // the events held in memory are stored (or dropped) now
                // What this state lets through is sent before the next state is set, which would judge it again.
                boolean event = usage.contains(state), crashed = crash.contains(state);
                awaitSent("what " + state + " lets through sent", activity, () ->
                        (!event || hasEvent(server, "EVENT_" + state)) && (!crashed || hasCrash(server, "crash under " + state)));
            }

            awaitSent("allowed events and crashes sent", activity, () -> {
                for (AppticsTrackingState state : usage) {
                    if (!hasEvent(server, "EVENT_" + state)) return false;
                }
                for (AppticsTrackingState state : crash) {
                    if (!hasCrash(server, "crash under " + state)) return false;
                }
                return true;
            });
            for (AppticsTrackingState state : order) {
                assertEquals("event under " + state, usage.contains(state), hasEvent(server, "EVENT_" + state));
                assertEquals("crash under " + state, crash.contains(state), hasCrash(server, "crash under " + state));
            }
        } finally {
            stub.stop();
        }
    }
}
