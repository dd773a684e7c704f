/*
 * Reads the from_address_details array of a JSON reply into a list of APIFromAddress entries, each
 * holding the entry's email and type, and stores that list on an APIFromAddressResponse.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APIFromAddressResponse;
import com.zoho.cardscanner.sync.api.models.crm.templates.APIFromAddress;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class APIFromAddressDeserializer implements JsonDeserializer<APIFromAddressResponse> {

    @Override
    public APIFromAddressResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APIFromAddressResponse fromAddressResponse = new APIFromAddressResponse();
        ArrayList<APIFromAddress> fromAddressList = new ArrayList<>();
        // Without the key, or with a null element, the list is never set, so the response keeps
        // what its constructor gave it. An empty array does set an empty list.
        if (jsonObject != null && jsonObject.has("from_address_details")) {
            JsonArray jsonArray = jsonObject.get("from_address_details").getAsJsonArray();
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonFromElement = jsonElement.getAsJsonObject();
                APIFromAddress APIFromAddress = new APIFromAddress();
                // Precondition: each entry is an object with both email and type keys, because get
                // returns null for an absent key and the getAsString call then aborts the whole
                // parse.
                APIFromAddress.setEmail(jsonFromElement.get("email").getAsString());
                APIFromAddress.setType(jsonFromElement.get("type").getAsString());
                fromAddressList.add(APIFromAddress);
            }
            fromAddressResponse.setFromAddressList(fromAddressList);
        }
        return fromAddressResponse;
    }
}
