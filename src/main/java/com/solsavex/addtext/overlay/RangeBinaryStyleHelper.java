/*
 * Tracks an on/off style for each character in two forms: a per-character Boolean list and an
 * array of half-open ranges covering the styled runs. Every public edit changes the list first and
 * then calls generateRanges to rebuild the array, so after any edit the array matches the list.
 * Only the ranges and the text length are parcelled, and reading rebuilds the list from them
 * through generateBackingRanges. Text edits are applied by length alone, trimming or padding at
 * the end of the list.
 */
package com.solsavex.addtext.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.common.util.NoProGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps an on/off style flag for every single character and compresses
 * the styled characters into ranges.
 */
public class RangeBinaryStyleHelper implements Parcelable, NoProGuard {

	private static final boolean NO_STYLE = false;
	private Range[] ranges;
	/**
	 * Transient, so serializers that honor the modifier keep only ranges, and
	 * generateBackingRanges rebuilds this list for a given text length.
	 */
	private transient List<Boolean> backingRanges = new ArrayList<>();
	/**
	 * Style given to characters appended by textUpdated. It is refreshed from the last character
	 * before each length change and kept as it is when the list is empty.
	 */
	private boolean currentStyle = NO_STYLE;

	public RangeBinaryStyleHelper() {
	}

	protected RangeBinaryStyleHelper(Parcel in) {
		readFromParcel(in);
	}

	public RangeBinaryStyleHelper copy() {
		RangeBinaryStyleHelper copy = new RangeBinaryStyleHelper();
		copy.backingRanges = new ArrayList<>(backingRanges);
		// Arrays.copyOf copies the array, but both arrays hold the same Range objects.
		copy.ranges = ranges != null ? Arrays.copyOf(ranges, ranges.length) : null;
		return copy;
	}

	public Range[] getRanges() {
		return ranges;
	}

	public void setRanges(Range[] ranges) {
		this.ranges = ranges;
	}

	/**
	 * Updates the per-character styles after the text changed. Removed characters
	 * drop their styles, added characters take the style of the last character.
	 *
	 * @param currentText The text that is currently set as the content.
	 * @param nextText    The text that the content should change to
	 */
	public void textUpdated(String currentText, String nextText) {
		if (currentText.length() == nextText.length()) {
			// length unchanged, nothing to update
			return;
		}

		if (nextText.length() < currentText.length()) {
			// character/s deleted
			storeCurrentStyle();
			if (!backingRanges.isEmpty()) {
				// Drops entries from the end until the size equals the new length. With [T,T,F,F]
				// and a new length of 2, indexes 3 and 2 are removed and [T,T] remains.
				for (int i = backingRanges.size() - 1; i > nextText.length() - 1; i--) {
					backingRanges.remove(i);
				}
			}
		} else {
			// character/s added
			storeCurrentStyle();

			// Measured against the list rather than currentText, so the list is padded up to the
			// new length. Going from [T,F] to length 5 adds three false entries, the style of the
			// last character.
			final int lengthDiff = nextText.length() - backingRanges.size();
			for (int i = 0; i < lengthDiff; i++) {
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
			for (Range range : ranges) {
				addToBackingRange(range.start, range.end);
			}
		}
	}

	private void resetBackingRanges(int length) {
		backingRanges.clear();
		for (int i = 0; i < length; i++) {
			backingRanges.add(NO_STYLE);
		}
	}

	public void addRange(int start, int end) {
		addToBackingRange(start, end);
		generateRanges();
	}

	private void addToBackingRange(int start, int end) {
		// A range past the end first grows the list with unstyled entries. With size 3,
		// addRange(1, 5) gives size 5 with indexes 1 to 4 styled.
		if (end > backingRanges.size()) {
			increaseBackingRanges(end);
		}

		for (int i = start; i < end; i++) {
			backingRanges.set(i, true);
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

		// Clamping lets callers pass an end past the text, and a start equal to the size leaves
		// the loop empty.
		end = Math.min(end, backingRanges.size());

		for (int i = start; i < end; i++) {
			backingRanges.set(i, NO_STYLE);
		}
	}

	public boolean isInRange(int start, int end) {

		if (backingRanges.isEmpty()) {
			return false;
		}
		if (start == end) {
			// No selection
			return false;
		}

		// The result is true only for a non-empty selection that lies wholly inside the list with
		// every character styled. With [F,T,T], (1,3) is true, while (0,2) and (1,4) are false.
		if (start >= backingRanges.size() || end > backingRanges.size()) {
			return false;
		}

		for (int i = start; i < end; i++) {
			if (!backingRanges.get(i)) {
				return false;
			}
		}

		return true;
	}

	private void generateRanges() {
		List<Range> rangeList = new ArrayList<>();

		Range range = null;
		int i;
		// Each run of true entries becomes one Range with an inclusive start and an exclusive end,
		// so [F,T,T,F,T] gives [1,3) and [4,5).
		for (i = 0; i < backingRanges.size(); i++) {
			if (backingRanges.get(i)) {
				if (range == null) {
					range = new Range();
					range.start = i;
				}
			} else if (range != null) {
				range.end = i;
				rangeList.add(range);
				range = null;
			}
		}

		// A run that reaches the end is closed here, with end equal to the list size.
		if (range != null) {
			range.end = i;
			rangeList.add(range);
		}

		ranges = rangeList.toArray(new Range[rangeList.size()]);
	}

	private void readFromParcel(Parcel in) {
		setRanges(in.createTypedArray(Range.CREATOR));
		generateBackingRanges(in.readInt());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must stay in the order readFromParcel reads: ranges first, then the list length.
		out.writeTypedArray(ranges, flags);
		out.writeInt(backingRanges.size());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RangeBinaryStyleHelper> CREATOR = new Creator<RangeBinaryStyleHelper>() {
		@Override
		public RangeBinaryStyleHelper createFromParcel(Parcel in) {
			return new RangeBinaryStyleHelper(in);
		}

		@Override
		public RangeBinaryStyleHelper[] newArray(int size) {
			return new RangeBinaryStyleHelper[size];
		}
	};
}
