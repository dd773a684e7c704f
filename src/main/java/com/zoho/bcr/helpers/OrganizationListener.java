/*
 * Callback for an organization fetch: success delivers the list and status code, failure the code
 * and message.
 */
package com.zoho.bcr.helpers;

import com.zoho.bcr.data.Organization;

import java.util.ArrayList;

public interface OrganizationListener {
    void onOrgRetrieveSuccess(ArrayList<Organization> organizationsList, int statusCode);

    void onOrgRetrieveFailure(int statusCode, String message);
}
