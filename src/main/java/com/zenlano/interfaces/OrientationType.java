/*
 * Orientation values with int codes: Portrait is 1 and Landscape is 0.
 */
package com.zenlano.interfaces;

public enum OrientationType
{
	Portrait(1),
	Landscape(0);
	
	private int _code;
	private OrientationType(int code) { _code = code; }
	public int getCode() { return _code; }
}
