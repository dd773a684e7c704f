/*
 * Success callback receiving a TwitterProfileImageResponse; progress and failure callbacks come
 * from CloudCallListener.
 */
package com.zoho.cardscanner.sync.api.listeners;

import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;

public interface TwitterProfileDownloadListener extends  CloudCallListener{
    void onSuccess(TwitterProfileImageResponse twitterProfileImageResponse);
}
