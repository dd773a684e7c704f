/*
 * Stores one e-mail address of a contact as a row in the Email table, linked to its Contact
 * through the contact_id column. Both value constructors lower-case the address, but setEmail
 * stores it unchanged. save attaches the contact and then inserts or updates the row, and delete
 * removes it; each prints and drops any RuntimeException.
 */
package com.zoho.bcr.data;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "Email")
public class Email {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String email;

	@DatabaseField
	private int order;

	/**
	 * Only the contact's id is written. foreignAutoRefresh loads the whole Contact when an Email
	 * is read.
	 */
	public @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true) Contact contact;

	public @DatabaseField(foreign = true) PRect rect;

	/**
	 * These flags are not columns: they live only in memory and are false after each load.
	 */
	private boolean deleted = false;
	private boolean isnewfield = false;

    public Email(){
    }

	public Email(String val, int order) {
        this.order = order;
        if (val != null)
            this.email = val.toLowerCase();
    }

    public Email(com.zoho.scanner.model.Email email, int order) {
        this.order = order;
        processBcrFields(email);
    }

    /**
     * A null scanner Email, or one with a null address, leaves email null instead of throwing.
     */
    private void processBcrFields(com.zoho.scanner.model.Email email){
        if (email != null) {
            this.email = email.getEmail();
        }

        if(this.email != null){
            this.email = this.email.toLowerCase();
        }
    }

    /**
     * Does nothing, because this class never encrypts the address.
     */
    public void decryptRequiredFields(Context context){}

    public void delete(DatabaseHelper dbHelper) {

        try {
            dbHelper.getEmailDao().delete(this);
        } catch (RuntimeException sqe){
            sqe.printStackTrace();
        }
    }

    public String getEmail() {
        return email;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isNewField() {
        return isnewfield;
    }

    public void save(DatabaseHelper dbHelper, Contact contact) {
        this.contact = contact;
        try {
            dbHelper.getEmailDao().createOrUpdate(this);
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewField(boolean newfield) {
        this.isnewfield = newfield;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
