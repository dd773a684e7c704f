/*
 * Builds an APIContactResourceResponse from a JSON reply by copying its code, status and message
 * and collecting which of five known service keys the reply reports. A service counts only when
 * its value is an object that itself has a code key. Names are added in a fixed order, so the list
 * never holds duplicates.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APIContactResourceResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class APIContactResourceDeserializer implements JsonDeserializer<APIContactResourceResponse> {

    @Override
    public APIContactResourceResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        ArrayList<String> services = new ArrayList<>();
        APIContactResourceResponse contactResourceResponse = new APIContactResourceResponse();
        if (jsonObject == null) {
            // A null body returns the response without any setter having been called, so it has no
            // services list.
            return contactResourceResponse;
        }
        if (jsonObject.has("code")) {
            // A non-numeric code such as "abc" makes getAsInt throw NumberFormatException, which
            // aborts the whole deserialization.
            contactResourceResponse.setCode(jsonObject.get("code").getAsInt());
        }
        if (jsonObject.has("status")) {
            contactResourceResponse.setStatus(jsonObject.get("status").getAsString());
        }
        if (jsonObject.has("message")) {
            contactResourceResponse.setMessage(jsonObject.get("message").getAsString());
        }
        if (jsonObject.has("zohocrm") && jsonObject.get("zohocrm").isJsonObject()
                && jsonObject.get("zohocrm").getAsJsonObject().has("code")) {
            // Example: a reply whose first service key maps to {"code":1} and whose second maps to
            // an empty object or a string yields a one-element list.
            services.add("zohocrm");
        }
        if (jsonObject.has("zohobigin") && jsonObject.get("zohobigin").isJsonObject()
                && jsonObject.get("zohobigin").getAsJsonObject().has("code")) {
            services.add("zohobigin");
        }
        if (jsonObject.has("zohocrmplatform") && jsonObject.get("zohocrmplatform").isJsonObject()
                && jsonObject.get("zohocrmplatform").getAsJsonObject().has("code")) {
            services.add("zohocrmplatform");
        }
        if (jsonObject.has("baihuicrm") && jsonObject.get("baihuicrm").isJsonObject()
                && jsonObject.get("baihuicrm").getAsJsonObject().has("code")) {
            services.add("baihuicrm");
        }
        if (jsonObject.has("salesforcecrm") && jsonObject.get("salesforcecrm").isJsonObject()
                && jsonObject.get("salesforcecrm").getAsJsonObject().has("code")) {
            services.add("salesforcecrm");
        }
        // The list is set even when it is empty, so a reply with none of the service keys gives an
        // empty list, not null.
        contactResourceResponse.setServicesList(services);
        return contactResourceResponse;
    }
}
