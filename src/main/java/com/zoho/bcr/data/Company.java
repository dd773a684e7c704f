/*
 * ORMLite entity for a company name linked to a contact, built empty, from a name, or from the
 * scanner's company model. Save and delete go through the helper's company DAO, and runtime errors
 * are printed and swallowed.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "Company")
public class Company {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    /**
     * Neither this flag nor deleted is a database column, so both reset to false when a row is
     * loaded.
     */
    private boolean isnewfield = false;

    @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

    private boolean deleted = false;

    @DatabaseField
    private int displayorder;

    /**
     * This foreign reference has no auto-refresh, so only the rect's id is filled in on load.
     */
    @DatabaseField(foreign = true)
    public PRect rect;

    public void setNewField(boolean newField) {
        isnewfield = newField;
    }

    public Company() {

    }

    public Company(String name) {
        this.name = name;
    }

    /**
     * A null scanner model leaves the name null.
     */
    public Company(com.zoho.scanner.model.Company company) {
        processBcrFields(company);
    }

    private void processBcrFields(com.zoho.scanner.model.Company company) {
        if (company != null) {
            this.name = company.getName();
        }
    }

    public void setOrder(int order) {
        this.displayorder = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
    
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The contact is set before the write so contact_id is stored. A DAO failure is printed and
     * not reported to the caller.
     */
    public void save(DatabaseHelper databaseHelper, Contact contact) {
        this.contact = contact;

        try {
            databaseHelper.getCompanyDao().createOrUpdate(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void delete(DatabaseHelper databaseHelper) {
        try {
            databaseHelper.getCompanyDao().delete(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
