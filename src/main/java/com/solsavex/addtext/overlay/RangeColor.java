/*
 * Range that carries a color, white unless set, and parcels it after the fields written by Range.
 * The parcel constructor reads in the same order, base fields first and then the color, so the two
 * methods must change together.
 */
package com.solsavex.addtext.overlay;

import android.graphics.Color;
import android.os.Parcel;

public class RangeColor extends Range {

	private Integer color = Color.WHITE;

	public RangeColor() {
	}

	protected RangeColor(Parcel in) {
		super(in);
		color = in.readInt();
	}

	public RangeColor(Integer color, int start, int end) {
		super(start, end);
		this.color = color;
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(color);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RangeColor> CREATOR = new Creator<RangeColor>() {
		@Override
		public RangeColor createFromParcel(Parcel in) {
			return new RangeColor(in);
		}

		@Override
		public RangeColor[] newArray(int size) {
			return new RangeColor[size];
		}
	};
}
