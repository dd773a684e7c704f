/*
 * Holds one email template: its id, name, owning module, folder, subject, body and editor mode,
 * all as strings with matching getters and setters.
 */
package com.zoho.cardscanner.sync.api.models.crm.templates;

public final class APITemplate {
    /**
     * Every field starts null and nothing here checks that any is set, so code reading templateId
     * or body must allow for null.
     */
    private String body;
    private String editorMode;
    private String folderId;
    private String folderName;
    private String module;
    private String subject;
    /**
     * The setters overwrite without checks, so setting folderId does not change folderName;
     * keeping that pair consistent is left to the caller.
     */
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

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setEditorMode(String editorMode) {
        this.editorMode = editorMode;
    }

    public final void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public final void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public final void setModule(String module) {
        this.module = module;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public final void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
