/*
 * Office kinds with integer codes and a null-safe Integer equality overload, which does not
 * replace Object.equals.
 */
package com.zenlano.rsl.interfaces.constants;

public enum OfficeType {
    PhysicianOffice(0), Facility(1);
    
    public final int Code;
    
    private OfficeType(int code)
    {
        Code = code;
    }

    public boolean equals(Integer code)
    {
        return code != null && Code == code.intValue();
    }
}
