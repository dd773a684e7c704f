/*
 * Turns an email-template listing into an APITemplateResponse whose templates list holds one
 * APITemplate for each element of email_templates. Code 200 is set locally when that array is
 * found and is not copied from the reply. Each template always takes id, name, editor mode and
 * subject. It takes the folder id and name and the module API name only when those values are
 * objects, and it takes the body from content only when that key is present.
 */
package com.zoho.cardscanner.sync.api.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.cardscanner.sync.api.models.APITemplateResponse;
import com.zoho.cardscanner.sync.api.models.crm.templates.APITemplate;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class APINewTemplateDeserializer implements JsonDeserializer<APITemplateResponse> {

    @SuppressWarnings("ConstantConditions")
    @Override
    public APITemplateResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        APITemplateResponse templateResponse = new APITemplateResponse();
        ArrayList<APITemplate> templates = new ArrayList<>();
        // When email_templates is missing or is not an array, neither the code nor the templates
        // list is set.
        if (jsonObject != null && jsonObject.has("email_templates") && jsonObject.get("email_templates").isJsonArray()) {
            templateResponse.setCode(200);
            JsonArray jsonArray = jsonObject.get("email_templates").getAsJsonArray();
            for (JsonElement je : jsonArray) {
                JsonObject templateObject = je.getAsJsonObject();
                APITemplate template = new APITemplate();
                template.setTemplateId(templateObject.get("id").getAsString());
                template.setTemplateName(templateObject.get("name").getAsString());
                // folder and module keys must be present, since get returns null for an absent
                // key. A JSON null or a string value there skips the nested fields.
                if (templateObject.get("folder").isJsonObject()) {
                    JsonObject folderObject = templateObject.get("folder").getAsJsonObject();
                    template.setFolderId(folderObject.get("id").getAsString());
                    template.setFolderName(folderObject.get("name").getAsString());
                }
                template.setEditorMode(templateObject.get("editor_mode").getAsString());
                if (templateObject.get("module").isJsonObject()) {
                    template.setModule(templateObject.get("module").getAsJsonObject().get("api_name").getAsString());
                }
                template.setSubject(templateObject.get("subject").getAsString());
                // content is the only key each template may omit, and when it is absent the body
                // stays unset.
                if (templateObject.has("content")) {
                    template.setBody(templateObject.get("content").getAsString());
                }
                templates.add(template);
            }
            templateResponse.setTemplates(templates);
        }
        return templateResponse;
    }
}
