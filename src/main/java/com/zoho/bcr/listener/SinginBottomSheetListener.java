/*
 * Reacts to the bottom sheet being dismissed, or to a US or China login being chosen.
 */
package com.zoho.bcr.listener;

public interface SinginBottomSheetListener {

    void onDismiss();

    void onUsLogin();

    void onChinaLogin();

}
