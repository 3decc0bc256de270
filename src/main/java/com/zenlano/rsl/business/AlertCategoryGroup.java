/*
 * Groups one alert category with its alert type groups and carries two stored flags, expanded and
 * read. Neither flag is worked out from the alerts. Unread counts and alert lists, by contrast,
 * are gathered from the type groups on each call.
 */
package com.zenlano.rsl.business;

import com.zenlano.rsl.db.lw.AlertCategories;
import com.zenlano.rsl.db.lw.MobileAlerts;

import java.util.ArrayList;
import java.util.List;

public class AlertCategoryGroup
{
    private boolean _expanded = false;
    private AlertCategories _alertCategory;
    private ArrayList<AlertTypeGroup> _alertTypeGroups = new ArrayList<AlertTypeGroup>();
    private boolean _read;
    
    public AlertCategoryGroup(AlertCategories alertCategory, boolean read)
    {
        _alertCategory = alertCategory;
        _read = read;
    }
    
    public void addAlertTypeGroup(AlertTypeGroup alertTypeGroup)
    {
        // AlertTypeGroup does not override equals, so contains matches only the same instance; two
        // separate groups for the same type can both be added.
        if (!_alertTypeGroups.contains(alertTypeGroup))
            _alertTypeGroups.add(alertTypeGroup);
    }
    
    public void removeAlertTypeGroup(AlertTypeGroup alertTypeGroup)
    {
        if (_alertTypeGroups.contains(alertTypeGroup))
            _alertTypeGroups.remove(alertTypeGroup);
    }
    
    public AlertCategories getAlertCategory()
    {
        return _alertCategory;
    }
    
    /**
     * Returns the live list, so additions made through it skip the duplicate check in
     * addAlertTypeGroup.
     */
    public ArrayList<AlertTypeGroup> getAlertTypeGroups()
    {
        return _alertTypeGroups;
    }
    
    public boolean getGroupIsExpanded()
    {
        return _expanded;
    }
    
    public void setGroupIsExpanded(boolean expanded)
    {
        _expanded = expanded;
    }
    
    public boolean getCategoryIsRead()
    {
        return _read;
    }
    
    public void setCategoryIsRead(boolean read)
    {
        _read = read;
    }
    
    /**
     * Sums each type group's unread count; for example, groups with 2 and 3 unread alerts give 5.
     */
    public int getNumberOfUnreadAlertsInCategory() {
        int numOfUnreadAlerts = 0;
        for (AlertTypeGroup group : _alertTypeGroups) {
            numOfUnreadAlerts += group.getNumberOfUnreadAlertsInType();
        }
        return numOfUnreadAlerts;
    }
    
    /**
     * Builds a new list that concatenates each group's alerts in group order.
     */
    public List<MobileAlerts> getAlertsInCategory()
    {
        List<MobileAlerts> alerts = new ArrayList<MobileAlerts>();
        for (AlertTypeGroup group : _alertTypeGroups) {
            alerts.addAll(group.getAlertsInType());
        }
        return alerts;
    }
}
