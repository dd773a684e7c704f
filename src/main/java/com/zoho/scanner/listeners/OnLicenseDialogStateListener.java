package com.zoho.scanner.listeners;

/** An init listener for apps that only start the engine: both outcomes are ignored unless overridden. */
public interface OnLicenseDialogStateListener extends RecognizerInitListener {
    @Override
    default void onInitSuccess(String message) {
    }

    @Override
    default void onInitError(String message, int errorCode) {
    }
}
