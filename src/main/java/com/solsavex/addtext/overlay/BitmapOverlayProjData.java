package com.solsavex.addtext.overlay;

/**
 * Saved form of a photo overlay: p is the path of the image file under the project's overlay
 * directory.
 */
public class BitmapOverlayProjData extends AbstractOverlayProjData {
	public String p;

	public BitmapOverlayProjData() {
	}
}
