/*
 * Stores one lead source option in the LeadSource table, with two independent selection flags, and
 * sorts options by name. save inserts or updates, and update rewrites the row. Neither catches
 * exceptions, so failures reach the caller.
 */
package com.zoho.bcr.data;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

@DatabaseTable(tableName = "LeadSource")
public class LeadSource implements Comparable<LeadSource> {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String optionName;

	@DatabaseField
	private Long orgId;

	@DatabaseField
	private boolean isSelected;

	/**
	 * Stored separately from isSelected, so setting one flag leaves the other unchanged.
	 */
	@DatabaseField
	private boolean isSelectedForContacts;

	@DatabaseField
	private String optionValue;

	public LeadSource() {

	}

    /**
     * Compares optionName case-sensitively. Both objects need a non-null name, or a
     * NullPointerException follows.
     */
    @Override
    public int compareTo(@NonNull LeadSource o) {
        return optionName.compareTo(o.getOptionName());
    }

	public int getId() {
		return id;
	}

	public String getOptionName() {
		return optionName;
	}

	public void save(DatabaseHelper dbHelper) {
        dbHelper.getLeadSourceDao().createOrUpdate(this);
	}

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

	public void setOrgId(Long orgid) {
		orgId = orgid;
	}

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

	public void setSelectedForContacts(boolean selectedForContacts) {
		isSelectedForContacts = selectedForContacts;
	}

    public void update(DatabaseHelper dbHelper){
        dbHelper.getLeadSourceDao().update(this);
    }
}
