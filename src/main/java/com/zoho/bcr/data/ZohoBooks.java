/*
 * Stores a contact's link to one Zoho Books record: organization, company and server id. No
 * accessors exist, so these fields are filled only when ORMLite loads a row. save and delete print
 * and swallow unchecked exceptions.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "ZohoBooks")
public class ZohoBooks {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private String organization;

    @DatabaseField
    private String company;

    @DatabaseField
    private long serverId;

    /**
     * contact is set first so that contact_id is written. createOrUpdate inserts while id is 0 and
     * otherwise updates that row.
     */
    public void save(DatabaseHelper helper, Contact contact) {
        this.contact = contact;

        try {
            helper.getZohoBooksDao().createOrUpdate(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void delete(DatabaseHelper helper) {
        try {
            helper.getZohoBooksDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

}
