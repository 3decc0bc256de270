package com.zenlano.core;

public class TypeUtilities {
    
    /**
     * Example: (short) -1 becomes 65535.
     */
    public static int toUnsigned(short s) {
        return (((int) s) & 0xFFFF);
    }
    
    public static long toUnsigned(int i) {
        return (((long) i) & 0xFFFFFFFFL);
    }
    
    public static short toUnsigned(byte b) {
        return (short)(((short) b) & 0xFF);
    }

    /**
     * Convert a signed integer to an unsigned short.
     * (Values above Short.MAX_VALUE keep their low 16 bits and read as negative when signed.)
     * @param value the value to convert
     * @return the converted short
     */
    public static short toUnsignedShort(int value) {
        short result;
        if (value <= Short.MAX_VALUE) {
            result = (short) value;
        } else {
            // Example: 40000 keeps its low 16 bits, so toUnsigned(result) gives 40000 again.
            result = (short) value;
        }
        return result;
    }
}
