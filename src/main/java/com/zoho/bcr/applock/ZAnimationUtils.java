/*
 * Static helpers that start view animations: a horizontal shake and an alpha fade-in.
 */
package com.zoho.bcr.applock;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the lock screens: a sideways shake for a wrong entry and a fade-in for hints.
 */
public final class ZAnimationUtils {

    private ZAnimationUtils() {
    }

    public static void shakeAnimation(View view) {
        // The shake reach is 10 dp in pixels; at density 2 that is 20 px.
        float dx = 10 * view.getResources().getDisplayMetrics().density;
        Animation shake = new TranslateAnimation(0, dx, 0, 0);
        shake.setDuration(500);
        // CycleInterpolator(5) runs the translation out and back five times within the 500 ms, so
        // the view ends where it started.
        shake.setInterpolator(new CycleInterpolator(5));
        view.startAnimation(shake);
    }

    public static void fadeIn(View view, int duration) {
        // The view is made visible first so the alpha going from 0 to 1 can be seen; duration is
        // in milliseconds.
        view.setVisibility(View.VISIBLE);
        Animation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        view.startAnimation(fade);
    }
}
