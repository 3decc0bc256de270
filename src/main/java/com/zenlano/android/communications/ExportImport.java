/*
 * Converts between ints and big-endian bytes: the Export methods write into a caller's buffer at
 * an offset, the Import methods read them back, and the Convert methods return new values or
 * arrays.
 */
package com.zenlano.android.communications;

import com.zenlano.core.TypeUtilities;

public class ExportImport 
{
	/**
	 * Writes the most significant byte first, so 0x01020304 at offset 0 becomes 01 02 03 04; the
	 * caller must leave four free bytes from offset.
	 */
	static void ExportU32(byte[] buffer, int offset, int value) 
	{  
	    buffer[offset + 0] = (byte)(value >> 24);
	    buffer[offset + 1] = (byte)(value >> 16);
	    buffer[offset + 2] = (byte)(value >> 8);
	    buffer[offset + 3] = (byte)(value >> 0);
	}
	
	static void ExportU16(byte[] buffer, int offset, int value)
	{
	    buffer[offset + 0] = (byte)(value >> 8);
	    buffer[offset + 1] = (byte)(value >> 0);
	}
	
	
	static int ImportU32(byte[] buffer, int offset) 
	{
		// Masking each byte with 0xFF stops sign extension, so a byte 0x80 adds 128 and not -128;
		// a first byte of 0x80 or more still gives a negative int.
		return (buffer[offset+0] & 0xFF) << 24 | (buffer[offset+1] & 0xFF) << 16 | (buffer[offset+2] & 0xFF) << 8 | (buffer[offset+3] & 0xFF);	
	}
	
	static int ImportU16(byte[] buffer, int offset)
	{
	    return ((buffer[offset + 0] & 0xFF) << 8) | ((buffer[offset + 1] & 0xFF) << 0);
	}

	public static short ConvertIntToShort(int value)
	{
	    return (short)(0xFFFF & value);
	}
	
	public static final byte ConvertIntToByte(int value)
	{
		return (byte)(0xFF & value);
	}
	
	public static final byte[] ConvertIntToBytes(int x) 
	{
	    return new byte[]{
	            (byte)(x >>> 24),
	            (byte)(x >>> 16),
	            (byte)(x >>> 8),
	            (byte)(x >>> 0) };
	}
	
	public static final byte[] ConvertShortToBytes(short x) 
	{
	    return new byte[]{
	            (byte)(x >>> 8),
	            (byte)(x >>> 0) };
	}
    
    public static final byte[] ConvertShortToBytes(int inInt)
    {
                short x = TypeUtilities.toUnsignedShort(inInt);
                return new byte[]{
                            (byte)(x >>> 8),
                            (byte)(x >>> 0) };
    }
}
