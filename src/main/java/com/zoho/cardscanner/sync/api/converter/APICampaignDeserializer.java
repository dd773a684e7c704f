/*
 * Turns one JSON campaign object into an APIContactCampaign by copying five optional string fields
 * through their setters. Gson runs it for each element when a campaign array is deserialized
 * through a context, as the CRM response deserializer in this document does. A missing or
 * JSON-null key leaves the matching field as the model's constructor set it.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class APICampaignDeserializer implements JsonDeserializer<APIContactCampaign> {

    @Override
    public APIContactCampaign deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element yields an empty campaign rather than null, while a non-object element
        // makes getAsJsonObject throw IllegalStateException.
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APIContactCampaign APIContactCampaign = new APIContactCampaign();
        if (jsonObject != null) {
            // has() checks only that a key exists, so a key mapped to JSON null is skipped separately.
            // The date strings below are stored as given, without parsing.
            if (jsonObject.has("campaigns_client_id") && !jsonObject.get("campaigns_client_id").isJsonNull()) {
                // getAsString also accepts numbers and booleans, so an id sent as the number 42 is
                // stored as "42".
                APIContactCampaign.setCampaigns_client_id(jsonObject.get("campaigns_client_id").getAsString());
            }
            if (jsonObject.has("campaigns_server_id") && !jsonObject.get("campaigns_server_id").isJsonNull()) {
                APIContactCampaign.setCampaigns_server_id(jsonObject.get("campaigns_server_id").getAsString());
            }
            if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
                APIContactCampaign.setName(jsonObject.get("name").getAsString());
            }
            if (jsonObject.has("start_date") && !jsonObject.get("start_date").isJsonNull()) {
                APIContactCampaign.setStart_date(jsonObject.get("start_date").getAsString());
            }
            if (jsonObject.has("end_date") && !jsonObject.get("end_date").isJsonNull()) {
                APIContactCampaign.setEnd_date(jsonObject.get("end_date").getAsString());
            }
        }
        return APIContactCampaign;
    }
}
