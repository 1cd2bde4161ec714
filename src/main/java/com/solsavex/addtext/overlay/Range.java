package com.solsavex.addtext.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.common.util.NoProGuard;

/**
 * A styled character range [start, end) of an overlay's text. Base of the colour and font ranges.
 */
public class Range implements Parcelable, NoProGuard {

	public int start;
	public int end;

	public Range() {
	}

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	protected Range(Parcel in) {
		start = in.readInt();
		end = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(start);
		out.writeInt(end);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Range> CREATOR = new Creator<Range>() {
		@Override
		public Range createFromParcel(Parcel in) {
			return new Range(in);
		}

		@Override
		public Range[] newArray(int size) {
			return new Range[size];
		}
	};
}
