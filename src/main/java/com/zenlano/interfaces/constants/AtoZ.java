package com.zenlano.interfaces.constants;

/**
 * The letters A to Z that alphabetical lists are sectioned by. Value is the letter; Location is
 * its 1-based place in the alphabet (A is 1), one more than the ordinal.
 */
public enum AtoZ
{
	A("A", 1), B("B", 2), C("C", 3), D("D", 4), E("E", 5), F("F", 6), G("G", 7), H("H", 8),
	I("I", 9), J("J", 10), K("K", 11), L("L", 12), M("M", 13), N("N", 14), O("O", 15), P("P", 16),
	Q("Q", 17), R("R", 18), S("S", 19), T("T", 20), U("U", 21), V("V", 22), W("W", 23), X("X", 24),
	Y("Y", 25), Z("Z", 26);

	public final String Value;
	/**
	 * Location is always ordinal() + 1; for example, M is 13.
	 */
	public final int Location;

	private AtoZ(String value, int location)
	{
		Value = value;
		Location = location;
	}

	/**
	 * The section of an upper-case letter, or null for null or any other text.
	 */
	public static AtoZ getIndex(String letter)
	{
		// A linear scan over all 26 letters. The match is case-sensitive, so "a" gives null.
		for (AtoZ item : values())
		{
			if (item.Value.equals(letter))
				return item;
		}
		return null;
	}
}
