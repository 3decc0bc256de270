/*
 * Gives each special-date filter an integer Code. equals(Integer) treats null as no match and
 * otherwise compares by value.
 */
package com.zenlano.rsl.interfaces.constants;

public enum SpecialDateType
{
    Birthday(0),
    Anniversary(1),
    All(2);
    
    public final int Code;
    
    private SpecialDateType(int code)
    {
        Code = code;
    }
    
    public boolean equals(Integer code)
    {
        return code != null && Code == code.intValue();
    }
}
