package com.pridelin.barcode.member;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The style of a stored code (a row of addtiontb). A colour of 0 means unset.
 */
public class AdditonInfo implements Parcelable {
    /**
     * Square modules. 0 is both the first of the stop values {0,16,33,50,67,84,100} and its
     * index, so it is right where it is read as a value and where it is read as a start index.
     */
    public static final int DEFAULT_RADIOPROGRESS = 0;

    public String idString;
    public int backGoundColor;
    public int forgourndColor;
    public int ptColor;
    public int jbColor;
    public int jbType;
    public int radioProgress = DEFAULT_RADIOPROGRESS;
    public String logoString = "";
    public String titleString = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idString);
        dest.writeInt(backGoundColor);
        dest.writeInt(forgourndColor);
        dest.writeInt(ptColor);
        dest.writeInt(jbColor);
        dest.writeInt(jbType);
        dest.writeInt(radioProgress);
        dest.writeString(logoString);
        dest.writeString(titleString);
    }

    public static final Parcelable.Creator<AdditonInfo> CREATOR = new Parcelable.Creator<AdditonInfo>() {
        @Override
        public AdditonInfo createFromParcel(Parcel source) {
            AdditonInfo tmp = new AdditonInfo();
            tmp.idString = source.readString();
            tmp.backGoundColor = source.readInt();
            tmp.forgourndColor = source.readInt();
            tmp.ptColor = source.readInt();
            tmp.jbColor = source.readInt();
            tmp.jbType = source.readInt();
            tmp.radioProgress = source.readInt();
            tmp.logoString = source.readString();
            tmp.titleString = source.readString();
            return tmp;
        }

        @Override
        public AdditonInfo[] newArray(int size) {
            return new AdditonInfo[size];
        }
    };
}
