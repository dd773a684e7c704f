/*
 * Mutable file descriptor: name, path and MIME type as Strings plus an APIContactServiceInfo, all
 * set and read as given.
 */
package com.zoho.cardscanner.sync.api.models;

public final class APIContactResource {

    private APIContactServiceInfo apiContactServiceInfo;

    /**
     * fileName and filePath are stored separately; nothing here derives one from the other or
     * checks that they agree.
     */
    private String fileName;

    private String filePath;

    /**
     * Kept as a raw String with no format check.
     */
    private String mimeType;

    public final APIContactServiceInfo getApiContactServiceInfo() {
        return this.apiContactServiceInfo;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setApiContactServiceInfo(APIContactServiceInfo apiContactServiceInfo) {
        this.apiContactServiceInfo = apiContactServiceInfo;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
