/*
 * Mutable contact record: single first and last names, multi-valued String arrays for company,
 * job, email, phone, mobile, fax, website and services, and nested address, social and
 * service-info objects. Accessors store and return references without copying or checks.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContact {

    private APIContactAddress address;

    /**
     * Array fields are kept by reference: each getter returns the stored array itself, so writing
     * into it changes this contact, and an array passed to a setter stays shared with the caller.
     * Unset arrays are null, not empty, so check for null before reading length.
     */
    private String[] company;

    /**
     * contactId and serverId are independent Strings; neither setter touches the other.
     */
    private String contactId;

    private String[] email;

    private String[] fax;

    /**
     * First and last name are single Strings, unlike the array fields, so each holds exactly one
     * value or null.
     */
    private String firstName;

    private String[] job;

    private String lastName;

    private String[] mobile;

    private String[] phone;

    private String serverId;

    private String[] services;

    /**
     * Nested objects are null until set and are shared, not copied, when read or assigned.
     */
    private APIContactServiceInfo servicesInfo;

    private APIContactSocial social;

    private String[] website;

    public final APIContactAddress getAddress() {
        return this.address;
    }

    public final String[] getCompany() {
        return this.company;
    }

    public final String getContactId() {
        return this.contactId;
    }

    public final String[] getEmail() {
        return this.email;
    }

    public final String[] getFax() {
        return this.fax;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String[] getJob() {
        return this.job;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String[] getMobile() {
        return this.mobile;
    }

    public final String[] getPhone() {
        return this.phone;
    }

    public final String getServerId() {
        return this.serverId;
    }

    /**
     * Returns the services array as stored; servicesInfo is a separate object and this class does
     * not keep the two in step.
     */
    public final String[] getServices() {
        return this.services;
    }

    public final APIContactServiceInfo getServicesInfo() {
        return this.servicesInfo;
    }

    public final APIContactSocial getSocial() {
        return this.social;
    }

    public final String[] getWebsite() {
        return this.website;
    }

    public final void setAddress(APIContactAddress address) {
        this.address = address;
    }

    public final void setCompany(String[] company) {
        this.company = company;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final void setEmail(String[] email) {
        this.email = email;
    }

    public final void setFax(String[] fax) {
        this.fax = fax;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setJob(String[] job) {
        this.job = job;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setMobile(String[] mobile) {
        this.mobile = mobile;
    }

    public final void setPhone(String[] phone) {
        this.phone = phone;
    }

    public final void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public final void setServices(String[] services) {
        this.services = services;
    }

    public final void setServicesInfo(APIContactServiceInfo servicesInfo) {
        this.servicesInfo = servicesInfo;
    }

    public final void setSocial(APIContactSocial social) {
        this.social = social;
    }

    public final void setWebsite(String[] website) {
        this.website = website;
    }
}
