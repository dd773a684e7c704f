/*
 * Holds one field definition as plain mutable state: each property has a getter that returns it
 * and a setter that overwrites it, with no validation or cross-field checks. Lookup targets are
 * held as an APILookup and choice lists as an array of APIPickListValue, both by reference.
 */
package com.zoho.cardscanner.sync.api.models.crm.customfields;

public final class APICustomField {
    private String api_name;
    private String colName;
    /**
     * Primitive booleans start false and can never be null, so an absent flag reads the same as an
     * explicit false.
     */
    private boolean custom_field;
    private String data_type;
    private String default_value;
    private String field_label;
    private String id;
    /**
     * This is the only field with an initializer, so a fresh instance reports length 0 rather than
     * null; setLength(null) still makes getLength return null.
     */
    private Integer length = 0;
    private APILookup lookup;
    private String name;
    /**
     * The getter returns this same array reference, so edits made through its result change this
     * object; it is null when never set.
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

    public final void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public final void setColName(String colName) {
        this.colName = colName;
    }

    public final void setCustom_field(boolean custom_field) {
        this.custom_field = custom_field;
    }

    public final void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public final void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public final void setField_label(String field_label) {
        this.field_label = field_label;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLength(Integer length) {
        this.length = length;
    }

    public final void setLookup(APILookup lookup) {
        this.lookup = lookup;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPick_list_values(APIPickListValue[] pick_list_values) {
        this.pick_list_values = pick_list_values;
    }

    public final void setRead_only(boolean read_only) {
        this.read_only = read_only;
    }

    public final void setRequired(boolean required) {
        this.required = required;
    }
}
