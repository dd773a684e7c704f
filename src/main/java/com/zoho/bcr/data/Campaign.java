/*
 * ORMLite entity for a campaign with a name, start and end dates, a remote id, and deleted and
 * synced flags. Dates are stored as epoch milliseconds (DATE_LONG) and exchanged as text in
 * yyyy-MM-dd form through one formatter per instance. Rows are written through the helper's
 * campaign DAO.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Campaign")
public class Campaign {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date startDate;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date endDate;

    @DatabaseField
    private String entityId;

    @DatabaseField
    private boolean deleted;

    /**
     * This defaults to true for rows built with the no-argument constructor. The four-argument
     * constructor sets it explicitly.
     */
    @DatabaseField
    private boolean synced = true;

    @DatabaseField
    private String rid;

    /**
     * This field is not persisted. A SimpleDateFormat is not thread-safe, so one Campaign should
     * not be parsed or formatted on several threads at once.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public Campaign() {

    }
    
    public Campaign(String name, Date startDate, Date endDate, boolean synced) {
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.synced = synced;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }
    public String getRid() {
        return rid;
    }

    public void setRid(String id) {
        this.rid = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date date) {
        this.startDate = date;
    }

    /**
     * A null string clears the date. Text that fails to parse is only printed, and the previous
     * start date is kept.
     */
    public void setStartDate(String dateString) {
        if (dateString == null) {
            startDate =null;
            return;
        }
        try {
            startDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date date) {
        this.endDate = date;
    }

    /**
     * Same rules as the string start-date setter: null clears the date, and unparsable text leaves
     * the end date unchanged.
     */
    public void setEndDate(String dateString) {
        if (dateString == null) {
            endDate =null;
            return;
        }
        try {
            endDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is null when no date is set. Any time of day is dropped, so the string does not
     * round-trip a full timestamp.
     */
    public String getStartDateAsString() {
        if(startDate == null)
            return null;

        return formatter.format(startDate);
    }

    public String getEndDateAsString() {
        if(endDate == null)
            return null;

        return formatter.format(endDate);
    }

    /**
     * createOrUpdate inserts a new row or updates the row with the same generated id.
     */
    public void save(DatabaseHelper databaseHelper) {
        databaseHelper.getCampaignDao().createOrUpdate(this);
    }

    public void update(DatabaseHelper databaseHelper) {
        databaseHelper.getCampaignDao().update(this);
    }

    public void delete (DatabaseHelper databaseHelper) {
        databaseHelper.getCampaignDao().delete(this);
    }

    public void setDeleted(boolean deleted){this.deleted = deleted;}

    public void setSynced(boolean synced){this.synced = synced;}
}
