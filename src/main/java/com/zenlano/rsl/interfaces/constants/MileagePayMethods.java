/*
 * Mileage pay methods pairing a two-letter stored code with a description, with conversions among
 * code, description, constant and list position. findByCode and findByDescription ignore case and
 * return null for null input. getMethodFromDatabaseCode and getMethodFromDescription match
 * exactly. Positions follow declaration order, the same order as the getDescriptions list.
 */
package com.zenlano.rsl.interfaces.constants;

import java.util.ArrayList;
import java.util.List;

//Codes must correspond to database values
public enum MileagePayMethods
{
    ActualMileage("AM", "ACTUAL MILEAGE")
    ,CompanyVehicle("CV", "COMPANY VEHICLE")
    ,NotApplicable("NA", "NOT APPLICABLE")
    ,TripFees("TF", "TRIP FEES")
    ;
    
    public final String Code;
    public final String Description;
    
    MileagePayMethods(final String code, final String description)
    {
        Code = code;
        Description = description;
    }

    public static MileagePayMethods findByCode(String code)
    {
        if (code != null)
        {
            for (MileagePayMethods mileagePayMethod : values())
            {
                if (mileagePayMethod.Code.equalsIgnoreCase(code))
                {
                    return mileagePayMethod;
                }
            }
        }
        return null;
    }
    
    public static MileagePayMethods findByDescription(String description)
    {
        if (description != null)
        {
            for (MileagePayMethods mileagePayMethod : values())
            {
                if (mileagePayMethod.Description.equalsIgnoreCase(description))
                {
                    return mileagePayMethod;
                }
            }
        }
        return null;
    }
    
    public static List<String> getDescriptions()
    {
        // The list is sized to the constant count, which is four, and filled in declaration order
        // so each entry's position equals getIndexFromMethod of its constant.
        List<String> descriptions = new ArrayList<String>(values().length);
        for (MileagePayMethods mileagePayMethod : values())
        {
            descriptions.add(mileagePayMethod.Description);
        }
        return descriptions;
    }

    /**
     * Case-sensitive counterpart of findByCode: "cv" returns null here but CompanyVehicle there. A
     * null code matches no constant and returns null without throwing.
     */
    public static MileagePayMethods getMethodFromDatabaseCode(String code)
    {
        for (MileagePayMethods e : values())
        {
            if (e.Code.equals(code))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Exact-case counterpart of findByDescription, so "trip fees" returns null here but TripFees
     * there.
     */
    public static MileagePayMethods getMethodFromDescription(String desc)
    {
        for (MileagePayMethods e : values())
        {
            if (e.Description.equals(desc))
            {
                return e;
            }
        }
        return null;
    }
    
    /**
     * Position in declaration order, so 2 gives NotApplicable; a negative or out-of-range position
     * gives null.
     */
    public static MileagePayMethods getMethodFromIndex(int position)
    {
        int i = 0;
        for (MileagePayMethods mileagePayMethods : values())
        {
            if (i == position)
            {
                return mileagePayMethods;
            }
            i++;
        }
        return null;
    }

    /**
     * Inverse of getMethodFromIndex. A null or unmatched method returns -1, boxed as an Integer,
     * never null.
     */
    public static Integer getIndexFromMethod(MileagePayMethods method)
    {
        int i = 0;
        for (MileagePayMethods e : values())
        {
            if (e == method)
            {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Maps an exact stored code to its position, so "TF" gives 3; an unknown or differently cased
     * code gives -1.
     */
    public static Integer getIndexFromDatabaseCode(String dbCode)
    {
        int i = 0;
        for (MileagePayMethods e : values())
        {
            if (e.Code.equals(dbCode))
            {
                return i;
            }
            ++i;
        }
        return -1;
    }

}
