/*
 * Call statuses stored as single characters, with a Character overload of equals and a mapping
 * from a stored character to a status name.
 */
package com.zenlano.rsl.interfaces.constants;

public enum CallStatus {
    Open('O'), Closed('C'), Pending('P');
    
    public final char Code;
    
    private CallStatus(char code)
    {
        Code = code;
    }

    public boolean equals(Character code)
    {
        return code != null && Code == code.charValue();
    }
    
    /**
     * Returns the constant name for a known character, so 'P' gives "Pending". A null or any other
     * character gives an empty string rather than null.
     */
    public static String getCallStatusDescription(Character status)
    {
        if (status != null)
        {
            if (Closed.equals(status))
            {
                return Closed.name();
            }
            else if (Open.equals(status))
            {
                return Open.name();
            }
            else if (Pending.equals(status))
            {
                return Pending.name();
            }
        }
        return "";
    }
}
