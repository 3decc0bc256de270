/*
 * Maps referral categories to an Index, a one-character Code and a display Description. A constant
 * can be looked up by either key: values() is scanned in order, and an unknown key throws
 * RuntimeException.
 */
package com.zenlano.rsl.interfaces.constants;

public enum ReferralType
{
    CALLS(0, 'C', "Calls"),
    REFERRAL(1, 'R', "Referrals"),
    ADMIT(2, 'A', "Admits"),
    PENDING(3, 'P', "Pending"),
    NON_ADMIT(4, 'N',"Non-Admits"),
    DISCHARGED(5, 'D',"Discharge"),
    HOLD(6, 'H',"Hospital Hold"),
    CALL_YIELD(7, 'I',  "Call Yield"),
    REFERRAL_YIELD(8, 'J', "Referral Yield");

    public final int Index;
    public final char Code;
    public final String Description;

    private ReferralType(int index, char code,String desc)
    {
        Index = index;
        Code = code;
        Description = desc;
    }

    /**
     * The nine codes are all different, so at most one constant matches: 'I' returns CALL_YIELD,
     * while 'X' throws.
     */
    public static ReferralType findByCode(char code)
    {
        for(ReferralType t : ReferralType.values())
        {
            if(t.Code == code)
            {
                return t;
            }
        }
        throw new RuntimeException("Invalid Code: " + code);
    }

    /**
     * Matches the Index field, not ordinal(), though here both run from 0 to 8 in declaration
     * order.
     */
    public static ReferralType findByIndex(int index)
    {
        for(ReferralType t : ReferralType.values())
        {
            if(t.Index == index)
            {
                return t;
            }
        }
        throw new RuntimeException("Invalid Index: " + index);
    }
}
