/*
 * Stores one website of a contact, built from plain values or from a scanner result, with the site
 * string encrypted in the database. save and update encrypt site, write through the helper's
 * Website DAO and decrypt again. Each keeps a plaintext copy to put back if the write throws.
 * decryptRequiredFields turns a loaded row back into plaintext, and deleted exists only in memory.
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

@DatabaseTable(tableName = "Website")
public class Website {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String site;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private int order;

    /**
     * Without foreignAutoRefresh, a loaded Website's rect holds only its id.
     */
    @DatabaseField(foreign = true)
    public PRect rect;

    /**
     * Not annotated, so it is never written, and loaded websites start with false.
     */
    private boolean deleted = false;

    public Website() {
    }

    public Website(String site, int order) {
        this.site = site;
        this.order = order;
    }

    /**
     * A null scanner website leaves site null; order is still set.
     */
    public Website(com.zoho.scanner.model.Website website, int order) {
        processBcrFields(website);
        this.order = order;
    }

    private void processBcrFields(com.zoho.scanner.model.Website website) {
        if (website != null) {
            site = website.getSite();
        }
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }


    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Sets contact so that contact_id is written, then encrypts, writes and decrypts. If the write
     * throws, the plaintext site is restored in memory.
     */
    public void save(DatabaseHelper helper, Contact contact) {
        this.contact = contact;

        // The copy is taken before encrypting because the decrypt below is skipped when the write
        // throws; the catch puts this copy back so the object keeps plaintext.
        String plainSite = site;
        try {
            encryptRequiredField(helper.getContext());
            helper.getWebsiteDao().createOrUpdate(this);
            decryptRequiredFields(helper.getContext());
        } catch (RuntimeException e) {
            site = plainSite;
            e.printStackTrace();
        }
    }

    /**
     * The DAO deletes by id, so site does not need to be encrypted first.
     */
    public void delete(DatabaseHelper helper) {
        try {
            helper.getWebsiteDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encrypt, write, decrypt order and plaintext restore as save, but it only changes an
     * existing row and keeps the current contact.
     */
    public void update(DatabaseHelper helper) {
        String plainSite = site;
        try {
            encryptRequiredField(helper.getContext());
            helper.getWebsiteDao().update(this);
            decryptRequiredFields(helper.getContext());
        } catch (RuntimeException e) {
            site = plainSite;
            e.printStackTrace();
        }
    }


    /**
     * A null site is skipped. One of the listed crypto exceptions is printed and leaves site
     * unchanged.
     */
    private void encryptRequiredField(Context context) {
        try {
            if (getSite() != null)
                setSite(KeyHelper.getInstance(context).encrypt(context, getSite()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows loaded from the Website DAO hold the ciphertext that save and update wrote, so this
     * restores plaintext; a null site stays null.
     */
    public void decryptRequiredFields(Context context) {
        try {
            if (getSite() != null)
                setSite(KeyHelper.getInstance(context).decrypt(context, getSite()));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
