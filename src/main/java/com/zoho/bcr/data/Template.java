/*
 * Maps a CRM e-mail template to an ORMLite row that save inserts or updates and delete removes by
 * the generated id; every column, body included, is stored as given.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

/**
 * One row per CRM e-mail template. templateId is the CRM's id; the body is fetched later and
 * written into the "body" column by templateId.
 */
@DatabaseTable(tableName = "Template")
public class Template {

	/**
	 * This is the local row id, separate from the CRM's templateId.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String templateId;

	@DatabaseField
	private String templateName;

	@DatabaseField
	private String subject;

	@DatabaseField
	private String body;

	public Template() {
	}

	public String getBody() {
		return body;
	}

	public int getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void delete(DatabaseHelper dbHelper) {
		dbHelper.getTemplatesDao().delete(this);
	}

	public void save(DatabaseHelper dbHelper) {
		// With id still unset this inserts a new row; otherwise it writes to the row with this id,
		// so two instances with the same templateId become two rows.
		dbHelper.getTemplatesDao().createOrUpdate(this);
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
