/*
 * Callback reporting, as one boolean, whether custom fields are present.
 */
package com.zoho.bcr.helpers;

public interface CustomFieldCheckListener {
    public void customFieldsPresent(boolean isPresent);
}
