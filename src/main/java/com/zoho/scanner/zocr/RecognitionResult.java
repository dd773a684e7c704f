package com.zoho.scanner.zocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>RecognitionResult class is used to pass result of the recognition with success and error values</p>
 */

public class RecognitionResult implements Parcelable {
    public static final String RESULT = "recognitionResult";
    public static final Parcelable.Creator<RecognitionResult> CREATOR = new Parcelable.Creator<RecognitionResult>() {
        @Override
        public RecognitionResult createFromParcel(Parcel in) {
            return new RecognitionResult(in);
        }

        @Override
        public RecognitionResult[] newArray(int size) {
            return new RecognitionResult[size];
        }
    };
    /**
     * Static and shared by all results. Each two-argument constructor call replaces it, so a
     * parcel is read with the loader of the result type constructed most recently in this process.
     */
    private static ClassLoader mClassLoader; //Class loader of the last result type, used to read the result back from a parcel
    private Parcelable result; //Object containing result values of the recognition process
    private boolean isSuccess; //Recognition complete status
    private Long imageID;
    private int scanType;

    /**
     * Leaves result null, isSuccess false and mClassLoader unchanged.
     */
    public RecognitionResult() {
    }


    /**
     * <p>Constructor for recognition result class</p>
     *
     * @param obj       The Parcelable object containing the recognition result
     * @param isSuccess Boolean values for the recognition completion
     */
    public RecognitionResult(Parcelable obj, boolean isSuccess) {
        this.result = obj;
        this.isSuccess = isSuccess;
        // obj must be non-null: getClass on null throws NullPointerException.
        mClassLoader = obj.getClass().getClassLoader();
    }

    /**
     * Reads in the exact order writeToParcel writes: result, success byte, scanType, presence
     * byte, then imageID only if present.
     */
    protected RecognitionResult(Parcel in) {
        this.result = in.readParcelable(mClassLoader != null ? mClassLoader : RecognitionResult.class.getClassLoader());
        this.isSuccess = in.readByte() != 0;
        this.scanType = in.readInt();
        if (in.readByte() == 0) {
            imageID = null;
        } else {
            imageID = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getImageID() {
        return imageID;
    }

    /**
     * <p>Method to return the complete result values for the recognition process</p>
     *
     * @return object containing the output results
     */
    public Parcelable getResult() {
        return result;
    }

    public int getScanType() {
        return scanType;
    }

    /**
     * <p>Method to return the status of recognition process</p>

     * @return Boolean value for the recognition status
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    /**
     * <p>Method to set the intent's current completion status</p>
     *
     * @param success Recognition completion status
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.result, flags);
        dest.writeByte((byte) (this.isSuccess ? 1 : 0));
        dest.writeInt(this.scanType);
        // imageID is nullable, so a presence byte precedes it: 0 means null, 1 means a long
        // follows.
        if (imageID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(imageID);
        }
    }
}
