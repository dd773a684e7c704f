/*
 * Callback interface with one no-argument method signalling success.
 */
package com.zoho.bcr.helpers;

public interface APIListener {

    public void onSuccess();
}
