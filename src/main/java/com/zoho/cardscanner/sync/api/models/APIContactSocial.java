package com.zoho.cardscanner.sync.api.models;

/**
 * This class holds the social media information of the contact
 */
public final class APIContactSocial {
    /**
     * Null until set. This is the only social handle the class carries.
     */
    private String twitter;

    public final String getTwitter() {
        return this.twitter;
    }

    public final void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
