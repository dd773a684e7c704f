/*
 * Mutable postal address with street, city, state, zip and country as plain Strings, set and read
 * without validation.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactAddress {

    private String city;

    private String country;

    private String state;

    private String street;

    /**
     * Held as a String, so leading zeros and letters in a postal code are kept as given.
     */
    private String zip;

    /**
     * Getters return null for any part never set; no default text is filled in.
     */
    public final String getCity() {
        return this.city;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getState() {
        return this.state;
    }

    public final String getStreet() {
        return this.street;
    }

    public final String getZip() {
        return this.zip;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final void setZip(String zip) {
        this.zip = zip;
    }
}
