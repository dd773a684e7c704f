package com.zoho.bcr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's screens as a phone's task holds them: each opened with the intent that the app started for
 * it, the one below paused and stopped; a screen that finishes hands its result to the one below.
 */
public class Screens {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The launcher's screen, as the phone starts it. */
    public <T extends Activity> T start(Class<T> launcher) {
        ActivityController<T> screen = Robolectric.buildActivity(launcher).setup();
        stack.push(screen);
        return screen.get();
    }

    /** The intent that the app started for this screen, waited for (others started meanwhile are passed over). */
    public Intent started(Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Opens the screen that the app started, over the current one. */
    public <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        ActivityController<T> next = Robolectric.buildActivity(screen, started(screen));
        ActivityController<? extends Activity> below = stack.peek();
        below.pause();
        next.setup();
        below.stop();
        if (below.get().isFinishing()) {
            stack.remove(below);
            below.destroy();
        }
        stack.push(next);
        return next.get();
    }

    /** The top screen goes (back, or it finished itself): the one below comes back. */
    public Activity back() {
        return back(false);
    }

    /** As {@link #back()}, the screen below having started the top one for its result, which it gets. */
    public Activity backWithResult() {
        return back(true);
    }

    private Activity back(boolean withResult) {
        ActivityController<? extends Activity> top = stack.pop();
        ActivityController<? extends Activity> below = stack.peek();
        if (!top.get().isFinishing()) {
            top.get().onBackPressed();
        }
        top.pause();
        if (withResult) {
            ShadowActivity finished = shadowOf(top.get());
            shadowOf(below.get()).receiveResult(top.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
        }
        below.restart().resume();
        top.stop().destroy();
        return below.get();
    }

    /** The user leaves the app (home) from the top screen. */
    public void leave() {
        stack.peek().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The user comes back to the app's top screen. */
    public void comeBack() {
        stack.peek().restart().resume();
    }

    public Activity top() {
        return stack.peek().get();
    }
}
