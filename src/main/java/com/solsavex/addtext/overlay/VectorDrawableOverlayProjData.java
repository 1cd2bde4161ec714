package com.solsavex.addtext.overlay;

/**
 * Saved form of a sticker overlay: d is the drawable's resource entry name, which stays valid
 * when resource ids change between builds.
 */
public class VectorDrawableOverlayProjData extends BitmapOverlayProjData {
	public String d;

	public VectorDrawableOverlayProjData() {
	}
}
