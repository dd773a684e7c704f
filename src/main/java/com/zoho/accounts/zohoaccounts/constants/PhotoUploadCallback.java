package com.zoho.accounts.zohoaccounts.constants;

import com.zoho.accounts.zohoaccounts.IAMErrorCodes;

/** Told the progress of a profile photo upload: started, then photo_update_success or the failure. */
public interface PhotoUploadCallback {
    void onPhotoUploadInitiated();

    void onPhotoUploadComplete();

    void onPhotoUploadFailed(IAMErrorCodes errorCodes);
}
