/*
 * Converts a CRM field-metadata JSON object into an APICustomField by copying each scalar
 * attribute that is present and not JSON null. The pick-list array is handed to a separate Gson
 * instance. When a non-empty lookup object is present, parseLookup builds an APILookup from it,
 * filling the lookup's own scalars and its optional nested module and query-details objects. Every
 * read checks first for an absent key or a JSON null, so those cases leave the model fields
 * untouched, but a value of the wrong type still throws in its getAs call.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APICustomField;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookup;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupModule;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupQueryDetails;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APIPickListValue;

import java.lang.reflect.Type;

@SuppressWarnings({"RedundantIfStatement"})
public final class APICustomFieldDeserializer implements JsonDeserializer<APICustomField> {
    // Expects a non-null object, and deserialize calls it only with a lookup that has at least one
    // entry.
    private APILookup parseLookup(JsonObject jsonLookup){
        APILookup lookup = new APILookup();
        if(jsonLookup.has("display_label")&&!jsonLookup.get("display_label").isJsonNull()){
            lookup.setDisplay_label(jsonLookup.get("display_label").getAsString());
        }
        if(jsonLookup.has("api_name")&&!jsonLookup.get("api_name").isJsonNull()){
            lookup.setApi_name(jsonLookup.get("api_name").getAsString());
        }
        if(jsonLookup.has("id")&&!jsonLookup.get("id").isJsonNull()){
            lookup.setId(jsonLookup.get("id").getAsString());
        }
        if(jsonLookup.has("revalidate_filter_during_edit")&&!jsonLookup.get("revalidate_filter_during_edit").isJsonNull()){
            lookup.setRevalidate_filter_during_edit(jsonLookup.get("revalidate_filter_during_edit").getAsBoolean());
        }
        // module and query_details are read only when they are JSON objects, so a string or array
        // there is skipped instead of failing. The nested model is attached even when none of its
        // own keys were found.
        if(jsonLookup.has("module")&&jsonLookup.get("module").isJsonObject()){
            JsonObject jsonModule = jsonLookup.getAsJsonObject("module");
            APILookupModule module = new APILookupModule();
            if(jsonModule.has("api_name")&&!jsonModule.get("api_name").isJsonNull()){
                module.setApi_name(jsonModule.get("api_name").getAsString());
            }
            if(jsonModule.has("id")&&!jsonModule.get("id").isJsonNull()){
                module.setId(jsonModule.get("id").getAsString());
            }
            if(jsonModule.has("crypt")&&!jsonModule.get("crypt").isJsonNull()){
                // crypt goes through getAsBoolean, so the string "true" becomes true and any other
                // string becomes false.
                module.setCrypt(jsonModule.get("crypt").getAsBoolean());
            }
            lookup.setModule(module);
        }

        if(jsonLookup.has("query_details")&&jsonLookup.get("query_details").isJsonObject()){
            JsonObject jsonQueryDetails = jsonLookup.getAsJsonObject("query_details");
            APILookupQueryDetails queryDetails = new APILookupQueryDetails();
            if(jsonQueryDetails.has("system_query_id")&&!jsonQueryDetails.get("system_query_id").isJsonNull()){
                queryDetails.setSystem_query_id(jsonQueryDetails.get("system_query_id").getAsString());
            }
            lookup.setQuery_details(queryDetails);
        }

        return lookup;
    }
    @Override
    public APICustomField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element returns an APICustomField on which no setter was called.
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APICustomField APICustomField = new APICustomField();
        if(jsonObject !=null){
            if(jsonObject.has("api_name")&&!jsonObject.get("api_name").isJsonNull()){
                APICustomField.setApi_name(jsonObject.get("api_name").getAsString());
            }
            // colName and column_name both feed setColName, and column_name is read second, so it
            // wins when both are present: colName "A" with column_name "B" leaves "B".
            if(jsonObject.has("colName")&&!jsonObject.get("colName").isJsonNull()){
                APICustomField.setColName(jsonObject.get("colName").getAsString());
            }
            if(jsonObject.has("column_name")&&!jsonObject.get("column_name").isJsonNull()){
                APICustomField.setColName(jsonObject.get("column_name").getAsString());
            }
            if(jsonObject.has("custom_field")&&!jsonObject.get("custom_field").isJsonNull()){
                APICustomField.setCustom_field(jsonObject.get("custom_field").getAsBoolean());
            }

            if(jsonObject.has("data_type")&&!jsonObject.get("data_type").isJsonNull()){
                APICustomField.setData_type(jsonObject.get("data_type").getAsString());
            }

            if(jsonObject.has("field_label")&&!jsonObject.get("field_label").isJsonNull()){
                APICustomField.setField_label(jsonObject.get("field_label").getAsString());
            }

            if(jsonObject.has("id")&&!jsonObject.get("id").isJsonNull()){
                APICustomField.setId(jsonObject.get("id").getAsString());
            }

            if(jsonObject.has("default_value")&&!jsonObject.get("default_value").isJsonNull()){
                // default_value is taken as text, so a numeric default such as 10 is stored as
                // "10".
                APICustomField.setDefault_value(jsonObject.get("default_value").getAsString());
            }
            if(jsonObject.has("length")&&!jsonObject.get("length").isJsonNull()){
                // length accepts a number or a numeric string, so "12" becomes 12, while "abc"
                // makes getAsInt throw NumberFormatException.
                APICustomField.setLength(jsonObject.get("length").getAsInt());
            }
            if(jsonObject.has("name")&&!jsonObject.get("name").isJsonNull()){
                APICustomField.setName(jsonObject.get("name").getAsString());
            }

            if(jsonObject.has("read_only")&&!jsonObject.get("read_only").isJsonNull()){
                APICustomField.setRead_only(jsonObject.get("read_only").getAsBoolean());
            }
            if(jsonObject.has("required")&&!jsonObject.get("required").isJsonNull()){
                APICustomField.setRequired(jsonObject.get("required").getAsBoolean());
            }
            if(jsonObject.has("pick_list_values")&&jsonObject.get("pick_list_values").isJsonArray()){
                // A new Gson with default settings maps the array, so adapters registered on the
                // Gson that invoked this deserializer do not apply to the pick-list entries.
                APIPickListValue[] values = new Gson().fromJson(jsonObject.get("pick_list_values"), APIPickListValue[].class);
                APICustomField.setPick_list_values(values);
            }
            if(jsonObject.has("lookup")&&jsonObject.get("lookup").isJsonObject()){
                JsonObject jsonLookup = jsonObject.getAsJsonObject("lookup");
                // An empty lookup object {} leaves the lookup unset instead of producing an
                // APILookup with every field empty.
                if(!jsonLookup.entrySet().isEmpty()){
                    APICustomField.setLookup(this.parseLookup(jsonLookup));
                }
            }
        }
        return APICustomField;
    }
}
