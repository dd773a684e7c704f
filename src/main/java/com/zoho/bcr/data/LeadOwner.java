package com.zoho.bcr.data;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

/**
 * One row per CRM user that can own a lead, as fetched from the CRM. rid is the user's CRM id;
 * a contact keeps only the row id (Contact.leadOwnerId).
 */
@DatabaseTable(tableName = "LeadOwner")
public class LeadOwner implements Comparable<LeadOwner> {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String rid;

	@DatabaseField
	private String name;

	@DatabaseField
	private String email;

	@DatabaseField
	private String profile;

	@DatabaseField
	private String role;

	@DatabaseField
	private String status;

	@DatabaseField
	private Boolean confirm;

	public LeadOwner() {
	}

	/**
	 * Case-sensitive order by name, like the other pick lists.
	 */
	@Override
	public int compareTo(@NonNull LeadOwner o) {
		return name.compareTo(o.getName());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRid() {
		return rid;
	}

	/**
	 * Exceptions from the DAO are not caught here and reach the caller.
	 */
	public void save(DatabaseHelper dbHelper) {
		dbHelper.getLeadOwnerDao().createOrUpdate(this);
	}

	public void setConfirm(Boolean confirm) {
		this.confirm = confirm;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
