/*
 * Stores one industry option in the Industry table and sorts options by name. save inserts or
 * updates by id, and update rewrites an existing row. Neither catches exceptions, so failures
 * reach the caller.
 */
package com.zoho.bcr.data;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

@DatabaseTable(tableName = "Industry")
public class Industry implements Comparable<Industry>{

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String rid;
	
	@DatabaseField
	private Long orgId;

	@DatabaseField
	private String optionName;

    @DatabaseField
    private String optionValue;

    @DatabaseField
    private boolean isSelected;
    
	public Industry() {

	}

    /**
     * Uses case-sensitive String order, so "Retail" sorts before "banking" because 'R' (82) comes
     * before 'b' (98). A null optionName on either object throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull Industry o) {
        return optionName.compareTo(o.getOptionName());
    }

	public int getId() {
		return id;
	}

	public String getOptionName() {
		return optionName;
	}

	public void save(DatabaseHelper dbHelper) {
        dbHelper.getIndustryDao().createOrUpdate(this);
	}

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /**
     * Passing null throws NullPointerException when the value is unboxed into the boolean field.
     */
    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public void update(DatabaseHelper dbHelper){
        dbHelper.getIndustryDao().update(this);
    }
}
