/*
 * Stores one lead status option in the LeadStatus table and sorts options by name. The class and
 * its methods are final, so no subclass can change how rows are read or written. save inserts or
 * updates, update rewrites the row, and DAO exceptions go straight to the caller.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

@DatabaseTable(tableName = "LeadStatus")
public final class LeadStatus implements Comparable<LeadStatus> {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private Long orgId;

    @DatabaseField
     private String optionName;

    @DatabaseField
    private String optionValue;

    @DatabaseField
    private boolean isSelected;

	public final int getId() {
		return id;
	}

	public final String getOptionName() {
        return optionName;
	}

    public final void setOptionName(String optionName) {
        this.optionName = optionName;
    }
    public final void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

	public final void setOrgId(Long orgid) {
        orgId = orgid;
    }

    public final void setSelected(boolean selected) {
        isSelected = selected;
    }

    public final void update(DatabaseHelper dbHelper) {
        dbHelper.getLeadStatusDao().update(this);
    }

    public final void save(DatabaseHelper dbHelper) {
        dbHelper.getLeadStatusDao().createOrUpdate(this);
    }

    /**
     * Sorts by name case-sensitively, as the other option classes do. A null name on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(final LeadStatus leadstatus) {
        return optionName.compareTo(leadstatus.getOptionName());
    }
}
