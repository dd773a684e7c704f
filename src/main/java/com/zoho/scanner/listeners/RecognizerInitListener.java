package com.zoho.scanner.listeners;

/** Told whether each recognizer module started. */
public interface RecognizerInitListener {
    void onInitSuccess(String message);

    void onInitError(String message, int errorCode);
}
