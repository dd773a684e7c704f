package com.zoho.bcr;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Test setup (META-INF/services): Retrofit hands its callbacks to the main thread on a phone, as it picks its Android
 * platform where java.vm.name is Dalvik; under Robolectric it reads the JVM's name and calls back on OkHttp's threads.
 * So, once per sandbox and before the application starts, Retrofit's platform is chosen with that name, the main
 * looper that its executor posts to made first; the name is given back at once.
 */
public class RetrofitOnMainThread implements TestEnvironmentLifecyclePlugin {
    private static boolean chosen;

    @Override
    public void onSetupApplicationState() {
        if (chosen) {
            return;
        }
        chosen = true;
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            ShadowPausedLooper.resetLoopers();
            Class.forName("retrofit2.Platform", true, RetrofitOnMainThread.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
