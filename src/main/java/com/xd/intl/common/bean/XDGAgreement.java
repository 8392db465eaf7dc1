/*
 * Parcelable holder for an agreement's type and URL so it can travel in Intents or Bundles. The
 * parcel constructor, writeToParcel and readFromParcel must all use the same order, type then url;
 * swapping one of them would swap the two values on read.
 */
package com.xd.intl.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XDGAgreement implements Parcelable {
    private String type;
    private String url;

    public XDGAgreement() {
    }

    public XDGAgreement(String type, String url) {
        this.type = type;
        this.url = url;
    }

    protected XDGAgreement(Parcel in) {
        type = in.readString();
        url = in.readString();
    }

    /**
     * Required by Parcelable: the framework uses it to rebuild single instances and arrays.
     */
    public static final Creator<XDGAgreement> CREATOR = new Creator<XDGAgreement>() {
        @Override
        public XDGAgreement createFromParcel(Parcel in) {
            return new XDGAgreement(in);
        }

        @Override
        public XDGAgreement[] newArray(int size) {
            return new XDGAgreement[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
    }

    public void readFromParcel(Parcel source) {
        type = source.readString();
        url = source.readString();
    }
}
