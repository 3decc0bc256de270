package com.zenlano.core;

/**
 * Mutable holder for a Character value.
 */
public class HCharacter {
	public Character value;

	/**
	 * Holds a boxed Character, so value may be null.
	 */
	public HCharacter(Character initValue) {
		value = initValue;
	}
	
	@Override
	public String toString( )
	{
		// A null value yields the text "null", not an empty string.
		return String.valueOf(value);
	}
}
