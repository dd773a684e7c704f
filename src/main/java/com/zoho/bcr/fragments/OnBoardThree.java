/*
 * Hosts an onboarding page whose contact image is sized from outside and whose two stars can be
 * hidden and faded back in. onViewCreated looks up the views and applies the last size given to
 * setProperties to the contact image. It also shortens the bottom margins of two containers on
 * short screens. Getters expose the contact, task and note views to the caller.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zoho.android.cardscanner.R;

public class OnBoardThree extends Fragment {

    private View contactImg;
    private View taskView;
    private View noteView;
    private View blueStar;
    private View goldStar;
    /**
     * Last square size in pixels passed to setProperties while the view existed. It is 0 until
     * then, in which case onViewCreated sizes the contact image to 0 by 0.
     */
    private float newDimen;

    public static Fragment newInstance(Context context) {
        return new OnBoardThree();
    }

    /**
     * Scales by densityDpi over the 160 baseline: with densityDpi 320, 20 dp gives 40 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public View getContactImg() {
        return contactImg;
    }

    public View getNoteView() {
        return noteView;
    }

    public View getTaskView() {
        return taskView;
    }

    /**
     * Needs onViewCreated to have assigned the star views first. showStars fades them back in.
     */
    public void hideStars() {

        blueStar.setVisibility(View.INVISIBLE);
        goldStar.setVisibility(View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.onboard_view3, null);


        return v;


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        taskView = view.findViewById(R.id.task);
        noteView = view.findViewById(R.id.note);
        contactImg = view.findViewById(R.id.left_cloud_view);
        blueStar = view.findViewById(R.id.blue_star);
        goldStar = view.findViewById(R.id.gold_star);

        View rv = view.findViewById(R.id.cloud_container);
        // Read before any layout pass, so these values are normally 0; they are only logged.
        int height = rv.getHeight();
        float viewY = rv.getY();

        Log.d("OnBoardThree"," ViewHeight :: " + height);
        Log.d("OnBoardThree"," ViewY :: " + viewY);

        // Reapplies the stored size, so a recreated view keeps the size last set through
        // setProperties.
        RelativeLayout.LayoutParams NewLayoutParams = (RelativeLayout.LayoutParams) contactImg.getLayoutParams();
        NewLayoutParams.width = (int) newDimen;
        NewLayoutParams.height = (int) newDimen;
        contactImg.setLayoutParams(NewLayoutParams);



        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        Log.d("deviceDensity", " densityDPI :: " + densityDpi);
        float displayDensity= getResources().getDisplayMetrics().density;
        Log.d("deviceDensity", " deviceDensity :: " + displayDensity);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the screen height to dp. For example, 1184 px at density 2.0 gives exactly 592
        // dp. The comparison below is exact float equality.
        float dpHeight = outMetrics.heightPixels / displayDensity;
        View linearLayout = view.findViewById(R.id.linearLayout);
        View cloudLayout = view.findViewById(R.id.cloud_container);
        // cloudLayoutParams holds linearLayout's params, and cloudLayoutParams1 holds the cloud
        // container's params.
        RelativeLayout.LayoutParams cloudLayoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        RelativeLayout.LayoutParams cloudLayoutParams1 = (RelativeLayout.LayoutParams) cloudLayout.getLayoutParams();
        // Tighten bottom margins on screens that are 592dp tall or shorter
        if(dpHeight == 592) {
            // At exactly 592 dp on a 320 dpi screen, this gives a 40 px bottom margin for the
            // cloud container and 100 px for linearLayout.
            cloudLayoutParams1.setMargins(0,0,0,dpToPx(20));
            cloudLayoutParams.setMargins(0,0,0,dpToPx(50));
        } else if(dpHeight < 592){
            cloudLayoutParams1.setMargins(0,0,0,dpToPx(10));
            cloudLayoutParams.setMargins(0,0,0,dpToPx(50));
        }
        // Set on every screen height; taller screens keep the margins their params already had.
        cloudLayout.setLayoutParams(cloudLayoutParams1);
        linearLayout.setLayoutParams(cloudLayoutParams);


        Log.d("deviceDensity", " deviceDensity :: " + dpHeight);



    }

    /**
     * Sets the contact image to a dimen-by-dimen square, truncated to int, so 120.7 becomes 120.
     * The size is stored only when the view already exists; before onViewCreated the call is
     * dropped and nothing is recorded.
     */
    public void setProperties(float dimen, float center, float posY) {
        Log.d("setProperties"," dimen :: " + dimen);
        if(contactImg != null) {
            newDimen = dimen;
            RelativeLayout.LayoutParams NewLayoutParams1 = (RelativeLayout.LayoutParams) contactImg.getLayoutParams();
            NewLayoutParams1.width = (int) dimen;
            NewLayoutParams1.height = (int) dimen;
            contactImg.setLayoutParams(NewLayoutParams1);
        } else {
            return;
        }

    }

    /**
     * Fades both stars in over 600 ms with one shared animation and marks them VISIBLE when it
     * ends; this undoes hideStars.
     */
    public void showStars() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blueStar.setVisibility(View.VISIBLE);
                goldStar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        goldStar.startAnimation(anim);
        blueStar.startAnimation(anim);
    }
}
