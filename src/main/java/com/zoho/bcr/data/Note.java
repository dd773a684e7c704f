/*
 * Stores one note of a contact in the Note table, with its text, due date, sync and delete flags
 * and a remote id. Every write path encrypts the text through KeyHelper first and does not decrypt
 * it afterwards. After save or update, the object therefore holds cipher text until
 * decryptRequiredField runs. None of the database calls catch exceptions, so failures reach the
 * caller.
 */
package com.zoho.bcr.data;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.util.KeyHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@DatabaseTable(tableName = "Note")
public class Note {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String rid;

	@DatabaseField
	private String noteText;

	@DatabaseField
	private boolean synced;

	/**
	 * DATE_LONG stores the date as epoch milliseconds in a numeric column.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date dueDate;

	/**
	 * Unlike the in-memory deleted flag of Email and Job, this one is a column, so it survives
	 * reloads.
	 */
	@DatabaseField
	private boolean deleted;

	@DatabaseField(columnName = "contact_id", foreign = true, foreignAutoRefresh = true)
    public Contact contact;

	private SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

	public Note() {
	}

	public Note (String notes, Date dateTime) {
		noteText=notes;
		dueDate=dateTime;
	}

    /**
     * Hands noteText to KeyHelper even when it is null, so the result in that case depends on
     * KeyHelper.
     */
    private void encryptRequiredField(Context context){
	    try {
		    noteText = KeyHelper.getInstance(context).encrypt(context,noteText);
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
     * Call this after reading a row, and after any save or update before the text is shown again,
     * because those leave it encrypted.
     */
    public void decryptRequiredField(Context context){
	    try {
		    noteText = KeyHelper.getInstance(context).decrypt(context,noteText);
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

	public void delete(DatabaseHelper databaseHelper) {
		 databaseHelper.getNoteDao().delete(this);
	}

	public Contact getContact() {
		return contact;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public int getId() {
		return id;
	}

	public String getNoteText() {
		return noteText;
	}

	public String getRid() {
		return rid;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isSynced() {
		return synced;
	}

	public void refresh(DatabaseHelper databaseHelper){
		 databaseHelper.getNoteDao().refresh(this);
	}

	/**
	 * Sets the contact link, then encrypts and inserts or updates. Calling it twice in a row
	 * encrypts text that is already encrypted.
	 */
	public void save(DatabaseHelper databaseHelper, Contact contact) {
        this.contact = contact;
	    encryptRequiredField(databaseHelper.getContext());
        databaseHelper.getNoteDao().createOrUpdate(this);
    }

    /**
     * Keeps whatever contact is already set on the note.
     */
    public void save (DatabaseHelper databaseHelper) {
	    encryptRequiredField(databaseHelper.getContext());
        databaseHelper.getNoteDao().createOrUpdate(this);
    }

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/**
	 * Encrypts the text in place and rewrites the row matched by id. noteText stays encrypted
	 * afterwards.
	 */
	public void update(DatabaseHelper databaseHelper){
	    encryptRequiredField(databaseHelper.getContext());
         databaseHelper.getNoteDao().update(this);
    }

}
