/*
 * Mutable box for one boolean; callers read and write value directly.
 */
package com.zenlano.core;

public class HBoolean {
	public boolean value;

	public HBoolean(boolean initValue) {
		value = initValue;
	}
}
