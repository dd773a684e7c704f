/*
 * Stores one job entry of a contact (title, department and a combined job string) in the Job
 * table, linked by contact_id. Before each write, the three text fields are encrypted through
 * KeyHelper, and they are decrypted again afterwards. The row therefore holds cipher text while
 * the object holds plain text. Rows read from the table stay encrypted until decryptRequiredFields
 * is called. A scanner result can seed the object, and the job string prefers the title over the
 * department. save, update and delete print and swallow any RuntimeException.
 */
package com.zoho.bcr.data;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@DatabaseTable(tableName = "Job")
public class Job {

	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField
	private int displayorder;
	
	@DatabaseField
	private String jobDepartment;

	@DatabaseField
	private String jobPosition;

	@DatabaseField
	private String job;

	public @DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true) Contact contact;

	public @DatabaseField(foreign = true) PRect rect;

	/**
	 * These flags are memory-only, not columns, so each load sets them back to false.
	 */
	private boolean deleted = false;
    private boolean isnewfield = false;

	public Job() {
	}

	/**
	 * Fills only job. Department and position stay null, and the encrypt and decrypt steps skip
	 * them.
	 */
	public Job(String _job) {
		job = _job;
	}

    public Job(com.zoho.scanner.model.Job job) {
        processBcrFields(job);
    }

    /**
     * Replaces each non-null field with its encrypted form, one at a time. If one of the listed
     * checked exceptions stops the run, the fields already handled stay encrypted and the rest
     * stay plain, and the caller still goes on to the write.
     */
    private void encryptRequiredField(Context context) {
		try {

			if (this.getJob() != null) {
				this.setJob(KeyHelper.getInstance(context).encrypt(context,this.getJob()));
			}
			if (this.getJobDepartment() != null) {
				this.setJobDepartment(KeyHelper.getInstance(context).encrypt(context,this.getJobDepartment()));
			}
			if (this.getJobPosition() != null) {
				this.setJobPosition(KeyHelper.getInstance(context).encrypt(context,this.getJobPosition()));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}catch (BadPaddingException e) {
			e.printStackTrace();
		}catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    /**
     * Example: title "" and department "Sales" give job "Sales", jobPosition "" and jobDepartment
     * "Sales". If both are empty, job becomes "". A null scanner Job leaves all three fields null.
     */
    private void processBcrFields(com.zoho.scanner.model.Job job){
		if (job != null) {
			this.job = !TextUtils.isEmpty(job.getJobTitle())? job.getJobTitle() :
					!TextUtils.isEmpty(job.getDepartment())? job.getDepartment():"";
			jobDepartment = job.getDepartment();
			jobPosition = job.getJobTitle();
		}
	}

    /**
     * Reverses encryptRequiredField on the same three fields, with the same null checks. Call it
     * after loading a row and before showing its values.
     */
    public void decryptRequiredFields(Context context){
		try {
			if (this.getJob() != null) {
				this.setJob(KeyHelper.getInstance(context).decrypt(context,this.getJob()));
			}
			if (this.getJobDepartment() != null) {
				this.setJobDepartment(KeyHelper.getInstance(context).decrypt(context,this.getJobDepartment()));
			}
			if (this.getJobPosition() != null) {
				this.setJobPosition(KeyHelper.getInstance(context).decrypt(context,this.getJobPosition()));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}catch (BadPaddingException e) {
			e.printStackTrace();
		}catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    /**
     * Matches the row by its generated id, which is still 0 on an object that was never saved.
     */
    public void delete(DatabaseHelper databaseHelper) {
        try {
            databaseHelper.getJobDao().delete(this);
        } catch (RuntimeException sqe){
            sqe.printStackTrace();
        }
    }

    public String getJob() {
        return job;
    }

    public String getJobDepartment() {
        return jobDepartment;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void save(DatabaseHelper dbHelper, Contact contact) {
        this.contact = contact;
        try {
			// The order matters: encrypt, persist, then decrypt, so the stored row is encrypted
			// and this object returns to plain text. The decrypt step runs even if createOrUpdate
			// throws.
			encryptRequiredField(dbHelper.getContext());
            try {
                dbHelper.getJobDao().createOrUpdate(this);
            } finally {
                decryptRequiredFields(dbHelper.getContext());
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setJobDepartment(String jobDepartment) {
        this.jobDepartment = jobDepartment;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public void setNewField(boolean newfield) {
        this.isnewfield = newfield;
    }

	/**
	 * Sets the displayorder column. Nothing in this class reads it back.
	 */
	public void setOrder(int displayOrder) {
		this.displayorder = displayOrder;
	}

    /**
     * Same encrypt, write, decrypt order as save. The decrypt runs even if the write fails.
     */
    public void update(DatabaseHelper dbHelper) {
        try {
			encryptRequiredField(dbHelper.getContext());

            try {
                dbHelper.getJobDao().update(this);
            } finally {
				decryptRequiredFields(dbHelper.getContext());
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

}
