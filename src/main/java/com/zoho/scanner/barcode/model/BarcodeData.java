/*
 * Holds one decoded barcode's text, its format label and optional contact details, and carries
 * them between Android components as a Parcelable. The private Parcel constructor must read the
 * fields in the same order writeToParcel writes them (content, format, then the nested contact
 * object), or the values land in the wrong fields.
 */
package com.zoho.scanner.barcode.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeData implements Parcelable {

    private String content;
    private String format;
    private com.zoho.scanner.model.BarcodeContactInfoData barcodeContactInfoData;

    private BarcodeData(Parcel in) {
        content = in.readString();
        format = in.readString();
        // The nested type's class loader lets readParcelable rebuild the contact object; a null
        // written by writeParcelable comes back as null.
        barcodeContactInfoData = in.readParcelable(com.zoho.scanner.model.BarcodeContactInfoData.class.getClassLoader());
    }

    public static final Creator<BarcodeData> CREATOR = new Creator<BarcodeData>() {
        @Override
        public BarcodeData createFromParcel(Parcel in) {
            return new BarcodeData(in);
        }

        @Override
        public BarcodeData[] newArray(int size) {
            return new BarcodeData[size];
        }
    };

    /**
     * Leaves every field null until the setters are called.
     */
    public BarcodeData() {

    }

    public com.zoho.scanner.model.BarcodeContactInfoData getBarcodeContactInfoData() {
        return barcodeContactInfoData;
    }

    public String getContent() {
        return content;
    }

    public String getFormat() {
        return format;
    }

    public void setBarcodeContactInfoData(com.zoho.scanner.model.BarcodeContactInfoData barcodeContactInfoData) {
        this.barcodeContactInfoData = barcodeContactInfoData;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(content);
        parcel.writeString(format);
        parcel.writeParcelable(barcodeContactInfoData, flags);
    }
}
