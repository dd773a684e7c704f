/*
 * Runs a one-time, three-stage intro for an onboarding page, triggered by refresh(). The boundary
 * view shrinks from three times its size to normal. The cloud and stars then fade in. Finally both
 * map images slide left by their own measured widths. Each stage is started from the previous
 * stage's onAnimationEnd. Views are used directly without null checks, so refresh() must come
 * after onCreateView has assigned them.
 */
package com.zoho.bcr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

public class OnBoardFour extends Fragment {
    private View boundaryView;
    private View cloudView;
    private View mapView;
    private View mapView1;
    private View blueStarView;
    private View goldStarView;
    /**
     * Guards refresh() so the sequence starts only once for each instance; it is never reset.
     */
    private boolean animated;

    public static Fragment newInstance(Context context) {
        return new OnBoardFour();
    }

    private void startAnimation() {
        // All six views start hidden; the stage listeners reveal them as the sequence advances.
        boundaryView.setVisibility(View.INVISIBLE);
        cloudView.setVisibility(View.INVISIBLE);
        mapView.setVisibility(View.INVISIBLE);
        mapView1.setVisibility(View.INVISIBLE);
        blueStarView.setVisibility(View.INVISIBLE);
        goldStarView.setVisibility(View.INVISIBLE);

        // Scales from 3x down to 1x about the center over 600 ms: a 100 px boundary first draws as
        // 300 px and shrinks to 100 px.
        Animation anim = new ScaleAnimation(3.0f, 1f, 3.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cloud and both maps are already made visible here, at the end of the first
                // stage, before their own fade stage runs.
                boundaryView.setVisibility(View.VISIBLE);
                cloudView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                mapView1.setVisibility(View.VISIBLE);
                startCloudAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        boundaryView.startAnimation(anim);
    }

    private void startCloudAnimation() {
        // One fade object drives three views, and its listener starts the map stage.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cloudView.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                mapView1.setVisibility(View.VISIBLE);
                blueStarView.setVisibility(View.VISIBLE);
                goldStarView.setVisibility(View.VISIBLE);
                startMapAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudView.startAnimation(anim);
        blueStarView.startAnimation(anim);
        goldStarView.startAnimation(anim);
    }

    private void startMapAnimation() {
        // The distance is read from the view's measured width when this runs, so it depends on a
        // completed layout. A 400 px map moves from 0 to -400 px over 3000 ms. A width of 0
        // produces no movement. With the default fillAfter of false, the view returns to its
        // laid-out place when the animation ends.
        Animation anim = new TranslateAnimation(0, -mapView.getMeasuredWidth(), 0, 0);
        anim.setDuration(3000);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The second map slides by its own width at the same time, using a separate animation.
        Animation mirrorAnim = new TranslateAnimation(0, -mapView1.getMeasuredWidth(), 0, 0);
        mirrorAnim.setDuration(3000);
        mirrorAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mapView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mapView.startAnimation(anim);
        mapView1.startAnimation(mirrorAnim);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so root layout_* attributes from XML are not applied.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.onboard_view4, null);
        boundaryView = v.findViewById(R.id.boundary_view);
        cloudView = v.findViewById(R.id.cloud_container);
        mapView = v.findViewById(R.id.map_img);
        mapView1 = v.findViewById(R.id.map_img1);
        blueStarView = v.findViewById(R.id.blue_star);
        goldStarView = v.findViewById(R.id.gold_star);

        return v;

    }

    /**
     * Only the first call starts the sequence; later calls do nothing.
     */
    public void refresh() {
        if (!animated) {
            animated = true;
            startAnimation();
        }
    }
}
