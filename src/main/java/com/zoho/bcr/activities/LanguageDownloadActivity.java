/*
 * An activity that adds no members to ActionBarContactsActivity.
 */
package com.zoho.bcr.activities;

public class LanguageDownloadActivity extends ActionBarContactsActivity{

    
}
