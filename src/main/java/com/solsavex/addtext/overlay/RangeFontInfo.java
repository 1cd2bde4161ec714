/*
 * Range that also carries a font descriptor, which stays null until set. Parcelling writes the
 * base range fields and then the descriptor as a Parcelable. The parcel constructor reads them
 * back in that order, loading the descriptor with the FontDescriptor class loader.
 */
package com.solsavex.addtext.overlay;

import android.os.Parcel;

import unnamed.FontDescriptor;

public class RangeFontInfo extends Range {

	private FontDescriptor fontInfo;

	public RangeFontInfo() {
	}

	public RangeFontInfo(FontDescriptor fontInfo, int start, int end) {
		super(start, end);
		this.fontInfo = fontInfo;
	}

	protected RangeFontInfo(Parcel in) {
		super(in);
		fontInfo = in.readParcelable(FontDescriptor.class.getClassLoader());
	}

	public FontDescriptor getFontInfo() {
		return fontInfo;
	}

	public void setFontInfo(FontDescriptor fontInfo) {
		this.fontInfo = fontInfo;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(fontInfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RangeFontInfo> CREATOR = new Creator<RangeFontInfo>() {
		@Override
		public RangeFontInfo createFromParcel(Parcel in) {
			return new RangeFontInfo(in);
		}

		@Override
		public RangeFontInfo[] newArray(int size) {
			return new RangeFontInfo[size];
		}
	};
}
