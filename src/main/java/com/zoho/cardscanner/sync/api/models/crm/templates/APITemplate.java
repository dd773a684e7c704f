package com.zoho.cardscanner.sync.api.models.crm.templates;

/**
 * Unlike the custom-field models, the field names here are camelCase. Values, including body and
 * subject, are stored as given without checks.
 */
public final class APITemplate {
    private String body;
    private String editorMode;
    private String folderId;
    private String folderName;
    private String module;
    private String subject;
    private String templateId;
    private String templateName;

    public final String getBody() {
        return body;
    }

    public final String getEditorMode() {
        return editorMode;
    }

    public final String getFolderId() {
        return folderId;
    }

    public final String getFolderName() {
        return folderName;
    }

    public final String getModule() {
        return module;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getTemplateId() {
        return templateId;
    }

    public final String getTemplateName() {
        return templateName;
    }

    public final void setBody(String param) {
        body = param;
    }

    public final void setEditorMode(String param) {
        editorMode = param;
    }

    public final void setFolderId(String param) {
        folderId = param;
    }

    public final void setFolderName(String param) {
        folderName = param;
    }

    public final void setModule(String param) {
        module = param;
    }

    public final void setSubject(String param) {
        subject = param;
    }

    public final void setTemplateId(String param) {
        templateId = param;
    }

    public final void setTemplateName(String param) {
        templateName = param;
    }
}
