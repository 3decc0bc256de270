/*
 * Static helpers that range-check narrowing of an int and pack or unpack shorts and ints in
 * big-endian order, either in place at an offset or into a new four-byte array.
 */
package com.zenlano.interfaces;

public final class ExportImport {

	private ExportImport() {
	}

	public static short ConvertIntToShort(int data) {
		final int middle = 256 * 128; // 32768
		final int max = middle * 2 - 1; // 65535
		final int min = middle * -1; // -32768

		// Both signed and unsigned 16-bit ranges pass, so 40000 becomes -25536 and 65535 becomes
		// -1.
		if (data < min || data > max)
			throw new ArithmeticException("Value " + data
					+ " is too large to represent as a short int");

		return (short) (data & 0xffff);

	}

	public static final byte ConvertIntToByte(int value) {
		final int middle = 128;
		final int max = middle * 2 - 1; // 255
		final int min = middle * -1; // -128

		// Likewise 200 becomes -56.
		if (value < min || value > max)
			throw new ArithmeticException("Value " + value
					+ " is too large to represent as a byte");

		return (byte) (value & 0xff);
	}

	public static void ConvertIntToBytes(int value, byte[] bytes, int offset) {

		// Most significant byte first: 0x01020304 gives 01 02 03 04. The caller must leave room
		// for four bytes.
		bytes[offset] = (byte) (value >>> 24);
		bytes[offset + 1] = (byte) (value >>> 16);
		bytes[offset + 2] = (byte) (value >>> 8);
		bytes[offset + 3] = (byte) value;

	}

	public static void ConvertShortToBytes(short value, byte[] bytes, int offset) {
		bytes[offset] = (byte) (value >>> 8);
		bytes[offset + 1] = (byte) value;
	}

	public static short convertBytesToShort(byte[] array, int offset) {
		// Masking with 0xff stops sign extension, which would otherwise fill the high bits with
		// ones for bytes such as 0x80.
		return (short) ((array[offset] & 0xff) << 8
				| (array[offset + 1] & 0xff));
	}

	public static int convertBytesToInt(byte[] array, int offset) {
		return (array[offset] & 0xff) << 24 | (array[offset + 1] & 0xff) << 16
				| (array[offset + 2] & 0xff) << 8 | (array[offset + 3] & 0xff);
	}

	/**
	 * Same layout as the in-place overload, but it allocates the array.
	 */
	public static final byte[] ConvertIntToBytes(int data) {
		// Big-endian byte order
		byte[] length = new byte[4];
		length[0] = (byte) (data >>> 24);
		length[1] = (byte) (data >>> 16);
		length[2] = (byte) (data >>> 8);
		length[3] = (byte) data;

		return length;
	}
}
