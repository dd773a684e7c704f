/*
 * Stores a follow-up task for a contact, with its text, due date, rid and deleted and synced
 * flags. save, refresh, update and delete call the helper's Task DAO directly. Unlike the other
 * savers in this package, they let any exception reach the caller.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Task")
public class Task {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private boolean deleted;

    @DatabaseField
    private String rid;

    @DatabaseField
    private boolean synced;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    /**
     * Not annotated, so it is never persisted; each Task builds its own formatter.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public Task() {
        // all persisted classes must define a no-arg constructor with at least
        // package visibility
    }

    public Task(String taskText, Date dueDate) {
        this.taskText = taskText;
        this.dueDate = dueDate;
    }

    @DatabaseField
    private String taskText;

    /**
     * DATE_LONG stores the date as milliseconds since the epoch in a numeric column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date dueDate;

    public Contact getContact() {
        return contact;
    }

    public String getTaskText() {
        return taskText;
    }

    public void setTaskText(String taskText) {
        this.taskText = taskText;
    }

    public Date getDueDate() {
        return dueDate;
    }

    /**
     * The pattern yields a four-digit year, two-digit month and two-digit day joined by hyphens,
     * in the device's default time zone.
     */
    public String getDueDateAsString() {
        return formatter.format(dueDate);
    }

    public int getId() {
        return id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * contact is set first so the write fills contact_id. createOrUpdate inserts while id is 0 and
     * otherwise updates the row with that id.
     */
    public void save(DatabaseHelper helper, Contact contact) {
        this.contact = contact;
        helper.getTaskDao().createOrUpdate(this);
    }

    /**
     * Overwrites this object's persisted fields with the values in the row that has the same id.
     */
    public void refresh(DatabaseHelper helper) {
        helper.getTaskDao().refresh(this);
    }

    public void delete(DatabaseHelper helper) {
        helper.getTaskDao().delete(this);
    }

    public void update(DatabaseHelper helper) {
        helper.getTaskDao().update(this);
    }


}
