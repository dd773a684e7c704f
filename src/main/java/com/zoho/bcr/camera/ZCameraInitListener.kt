/*
 * Writes the card recognizer's initialization result, success or failure with its code, to the
 * debug log and takes no other action.
 */
package com.zoho.bcr.camera

import com.zoho.scanner.listeners.RecognizerInitListener
import com.zoho.zlog.Log

internal class ZCameraInitListener : RecognizerInitListener {
    override fun onInitError(s: String, code: Int) {
        Log.d("CardScanner", "Card Init Failed: $s, code: $code")
    }

    override fun onInitSuccess(s: String) {
        Log.d("CardScanner", "Card Init Success : $s")
    }
}
