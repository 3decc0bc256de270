package com.zenlano.core;

/**
 * Mutable holder so a callee can hand back any value through a parameter or field.
 */
public class HObject {
	/**
	 * Untyped: the reader must cast value to what the callee stored.
	 */
	public Object value;

	public HObject() {
		value = null;
	}
}
