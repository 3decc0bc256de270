/*
 * Calendar event kinds with numeric codes, an all-day test, and lookups by name or code.
 */
package com.zenlano.rsl.interfaces.constants;

public enum CalendarEventType {
    Call(0), Birthday(1), Anniversary(2), Reminder(3);
    
    public final int Code;
    
    private CalendarEventType(int code)
    {
        Code = code;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is picked only for an Integer or
     * int argument; null gives false, and an argument typed as Object goes to Object.equals
     * instead.
     */
    public boolean equals(Integer code)
    {
        return code != null && Code == code.intValue();
    }

    public boolean isAlldayEventType()
    {
        //all EventTypes except Call (0) are all-day type events
        return(Code > Call.Code);
    }

    /**
     * Case-insensitive match on the constant name; no match, null included, returns null.
     */
    public static CalendarEventType findByDescription(String description)
    {
        for (CalendarEventType eventType : values())
        {
            if (eventType.toString().equalsIgnoreCase(description))
            {
                return eventType;
            }
        }
        return null;
    }
    
    public static CalendarEventType findByCode(final int code)
    {
        for (CalendarEventType eventType : values())
        {
            if (eventType.Code == code)
            {
                return eventType;
            }
        }
        // Unlike the name lookup, an unknown code throws, so findByCode(4) fails.
        throw new RuntimeException(String.format("Unsupported EventType code %d", code));
    }
}
