package com.zoho.scanner.zocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Class to pass error details to the RecognitionCallBack methods</p>
 */


public class RecognitionError implements Parcelable {
    /**
     * Code used when a constructor is given no error code.
     */
    private static final int DEFAULT_ERROR_CODE = -1100;
    private int errorCode = DEFAULT_ERROR_CODE; //To Contain the error code of the errors and exceptions
    private String error;                       //To Contain the error message

    private String detailedMessage;                //To Contain the detailed message of the errors and exceptions


    /**
     * Fields are read in the order writeToParcel writes them: code, message, details. Change both
     * orders together or unparcelled errors get shifted fields.
     */
    protected RecognitionError(Parcel in) {
        errorCode = in.readInt();
        error = in.readString();
        detailedMessage = in.readString();
    }

    public static final Creator<RecognitionError> CREATOR = new Creator<RecognitionError>() {
        @Override
        public RecognitionError createFromParcel(Parcel in) {
            return new RecognitionError(in);
        }

        @Override
        public RecognitionError[] newArray(int size) {
            return new RecognitionError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the detailed error message
     */
    public String getDetailedMessage() {
        return detailedMessage;
    }

    /**
     * <p>Method to get the error message describing the error</p>
     *
     * @return String Error message
     */
    public String getError() {
        return error;
    }

    /**
     * <p>Method to return the error code</p>
     *
     * @return integer error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(error);
        dest.writeString(detailedMessage);
    }



    /**
     * <p>Constructor to create instance of RecognitionError class with error message and the default error code.</p>
     *
     * @param error   The error message
     * @param details The detailed error message
     */
    public RecognitionError(String error, String details) {
        // The code is always
        // -1100.
        this(DEFAULT_ERROR_CODE, error, details);

    }

    public RecognitionError(int errorCode, String error) {
        // Leaves detailedMessage null.
        this(errorCode, error, null);
    }

    public RecognitionError(int errorCode, String error, String details) {
        this.errorCode = errorCode;
        this.error = error;
        this.detailedMessage = details;
    }

}
