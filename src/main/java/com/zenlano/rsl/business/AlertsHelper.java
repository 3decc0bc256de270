/*
 * Reads, filters and updates alerts received from the server, using the database handle given at
 * construction. getAllAlerts limits alerts to the types whose subscription setting is on: it maps
 * each stored type to a Settings entry, then builds an ID list for the query. The mark and clear
 * methods stamp the current time, set the Update transaction code and save the alert. The
 * remaining methods map types and categories to settings, long descriptions, built "All" types and
 * image resource numbers, or sort types by category and then by type order.
 */
package com.zenlano.rsl.business;

import com.zenlano.android.communications.JSONHelper;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.db.lw.AlertCategories;
import com.zenlano.rsl.db.lw.AlertDetails;
import com.zenlano.rsl.db.lw.AlertTypes;
import com.zenlano.rsl.db.lw.MobileAlerts;
import com.zenlano.rsl.db.query.AlertTypesQuery;
import com.zenlano.rsl.db.query.MobileAlertsQuery;
import com.zenlano.rsl.interfaces.constants.AlertCategory;
import com.zenlano.rsl.interfaces.constants.AlertType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Note: "Alerts" are alerts that the server has sent us. This is to differentiate
 * between "messages", which are generated on the client end. 
 *
 */
public class AlertsHelper
{
    /**
     * Database used for the loads and saves made by the instance methods.
     */
    private IDatabase _db;
    
    public AlertsHelper(IDatabase db, RslState state)
    {
        _db = db;
    }
    
    /**
     * Gets the alerts of all subscribed alert types.
     * @return
     */
    public List<MobileAlerts> getAllAlerts()
    {
        // Starts empty, so the method returns a non-null list when nothing is subscribed.
        List<MobileAlerts> alerts = new ArrayList<MobileAlerts>();
        ArrayList<AlertTypes> types = getSubscribedAlertTypes();
        // The query runs only when at least one type is subscribed, so an empty "()" ID list is
        // never built.
        if (!Utilities.isNullOrEmpty(types))
        {
            alerts = MobileAlertsQuery.loadAll(_db, getAlertTypesSQLText(types));
        }
        return alerts;
    }
    
    /**
     * Gets the alerts that have been cleared.
     * @return
     */
    public List<MobileAlerts> getClearedAlerts()
    {
        return MobileAlertsQuery.loadClearedAlerts(_db);
    }
    
    /**
     * Loads every stored alert type and keeps, in load order, those whose mapped setting reads as
     * true.
     */
    public ArrayList<AlertTypes> getSubscribedAlertTypes()
    {
        ArrayList<AlertTypes> alertTypes = new ArrayList<AlertTypes>();
        List<AlertTypes> allTypes = AlertTypesQuery.loadAll(_db);
        for (AlertTypes type : allTypes)
        {
            // A type that maps to no setting makes getAlertTypeSettingFromType return null, and
            // is then treated as not subscribed.
            Settings setting = getAlertTypeSettingFromType(type);
            if (setting != null && setting.getValueAsBoolean())
            {
                alertTypes.add(type);
            }
        }
        return alertTypes;
    }
    
    /**
     * Counts alerts whose read date is null; an empty list gives 0.
     */
    public int getUnreadAlertsCount(List<MobileAlerts> alerts)
    {
        int unread = 0;
        for (MobileAlerts alert : alerts)
        {
            if (alert.getReadDate() == null)
            {
                unread++;
            }
        }
        return unread;
    }
    
