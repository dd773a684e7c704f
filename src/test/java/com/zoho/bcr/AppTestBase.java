package com.zoho.bcr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.AndroidKeyStoreProvider;
import stubs.StubServer;

/** For tests of the app as it runs (its own BCRApplication): what a device gives it, started around each test. */
public abstract class AppTestBase {
    protected BCRApplication app;
    protected StubServer server;

    /** ORMLite's shared helper is static too (its app caches it as it starts): each test's app opens its own database. */
    @BeforeClass
    public static void forgetTheSharedHelper() {
        OpenHelperManager.setHelper(null);
    }

    @Before
    public void startDevice() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StubServer.start();
        app = (BCRApplication) RuntimeEnvironment.getApplication();
        // A device build's merged manifest starts WorkManager; Robolectric's run does it here.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Runs the main looper, its clock going forward, until done (or about 20 s). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(25);
        }
    }

    /** The next activity that the screen starts and that matches, once the main looper has run it. */
    protected static Intent started(Activity from, Predicate<Intent> which) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = which.test(next) ? next : null;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** The sign-in page that the screen opened, played as the browser; its redirect goes back to the sign-in SDK. */
    protected static void signInAtThePage(Activity from) throws Exception {
        Intent page = started(from, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        HttpURLConnection browser = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        Activity redirect = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")))).create().get();
        IAMOAuth2SDK.getInstance(redirect).handleRedirection(redirect);
    }

    /**
     * Taps the view as a finger would: it must be shown, have a size and lie inside its window (its ScrollView
     * scrolled to it), and no other view that takes a touch may cover its middle.
     */
    public static void tap(View view) {
        String name = named(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " is shown", view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        View root = view.getRootView();
        Rect seen = new Rect();
        assertTrue(name + " lies inside the window", view.getGlobalVisibleRect(seen)
                && seen.intersect(0, 0, root.getWidth(), root.getHeight()));
        View taker = touched(root, seen.centerX(), seen.centerY());
        for (View up = taker; up != view; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            assertTrue(name + " is covered by " + (taker == null ? "nothing that takes a touch" : named(taker)), up != null);
        }
        view.performClick();
    }

    private static String named(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }

    /** The view that a touch at (x, y) of the window goes to: the topmost one there that takes a touch. */
    private static View touched(View view, int x, int y) {
        Rect box = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(box) || !box.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taker = touched(group.getChildAt(i), x, y);
                if (taker != null) {
                    return taker;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    @After
    public void stopDevice() {
        server.stop();
        DaoManager.clearCache(); // ORMLite's DAOs are static: the next test's database starts clean
        forgetTheSharedHelper();
    }
}
