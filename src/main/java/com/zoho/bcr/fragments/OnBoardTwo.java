/*
 * Fragment for one onboarding page that lays out and then animates a set of images. onViewCreated
 * finds the views, hides them, sizes the contact image to a square and adjusts two bottom margins
 * by screen height in dp. The first call to refresh() starts a chain of animations: each step's
 * onAnimationEnd starts the next, from the scan card to the profile image, then the support and
 * more-info images, then the twitter image, which finally sets animationCompleted. getProperties
 * recomputes the contact size and reports it to a PropertyUpdateListener, and showImages fades
 * three images in. Most methods read the view fields, so onViewCreated must have run first.
 */
package com.zoho.bcr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

public class OnBoardTwo extends Fragment {

    /**
     * Looked up in onViewCreated and null before it, so every method that touches them depends on
     * the view having been created.
     */
    private View scanCardImg, contactImg, twitterImg, supportCountImg, moreInfoImg, taskView;
    private View contactImgContainer;
    private PropertyUpdateListener propertyUpdateListener;
    /**
     * animated lets refresh() start the chain only once per instance, and animationCompleted turns
     * true only when the twitter animation ends.
     */
    private boolean animated, animationCompleted;
    public View onBoardTwoContainer;
    /**
     * Gap between the reference width and the 90% width applied to the contact image; it is
     * computed here and in getProperties but read nowhere in this class.
     */
    private float scaleOffsetValue;
    /**
     * Side length in pixels applied to both width and height of the contact image.
     */
    private float newImgWidth;
    private float scalingImageWidth;

