/*
 * Carries a barcode's contact fields between Android components. writeToParcel writes ten string
 * arrays and then six strings. The private Parcel constructor reads them back in the same order,
 * and CREATOR hands each Parcel to that constructor. The getters and setters pass the stored
 * arrays out and take them in directly, without copying, so a caller that changes an array's
 * elements changes this object.
 */
package com.zoho.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

/** The contact a vCard / MECARD barcode carries, as ZXing's address-book result gives it. */
public class BarcodeContactInfoData implements Parcelable {

    /**
     * Multi-valued fields, each of which may be null; writeStringArray and createStringArray carry
     * a null array through as null. phoneType, emailType and addressType are separate arrays, and
     * nothing here checks that their lengths match phoneNumber, email or address.
     */
    private String[] names, nickname, phoneNumber, phoneType, email, emailType, address, addressType, geo, website;
    /**
     * Single-valued fields, written after all the arrays.
     */
    private String birthday, org, note, instantMessenger, pronunciation, title;

    public BarcodeContactInfoData() {
    }

    /**
     * Reads ten arrays in declaration order and then six strings, in the same order writeToParcel
     * writes them. A field added on one side only shifts every read that follows it.
     */
    private BarcodeContactInfoData(Parcel in) {
        names = in.createStringArray();
        nickname = in.createStringArray();
        phoneNumber = in.createStringArray();
        phoneType = in.createStringArray();
        email = in.createStringArray();
        emailType = in.createStringArray();
        address = in.createStringArray();
        addressType = in.createStringArray();
        geo = in.createStringArray();
        website = in.createStringArray();
        birthday = in.readString();
        org = in.readString();
        note = in.readString();
        instantMessenger = in.readString();
        pronunciation = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeStringArray(names);
        dest.writeStringArray(nickname);
        dest.writeStringArray(phoneNumber);
        dest.writeStringArray(phoneType);
        dest.writeStringArray(email);
        dest.writeStringArray(emailType);
        dest.writeStringArray(address);
        dest.writeStringArray(addressType);
        dest.writeStringArray(geo);
        dest.writeStringArray(website);
        dest.writeString(birthday);
        dest.writeString(org);
        dest.writeString(note);
        dest.writeString(instantMessenger);
        dest.writeString(pronunciation);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances; the array form leaves every element null.
     */
    public static final Creator<BarcodeContactInfoData> CREATOR = new Creator<BarcodeContactInfoData>() {
        @Override
        public BarcodeContactInfoData createFromParcel(Parcel in) {
            return new BarcodeContactInfoData(in);
        }

        @Override
        public BarcodeContactInfoData[] newArray(int size) {
            return new BarcodeContactInfoData[size];
        }
    };

    /**
     * The getter for names is getName. It returns the stored array itself, not a copy.
     */
    public String[] getName() { return names; }
    public void setNames(String[] names) { this.names = names; }
    public String[] getNickname() { return nickname; }
    public void setNickname(String[] nickname) { this.nickname = nickname; }
    public String[] getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String[] phoneNumber) { this.phoneNumber = phoneNumber; }
    public String[] getPhoneType() { return phoneType; }
    public void setPhoneType(String[] phoneType) { this.phoneType = phoneType; }
    public String[] getEmail() { return email; }
    public void setEmail(String[] email) { this.email = email; }
    public String[] getEmailType() { return emailType; }
    public void setEmailType(String[] emailType) { this.emailType = emailType; }
    public String[] getAddress() { return address; }
    public void setAddress(String[] address) { this.address = address; }
    public String[] getAddressType() { return addressType; }
    public void setAddressType(String[] addressType) { this.addressType = addressType; }
    public String[] getGeo() { return geo; }
    public void setGeo(String[] geo) { this.geo = geo; }
    public String[] getWebsite() { return website; }
    public void setWebsite(String[] website) { this.website = website; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getOrg() { return org; }
    public void setOrg(String org) { this.org = org; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getInstantMessenger() { return instantMessenger; }
    public void setInstantMessenger(String instantMessenger) { this.instantMessenger = instantMessenger; }
    public String getPronunciation() { return pronunciation; }
    public void setPronunciation(String pronunciation) { this.pronunciation = pronunciation; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
