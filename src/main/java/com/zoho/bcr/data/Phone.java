/*
 * Stores one phone number of a contact, built either from plain values or from a scanner result,
 * and persists it with the number encrypted. save and update encrypt the phone field, write
 * through the helper's Phone DAO, then decrypt in a finally block. Between calls the object in
 * memory holds plaintext while the row holds ciphertext, and decryptRequiredFields turns a loaded
 * row back into plaintext. The deleted and new-field flags exist only in memory.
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
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@DatabaseTable(tableName = "Phone")
public class Phone {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String phone;

    @DatabaseField
    private int category;

    /**
     * With foreignAutoRefresh, querying a Phone also loads the whole Contact behind contact_id.
     */
    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private int order;

    /**
     * This flag and isnewfield carry no DatabaseField annotation, so they are never written, and
     * every Phone loaded from the table starts with both false.
     */
    private boolean deleted = false;

    private boolean isnewfield = false;

    /**
     * Without foreignAutoRefresh, a loaded Phone's rect holds only its id until it is refreshed.
     */
    @DatabaseField(foreign = true)
    public PRect rect;

    @DatabaseField
    private String countryCode;

    @DatabaseField
    private String code;

    @DatabaseField
    private String prefix;

    @DatabaseField
    private String extension;

    @DatabaseField
    private String body;


    public Phone() {
    }

    public Phone(String phone, int category, int order) {
        this.phone = phone;
        this.category = category;
        this.order = order;
    }

    /**
     * A null scanner phone leaves phone null and category 0; order is set either way.
     */
    public Phone(com.zoho.scanner.model.Phone phoneBcr, int order) {
        processBcrFields(phoneBcr);
        this.order = order;
    }

    // Maps the scanner's phone type to the local category
    private void processBcrFields(com.zoho.scanner.model.Phone phoneBcr) {
        if (phoneBcr != null) {
            phone = phoneBcr.getPhone();
            // Type 2 stays 2, types 1 and 5 both become 3, type 3 becomes 0 and type 4 becomes 1.
            // For example, a scanner type of 5 gives category 3. Any other type leaves category at
            // its default of 0.
            switch (phoneBcr.getType()) {
                case 2:
                    category = 2;
                    break;
                case 1:
                case 5:
                    category = 3;
                    break;
                case 3:
                    category = 0;
                    break;
                case 4:
                    category = 1;
                    break;
            }
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isNewField() {
        return isnewfield;
    }

    public void setNewField(boolean newField) {
        this.isnewfield = newField;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Encrypts, writes, then decrypts so the caller keeps plaintext. If the write throws, the
     * decrypt still runs, so phone stays plaintext in memory.
     */
    public void save(DatabaseHelper helper, Contact contact) {
        // Set before the write so that the contact_id column is filled.
        this.contact = contact;

        try {
            encryptRequiredField(helper.getContext());
            try {
                helper.getPhoneDao().createOrUpdate(this);
            } finally {
                decryptRequiredFields(helper.getContext());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void encryptRequiredField(Context context) {
        try {
            // A null phone is skipped. One of the listed crypto exceptions is printed and leaves
            // phone as it was.
            if (getPhone() != null)
                setPhone(KeyHelper.getInstance(context).encrypt(context, getPhone()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows loaded from the Phone DAO carry the ciphertext that save and update wrote, so this step
     * turns a loaded number back into plaintext; a null phone stays null.
     */
    public void decryptRequiredFields(Context context) {
        try {
            if (getPhone() != null)
                setPhone(KeyHelper.getInstance(context).decrypt(context, getPhone()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same encrypt, write, decrypt-in-finally order as save, but only changes an existing
     * row and leaves contact as it is.
     */
    public void update(DatabaseHelper helper) {
        try {
            encryptRequiredField(helper.getContext());
            try {
                helper.getPhoneDao().update(this);
            } finally {
                decryptRequiredFields(helper.getContext());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO deletes by id, so the phone field does not need to be encrypted first. Unchecked
     * failures are printed and swallowed.
     */
    public void delete(DatabaseHelper helper) {
        try {
            helper.getPhoneDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