    /**
     * Ignores its context argument and returns a new instance with no arguments bundle.
     */
    public static Fragment newInstance(Context context) {
        Log.d("OnBoard", " OnBoardTwo ");
        return new OnBoardTwo();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the container.
        View view = getLayoutInflater(savedInstanceState).inflate(R.layout.onboard_view2, null);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onBoardTwoContainer = view.findViewById(R.id.onboard_two_container);
        scanCardImg = view.findViewById(R.id.scan_card_img);
        twitterImg = view.findViewById(R.id.twitter_img);
        supportCountImg = view.findViewById(R.id.support_count);
        moreInfoImg = view.findViewById(R.id.more_info);
        contactImg = view.findViewById(R.id.profile_img);
        contactImgContainer = view.findViewById(R.id.contact_container);
        // Everything starts invisible so the animation chain can reveal each image in turn.
        scanCardImg.setVisibility(View.INVISIBLE);
        contactImg.setVisibility(View.INVISIBLE);
        supportCountImg.setVisibility(View.INVISIBLE);
        moreInfoImg.setVisibility(View.INVISIBLE);
        twitterImg.setVisibility(View.INVISIBLE);
        taskView = view.findViewById(R.id.task);
        taskView.setVisibility(View.INVISIBLE);


        //Scaling contact image
        contactImg.measure(0, 0);
        // Holds the drawable's intrinsic width in pixels, used as the size cap compared against
        // the space above the twitter image.
        int screenheight = getResources().getDrawable(R.drawable.user_onboarding).getIntrinsicWidth();
        // Space from the twitter image's top down to the container margin, e.g. Y 800 minus a 40
        // px margin gives 760.
        float myScaling = (float) (twitterImg.getY() - getResources().getDimension(R.dimen.onboard_contact_container_bottom_margin));
        newImgWidth = myScaling;

        // With a drawable width of 900 > 760, the side becomes 760 × 0.9 = 684 and the offset 76;
        // with 500 ≤ 760, the contact view's current width is used instead, e.g. 400 gives 360 and
        // an offset of 40.
        if (screenheight > myScaling) {
            scalingImageWidth = myScaling;
            newImgWidth *= 0.9;
            scaleOffsetValue = myScaling - newImgWidth;
        } else {
            scalingImageWidth = contactImg.getWidth();
            newImgWidth = (float) (contactImg.getWidth() * 0.9);
            scaleOffsetValue = scalingImageWidth - newImgWidth;
        }


        //set layout params
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactImg.getLayoutParams();
        // The float is truncated to int, so a fractional side such as 684.9 becomes 684.
        layoutParams.width = (int) newImgWidth;
        layoutParams.height = (int) newImgWidth;
        contactImg.setLayoutParams(layoutParams);
        contactImg.invalidate();


        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.d("deviceDensity", " densityDPI :: " + densityDpi);

        float deviceDensity = getResources().getDisplayMetrics().density;
        Log.d("deviceDensity", " deviceDensity :: " + deviceDensity);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Screen height in dp, despite the variable name: 1776 px at density 3.0 gives exactly
        // 592.
        float deviceWidthInDp = outMetrics.heightPixels / deviceDensity;


        View linearLayout = view.findViewById(R.id.linearLayout);
        RelativeLayout.LayoutParams layoutParamst =
                (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        RelativeLayout.LayoutParams contactImgContainerParams =
                (RelativeLayout.LayoutParams) contactImgContainer.getLayoutParams();
        // An exact 592 dp gets a 20 dp container margin, shorter screens 10 dp, and both get 50 dp
        // under linearLayout; taller screens keep the margins from the layout file.
        if (deviceWidthInDp == 592.0f) {
            contactImgContainerParams.setMargins(0, 0, 0, dpToPx(20));
            layoutParamst.setMargins(0, 0, 0, dpToPx(50));
        } else if (deviceWidthInDp < 592.0f) {
            contactImgContainerParams.setMargins(0, 0, 0, dpToPx(10));
            layoutParamst.setMargins(0, 0, 0, dpToPx(50));
        }

        // Re-setting the params is what makes the changed margins take effect on the next layout
        // pass.
        contactImgContainer.setLayoutParams(contactImgContainerParams);

        linearLayout.setLayoutParams(layoutParamst);

        Log.d("deviceDensity", " deviceDensity :: " + deviceWidthInDp);

    }

    /**
     * First link of the chain: it hides all images, then shows only the scan card.
     */
    private void startCardAnim() {
        scanCardImg.setVisibility(View.INVISIBLE);
        contactImg.setVisibility(View.INVISIBLE);
        supportCountImg.setVisibility(View.INVISIBLE);
        moreInfoImg.setVisibility(View.INVISIBLE);
        twitterImg.setVisibility(View.INVISIBLE);
        scanCardImg.setVisibility(View.VISIBLE);


        // The set's 500 ms duration applies to its children, and true makes them share the set's
        // interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        Animation translateAnimation = new TranslateAnimation(0, 0, 300, 0);
        // Shrinks from 120% to full size, pivoting on the view's bottom-right corner.
        ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animationSet.setFillBefore(false);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanCardImg.setVisibility(View.VISIBLE);
                // The next step starts only after this one ends, which keeps the images appearing
                // in sequence.
                startProfilePicAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scanCardImg.startAnimation(animationSet);
    }

    /**
     * Grows from zero size around its centre while sliding up from 600 px below its final
     * position.
     */
    private void startProfilePicAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        Animation translateAnimation = new TranslateAnimation(0, 0, 600, 0);
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set after the animation, so the view stays shown once the
                // transform is gone.
                contactImg.setVisibility(View.VISIBLE);
                startSupporMoreInfoAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contactImg.startAnimation(animationSet);
    }

