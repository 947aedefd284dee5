/*
 * Carries one scanned barcode record as public fields and lets Android pass it between components
 * through a Parcel. writeToParcel and CREATOR.createFromParcel must handle the same fields in the
 * same order and with the same types, or every later value is read from the wrong place.
 */
package com.pridelin.barcode.member;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BarInfo implements Parcelable {
	/**
	 * Starts at -1, and count starts at 1; a record read from a Parcel takes both from the stream
	 * instead.
	 */
	public long id = -1;
	public String orgString;
	public String barcodeString;
	public String typeString;
	public String formatTypeString;
	public String fromString;
	public String supportString;
	public String priceString;
	public String mypriceString;
	public int count = 1;
	public String displayString;
	public String otherNameString;
	public String isFavorite;
	public String addtionString;
	public long time;
	public long productTime;
	/**
	 * Never written to the Parcel, so a record rebuilt by CREATOR has it null.
	 */
	public Bitmap shortCutBitmap;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(orgString);
		dest.writeString(barcodeString);
		dest.writeString(typeString);
		dest.writeString(formatTypeString);
		dest.writeString(fromString);
		dest.writeString(supportString);
		dest.writeString(priceString);
		dest.writeString(mypriceString);
		dest.writeInt(count);
		dest.writeString(displayString);
		dest.writeString(otherNameString);
		// time is written after otherNameString, not in declaration order; createFromParcel reads
		// in this same sequence.
		dest.writeLong(time);
		dest.writeString(isFavorite);
		dest.writeString(addtionString);
		dest.writeLong(productTime);
	}

	public static final Parcelable.Creator<BarInfo> CREATOR = new Parcelable.Creator<BarInfo>() {
		@Override
		public BarInfo createFromParcel(Parcel source) {
			BarInfo tmp = new BarInfo();
			tmp.id = source.readLong();
			tmp.orgString = source.readString();
			tmp.barcodeString = source.readString();
			tmp.typeString = source.readString();
			tmp.formatTypeString = source.readString();
			tmp.fromString = source.readString();
			tmp.supportString = source.readString();
			tmp.priceString = source.readString();
			tmp.mypriceString = source.readString();
			tmp.count = source.readInt();
			tmp.displayString = source.readString();
			tmp.otherNameString = source.readString();
			tmp.time = source.readLong();
			tmp.isFavorite = source.readString();
			tmp.addtionString = source.readString();
			tmp.productTime = source.readLong();
			return tmp;
		}

		@Override
		public BarInfo[] newArray(int size) {
			return new BarInfo[size];
		}
	};
}
