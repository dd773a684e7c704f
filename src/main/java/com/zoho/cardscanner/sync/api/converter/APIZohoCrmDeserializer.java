/*
 * Reads the campaigns array of a CRM reply into an APIZohoCrmResponse by letting the Gson context
 * deserialize it as APIContactCampaign[]. That runs the campaign deserializer in this document for
 * each element when Gson has it registered.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APIContactCampaign;
import com.zoho.cardscanner.sync.api.models.APIZohoCrmResponse;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class APIZohoCrmDeserializer implements JsonDeserializer<APIZohoCrmResponse> {

    @Override
    public APIZohoCrmResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APIZohoCrmResponse zohoCrmResponse = new APIZohoCrmResponse();
        if (jsonObject != null && jsonObject.has("campaigns")) {
            // Without a context the campaigns are set to null instead of being parsed, so a direct
            // call that passes no context yields null campaigns even when the key exists.
            APIContactCampaign[] APIContactCampaigns = context == null ? null : context.deserialize(jsonObject.get("campaigns"), APIContactCampaign[].class);
            zohoCrmResponse.setCampaigns(APIContactCampaigns);
        }
        return zohoCrmResponse;
    }
}
