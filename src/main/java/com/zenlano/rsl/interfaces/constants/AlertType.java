/*
 * Alert types, each with its own ID and the ID of the AlertCategory it belongs to, plus a linear
 * lookup by type ID.
 */
package com.zenlano.rsl.interfaces.constants;

import com.zenlano.core.Logger;

public enum AlertType
{
     /**
      * Type IDs start at 0 and form a number space separate from category IDs: NonAdmit has ID 5
      * but CategoryID 3, the NonAdmitAlerts ID.
      */
     AllReferrals(0, AlertCategory.ReferralAlerts.ID)
    ,NewReferral(1, AlertCategory.ReferralAlerts.ID)
    ,VisitScheduled(2, AlertCategory.ReferralAlerts.ID)
    ,AllAdmissions(3, AlertCategory.AdmissionAlerts.ID)
    ,NewAdmission(4, AlertCategory.AdmissionAlerts.ID)
    ,NonAdmit(5, AlertCategory.NonAdmitAlerts.ID)
    ;

    private AlertType(int id, int categoryID)
    {
        ID = id;
        CategoryID = categoryID;
    }

    public final int ID;
    public final int CategoryID;

    public static AlertType getAlertTypeByID(int id)
    {
        for (AlertType alertType : values())
        {
            if (alertType.ID == id)
            {
                return alertType;
            }
        }
        // An ID with no match is logged and returns null rather than throwing.
        Logger.error("AlertType", "Invalid ID: " + String.valueOf(id));
        return null;
    }
}
