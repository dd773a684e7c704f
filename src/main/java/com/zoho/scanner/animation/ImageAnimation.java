/*
 * Plays a two-stage preview on an ImageView, where a bitmap is shown and zoomed in, then faded out
 * after a 300 ms pause, cleared and hidden. startImageAnimation gives the zoom this object as its
 * listener, so the zoom's end chains the fade. The optional done callback fires after the fade
 * ends.
 */
package com.zoho.scanner.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zoho.scanner.R;

public class ImageAnimation implements Animation.AnimationListener {

    public interface AnimationDoneListener{
        void animationDone();
    }
    private ImageView mImageView;
    private Animation zoom, fade;
    /**
     * Replaced on each startImageAnimation call; null means no one is notified.
     */
    private AnimationDoneListener animationListener;

    public ImageAnimation(Context ctx, ImageView imageView){
        this.mImageView =imageView;
        zoom = AnimationUtils.loadAnimation(ctx,R.anim.img_prev_zoom_in);
        fade = AnimationUtils.loadAnimation(ctx,R.anim.img_prev_fade_out);

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the zoom animation uses this listener, so this runs when the zoom ends; the fade gets
     * its own listener below.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the bitmap and using GONE leaves the view empty and out of layout until
                // the next start.
                mImageView.setImageBitmap(null);
                mImageView.setVisibility(View.GONE);

                if(animationListener!=null)
                    animationListener.animationDone();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Start fading out shortly after the zoom-in has finished
        new Handler(Looper.getMainLooper()).postDelayed(()->mImageView.startAnimation(fade),300);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void startImageAnimation(Bitmap bitmap,@Nullable AnimationDoneListener listener){
        zoom.setAnimationListener(this);
        this.animationListener = listener;
        // With a null view nothing animates, so the done callback is never called.
        if(mImageView!=null){
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.startAnimation(zoom);
        }
    }
}
