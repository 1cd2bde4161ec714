package com.solsavex.addtext.transform;

import android.graphics.Matrix;

import com.solsavex.common.util.NoProGuard;

/**
 * Saved form of a Transform in the project file. The field names are the file's keys: m is the
 * matrix (written by MatrixTypeAdapter), s1 and s2 the tracked scales, r1 the tracked rotation.
 */
public class AbstractTransformProjData implements NoProGuard {
	public Matrix m;
	public float s1;
	public float s2;
	public float r1;

	public AbstractTransformProjData() {
	}
}
