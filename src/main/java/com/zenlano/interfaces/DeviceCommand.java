package com.zenlano.interfaces;

public class DeviceCommand
{
    /// <summary>Type of command that the client should perform.</summary>
    public final CommandCode Code;

    /// <summary>The actual payload for this command.  Some commands don't need a payload.</summary>
    public final byte[] Content;

    /// <summary>The default constructor.</summary>
    /// <param name="code">The command code for this command.</param>
    /// <param name="value">The payload for this command.  Some commands don't need this.</param>
    public DeviceCommand(CommandCode code, byte[] value)
    {
        // The command code is required, but the payload may be null for commands that take none.
        if (code == null)
            throw new NullPointerException("code");

        Code = code;
        Content = value;
    }
}
