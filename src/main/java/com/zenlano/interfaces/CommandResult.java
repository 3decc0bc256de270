/*
 * Holds a device command's outcome: elapsed milliseconds, exit value and captured output text.
 */
package com.zenlano.interfaces;

/// <summary>Represents the result of a DeviceCommand submitted to the device.</summary>
public class CommandResult
{
    public final Integer _exitValue;
    public final String _stdout;
    public final String _stderr;
    public final long _elapsedMS;

    public CommandResult(long elapsedMS, Integer exitValue, String stdout, String stderr)
    {
        _exitValue = exitValue;
        _stdout = stdout;
        _stderr = stderr;
        _elapsedMS = elapsedMS;
    }

    public boolean success()
    {
        // A null exit value counts as failure; checking null first avoids an unboxing exception.
        return (_exitValue != null && _exitValue == 0);
    }
}
