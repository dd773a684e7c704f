/*
 * Lets a URL callback stand in for a token callback. Only failures are forwarded, and only when a
 * URL callback is set; start and completion are ignored.
 */
package com.zoho.accounts.clientframework;

class UrlCallbackAdapter implements IAMTokenCallback {

    IAMUrlCallback urlCallback;

    @Override
    public void onTokenFetchComplete(IAMToken iamToken) {}

    @Override
    public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) {
        if(urlCallback != null){
            urlCallback.onUrlFetchFailed(iamErrorCodes);
        }
    }

    @Override
    public void onTokenFetchInitiated() {}
}
