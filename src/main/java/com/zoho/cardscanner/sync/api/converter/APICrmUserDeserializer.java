/*
 * Maps a CRM user JSON object onto APICrmUser by copying id, email, status, confirm and full name,
 * and by wrapping the nested role and profile objects in their own model types. Each key is tested
 * only for presence, so a value that is JSON null or of the wrong type reaches its getAs call and
 * throws there.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.crm.user.APICrmProfile;
import com.zoho.cardscanner.sync.api.models.crm.user.APICrmUser;
import com.zoho.cardscanner.sync.api.models.crm.user.APICrmUserRole;

import java.lang.reflect.Type;

@SuppressWarnings("WeakerAccess")
public final class APICrmUserDeserializer implements JsonDeserializer<APICrmUser> {

    @Override
    public APICrmUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element returns a user on which no setter was called.
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        // Every field starts null and stays so unless the JSON supplies the matching key.
        APICrmUser apiCrmUser = new APICrmUser();
        if (jsonObject != null) {
            if (jsonObject.has("role")) {
                // Precondition: role is an object with a name key, because get returns null for an
                // absent name and getAsString is then called on it.
                JsonObject jsonUserRole = jsonObject.get("role").getAsJsonObject();
                // Only the role's name is copied.
                APICrmUserRole userRole = new APICrmUserRole();
                userRole.setName(jsonUserRole.get("name").getAsString());
                apiCrmUser.setRole(userRole);
            }
            if (jsonObject.has("profile")) {
                // The profile follows the role's shape, and only its name is carried into a fresh
                // APICrmProfile.
                JsonObject jsonUserProfile = jsonObject.get("profile").getAsJsonObject();
                APICrmProfile crmProfile = new APICrmProfile();
                crmProfile.setName(jsonUserProfile.get("name").getAsString());
                apiCrmUser.setProfile(crmProfile);
            }
            if (jsonObject.has("id")) {
                apiCrmUser.setId(jsonObject.get("id").getAsString());
            }
            if (jsonObject.has("email")) {
                apiCrmUser.setEmail(jsonObject.get("email").getAsString());
            }
            if (jsonObject.has("status")) {
                apiCrmUser.setStatus(jsonObject.get("status").getAsString());
            }
            if (jsonObject.has("confirm")) {
                // getAsBoolean reads a JSON boolean directly but parses a string with
                // Boolean.parseBoolean, so "true" gives true and "yes" or 1 gives false.
                apiCrmUser.setConfirm(jsonObject.get("confirm").getAsBoolean());
            }
            if (jsonObject.has("full_name")) {
                apiCrmUser.setFull_name(jsonObject.get("full_name").getAsString());
            }
        }
        return apiCrmUser;
    }
}
