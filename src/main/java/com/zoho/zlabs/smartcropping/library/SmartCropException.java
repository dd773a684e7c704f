/*
 * Checked exception carrying only a message, declared by cropping setup.
 */
package com.zoho.zlabs.smartcropping.library;

public final class SmartCropException extends Exception {
    public SmartCropException(String errorMsg) {
        super(errorMsg);
    }
}
