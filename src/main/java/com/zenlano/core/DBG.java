package com.zenlano.core;

/**
 * Helps control some debugging functionality.
 *
 */
public class DBG
{
    public static final boolean ON = false;
    public static final String DIVIDER_TEXT = "\n------- Debug Data Follows -------\n";
    
    
    public static final void Assert()
    {
        Assert(false);
    }
    
    
    
    public static final void Assert(boolean condition)
    {
        // Assertions are disabled.
    }
    
    
    // Visual Mode is used to enable items that are more appropriate for
    // demoing in a visual mode.
    private static boolean _visualMode = false;
    
    public static void setVisualMode(boolean onOff)
    {
        _visualMode = onOff;
    }
    
    public static boolean visualModeIsEnabled()
    { 
        // Visual mode can only take effect when ON is true, whatever setVisualMode was given.
        return ON && _visualMode;
    }
}
