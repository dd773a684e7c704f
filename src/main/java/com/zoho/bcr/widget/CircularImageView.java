/*
 * Draws its image clipped to a circle centred in the view, with a diameter equal to the shorter
 * side.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture inside a circle (profile pictures).
 */
public class CircularImageView extends AppCompatImageView {

    private final Path clip = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so the circle follows the current size.
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Restoring the saved state afterwards keeps the clip to the image alone.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
