/*
 * Lists payer workflows with IDs 1 to 5 and display descriptions, and finds a constant by either
 * one. Both lookups throw rather than return null.
 */
package com.zenlano.rsl.interfaces.constants;

import com.zenlano.core.Utilities;

import java.security.InvalidParameterException;

public enum WorkFlowType
{
    MEDICARE(1,"MEDICARE"),
    PRIVATE_INSURANCE(2,"PRIVATE INSURANCE"),
    SELF_PAY(3, "SELF PAY"),
    MEDICAID (4, "MEDICAID"),
    BEREAVEMENT(5, "BEREAVEMENT"); 

    public final int ID;
    public final String Description;
    

    private WorkFlowType(int id, String desc)
    {
        ID = id;
        Description = desc;
    }

    public static WorkFlowType findByID(int id)
    {
        for(WorkFlowType t : WorkFlowType.values())
        {
            if(t.ID == id)
            {
                return t;
            }
        }
        throw new RuntimeException("Unsupported WorkFlow Type ID: " + id);
    }

    /**
     * Null or empty input, as judged by Utilities.isNullOrEmpty, is rejected first with
     * InvalidParameterException. Matching ignores case, so "self pay" finds SELF_PAY, but
     * "SELF_PAY" throws because the description has a space.
     */
    public static WorkFlowType findByDescription(String desc)
    {
        if(Utilities.isNullOrEmpty(desc))
        {
            throw new InvalidParameterException("desc: cannot be null or empty");
        }

        for(WorkFlowType t : WorkFlowType.values())
        {
            if(t.Description.equalsIgnoreCase(desc))
            {
                return t;
            }
        }
        throw new RuntimeException("Unsupported WorkFlow Type Description: " + desc);
    }
}
