/*
 * Declares an activity that adds no members to ActionBarContactsActivity.
 */
package com.zoho.bcr.activities;

public class LoginHandlerActivity extends ActionBarContactsActivity {
}
