/*
 * Mutable holder for one mail: addresses, subject, body text, editor mode, organisation id, module
 * name and entity id. Each field has a plain getter and setter with no checks, so any value,
 * including null, is stored as given.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APICRMMail {

    /**
     * Held as one String, like toAddress and fromAddress; nothing here parses or validates it.
     */
    private String ccAddress;

    /**
     * Boxed Long, so it is null until set; unboxing it to long before a value is set throws
     * NullPointerException.
     */
    private Long crm_org_id;

    private String description;

    /**
     * Starts as "richtext" on every new instance and stays so unless setEditorMode replaces it;
     * setting null leaves it null.
     */
    private String editorMode = "richtext";

    private String entId;

    private String fromAddress;

    private String moduleName;

    private String subject;

    private String toAddress;

    public final String getCcAddress() {
        return this.ccAddress;
    }

    public final Long getCrm_org_id() {
        return this.crm_org_id;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEditorMode() {
        return this.editorMode;
    }

    public final String getEntId() {
        return this.entId;
    }

    public final String getFromAddress() {
        return this.fromAddress;
    }

    public final String getModuleName() {
        return this.moduleName;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getToAddress() {
        return this.toAddress;
    }

    public final void setCcAddress(String ccAddress) {
        this.ccAddress = ccAddress;
    }

    public final void setCrm_org_id(Long crm_org_id) {
        this.crm_org_id = crm_org_id;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setEditorMode(String editorMode) {
        this.editorMode = editorMode;
    }

    public final void setEntId(String entId) {
        this.entId = entId;
    }

    public final void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public final void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
