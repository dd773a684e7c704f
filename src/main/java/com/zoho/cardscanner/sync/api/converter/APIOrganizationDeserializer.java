/*
 * Extracts the organizations array from a JSON reply and stores it on an APIOrganizationResponse
 * as a raw JsonArray, leaving its elements unparsed.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APIOrganizationResponse;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class APIOrganizationDeserializer implements JsonDeserializer<APIOrganizationResponse> {

    @Override
    public APIOrganizationResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APIOrganizationResponse organizationResponse = new APIOrganizationResponse();
        if (jsonObject != null && jsonObject.has("organizations")) {
            // getAsJsonArray throws IllegalStateException if organizations holds anything but an
            // array. Without the key, the field is not set.
            organizationResponse.setOrganizations(jsonObject.get("organizations").getAsJsonArray());
        }
        return organizationResponse;
    }
}
