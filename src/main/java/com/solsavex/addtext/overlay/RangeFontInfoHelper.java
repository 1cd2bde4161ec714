/*
 * Keeps a font descriptor for each character of a text and compresses neighbouring characters with
 * equal descriptors into RangeFontInfo ranges, with null meaning no font. Public edits change the
 * per-character list, and then generateRanges rebuilds the array. Only the ranges and the text
 * length go into a parcel, and reading paints each range over a list of nulls of that length. Text
 * changes are applied by length alone, trimming or appending at the end of the list, and appended
 * characters take the last character's font.
 */
package com.solsavex.addtext.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.common.util.NoProGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FontDescriptor;

/**
 * This class collects the font of every single character. Inside it logic compress
 * all characters to the ranges based on their font
 */
public class RangeFontInfoHelper implements Parcelable, NoProGuard {

	/**
	 * Null marks a character without a font, so the list may hold nulls while no range holds one.
	 */
	private static final FontDescriptor NO_STYLE = null;
	private RangeFontInfo[] ranges;
	private transient List<FontDescriptor> backingRanges = new ArrayList<>();
	/**
	 * Font given to appended characters. It is taken from the last entry before a length change,
	 * and that entry may itself be null.
	 */
	private FontDescriptor currentStyle = NO_STYLE;

	public RangeFontInfoHelper() {

	}

	protected RangeFontInfoHelper(Parcel in) {
		readFromParcel(in);
	}

	public RangeFontInfoHelper copy() {
		RangeFontInfoHelper copy = new RangeFontInfoHelper();
		copy.backingRanges = new ArrayList<>(backingRanges);
		copy.ranges = ranges != null ? Arrays.copyOf(ranges, ranges.length) : null;
		return copy;
	}

	public RangeFontInfo[] getRanges() {
		return ranges;
	}

	public void setRanges(RangeFontInfo[] ranges) {
		this.ranges = ranges;
	}

	/**
	 * Updates the per-character fonts after the text changed. Removed characters
	 * drop their fonts, added characters take the font of the last character.
	 *
	 * @param oldText The text that is currently set as the content.
	 * @param newText The text that the content should change to
	 */
	public void textUpdated(String oldText, String newText) {
		if (oldText.length() == newText.length()) {
			// length unchanged, nothing to update
			return;
		}

		if (newText.length() < oldText.length()) {
			// character/s deleted
			storeCurrentStyle();
			if (!backingRanges.isEmpty()) {
				// Trims from the end so the list size equals the new length.
				for (int i = backingRanges.size() - 1; i > newText.length() - 1; i--) {
					backingRanges.remove(i);
				}
			}
		} else {
			// character/s added
			storeCurrentStyle();

			// Pads the list up to the new length with the last character's font, so text appended
			// after an unstyled last character stays unstyled.
			final int diff = newText.length() - backingRanges.size();
			for (int i = 0; i < diff; i++) {
				backingRanges.add(currentStyle);
			}
		}

		generateRanges();
	}

	private void storeCurrentStyle() {
		if (!backingRanges.isEmpty()) {
			currentStyle = backingRanges.get(backingRanges.size() - 1);
		}
	}

	public void generateBackingRanges(int length) {
		resetBackingRanges(length);

		if (ranges != null) {
			for (RangeFontInfo range : ranges) {
				// Ranges are painted in array order, so a later overlapping range wins, and a
				// range beyond length first grows the list with nulls.
				addToBackingRange(range.getFontInfo(), range.start, range.end);
			}
		}
	}

	private void resetBackingRanges(int length) {
		backingRanges.clear();
		for (int i = 0; i < length; i++) {
			backingRanges.add(NO_STYLE);
		}
	}

	public void addRange(FontDescriptor fontDescriptor, int start, int end) {
		addToBackingRange(fontDescriptor, start, end);
		generateRanges();
	}

	private void addToBackingRange(FontDescriptor fontDescriptor, int start, int end) {
		if (end > backingRanges.size()) {
			increaseBackingRanges(end);
		}

		for (int i = start; i < end; i++) {
			backingRanges.set(i, fontDescriptor);
		}
	}

	private void increaseBackingRanges(int end) {
		int diff = end - backingRanges.size();
		for (int i = 0; i < diff; i++) {
			backingRanges.add(NO_STYLE);
		}
	}

	public void removeRange(int start, int end) {
		removeFromBackingRange(start, end);
		generateRanges();
	}

	private void removeFromBackingRange(int start, int end) {
		if (start > backingRanges.size()) {
			return;
		}

		// The end is clamped to the list size, and a start equal to the size leaves the loop
		// empty.
		end = Math.min(end, backingRanges.size());

		for (int i = start; i < end; i++) {
			backingRanges.set(i, NO_STYLE);
		}
	}

	private void generateRanges() {
		List<RangeFontInfo> rangeList = new ArrayList<>();

		RangeFontInfo rangeFontInfo = null;
		int i;
		for (i = 0; i < backingRanges.size(); i++) {

			// A run is open only for a non-null font, so equals is always called on a descriptor.
			// When equals reports a different font, the run closes and a new one can start at this
			// index. Fonts [A,A,B,null] give A over [0,2) and B over [2,3).
			if (rangeFontInfo != null && !rangeFontInfo.getFontInfo().equals(backingRanges.get(i))) {
				rangeFontInfo.end = i;
				rangeList.add(rangeFontInfo);
				rangeFontInfo = null;
			}

			// Null entries end the open run and never start one.
			if (backingRanges.get(i) != NO_STYLE) {
				if (rangeFontInfo == null) {
					rangeFontInfo = new RangeFontInfo();
					rangeFontInfo.start = i;
					rangeFontInfo.setFontInfo(backingRanges.get(i));
				}
			} else if (rangeFontInfo != null) {
				rangeFontInfo.end = i;
				rangeList.add(rangeFontInfo);
				rangeFontInfo = null;
			}
		}

		if (rangeFontInfo != null) {
			// Closes a run that reaches the end, with end equal to the list size.
			rangeFontInfo.end = i;
			rangeList.add(rangeFontInfo);
		}

		ranges = rangeList.toArray(new RangeFontInfo[rangeList.size()]);
	}

	private void readFromParcel(Parcel in) {
		setRanges(in.createTypedArray(RangeFontInfo.CREATOR));
		generateBackingRanges(in.readInt());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Written in the order readFromParcel reads: ranges, then the list length.
		out.writeTypedArray(ranges, flags);
		out.writeInt(backingRanges.size());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RangeFontInfoHelper> CREATOR = new Creator<RangeFontInfoHelper>() {

		@Override
		public RangeFontInfoHelper createFromParcel(Parcel in) {
			return new RangeFontInfoHelper(in);
		}

		@Override
		public RangeFontInfoHelper[] newArray(int size) {
			return new RangeFontInfoHelper[size];
		}
	};
}
