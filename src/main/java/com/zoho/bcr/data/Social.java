/*
 * Maps one social handle of a contact to an ORMLite row. save and update encrypt uid with
 * KeyHelper just before the DAO write and decrypt it in a finally block, so the object holds plain
 * text after the call even if the write throws; type is stored as it is. Rows read back through
 * the DAO keep the encrypted uid until decryptRequiredFields is called on them.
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
 * One row per social handle of a contact (type "Twitter"), linked through contact_id. The uid is
 * encrypted only while it is being written, like Website.site.
 */
@DatabaseTable(tableName = "Social")
public class Social {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String uid;

    @DatabaseField
    private String type;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Contact with each row.
     */
    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    public Social() {
    }

    /**
     * contact stays unset here; save fills it in.
     */
    public Social(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void save(DatabaseHelper helper, Contact contact) {
        // Setting the contact first puts its id into contact_id.
        this.contact = contact;
        encryptRequiredField(helper.getContext());
        try {
            // createOrUpdate inserts while id is still unset and otherwise writes to the row with
            // this id.
            helper.getSocialDao().createOrUpdate(this);
        } finally {
            decryptRequiredFields(helper.getContext());
        }
    }

    public void delete(DatabaseHelper helper) {
        helper.getSocialDao().delete(this);
    }

    /**
     * Needs an existing row id. It uses the same encrypt, write, decrypt order as save.
     */
    public void update(DatabaseHelper helper) {
        encryptRequiredField(helper.getContext());
        try {
            helper.getSocialDao().update(this);
        } finally {
            decryptRequiredFields(helper.getContext());
        }
    }

    private void encryptRequiredField(Context context) {
        try {
            // A null uid is skipped. If encryption throws, the exception is only printed and uid
            // keeps its previous value for the write.
            if (getUid() != null)
                setUid(KeyHelper.getInstance(context).encrypt(context, getUid()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void decryptRequiredFields(Context context) {
        try {
            // If decryption throws, the exception is printed and uid keeps the text it held.
            if (getUid() != null)
                setUid(KeyHelper.getInstance(context).decrypt(context, getUid()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
