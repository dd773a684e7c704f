/*
 * Holds one organization's server id, name, service id, user status and default flag. Setters
 * change only the object in memory until save writes every annotated field through the helper's
 * Organizations DAO.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.zlog.Log;

@DatabaseTable(tableName = "Organizations")
public class Organization {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String userStatus = null;

    @DatabaseField
    private boolean isDefault = false;

    @DatabaseField
    private int serviceId;

    @DatabaseField
    public String org_name;

    @DatabaseField
    public long org_id;

    public Long getOrganizationID() {
        return org_id;
    }

    /**
     * The argument is unboxed into the primitive org_id, so passing null throws
     * NullPointerException.
     */
    public void setOrganizationID(Long org_id) {
        this.org_id = org_id;
    }

    public String getOrganizationName() {
        return org_name;
    }

    public void setOrganizationName(String org_name) {
        this.org_name = org_name;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * createOrUpdate inserts a new row while id is still 0 and otherwise updates the row with that
     * id. Any failure is logged with a fixed message, and the exception itself is dropped.
     */
    public void save(DatabaseHelper helper) {
        try {
            helper.getOrganizationsDao().createOrUpdate(this);
        } catch (Exception e) {
            Log.d("Organization db","createOrupdateOrg failed");
        }
    }
}
