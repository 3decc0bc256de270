/*
 * Mutable box for one long; callers read and write value directly.
 */
package com.zenlano.core;

public class HLong {
	public long value;

	public HLong(long initValue) {
		value = initValue;
	}
}
