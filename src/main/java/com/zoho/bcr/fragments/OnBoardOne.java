/*
 * Shows an onboarding page whose home image grows from nothing to full size around its center. The
 * animation starts directly in onCreateView with no once-only flag, so it replays every time the
 * fragment's view is created.
 */
package com.zoho.bcr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

public class OnBoardOne extends Fragment {

    private View homeView;

    public static Fragment newInstance(Context context) {
        return new OnBoardOne();
    }

    /**
     * Hides the view, scales it from 0 to 1 about its center over 800 ms, then makes it visible
     * when the animation ends.
     */
    private void startAnimation() {
        homeView.setVisibility(View.INVISIBLE);
        Animation anim = new ScaleAnimation(
                0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        homeView.startAnimation(anim);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.onboard_view1, null);
        homeView = v.findViewById(R.id.home_view);
        // Started before the view is attached; a view animation's start time is taken from its
        // first drawn frame.
        startAnimation();
        return v;

    }

}
