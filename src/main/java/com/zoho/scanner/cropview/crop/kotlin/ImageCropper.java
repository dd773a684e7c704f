/*
 * Crops a page image in two steps through a lazily created XCropperBg. getCroppedImage passes the
 * XCropper's rotated bitmap, source and image paths, size ratios and the crop points to
 * setImageToCrop. Only after that load reports success does it ask the same XCropperBg to save the
 * crop. Both the result and any load error reach the caller's ImageCroppedListener.
 */
package com.zoho.scanner.cropview.crop.kotlin;

import android.content.Context;

import com.zoho.scanner.cropview.crop.XCropper;
import com.zoho.scanner.cropview.crop.ZImageCropProgressListener;
import com.zoho.scanner.cropview.crop.backgroundtaskKT.XCropperBg;

import georegression.struct.point.Point2D_F32;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class ImageCropper {
   private final Context mContext;
   /**
    * Created on first use, then shared by every getCroppedImage call on this instance.
    */
   private final Lazy xCropperBgDelegate = LazyKt.lazy(() -> new XCropperBg());

   private final XCropperBg getXCropperBg() {
      return (XCropperBg)this.xCropperBgDelegate.getValue();
   }

   public final void getCroppedImage(@NotNull XCropper xCropper, List<? extends Point2D_F32> points, int imageWidth, int imageHeight, int currentPage, @NotNull final ZImageCropProgressListener.ImageCroppedListener croppedListener) {

      // A load failure skips saveCrop and passes its error string straight to the caller's
      // listener.
      final ZImageCropProgressListener.ImageLoadedListener listener = new ZImageCropProgressListener.ImageLoadedListener() {
         public void imageLoadedSuccess() {
            ImageCropper.this.getXCropperBg().saveCrop(croppedListener);
         }

         public void imageLoadedFailed(String error) {
            croppedListener.imageCroppedFailed(error);
         }
      };
      this.getXCropperBg().setImageToCrop(xCropper.getRotateBitmap().getBitmap(), xCropper.getSrcMetaData().getSourceImagePath(), xCropper.getmImagePath(), points, imageWidth, imageHeight, currentPage, listener, false, xCropper.getSrcMetaData().getWidthRatio(), xCropper.getSrcMetaData().getHeightRatio(), this.mContext);
   }

   @NotNull
   public final Context getMContext() {
      return this.mContext;
   }

   public ImageCropper(@NotNull Context context) {
      this.mContext = context;
   }
}
