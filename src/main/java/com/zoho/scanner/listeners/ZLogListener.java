package com.zoho.scanner.listeners;

/** The listener an app hands to ZohoScanEngine.startLogEngine; the engine only keeps it. */
public interface ZLogListener {
}
