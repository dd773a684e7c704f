/*
 * Plays a one-time, staged entrance animation for an onboarding page once refresh() is called. In
 * the first stage the two stars fade in while the left and right clouds slide in from opposite
 * sides. When the star fade ends, the page image drops in from above. When that drop ends, the
 * sync image grows from its center. Each stage starts only from the previous animation's
 * onAnimationEnd, so the order comes from the callbacks and not from delays. Views are looked up
 * in onCreateView, and every view operation goes through helpers that skip null views.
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

public class OnBoardFive extends Fragment {
    private View leftCloud;
    private View rightCloud;
    private View pageView;
    private View syncView;
    private View blueStarView;
    private View goldStarView;
    /**
     * Set by the first refresh() and never cleared, so the sequence runs at most once for each
     * fragment instance.
     */
    private boolean animated;

    public static Fragment newInstance(Context context) {
        return new OnBoardFive();
    }

    /**
     * Null-tolerant wrappers, so a view id missing from the layout skips that view's step instead
     * of throwing.
     */
    private void clearAnimation(View av) {
        if (av != null) {
            av.clearAnimation();
        }
    }

    private void setInVisible(View av) {
        if (av != null) {
            av.setVisibility(View.INVISIBLE);
        }
    }

    private void setVisible(View av) {
        if (av != null) {
            av.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimation(View av, Animation animation) {
        if (av != null) {
            av.startAnimation(animation);
        }
    }

    /**
     * Hides all six views first, so each one shows only when the listener for its own stage sets
     * it VISIBLE.
     */
    private void startAnimation() {

        setInVisible(leftCloud);
        setInVisible(rightCloud);
        setInVisible(pageView);
        setInVisible(syncView);
        setInVisible(blueStarView);
        setInVisible(goldStarView);

        // One AlphaAnimation object is shared by both stars, and its single listener starts the
        // page-drop stage.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisible(blueStarView);
                setVisible(goldStarView);
                startCloudAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(blueStarView, animation);
        startAnimation(goldStarView, animation);

        // Offsets are in pixels: the left cloud starts 500 px to the left of its laid-out position
        // and slides back to 0 over 800 ms. rightAnim mirrors this from +500.
        Animation leftAnim = new TranslateAnimation(-500, 0, 0, 0);
        leftAnim.setDuration(800);
        leftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisible(leftCloud);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Animation rightAnim = new TranslateAnimation(500, 0, 0, 0);
        rightAnim.setDuration(800);
        rightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisible(rightCloud);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(leftCloud, leftAnim);
        startAnimation(rightCloud, rightAnim);
    }

    private void startSyncViewAnimation() {
        // Scales from 0 to full size around the view's own center (0.5 of its width and height),
        // then shows the view when it finishes.
        Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisible(syncView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(syncView, anim);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout_* attributes are not
        // applied from XML.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.onboard_view5, null);
        rightCloud = v.findViewById(R.id.right_cloud);
        leftCloud = v.findViewById(R.id.left_cloud_view);
        pageView = v.findViewById(R.id.cloud_img);
        syncView = v.findViewById(R.id.sync_img);
        blueStarView = v.findViewById(R.id.blue_star);
        goldStarView = v.findViewById(R.id.gold_star);


        return v;

    }

    /**
     * Clears any leftover animations on four of the views before starting the sequence; the star
     * views are not cleared here.
     */
    public void refresh() {
        if (!animated) {
            animated = true;
            clearAnimation(leftCloud);
            clearAnimation(rightCloud);
            clearAnimation(pageView);
            clearAnimation(syncView);
            startAnimation();
        }
    }

    public void startCloudAnimation() {
        // Starts the page image 1000 px above its position and drops it into place over 800 ms.
        // When it ends, the page is shown and the sync stage begins.
        Animation anim = new TranslateAnimation(0, 0, -1000, 0);
        anim.setDuration(800);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisible(pageView);
                startSyncViewAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(pageView, anim);

    }


}
