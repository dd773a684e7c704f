package com.zoho.apptics.common;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zoho.apptics.core.R;
import com.zoho.bcr.NewProcessRunner;

import org.json.JSONObject;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.AppticsServer;
import stubs.StubServer;

/**
 * Runs each Apptics test as a fresh process of the app: the SDK keeps its state in process-wide objects
 * (one set per process on a phone), so each test gets a Robolectric sandbox (class loader) of its own.
 * Also the app's start and the waits that the Apptics tests share.
 */
public class AppticsRun extends NewProcessRunner {

    public AppticsRun(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The replacement server, knowing the app's own keys and ids. */
    public static AppticsServer server(Application app, StubServer stub) {
        return new AppticsServer(app.getString(R.string.apptics_zak), app.getString(R.string.apptics_map_id),
                app.getString(R.string.apptics_apid)).register(stub);
    }

    /**
     * The app's start as BCRApplication does it (its own crash handler, then the SDK, then the stored
     * consent), then its first screen; returns that screen.
     */
    public static ActivityController<Activity> start(Application app, AppticsTrackingState state,
            Thread.UncaughtExceptionHandler appHandler) {
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        Apptics.setResetOnDCSwitch(true);
        Apptics.INSTANCE.init(app);
        AppticsSettings.INSTANCE.setTrackingStatus(state);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** Waits (up to 90 s: a crash upload waits 15 s after the last one) while the main looper runs. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * A sync that finds another sync of its kind running, or comes too soon after the last upload, is
     * skipped, and its data goes with the next one; the app's next trip to the background is one. So this
     * waits with the app going to the background and back until the condition holds.
     */
    public static void awaitSent(String what, ActivityController<Activity> activity, Callable<Boolean> sent)
            throws Exception {
        await(what, () -> {
            if (!sent.call()) {
                backgroundAndBack(activity);
                Thread.sleep(200);
            }
            return sent.call();
        });
    }

    /** The app goes to the background (pause, then the SDK's 500 ms wait) and comes back. */
    public static void backgroundAndBack(ActivityController<Activity> activity) {
        activity.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.resume();
    }

    /** An uncaught exception on a worker thread; returns once the app's own handler has had it. */
    public static void crash(RuntimeException crash, AtomicReference<Throwable> appHandled) throws Exception {
        appHandled.set(null);
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        await("app handler ran", () -> appHandled.get() != null);
        assertSame(crash, appHandled.get());
    }

    public static boolean hasEvent(AppticsServer server, String name) throws Exception {
        for (JSONObject event : server.events()) {
            if (name.equals(event.getString("event"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCrash(AppticsServer server, String message) {
        synchronized (server.crashes) {
            for (AppticsServer.Upload upload : server.crashes) {
                if (upload.body.toString().contains(message)) {
                    return true;
                }
            }
        }
        return false;
    }
}
