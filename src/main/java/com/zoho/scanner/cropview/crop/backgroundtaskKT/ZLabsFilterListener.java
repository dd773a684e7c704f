/*
 * Declares two bitmap-to-bitmap operations, one for shadow removal and one for enhancement, and
 * either may throw ShadowRemovalException or SmartCropException.
 */
package com.zoho.scanner.cropview.crop.backgroundtaskKT;

import android.graphics.Bitmap;

import com.zoho.zlabs.shadowremoval.library.ShadowRemovalException;
import com.zoho.zlabs.smartcropping.library.SmartCropException;

public interface ZLabsFilterListener {
    Bitmap getShadowRemovedImage(Bitmap bitmap) throws ShadowRemovalException, SmartCropException;
    Bitmap getEnhancedImage(Bitmap bitmap) throws ShadowRemovalException, SmartCropException;

}
