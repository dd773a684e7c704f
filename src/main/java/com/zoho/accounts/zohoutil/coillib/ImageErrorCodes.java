package com.zoho.accounts.zohoutil.coillib;

/** Why a profile photo could not be loaded; the trace holds the cause. */
public enum ImageErrorCodes {
    PHOTO_FETCH_FAILED;

    private Throwable trace;

    public Throwable getTrace() {
        return trace;
    }

    public void setTrace(Throwable trace) {
        this.trace = trace;
    }
}
