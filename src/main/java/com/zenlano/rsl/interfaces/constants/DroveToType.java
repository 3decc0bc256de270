/*
 * Drive destinations pairing a stored code with a display name. Codes are not contiguous, so a
 * lookup by list index and a lookup by code give different results for the same number.
 */
package com.zenlano.rsl.interfaces.constants;

import java.util.ArrayList;
import java.util.List;

public enum DroveToType
{
    // MUST BE LISTED IN THE SAME ORDER AS IN THE UI!
    NOT_APPLICABLE(1, "NOT APPLICABLE")
    ,BRANCH_OFFICE(2, "BRANCH OFFICE")
    ,OTHER(6, "OTHER")
    ,WORKER_HOME(7, "WORKER HOME")
    ;

    public final int Code;
    public final String DisplayName;

    private DroveToType(int code, String displayName)
    {
        Code = code;
        DisplayName = displayName;
    }

    /**
     * Lists display names in declaration order, the same order getTypeFromIndex walks, so list
     * position and index line up.
     */
    public static List<String> getDisplayNames()
    {
        List<String> displayNames = new ArrayList<String>();
        for (DroveToType droveToType : values())
        {
            displayNames.add(droveToType.DisplayName);
        }
        return displayNames;
    }
    
    /**
     * The codes skip values: getTypeFromCode(3) returns null, while getTypeFromCode(6) gives
     * OTHER.
     */
    public static DroveToType getTypeFromCode(int code)
    {
        for (DroveToType droveToType : values())
        {
            if (droveToType.Code == code)
            {
                return droveToType;
            }
        }
        return null;
    }
    
    /**
     * Counts position in declaration order, not code: index 2 gives OTHER, whose code is 6. A
     * negative or too-large index returns null.
     */
    public static DroveToType getTypeFromIndex(int index)
    {
        int i = 0;
        for (DroveToType droveToType : values())
        {
            if (i == index)
            {
                return droveToType;
            }
            i++;
        }
        return null;
    }
}
