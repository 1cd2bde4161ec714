package com.solsavex.addtext.overlay;

/**
 * Saved form of a text overlay: tt is the text, slw the layout width (-1 when there was no
 * layout) and tt1 the style.
 */
public class TextOverlayProjData extends AbstractOverlayProjData {
	public String tt;
	public int slw;
	public TextOverlayStyle tt1;

	public TextOverlayProjData() {
	}
}
