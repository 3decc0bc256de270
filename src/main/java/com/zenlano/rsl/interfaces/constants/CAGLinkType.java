/*
 * Link kinds, with a lookup from text to constant.
 */
package com.zenlano.rsl.interfaces.constants;

public enum CAGLinkType {
    PriorityCode, Percentage, Actual, AdmitsMTD, AdmitsYTD, CallsMTD, CallsYTD, PhysicianName, Quantity, None;
    
    public static CAGLinkType findLinkType(String description)
    {
        for (CAGLinkType linkType : values())
        {
            // Matching compares against the constant name and ignores case, so "callsmtd" gives
            // CallsMTD. Unmatched text falls back to None, and a null description throws
            // NullPointerException.
            if (description.equalsIgnoreCase(linkType.toString()))
            {
                return linkType;
            }
        }
        return CAGLinkType.None;
    }
}
