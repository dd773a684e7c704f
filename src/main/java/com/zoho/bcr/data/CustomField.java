/*
 * Holds one field definition as a row in the CustomField table and lets the caller write, change
 * or remove that row through the DAO that DatabaseHelper supplies. Values come in through the
 * setters, and then save inserts the row. update and delete find the row by its generated id, so
 * they only reach a row once the object has been saved or read back. Every database call catches
 * any exception and only prints it, so the caller gets no sign of a failure. lookupDisplayValue
 * and the pick-list options are kept in memory only and never reach the table.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.util.List;

@DatabaseTable(tableName = "CustomField")
public class CustomField {

    /**
     * ORMLite fills this in on insert. It stays 0 until save succeeds, and update and delete match
     * rows on it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String fieldLabel;

    @DatabaseField
    private String fieldColName;

    @DatabaseField
    private String fieldType;

    @DatabaseField
    private boolean readonly;

    @DatabaseField
    private boolean required;

    @DatabaseField
    private int order;

    @DatabaseField
    private String fieldName;

    @DatabaseField
    private String lookupModuleApiName;

    @DatabaseField
    private int module;

    @DatabaseField
    private boolean fieldShow;

    @DatabaseField
    private int fieldMaxLength;

    @DatabaseField
    private String fieldSectionName;

    @DatabaseField
    private boolean customField;

    /**
     * Unique column: a second insert with the same fieldId fails, and save swallows that error, so
     * the existing row stays as it was.
     */
    @DatabaseField(unique = true)
    private String fieldId;

    @DatabaseField
    private String fieldValues;

    /**
     * Has no DatabaseField annotation, so this value is not stored and is absent when the row is
     * read back.
     */
    private String lookupDisplayValue;

    private List<PickListOption> pickListOptionList;



    public CustomField() {

    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldValues() {
        return fieldValues;
    }

    public boolean isFieldShow() {
        return fieldShow;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Always inserts through create and never checks for an existing row, unlike the
     * createOrUpdate used by other entities.
     */
    public void save(DatabaseHelper databaseHelper) {
        try {
            databaseHelper.getCustomFieldDao().create(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setCustomField(boolean customField) {
        this.customField = customField;
    }

    public void setFieldColName(String fieldColName) {
        this.fieldColName = fieldColName;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public void setFieldMaxLength(int fieldMaxLength) {
        this.fieldMaxLength = fieldMaxLength;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFieldShow(boolean fieldShow) {
        this.fieldShow = fieldShow;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldValues(String fieldValues) {
        this.fieldValues = fieldValues;
    }

    public void setLookupDisplayValue(String lookupDisplayValue) {
        this.lookupDisplayValue = lookupDisplayValue;
    }

    public void setLookupModuleApiName(String lookupModuleApiName) {
        this.lookupModuleApiName = lookupModuleApiName;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public void setPickOptionList(List<PickListOption> pickOptionList) {
        this.pickListOptionList = pickOptionList;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Writes every annotated column back to the row whose id matches. Errors are printed, not
     * thrown.
     */
    public void update(DatabaseHelper dbHelper){
        try {
            dbHelper.getCustomFieldDao().update(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void delete(DatabaseHelper dbHelper) {
        try {
            dbHelper.getCustomFieldDao().delete(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getLookupDisplayValue() {
        return lookupDisplayValue;
    }

    public String getLookupModuleApiName() {
        return lookupModuleApiName;
    }
}
