package com.solsavex.common.util;

/**
 * Marker for classes whose member names must survive shrinking (their fields are the saved file format).
 */
public interface NoProGuard {
}
