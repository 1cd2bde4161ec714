/*
 * Keeps a color for each character of a text and compresses equal neighbouring colors into
 * RangeColor ranges. Each public edit updates the per-character list and then rebuilds the range
 * array with generateRanges. Parcels hold only the ranges and the text length, and reading
 * rebuilds the list by painting each range over an all-unstyled list. Text changes are handled by
 * length alone: deletions trim the end of the list and additions append the last character's
 * color.
 */
package com.solsavex.addtext.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.common.util.NoProGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.StringUtils;

/**
 * This class collects color of every single character. Inside it logic compress
 * all characters to the ranges based on their color
 */
public class RangeColorHelper implements Parcelable, NoProGuard {

	/**
	 * Marks a character that has no color; generateRanges compares entries to it with != and never
	 * places it inside a range.
	 */
	private static final Integer NO_STYLE = Integer.MIN_VALUE;
	private RangeColor[] ranges;
	private transient List<Integer> backingRanges = new ArrayList<>();
	/**
	 * Color given to appended characters. It is taken from the last character before a length
	 * change and left as it is when the list is empty.
	 */
	private Integer currentStyle = NO_STYLE;

	public RangeColorHelper() {

	}

	protected RangeColorHelper(Parcel in) {
		readFromParcel(in);
	}

	public RangeColorHelper copy() {
		RangeColorHelper copy = new RangeColorHelper();
		copy.backingRanges = new ArrayList<>(backingRanges);
		copy.ranges = ranges != null ? Arrays.copyOf(ranges, ranges.length) : null;
		return copy;
	}

	public RangeColor[] getRanges() {
		return ranges;
	}

	public void setRanges(RangeColor[] ranges) {
		this.ranges = ranges;
	}

	/**
	 * Updates the per-character colors after the text changed. Removed characters
	 * drop their colors, added characters take the color of the last character.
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
				// Trims from the end to the new length, so going from size 5 to length 3 removes
				// indexes 4 and 3.
				for (int i = backingRanges.size() - 1; i > newText.length() - 1; i--) {
					backingRanges.remove(i);
				}
			}
		} else {
			// character/s added
			storeCurrentStyle();

			// Pads up to the new length; with colors [red, blue] and a new length of 4, two more
			// blue entries are added.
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
			for (RangeColor rangeColor : ranges) {
				// Later ranges overwrite earlier ones where they overlap, and a range past length
				// grows the list.
				addToBackingRange(rangeColor.getColor(), rangeColor.start, rangeColor.end);
			}
		}
	}

	private void resetBackingRanges(int length) {
		backingRanges.clear();
		for (int i = 0; i < length; i++) {
			backingRanges.add(NO_STYLE);
		}
	}

	public void addRange(Integer color, int start, int end) {
		addToBackingRange(color, start, end);
		generateRanges();
	}

	private void addToBackingRange(Integer color, int start, int end) {
		if (end > backingRanges.size()) {
			increaseBackingRanges(end);
		}

		for (int i = start; i < end; i++) {
			backingRanges.set(i, color);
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

		// The end is clamped so it may lie past the text, and a start equal to the size changes
		// nothing.
		end = Math.min(end, backingRanges.size());

		for (int i = start; i < end; i++) {
			backingRanges.set(i, NO_STYLE);
		}
	}

	private void generateRanges() {
		List<RangeColor> rangeList = new ArrayList<>();

		RangeColor rangeColor = null;
		int i;
		for (i = 0; i < backingRanges.size(); i++) {

			// Closes the open run when the color changes, so a new run can open at this same index
			// just below. For [red,red,blue,none,blue] the result is red over [0,2), blue over
			// [2,3) and blue over [4,5).
			if (rangeColor != null && !StringUtils.equals(rangeColor.getColor(),
					backingRanges.get(i))) {
				rangeColor.end = i;
				rangeList.add(rangeColor);
				rangeColor = null;
			}

			// Unstyled entries close any open run and never start one.
			if (backingRanges.get(i) != NO_STYLE) {
				if (rangeColor == null) {
					rangeColor = new RangeColor();
					rangeColor.start = i;
					rangeColor.setColor(backingRanges.get(i));
				}
			} else if (rangeColor != null) {
				rangeColor.end = i;
				rangeList.add(rangeColor);
				rangeColor = null;
			}
		}

		if (rangeColor != null) {
			// A run that reaches the end is closed with end equal to the list size.
			rangeColor.end = i;
			rangeList.add(rangeColor);
		}

		ranges = rangeList.toArray(new RangeColor[rangeList.size()]);
	}

	private void readFromParcel(Parcel in) {
		setRanges(in.createTypedArray(RangeColor.CREATOR));
		generateBackingRanges(in.readInt());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Same order as readFromParcel: the ranges, then the length used to rebuild the list.
		out.writeTypedArray(ranges, flags);
		out.writeInt(backingRanges.size());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RangeColorHelper> CREATOR = new Creator<RangeColorHelper>() {

		@Override
		public RangeColorHelper createFromParcel(Parcel in) {
			return new RangeColorHelper(in);
		}

		@Override
		public RangeColorHelper[] newArray(int size) {
			return new RangeColorHelper[size];
		}
	};
}
