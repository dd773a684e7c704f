package com.zoho.bcr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    @After
    public void stopDevice() {
        server.stop();
        DaoManager.clearCache(); // ORMLite's DAOs are static: the next test's database starts clean
        forgetTheSharedHelper();
    }
}
