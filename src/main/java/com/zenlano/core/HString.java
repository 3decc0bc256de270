/*
 * Mutable box for one String reference, which callers may set or clear.
 */
package com.zenlano.core;

public class HString {
	public String value;

	public HString(String initValue) {
		value = initValue;
	}
}
