/*
 * Enumerates the command codes a device accepts. Each pairs a one-byte wire code with minimum and
 * maximum payload lengths that are checked when the constant is built, and valueOf(byte) maps a
 * received byte back to its constant.
 */
package com.zenlano.interfaces;

public enum CommandCode
{
    /// <summary>Purges the application data on the device.</summary>
    PURGE_DEVICE_APPLICATION_DATA(0x31, 0, 0),

    /// <summary>Tells the device to load new certificates.</summary>
    UPDATE_CERTIFICATES(0x32, 100, 1*1024*1024);

    public final byte _code;
    public final int _minPayloadLength;
    public final int _maxPayloadLength;

    private CommandCode(int code, int minPayloadLength, int maxPayloadLength)
    {
        // Lengths must be non-negative and at most 1,048,576 bytes; a constant that breaks this
        // fails enum initialisation.
        if( minPayloadLength < 0 || maxPayloadLength > (1 * 1024 * 1024) )
            throw new IllegalArgumentException();

        if( minPayloadLength > maxPayloadLength )
            throw new IllegalArgumentException();

        _code = (byte)code;
        _minPayloadLength = minPayloadLength;
        _maxPayloadLength = maxPayloadLength;
    }

    public static CommandCode valueOf(byte code)
    {
        for (CommandCode cc : CommandCode.values())
        {
            if (cc._code == code)
                return cc;
        }
        // An unknown byte yields null, not an exception.
        return null;
    }
}
