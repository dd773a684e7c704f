package com.zoho.scanner.cropview.crop;

import android.graphics.Bitmap;

import java.util.List;

import georegression.struct.point.Point2D_F32;

/** The callbacks of the crop editor's background work. */
public class ZImageCropProgressListener {

    /** Told whether the image to crop was loaded. */
    public abstract static class ImageLoadedListener {
        public abstract void imageLoadedSuccess();

        public abstract void imageLoadedFailed(String message);
    }

    /** Told the saved crop, or why saving failed. */
    public abstract static class ImageCroppedListener {
        public abstract void imageCroppedSuccess(CroppedImageInfo croppedImageInfo);

        public abstract void imageCroppedFailed(String message);
    }

    /** Given a preview of the part inside the crop corners. */
    public abstract static class ImageCurrentCroppingPart {
        public abstract void imageCroppedPartSuccess(Bitmap bitmap);

        public abstract void imageCroppedPartFailed();
    }

    /** Told whether a filter was applied. */
    public abstract static class ImageFilterListener {
        public abstract void imageFilterSuccess();

        public abstract void imageFilterFailed();
    }

    /** Told the corners after the user moved them. */
    public abstract static class CropPointChangeListener {
        public abstract void onCropPointsChanged(List<Point2D_F32> points);
    }
}
