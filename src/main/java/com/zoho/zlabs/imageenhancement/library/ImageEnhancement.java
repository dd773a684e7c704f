/*
 * Bundles document corner detection, perspective cropping and shadow removal behind one lazily
 * created shared object. enhanceImage runs the crop first and then removes shadows from the
 * cropped bitmap, while getCorners and removeShadow expose each stage on its own.
 */
package com.zoho.zlabs.imageenhancement.library;

import android.content.Context;
import android.graphics.Bitmap;

import com.zoho.zlabs.shadowremoval.library.ShadowRemoval;
import com.zoho.zlabs.shadowremoval.library.ShadowRemovalException;
import com.zoho.zlabs.smartcropping.library.SmartCropException;
import com.zoho.zlabs.smartcropping.library.SmartCropResult;
import com.zoho.zlabs.smartcropping.library.SmartCropping;

public class ImageEnhancement {

    private final SmartCropping smartcrop;
    private final ShadowRemoval shadowremoval;

    private static ImageEnhancement instance;

    private ImageEnhancement(Context context) throws ShadowRemovalException, SmartCropException {
        smartcrop = SmartCropping.getInstance(context);
        shadowremoval = ShadowRemoval.getInstance();
    }

   public static ImageEnhancement getInstance(Context context)
           throws ShadowRemovalException, SmartCropException {
        // If either stage's getInstance throws, instance stays null and the next call tries again;
        // once set, later contexts are ignored.
        if (instance == null) {
            instance = new ImageEnhancement(context);
        }
        return instance;
   }

   /**
    * SmartCropping.close also clears that class's own cached instance, so the next getInstance
    * builds a new interpreter, while the ShadowRemoval singleton is reused.
    */
   public void close() {
        smartcrop.close();
        instance = null;
   }

    /**
     * @param bitmap the bitmap to be shadow removed and perspective fixed
     * @return the new bitmap
     */
    public Bitmap enhanceImage(Bitmap bitmap) throws ShadowRemovalException {
        // When no corners are detected, crop returns the same bitmap, so shadow removal then runs
        // on the uncropped image.
        Bitmap perspectiveCorrected = smartcrop.crop(bitmap);
        return shadowremoval.removeShadow(perspectiveCorrected);
   }

   public SmartCropResult getCorners(Bitmap bitmap) {
        return smartcrop.getCorners(bitmap);
   }

   public Bitmap removeShadow(Bitmap bitmap) throws ShadowRemovalException {
        return shadowremoval.removeShadow(bitmap);
   }

}
