package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APICustomField {
    private String api_name;
    private String colName;
    /**
     * The three flags are primitives, so a flag that is never set reads false rather than null.
     */
    private boolean custom_field;
    private String data_type;
    private String default_value;
    private String field_label;
    private String id;
    /**
     * Starts at 0, but the type is boxed, so setLength(null) can still make getLength return null.
     */
    private Integer length = 0;
    private APILookup lookup;
    private String name;
    /**
     * The array is stored and returned as the same reference, so changes a caller makes show up
     * here. It is null until set.
     */
    private APIPickListValue[] pick_list_values;
    private boolean read_only;
    private boolean required;

    public final String getApi_name() {
        return api_name;
    }

    public final String getColName() {
        return colName;
    }

    public final boolean getCustom_field() {
        return custom_field;
    }

    public final String getData_type() {
        return data_type;
    }

    public final String getDefault_value() {
        return default_value;
    }

    public final String getField_label() {
        return field_label;
    }

    public final String getId() {
        return id;
    }

    public final Integer getLength() {
        return length;
    }

    public final APILookup getLookup() {
        return lookup;
    }

    public final String getName() {
        return name;
    }

    public final APIPickListValue[] getPick_list_values() {
        return pick_list_values;
    }

    public final boolean getRead_only() {
        return read_only;
    }

    public final boolean getRequired() {
        return required;
    }

    public final void setApi_name(String param) {
        api_name = param;
    }

    public final void setColName(String param) {
        colName = param;
    }

    public final void setCustom_field(boolean param) {
        custom_field = param;
    }

    public final void setData_type(String param) {
        data_type = param;
    }

    public final void setDefault_value(String param) {
        default_value = param;
    }

    public final void setField_label(String param) {
        field_label = param;
    }

    public final void setId(String param) {
        id = param;
    }

    public final void setLength(Integer param) {
        length = param;
    }

    public final void setLookup(APILookup param) {
        lookup = param;
    }

    public final void setName(String param) {
        name = param;
    }

    public final void setPick_list_values(APIPickListValue[] param) {
        pick_list_values = param;
    }

    public final void setRead_only(boolean param) {
        read_only = param;
    }

    public final void setRequired(boolean param) {
        required = param;
    }
}
