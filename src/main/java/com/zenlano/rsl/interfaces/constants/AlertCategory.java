/*
 * Alert categories with fixed integer IDs 1 to 6, and a linear lookup from an ID back to its
 * constant.
 */
package com.zenlano.rsl.interfaces.constants;

import com.zenlano.core.Logger;

public enum AlertCategory
{
     ReferralAlerts(1)
    ,AdmissionAlerts(2)
    ,NonAdmitAlerts(3)
    ,ClientUpdateAlerts(4)
    ,UnsignedOrdersAlerts(5)
    ,ACAlerts(6)
    ;

    private AlertCategory(int id) { ID = id; }

    public final int ID;

    public static AlertCategory getAlertCategoryByID(int id)
    {
        for (AlertCategory alertCategory : values())
        {
            if (alertCategory.ID == id)
            {
                return alertCategory;
            }
        }
        // An unknown ID is logged and yields null, so getAlertCategoryByID(7) returns null and
        // callers must handle it.
        Logger.error("AlertCategory", "Invalid ID: " + String.valueOf(id));
        return null;
    }
}
