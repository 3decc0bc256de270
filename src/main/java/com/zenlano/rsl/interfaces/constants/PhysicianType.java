/*
 * Physician roles with integer codes, a code lookup that returns null when unmatched, and a
 * toString that gives a display label.
 */
package com.zenlano.rsl.interfaces.constants;

public enum PhysicianType
{
     PrimaryPhysician(0)
    ,MedicalDirector(1)
    ;

    private PhysicianType(int code)
    {
        Code = code;
    }

    public final int Code;

    public static PhysicianType findByCode(int code)
    {
        for (PhysicianType type : values())
        {
            if (type.Code == code)
            {
                return type;
            }
        }
        return null;
    }

    public static String PRIMARY_PHYSICIAN = "Primary Physician";
    public static String MEDICAL_DIRECTOR = "Medical Director";

    /**
     * Switches on Code rather than the constant, so PrimaryPhysician prints "Primary Physician".
     * The label is read from the static fields at call time, and a code with no case gives an
     * empty string.
     */
    @Override
    public String toString()
    {
        switch (Code)
        {
            case 0:
                return PRIMARY_PHYSICIAN;
            case 1:
                return MEDICAL_DIRECTOR;
        }
        return "";
    }
}
