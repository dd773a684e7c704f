/*
 * Holds a reply listing templates as a typed List of APITemplate, alongside the code, status and
 * message.
 */
package com.zoho.cardscanner.sync.api.models;

import com.zoho.cardscanner.sync.api.models.crm.templates.APITemplate;

import java.util.List;

public final class APITemplateResponse {
    private Integer code;
    private String message;
    private String status;
    /**
     * Null until setTemplates is called, not an empty list; getTemplates returns the stored list
     * itself, so adding or removing entries through it changes this object.
     */
    private List<APITemplate> templates;

    public final Integer getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getStatus() {
        return this.status;
    }

    public final List<APITemplate> getTemplates() {
        return this.templates;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTemplates(List<APITemplate> templates) {
        this.templates = templates;
    }
}
