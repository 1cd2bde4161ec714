/*
 * Colored range that also carries a stroke width, which is zero unless set. Its parcel holds the
 * base range fields, then the color from RangeColor, then the width as a float. The parcel
 * constructor reads them back in that order through the super chain.
 */
package com.solsavex.addtext.overlay;

import android.os.Parcel;

public class RangeStrokeColor extends RangeColor {

	private float strokeWidth;

	public RangeStrokeColor() {}

	public RangeStrokeColor(Integer color, float strokeWidth, int start, int end) {
		super(color, start, end);
		this.strokeWidth = strokeWidth;
	}

	protected RangeStrokeColor(Parcel in) {
		super(in);
		strokeWidth = in.readFloat();
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Goes last because the parcel constructor reads it after super(in) has consumed the base
		// and color fields.
		out.writeFloat(strokeWidth);
	}

	public static final Creator<RangeStrokeColor> CREATOR = new Creator<RangeStrokeColor>() {
		@Override
		public RangeStrokeColor createFromParcel(Parcel in) {
			return new RangeStrokeColor(in);
		}

		@Override
		public RangeStrokeColor[] newArray(int size) {
			return new RangeStrokeColor[size];
		}
	};
}
