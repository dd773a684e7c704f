package com.zoho.bcr.filebrowser.utils;

import android.content.Intent;

/**
 * File picking for the contact import.
 */
public class FileUtils {

    /**
     * An intent for any app that can open a file of any type (CSV or vCard are checked after the
     * pick).
     */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
