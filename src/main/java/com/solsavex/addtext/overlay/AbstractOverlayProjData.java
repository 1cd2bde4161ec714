package com.solsavex.addtext.overlay;

import com.solsavex.addtext.transform.AbstractTransformProjData;
import com.solsavex.common.util.NoProGuard;

/**
 * Saved form of an overlay in the project file. The field names are the file's keys: t is the
 * overlay type (read first by OverlayProjDataDeserializer), t2 the transform, b the blend mode, c
 * the colour and f2 the modified flag.
 */
public abstract class AbstractOverlayProjData implements NoProGuard {
	public OverlayType t;
	public AbstractTransformProjData t2;
	public int b;
	public int c;
	public boolean f2;
}
