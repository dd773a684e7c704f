/*
 * Stores one option of a custom field's pick list: its name, value and default flag, linked to the
 * field by an id string. The selected state is kept only in memory. save inserts the option and
 * delete removes it through the helper's PickListOption DAO.
 */
package com.zoho.bcr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zoho.bcr.helpers.DatabaseHelper;

@DatabaseTable(tableName = "PickListOption")
public class PickListOption {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String customFieldId;

    @DatabaseField
    private String optionName;

    @DatabaseField
    private boolean optionDefault;

    @DatabaseField
    private String optionValue;

    /**
     * Not annotated, so this is never written, and every loaded option starts unselected until
     * setSelected is called.
     */
    private boolean selected;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public boolean isOptionDefault() {
        return optionDefault;
    }

    public void setOptionDefault(boolean optionDefault) {
        this.optionDefault = optionDefault;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only the id string is stored here; no foreign key is declared, so the database does not
     * check it against any table.
     */
    public void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    /**
     * Inserts with create, unlike the createOrUpdate used by most savers in this package. Any
     * exception is printed and swallowed, so a failed insert is silent to the caller.
     */
    public void save(DatabaseHelper helper) {
        try {
            helper.getPickListOptionDao().create(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The DAO deletes by the generated id; failures are printed and not rethrown.
     */
    public void delete(DatabaseHelper helper) {
        try {
            helper.getPickListOptionDao().delete(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
