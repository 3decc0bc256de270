/*
 * Group kinds carrying both an integer ID and a single-character code, with lookups by either that
 * throw on unknown values.
 */
package com.zenlano.rsl.interfaces.constants;

public enum GroupType {
    PhysicianOffice(0, 'P'), Facility(1, 'F');
    
    public final int ID;
    public final char Code;
    
    private GroupType(int id, char dbCode)
    {
        ID = id;
        Code = dbCode;
    }

    /**
     * This overload compares the integer ID, not the character code; null gives false, and it does
     * not replace Object.equals.
     */
    public boolean equals(Integer id)
    {
        return id != null && ID == id.intValue();
    }
    
    public static GroupType findByID(int id)
    {
        for (GroupType groupType : values())
        {
            if (groupType.ID == id)
            {
                return groupType;
            }
        }
        // An unknown ID throws RuntimeException instead of returning null, so findByID(2) fails.
        throw new RuntimeException("Unsupported GroupType ID: " + String.valueOf(id));
    }
    
    public static GroupType findByCode(char code)
    {
        for (GroupType groupType : values())
        {
            if (groupType.Code == code)
            {
                return groupType;
            }
        }
        // Same rule for codes: findByCode('F') gives Facility, and any character other than 'P' or
        // 'F' throws.
        throw new RuntimeException("Unsupported GroupType Code: " + String.valueOf(code));
    }
}
