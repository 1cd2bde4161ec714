/*
 * Lists the overlay kinds and maps a name to one of them case-insensitively, giving null for a
 * null or unknown name.
 */
package com.solsavex.addtext.overlay;

import com.solsavex.common.util.NoProGuard;

public enum OverlayType implements NoProGuard {
	TEXT, BITMAP, VECTOR;

	public static OverlayType getOverlayType(String item) {
		OverlayType type;
		try {
			type = item == null ? null : valueOf(item.toUpperCase());
		} catch (IllegalArgumentException e) {
			type = null;
		}
		return type;
	}
}
