/*
 * Single-method callback that receives a URL on success and has no failure path.
 */
package com.zoho.accounts.clientframework;

interface UrlCallback {
    void onSuccess(String url);
}