    /**
     * Returns at the first unread alert in the category; unread alerts from other categories are
     * ignored.
     */
    public boolean hasUnreadAlertsInCategory(List<MobileAlerts> alerts, AlertCategories category)
    {
        for (MobileAlerts alert : alerts)
        {
            if (alert.getAlertCategoryID() == category.getAlertCategoryID())
            {
                if (alert.getReadDate() == null)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Same check as hasUnreadAlertsInCategory, but matched on the alert type ID.
     */
    public boolean hasUnreadAlertsInType(List<MobileAlerts> alerts, AlertTypes type)
    {
        for (MobileAlerts alert : alerts)
        {
            if (alert.getAlertTypeID() == type.getAlertTypeID())
            {
                if (alert.getReadDate() == null)
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Each alert goes through markAlertRead, so alerts already read keep their original read date
     * and are not saved again.
     */
    public void markAlertsRead(List<MobileAlerts> alerts)
    {
        for (MobileAlerts alert : alerts)
        {
            markAlertRead(alert);
        }
    }
    
    /**
     * Only alerts whose category ID matches are marked; the rest of the list is left unchanged.
     */
    public void markAlertsReadInCategory(List<MobileAlerts> alerts, AlertCategories category)
    {
        for (MobileAlerts alert : alerts)
        {
            if (alert.getAlertCategoryID() == category.getAlertCategoryID())
            {
                markAlertRead(alert);
            }
        }
    }
    
    public void markAlertsReadInType(List<MobileAlerts> alerts, AlertTypes type)
    {
        for (MobileAlerts alert : alerts)
        {
            if (alert.getAlertTypeID() == type.getAlertTypeID())
            {
                markAlertRead(alert);
            }
        }
    }
    
    /**
     * Stamps the current time as the read date, sets the Update transaction code and saves the
     * alert; alerts already read are skipped, with no write.
     */
    public void markAlertRead(MobileAlerts alert)
    {
        if (alert.getReadDate() == null)
        {
            alert.setReadDate(new HDateTime());
            alert.setTransType(TransactionType.Update.Code);
            MobileAlertsQuery.saveLW(_db, alert);
        }
    }
    
    public void clearAlerts(List<MobileAlerts> alerts)
    {
        for (MobileAlerts alert : alerts)
        {
            clearAlert(alert);
        }
    }

    /**
     * Unlike markAlertRead there is no guard here, so an alert that is already cleared gets a new
     * cleared date and is saved again.
     */
    public void clearAlert(MobileAlerts alert)
    {
        alert.setClearedDate(new HDateTime());
        alert.setTransType(TransactionType.Update.Code);
        MobileAlertsQuery.saveLW(_db, alert);
    }

    /**
     * Public entry point that delegates to the JSON parsing method below.
     */
    public static List<AlertDetails> getAlertDetailsFromDescription(final String alertDescription)
    {
        return getAlertDetailsFromJSON(alertDescription);
    }
    
    /**
     * Builds one AlertDetails per key/value pair in the map's key order; a null or empty map
     * yields an empty list.
     */
    private static List<AlertDetails> getAlertDetailsFromJSON(final String alertDescription)
    {
        Map<String, String> keyValuePairs = JSONHelper.getKeyValueFromJSON(alertDescription);
        List<AlertDetails> modelList = new ArrayList<AlertDetails>();
        if (keyValuePairs != null && !keyValuePairs.isEmpty())
        {
            for (String key : keyValuePairs.keySet())
            {
                modelList.add(new AlertDetails(key, keyValuePairs.get(key)));
            }
        }
        
        return modelList;
    }
    
    /**
     * Joins the type IDs into a parenthesised, comma-separated list for MobileAlertsQuery.loadAll;
     * for example, IDs 3 and 7 give "(3,7)".
     */
    private String getAlertTypesSQLText(List<AlertTypes> types)
    {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("(");
        List<Integer> ids = new ArrayList<Integer>();
        for (AlertTypes type : types)
        {
            ids.add(type.getAlertTypeID());
        }
        strBuf.append(Utilities.join(ids, ","));
        strBuf.append(")");
        return strBuf.toString();
    }
    
    /**
     * Sorts the caller's list in place using AlertTypesComparator.
     */
    public void sortAlertTypes(List<AlertTypes> types)
    {
        Collections.sort(types, new AlertTypesComparator());
    }
    
    /**
     * Only four types have a long description; AllReferrals, AllAdmissions and any other type
     * return an empty string.
     */
    public String getAlertTypeLongDescriptionFromType(AlertTypes alertType)
    {
        AlertType alertTypeEnum = AlertType.getAlertTypeByID(alertType.getAlertTypeID());
        String alertTypeText = "";
        // An ID with no matching AlertType has no long description.
        if (alertTypeEnum == null)
        {
            return alertTypeText;
        }
        switch(alertTypeEnum)
        {
            case NewReferral:
            {
                alertTypeText = ResourceString.AlertTypes_NewReferral_LongDescription.toString();
                break;
            }    
            case VisitScheduled: 
            {
                alertTypeText = ResourceString.AlertTypes_VisitScheduled_LongDescription.toString();
                break;
            }    
            case NewAdmission:
            {
                alertTypeText = ResourceString.AlertTypes_NewAdmission_LongDescription.toString();
                break;
            }    
            case NonAdmit:
            {
                alertTypeText = ResourceString.AlertTypes_NonAdmit_LongDescription.toString();
                break;
            }
            default:
                break;
        }
        return alertTypeText;
    }

    /**
     * Maps six alert types to their subscription setting; any other type, or an ID with no
     * AlertType, returns null.
     */
    public Settings getAlertTypeSettingFromType(AlertTypes alertType)
    {
        AlertType alertTypeEnum = AlertType.getAlertTypeByID(alertType.getAlertTypeID());
        Settings setting = null;
        if (alertTypeEnum == null)
        {
            return setting;
        }
        switch(alertTypeEnum)
        {
            case NewReferral:
            {
                setting = Settings.NEW_REFERRAL_ALERTS;
                break;
            }    
            case VisitScheduled: 
            {
                setting = Settings.VISIT_SCHEDULED_ALERTS;
                break;
            }    
            case NewAdmission:
            {
                setting = Settings.NEW_ADMISSION_ALERTS;
                break;
            }    
            case NonAdmit:
            {
                setting = Settings.NONADMIT_ALERTS;
                break;
            }
            case AllReferrals:
            {
                setting = Settings.ALL_REFERRAL_ALERTS;
                break;
            }    
            case AllAdmissions:
            {
                setting = Settings.ALL_ADMISSION_ALERTS;
                break;
            }
            default:
                break;
        }
        return setting;
    }
    
    /**
     * Use this for getting the "All" type for a category (i.e. only referrals and admissions, where you can
     * either get "All" or selective alerts.
     * @param category
     * @return
     */
    public AlertTypes getAlertTypeForEntireCategory(AlertCategories category)
    {
        // Only the referral and admission categories get a type. It is built fresh rather than
        // loaded, and carries the matching All type ID, the category's ID and sort order, and -1;
        // other categories return null.
        AlertCategory categoryEnum = AlertCategory.getAlertCategoryByID(category.getAlertCategoryID());
        AlertTypes returnVal = null;
        switch (categoryEnum)
        {
            case ReferralAlerts:
                returnVal = new AlertTypes(null, AlertType.AllReferrals.ID, category.getAlertCategoryID(), "All Referrals", -1, category.getAlertCategorySortOrder());
                break;
            case AdmissionAlerts:
                returnVal = new AlertTypes(null, AlertType.AllAdmissions.ID, category.getAlertCategoryID(), "All Admissions", -1, category.getAlertCategorySortOrder());
                break;
            default:
                break;
        }
        return returnVal;
    }

    /**
     * Checks to see if the passed-in alert type is intended for an entire category, not just 
     * specific types of a category. Examples are ALL referrals, or ALL admissions.
     * @param alertType
     * @return
     */
    public boolean isAlertTypeSettingForEntireCategory(AlertTypes alertType)
    {
        AlertType alertTypeEnum = AlertType.getAlertTypeByID(alertType.getAlertTypeID());
        boolean isForEntireCategory = false;
        if (alertTypeEnum == null)
        {
            return isForEntireCategory;
        }
        // NonAdmit counts as a whole-category type along with the two All types; every other type
        // gives false.
        switch(alertTypeEnum)
        {
            case NonAdmit:
            case AllReferrals:
            case AllAdmissions:
                isForEntireCategory = true;
                break;
        }
        return isForEntireCategory;
    }

    public int getAlertCategoryImageResourceFromCategory(AlertCategories category)
    {
        AlertCategory categoryEnum = AlertCategory.getAlertCategoryByID(category.getAlertCategoryID());
        
        // Categories not listed in the switch keep this default resource number.
        int imageResource = 6106;
        switch (categoryEnum)
        {
            case ReferralAlerts:
                imageResource = 6104;
                break;
            case AdmissionAlerts:
                imageResource = 6102;
                break;
            case NonAdmitAlerts:
                imageResource = 6103;
                break;
            case ClientUpdateAlerts:
                imageResource = 6101;
                break;
            case ACAlerts:
                imageResource = 6100;
                break;
            default:
                imageResource = 6106;
                break;
        }
        
        return imageResource;
    }

    /**
     * Orders types in the same category by type sort order, and types in different categories by
     * category sort order; every branch overwrites the initial -1.
     */
    private class AlertTypesComparator implements Comparator<AlertTypes>
    {
        @Override
        public int compare(AlertTypes a1, AlertTypes a2)
        {
            int returnValue = -1;
            // For example, two types in one category with type orders 2 and 5 compare as -1, while
            // types from categories with sort orders 4 and 1 compare as 1.
            if (a1.getAlertCategoryID() == a2.getAlertCategoryID())
            {
                if (a1.getAlertTypeSortOrder().intValue() < a2.getAlertTypeSortOrder().intValue())
                {
                    returnValue = -1;
                }
                else
                {
                    if (a1.getAlertTypeSortOrder().intValue() == a2.getAlertTypeSortOrder().intValue())
                    {
                        returnValue = 0;
                    }
                    else
                    {
                        returnValue = 1;
                    }
                }
            }
            else
            {
                if (a1.getAlertCategorySortOrder().intValue() < a2.getAlertCategorySortOrder().intValue())
                {
                    returnValue = -1;
                }
                else
                {
                    if (a1.getAlertCategorySortOrder().intValue() == a2.getAlertCategorySortOrder().intValue())
                    {
                        returnValue = 0;
                    }
                    else
                    {
                        returnValue = 1;
                    }
                }
            }
            return returnValue;
        }
    }
}