    /**
     * One AnimationSet instance is started on both the support-count and more-info views so they
     * grow and slide together from 400 px below.
     */
    private void startSupporMoreInfoAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        Animation translateAnimation = new TranslateAnimation(0, 0, 400, 0);
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                supportCountImg.setVisibility(View.VISIBLE);
                moreInfoImg.setVisibility(View.VISIBLE);
                startTwitterAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        supportCountImg.startAnimation(animationSet);
        moreInfoImg.startAnimation(animationSet);
    }

    /**
     * Last link of the chain; its end marks the whole sequence complete.
     */
    private void startTwitterAnim() {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(500);
        Animation translateAnimation = new TranslateAnimation(0, 0, 300, 0);
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                twitterImg.setVisibility(View.VISIBLE);
                animationCompleted = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        twitterImg.startAnimation(animationSet);
    }

    /**
     * Repeats the sizing from onViewCreated using the current positions, but in the else branch
     * the reported reference width is the contact view's width, not the space above the twitter
     * image. The first callback gets the size and the contact view's position; the second gets the
     * size and the reference width. The listener's return values are ignored.
     */
    public void getProperties(PropertyUpdateListener listener) {
        int screenheight = getResources().getDrawable(R.drawable.user_onboarding).getIntrinsicWidth();
        float myScaling = (float) (twitterImg.getY() - getResources().getDimension(R.dimen.onboard_contact_container_bottom_margin));
        newImgWidth = myScaling;

        if (screenheight > myScaling) {
            newImgWidth *= 0.9;
            scaleOffsetValue = myScaling - newImgWidth;
        } else {
            myScaling = contactImg.getWidth();
            newImgWidth = (float) (contactImg.getWidth() * 0.9);
            scaleOffsetValue = myScaling - newImgWidth;
        }

        // The listener is stored in addition to being called, so later code can reach the same
        // listener.
        propertyUpdateListener = listener;
        contactImg.measure(0, 0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactImg.getLayoutParams();
        layoutParams.width = (int) newImgWidth;
        layoutParams.height = (int) newImgWidth;
        contactImg.setLayoutParams(layoutParams);
        contactImg.invalidate();
        listener.onPropertyUpdate(newImgWidth, contactImg.getX(), contactImg.getY());
        listener.onPropertyUpdate(newImgWidth, myScaling);

    }

    public void setPropertyUpdateListener(PropertyUpdateListener listeners) {
        propertyUpdateListener = listeners;
    }

    /**
     * False until the twitter animation finishes, and it stays true afterwards because nothing
     * resets it.
     */
    public boolean isAnimationCompletd() {
        return animationCompleted;
    }

    public void refresh() {
        // animated is never reset, so any later call does nothing.
        if (!animated) {
            animated = !animated;

            // Clears any running animations before the chain restarts from the scan card.
            scanCardImg.clearAnimation();
            contactImg.clearAnimation();
            supportCountImg.clearAnimation();
            moreInfoImg.clearAnimation();
            twitterImg.clearAnimation();
            startCardAnim();
        }
    }

    /**
     * One 200 ms fade from transparent to opaque is shared by three views; the scan card and
     * contact image are not touched.
     */
    public void showImages() {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(200);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views become visible only when the fade ends.
                supportCountImg.setVisibility(View.VISIBLE);
                moreInfoImg.setVisibility(View.VISIBLE);
                twitterImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        supportCountImg.startAnimation(alpha);
        moreInfoImg.startAnimation(alpha);
        twitterImg.startAnimation(alpha);
    }

    public View getContactImg() {
        return contactImg;
    }

    public View getTwitterImg() {
        return twitterImg;
    }

    public View getSupportImg() {
        return supportCountImg;
    }

    public View getInfoImg() {
        return moreInfoImg;
    }

    /**
     * Two callbacks are distinguished by arity. The three-argument form carries the contact
     * image's position, and the two-argument form carries the reference width.
     */
    public interface PropertyUpdateListener {
        public boolean onPropertyUpdate(float size, float contactX, float contactY);

        public boolean onPropertyUpdate(float size, float contatImgWidth);
    }

    /**
     * Scales by the physical horizontal dpi over 160 rather than the density bucket: at xdpi 420
     * the factor is 2.625, so 20 dp becomes 52.5, which rounds to 53 px.
     */
    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().xdpi / 160f;
        return Math.round(dp * density);
    }
}
