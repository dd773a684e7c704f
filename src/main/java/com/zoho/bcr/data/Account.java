/*
 * ORMLite entity for an account name linked to a contact, holding an external account id, a "new"
 * flag and a display order. Rows are written through the helper's account DAO, with an insert or
 * update chosen by the generated id.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

@DatabaseTable(tableName = "Account")
public class Account {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String sfaccountid;

    public void setNewSFAccount(boolean newSFAccount) {
        isnewsfaccount = newSFAccount;
    }

    @DatabaseField
    private boolean isnewsfaccount = false;

    /**
     * This field is not a database column, and nothing here sets it, so isDeleted is always false.
     */
    private boolean deleted = false;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private int displayorder;

    public void setOrder(int order) {
        this.displayorder = order;
    }

    public Account() { }

    public Account(String name) { this.name = name; }

    public String getSFAccountId() {
        return sfaccountid;
    }

    public void setSFAccountId(String sfaccountid) {
        this.sfaccountid = sfaccountid;
    }

    public String getName() { return name; }

    public boolean isNewSFAccount() { return isnewsfaccount; }

    /**
     * The contact is assigned first, so the contact_id foreign column is written with this row.
     */
    public void save(DatabaseHelper databaseHelper, Contact contact) {
        this.contact = contact;
        databaseHelper.getAccountDao().createOrUpdate(this);
    }

    public void delete(DatabaseHelper databaseHelper) {
        databaseHelper.getAccountDao().delete(this);
    }

    public boolean isDeleted() { return deleted; }
}
