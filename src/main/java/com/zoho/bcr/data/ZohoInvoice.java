/*
 * Stores a contact's link to one Zoho Invoice record with its organization, company and server id.
 * No accessors exist, so these three fields change only when ORMLite loads a row. save and delete
 * go through the helper's ZohoInvoice DAO.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.sql.SQLException;

/**
 * The table which maintains the information from ZohoInvoice.
 */
@DatabaseTable(tableName = "ZohoInvoice")
public class ZohoInvoice {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String organization;

    @DatabaseField
    private String company;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private long serverId;

    /**
     * contact is set first so that contact_id is written. Unchecked failures are printed and not
     * rethrown, so the caller cannot tell whether the row was stored.
     */
    public void save(DatabaseHelper helper, Contact contact) {
        this.contact = contact;

        try {
            helper.getZohoInvoiceDao().createOrUpdate(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row with this object's id; failures are printed and swallowed.
     */
    public void delete(DatabaseHelper helper) {
        try {
            helper.getZohoInvoiceDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
