/*
 * Reads an image file, crops the document region given by four corner points through
 * DocumentPerspectiveCrop, and writes the result as a JPEG at quality 100 to another path.
 * cropImage drives the whole flow and reports the outcome through its two callbacks.
 * toFloatPairList converts the georegression points into the float pairs the cropper takes.
 */
package com.zoho.scanner.edgev3.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import georegression.struct.point.Point2D_F64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ImageCropper {
    
    public ImageCropper() {
        super();
    }
    
    /**
     * A file that BitmapFactory cannot decode triggers errorCallback, and nothing is written. An
     * IOException while creating or writing the output propagates to the caller, and onSuccess is
     * then not called.
     */
    public final void cropImage(@org.jetbrains.annotations.NotNull()
    java.lang.String imagePath, @org.jetbrains.annotations.NotNull()
    java.lang.String outputImagePath, @org.jetbrains.annotations.NotNull()
    java.util.ArrayList<georegression.struct.point.Point2D_F64> points, @org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function1<? super com.zoho.scanner.edgev3.cropper.ImageCroppedInfo, kotlin.Unit> onSuccess, @org.jetbrains.annotations.NotNull()
    kotlin.jvm.functions.Function0<kotlin.Unit> errorCallback) throws java.io.IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            errorCallback.invoke();
            return;
        }
        Bitmap croppedBitmap = cropImageWithPerceptiveTransformation(bitmap, toFloatPairList(points));
        // The source is recycled right after cropping, because the crop is a separate bitmap and
        // the full decoded image is no longer needed.
        bitmap.recycle();

        File file = new File(outputImagePath);
        if (!file.exists()) {
            file.createNewFile();
        }
        // try-with-resources closes the stream even if compressing or flushing fails.
        try (OutputStream stream = new FileOutputStream(file)) {
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
        }
        // onSuccess receives the original double-precision points, not the float copies used for
        // cropping, together with the output path.
        onSuccess.invoke(new ImageCroppedInfo(points, outputImagePath));
    }
    
    public final android.graphics.Bitmap cropImageWithPerceptiveTransformation(@org.jetbrains.annotations.NotNull()
    android.graphics.Bitmap bitmap, @org.jetbrains.annotations.NotNull()
    java.util.ArrayList<kotlin.Pair<java.lang.Float, java.lang.Float>> points) {
        return DocumentPerspectiveCrop.INSTANCE.crop(bitmap, points);
    }
    
    /**
     * Narrows each x and y from double to float and keeps the list order. An empty input gives an
     * empty list, which crop then rejects for not having four points.
     */
    @org.jetbrains.annotations.NotNull()
    public final java.util.ArrayList<kotlin.Pair<java.lang.Float, java.lang.Float>> toFloatPairList(@org.jetbrains.annotations.NotNull()
    java.util.ArrayList<georegression.struct.point.Point2D_F64> points) {
        ArrayList<Pair<Float, Float>> result = new ArrayList<>();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Point2D_F64 point = points.get(i);
            result.add(new Pair<>((float) point.x, (float) point.y));
        }
        return result;
    }
}
