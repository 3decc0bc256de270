/*
 * Non-visit-time facility types with IDs 1 to 7 and descriptions, plus a lookup by ID.
 */
package com.zenlano.rsl.interfaces.constants;

public enum NonVisitTimeFacilityTypes
{
    NOT_APPLICABLE(1, "NOT APPLICABLE")
    ,BRANCH_OFFICE(2, "BRANCH OFFICE")
    ,CLIENT_HOME(3, "CLIENT_HOME")
    ,FACILITY(4, "FACILITY")
    ,PHYSICIAN_OFFICE(5, "PHYSICIAN OFFICE")
    ,OTHER(6, "OTHER")
    ,WORKER_HOME(7, "WORKER HOME")
    ;

    private NonVisitTimeFacilityTypes(int id, String description)
    {
        ID = id;
        Description = description;
    }

    public final int ID;
    public final String Description;

    /**
     * Linear scan by ID; anything outside 1 to 7 returns null, so getTypeFromID(0) gives null.
     */
    public static NonVisitTimeFacilityTypes getTypeFromID(int id)
    {
        for (NonVisitTimeFacilityTypes type : values())
        {
            if (type.ID == id)
            {
                return type;
            }
        }
        return null;
    }
}
