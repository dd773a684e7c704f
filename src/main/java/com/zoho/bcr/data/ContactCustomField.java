/*
 * Maps one custom field value to an ORMLite row. save and update encrypt fieldValues with
 * KeyHelper just before the DAO write and decrypt it in a finally block, so the object holds plain
 * text after the call even when the write throws. The other columns are written as they are. Rows
 * read back through the DAO hold the stored, encrypted value until decryptRequiredFields is called
 * on them.
 */
package com.zoho.bcr.data;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A contact's value for one CRM custom field (CustomField, matched by fieldId), linked through
 * contact_id. The value is encrypted only while it is being written; the deleted flag is not a
 * column.
 */
@DatabaseTable(tableName = "ContactCustomField")
public class ContactCustomField {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String fieldId;

    @DatabaseField
    private String fieldName;

    @DatabaseField
    private String fieldLabel;

    @DatabaseField
    private String fieldType;

    @DatabaseField
    private String fieldValues;

    @DatabaseField
    private String lookupDisplayValue;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Contact when this row is read, not just its
     * id.
     */
    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    /**
     * Without a DatabaseField annotation this flag is not stored: it exists only in memory and is
     * false on every loaded row.
     */
    private boolean deleted = false;

    public ContactCustomField() {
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

    public String getLookupDisplayValue() {
        return lookupDisplayValue;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldLabel(String fieldLabel) {
        this.fieldLabel = fieldLabel;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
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

    public void save(DatabaseHelper helper, Contact contact) {
        // The contact is set before the write so its id goes into contact_id.
        this.contact = contact;
        // Encrypting just before the write and decrypting in finally keeps the value plain between
        // calls; skipping the decrypt would leave ciphertext that a second save would encrypt
        // again.
        encryptRequiredField(helper.getContext());
        try {
            // createOrUpdate inserts a new row while id is still unset and otherwise writes to the
            // row with this id.
            helper.getContactCustomFieldDao().createOrUpdate(this);
        } finally {
            decryptRequiredFields(helper.getContext());
        }
    }

    /**
     * Needs an existing row id. It uses the same encrypt, write, decrypt order as save.
     */
    public void update(DatabaseHelper helper) {
        encryptRequiredField(helper.getContext());
        try {
            helper.getContactCustomFieldDao().update(this);
        } finally {
            decryptRequiredFields(helper.getContext());
        }
    }

    public void delete(DatabaseHelper helper) {
        // The row is found by id; fieldValues plays no part.
        helper.getContactCustomFieldDao().delete(this);
    }

    private void encryptRequiredField(Context context) {
        try {
            // A null value stays null. When encryption throws, the exception is printed and
            // fieldValues keeps its previous value, which is then written.
            if (fieldValues != null)
                fieldValues = KeyHelper.getInstance(context).encrypt(context, fieldValues);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void decryptRequiredFields(Context context) {
        try {
            // When decryption throws, the exception is printed and fieldValues keeps the text it
            // held.
            if (fieldValues != null)
                fieldValues = KeyHelper.getInstance(context).decrypt(context, fieldValues);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
