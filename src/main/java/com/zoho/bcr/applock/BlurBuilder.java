/*
 * Produces a blurred, downscaled Bitmap of a View or of a given Bitmap. blur(View) renders the
 * view into a new ARGB_8888 bitmap at its current size through getSnapshot. blur(Context, Bitmap)
 * shrinks that to 40%, and fastblur shrinks it to 40% again. fastblur then runs a two-pass stack
 * blur of radius 7: first along each row into separate r, g and b arrays, then down each column
 * back into the pixel array. The output is 16% of the source size in each dimension, and a null
 * input bitmap yields null.
 */
package com.zoho.bcr.applock;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Array;

public abstract class BlurBuilder {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap image) {
        if (image == null) {
            return null;
        }
        // Example: a 1000x500 image becomes 400x200 here and 160x80 after the second scale in
        // fastblur.
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, Math.round(((float) image.getWidth()) * 0.4f), Math.round(((float) image.getHeight()) * 0.4f), false);
        return fastblur(scaledImage, 0.4f, 7);
    }

    // Stack blur over the scaled copy of the bitmap; the alpha channel is kept
    private static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(sentBitmap, Math.round(((float) sentBitmap.getWidth()) * scale), Math.round(((float) sentBitmap.getHeight()) * scale), false);
        // Copying with mutable set to true gives a new bitmap that setPixels can rewrite at the
        // end, so the bitmap passed in is not modified.
        Bitmap bitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int diameter = radius + radius;
        int div = diameter + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // dv maps a weighted channel sum to its average. The kernel weights are r1 - |i| for i
        // from -radius to radius, and they add up to divsum. With radius 7 that is 8 +
        // 2*(7+6+...+1) = 64, so the largest sum is 255*64 = 16320, which fits inside dvLength
        // 16384, and dv[i] = i / 64.
        int divsum = (diameter + 2) >> 1;
        divsum *= divsum;
        int dvLength = divsum * 256;
        int[] dv = new int[dvLength];
        for (int i = 0; i < dvLength; i++) {
            dv[i] = i / divsum;
        }
        // A circular buffer of div = 2*radius+1 entries, each holding r, g and b, that holds the
        // current window; stackpointer marks its centre.
        int[][] stack = (int[][]) Array.newInstance(int.class, new int[]{div, 3});
        int r1 = radius + 1;
        int yi = 0;
        int yw = 0;

        // Horizontal pass: blurs each row from pix into r, g and b. yi walks every pixel in order,
        // and yw is the start of the current row.
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Pre-fills the window for x = 0. Positions left of the row repeat the first pixel and
            // positions past wm repeat the last. routsum gets the centre and left half, rinsum the
            // right half.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Sliding step. Subtracting routsum lowers every left-side weight by one, and the
                // oldest entry leaves. The pixel at x + radius + 1 (clamped to wm) takes its slot
                // and joins rinsum. Adding rinsum raises the right-side weights by one, and the
                // new centre moves from the incoming sum to the outgoing sum. This keeps rsum
                // equal to the triangular weighted sum around x at a fixed cost per pixel.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                // vmin depends only on x, so it is filled during the first row and reused for the
                // rest.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0xff00) >> 8;
                sir[2] = p & 0xff;
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }

        // Vertical pass: blurs each column of the row-blurred r, g and b and writes the result
        // back to pix.
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // yp starts radius rows above the top; Math.max(0, yp) repeats row 0 for those window
            // positions.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[index];
                sir[1] = g[index];
                sir[2] = b[index];
                int rbs = r1 - Math.abs(i);
                rsum += r[index] * rbs;
                gsum += g[index] * rbs;
                bsum += b[index] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            int stackpointer = radius;
            int index = x;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha byte and replaces only the colour bytes, so
                // transparency is preserved.
                pix[index] = (pix[index] & ~0xffffff) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] sir = stack[(stackpointer - radius + div) % div];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Here vmin holds the offset of the row entering the window, min(y + radius +
                    // 1, hm) * w, filled during the first column.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = vmin[y] + x;
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                index += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }


    /**
     * Returns null for a null view. If creating the bitmap fails, the error is printed and null is
     * returned; for example, a zero width or height makes createBitmap throw
     * IllegalArgumentException. A failure after creation returns the partly drawn bitmap.
     */
    private static Bitmap getSnapshot(View view, int width, int height) {
        Bitmap image = null;
        if (view == null) {
            return null;
        }
        try {
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.TRANSPARENT);
            view.setDrawingCacheEnabled(true);
            // 1073741824 is 1 << 30, MeasureSpec.EXACTLY, so the view is measured to exactly the
            // canvas size before layout and draw.
            view.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), 1073741824));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return image;
    }

    public static Bitmap blur(View view) {
        return blur(view.getContext(), getSnapshot(view, view.getWidth(), view.getHeight()));
    }
}
