/*
 * Reports whether a token step worked, with no data either way.
 */
package com.zoho.cardscanner.sync;

public interface TokenCallback {
    void onSuccess();

    void onFailure();
}
