/*
 * Stores a person's name parts in the Name table, optionally linked to a PRect. An instance starts
 * empty or is built from a scanner Name. getName joins the first and last names in the order the
 * saved preference asks for. save and delete go through the Name DAO and only print any
 * RuntimeException.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.PreferenceUtils;

import java.sql.SQLException;

@DatabaseTable(tableName = "Name")
public class Name {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Auto refresh loads the linked PRect when a Name is read, but only down to two levels of
	 * nested foreign objects.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 2)
	public PRect rect;

	@DatabaseField
	private String lname;

	@DatabaseField
	private String fname;

	@DatabaseField
	private String mname;

	@DatabaseField
	private String ename;

	@DatabaseField
	private String title;

	@DatabaseField
	private String degree;

    /**
     * Not a column. getName rebuilds it on every call.
     */
    private String name;

	public Name() {}

    public Name(com.zoho.scanner.model.Name name){
        processBcrFields(name);
    }

    private void processBcrFields(com.zoho.scanner.model.Name name){
        if(name != null){
            fname = name.getFname();
            lname = name.getLname();
            mname = name.getMname();
            title = name.getTitle();
            degree = name.getDegree();
            ename = name.getNickName();
        }
    }

	 public void delete(DatabaseHelper databaseHelper) {
		 try {
			 databaseHelper.getNameDao().delete(this);
		 } catch (RuntimeException sqe){
			 sqe.printStackTrace();
		 }
	 }

	 public String getFname() {
		return fname;
	}

	public String getLname() {
		return lname;
	}

	public void save(DatabaseHelper databaseHelper){
		try {
			databaseHelper.getNameDao().createOrUpdate(this);
		} catch (RuntimeException e){
			e.printStackTrace();
		}
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	/**
	 * Format 1 gives first name then last name; any other value gives last then first. Null parts
	 * are skipped and the trailing space is trimmed. Example: fname "Ana" with lname null gives
	 * "Ana", and both null give "". The middle name, title and degree are never included.
	 */
	public String getName() {

        name = "";

		if (PreferenceUtils.getNameFormat(BCRApplication.Companion.getContext()) == 1) {

			if (fname != null)
				name += fname + " ";
			if (lname != null)
				name += lname + " ";
		} else {

			if (lname != null)
				name += lname + " ";
			if (fname != null)
				name += fname + " ";
		}
		return name.trim();

	}

}
