/*
 * Records one sync failure of a contact for a named service, with a title, message and code. All
 * fields are set once in the constructor or filled by ORMLite when a row is loaded, since no
 * setters exist. delete is the only write method shown.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

/**
 * A sync error of a contact for one service, written when its push fails (BCRDataTemplate.onContactUpsertFailed).
 */
@DatabaseTable(tableName = "SyncError")
public class SyncError {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * foreignAutoRefresh loads the full Contact when a SyncError is queried.
     */
    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    @DatabaseField
    private String message;

    @DatabaseField
    private String title;

    @DatabaseField
    private String code;

    @DatabaseField
    private String service;

    public SyncError() {
    }

    /**
     * Parameters come in the order service, title, message, code; swapping the two middle strings
     * still compiles but stores them reversed.
     */
    public SyncError(Contact contact, String service, String title, String message, String code) {
        this.contact = contact;
        this.service = service;
        this.title = title;
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getService() {
        return service;
    }

    /**
     * Unlike most deleters in this package, this catches nothing, so any exception from the DAO
     * reaches the caller.
     */
    public void delete(DatabaseHelper helper) {
        helper.getSyncErrorDao().delete(this);
    }

}
