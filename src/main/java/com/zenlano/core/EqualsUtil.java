package com.zenlano.core;

/**
 * Equality of floating point values that went through arithmetic, such as a minimum plus a
 * multiple of an increment.
 */
public final class EqualsUtil {
	/** Values closer than this are the same; the app shows quantities to two decimals. */
	public static final double THRESHOLD = 0.0001;

	private EqualsUtil() {
	}

	public static boolean areEqualByThreshold(double first, double second) {
		// Strictly less: values exactly THRESHOLD apart are different, and NaN equals nothing.
		return Math.abs(first - second) < THRESHOLD;
	}
}
