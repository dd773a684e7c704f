/*
 * Data-binding model for one attachment: title, size, URL, file path and bitmap. Setters for the
 * three bindable fields notify observers so that bound views refresh. Parcelable support lets the
 * object be passed between Android components.
 */
package com.zoho.zanalytics;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

class Attachment extends BaseObservable implements Parcelable {
    @Bindable
    String title;

    @Bindable
    String fileSize;

    @Bindable
    String url;
    String filePath;
    Bitmap image;

    Attachment() {
    }

    /**
     * Converts a raw byte count to kilobytes on the first call and writes the text back into
     * fileSize, so later calls return early through the "KB" check. For example, "2500" becomes
     * "2.5 KB". fileSize must be set before the call, since a null value fails at contains.
     */
    public String getFileSize() {
        if (fileSize.contains("KB"))
            return fileSize;
        float size = -0.1f;
        try {
            size = Float.parseFloat(fileSize);
            size = size / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -0.1 is left in place only when parsing failed, and that case shows "-".
        if (size == -0.1f) {
            fileSize = "-";
        } else
            fileSize = size + " KB";
        return fileSize;
    }

    public String getTitle() {
        return title;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        notifyPropertyChanged(BR.fileSize);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    public void setUrl(String url) {
        this.url = url;
        notifyPropertyChanged(BR.url);
    }


    //PARCELABLE IMPLEMENTATION

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public void writeToParcel(Parcel out, int flags) {
        // The four strings go out as one array in a fixed order that the parcel constructor reads
        // back by index, so both sides must change together.
        out.writeStringArray(new String[]{title, fileSize, url, filePath});
        out.writeParcelable(image, flags);
    }

    Attachment(Parcel in) {
        // The array length must equal the four strings written in writeToParcel.
        String[] data = new String[4];
        in.readStringArray(data);
        this.title = data[0];
        this.fileSize = data[1];
        this.url = data[2];
        this.filePath = data[3];
        this.image = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

}
