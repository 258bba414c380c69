/*
 * Clamps a value into [0, range] or [range, 0]; a zero range returns 0.
 */
package com.norvofen.ludo;

public final class MathUtil
{
	public static float clampToRange(float value, float range) {
		if (range > 0)
			return Math.max(0, Math.min(value, range));
		if (range < 0)
			return Math.min(0, Math.max(value, range));
		return 0;
	}
}
