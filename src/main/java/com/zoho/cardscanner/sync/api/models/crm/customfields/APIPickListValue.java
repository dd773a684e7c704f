/*
 * Holds one choice of a pick-list field, keeping the stored value apart from the text shown for
 * it, plus type and default strings.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APIPickListValue {
    private String actual_value;
    /**
     * The field carries a trailing underscore because default is a Java keyword; the accessors use
     * the plain name, and the value is a String, not a boolean.
     */
    private String default_;
    private String display_value;
    private String type;

    public final String getActual_value() {
        return actual_value;
    }

    public final String getDefault() {
        return default_;
    }

    public final String getDisplay_value() {
        return display_value;
    }

    public final String getType() {
        return type;
    }

    public final void setActual_value(String actual_value) {
        this.actual_value = actual_value;
    }

    public final void setDefault(String default_) {
        this.default_ = default_;
    }

    public final void setDisplay_value(String display_value) {
        this.display_value = display_value;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
