/*
 * Encodes bitmaps as JPEG and can optionally downsample them. getCompressedBitmap always encodes
 * once. When asked, it reads the encoded image's size, gets a power-of-two sample factor from
 * calculateInSampleSize, decodes at that reduced size and encodes again.
 */
package com.zoho.zanalytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public enum CompressionUtil {
    INSTANCE;

    public ByteArrayOutputStream getCompressedBitmap(Bitmap bmObj, int quality, boolean isrequired) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmObj.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);

        if (isrequired) {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), options);

            options.inSampleSize = calculateInSampleSize(options, 1600, 1200);

            options.inJustDecodeBounds = false;
            Bitmap bitmapObj = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size(), options);
            byteArrayOutputStream = new ByteArrayOutputStream();
            bitmapObj.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        }
        return byteArrayOutputStream;
    }

    /**
     * Doubles the factor while half the image, divided by the factor, still meets both minimums.
     * For 4000x3000 with 1600x1200, the halves 2000x1500 pass at 1, and 1000x750 fail at 2. The
     * result is 2, which decodes to 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minWidth, int minHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > minHeight || width > minWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= minHeight
                    && (halfWidth / inSampleSize) >= minWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public interface CompressionCallback {

    }

}
