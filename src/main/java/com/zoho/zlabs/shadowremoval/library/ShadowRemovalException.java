/*
 * Checked exception carrying only a message, used by shadow removal.
 */
package com.zoho.zlabs.shadowremoval.library;

public final class ShadowRemovalException extends Exception {
    public ShadowRemovalException(String errorMsg) {
        super(errorMsg);
    }
}
