/*
 * Pulls the HTTPS profile-image URL out of a user-profile JSON reply into a
 * TwitterProfileImageResponse and ignores every other key.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.TwitterProfileImageResponse;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class TwitterImageResponseDeserializer implements JsonDeserializer<TwitterProfileImageResponse> {

    @Override
    public TwitterProfileImageResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        TwitterProfileImageResponse twitterImageResponse = new TwitterProfileImageResponse();
        // A null element or a reply without the key returns a response whose URL setter was never
        // called. A key that holds JSON null makes getAsString throw
        // UnsupportedOperationException.
        if (jsonObject != null && jsonObject.has("profile_image_url_https")) {
            String profileImageURL = jsonObject.get("profile_image_url_https").getAsString();
            twitterImageResponse.setProfile_image_url_https(profileImageURL);
        }
        return twitterImageResponse;
    }
}
