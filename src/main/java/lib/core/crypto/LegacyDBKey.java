package lib.core.crypto;

/**
 * Derives the legacy database key.
 */
public final class LegacyDBKey
{
	/**
	 * Get the legacy database password/key.
	 * @param prefix - first part of the derivation input
	 * @param fieldcount - also used to derive the password.
	 * @return The derived password.*/
	public static String getLegacyDBPassword(String prefix, Integer fieldcount)
	{
		// prefix followed by the count as 8 hex digits
		String key = String.format("%s%08X", prefix, fieldcount);

		// Mixes each character with its position into a 64-bit value. Overflow wraps silently, and
		// "%08X" pads to at least 8 hex digits.
		long result = 1;
		final int len = key.length();
		
		for (int i=0; i<len; ++i)
		{
			char c = key.charAt(i);
			result = result*(c+1+i) + (c+1+i);
		}
		
		return String.format("%08X",result);
	}
}
