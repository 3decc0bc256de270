/*
 * Pairs one alert type with its alerts and a stored read flag, and counts unread alerts on demand.
 */
package com.zenlano.rsl.business;

import com.zenlano.rsl.db.lw.AlertTypes;
import com.zenlano.rsl.db.lw.MobileAlerts;

import java.util.ArrayList;
import java.util.List;

public class AlertTypeGroup
{
    private AlertTypes _alertType;
    private List<MobileAlerts> _alertsForType = new ArrayList<MobileAlerts>();
    private boolean _read;
    
    /**
     * The given list is kept as passed, not copied, so later changes to it show up here.
     */
    public AlertTypeGroup(AlertTypes alertType, List<MobileAlerts> alertsForType, boolean read)
    {
        _alertType = alertType;
        _alertsForType = alertsForType;
        _read = read;
    }
    
    public AlertTypes getAlertType()
    {
        return _alertType;
    }
    
    public List<MobileAlerts> getAlertsInType()
    {
        return _alertsForType;
    }
    
    public void setAlertsInType(List<MobileAlerts> alertsForType)
    {
        _alertsForType = alertsForType;
    }
    
    public boolean getTypeIsRead()
    {
        return _read;
    }
    
    public void setTypeIsRead(boolean read)
    {
        _read = read;
    }
    
    /**
     * An alert counts as unread while its read date is null; a null alert list throws
     * NullPointerException.
     */
    public int getNumberOfUnreadAlertsInType() {
        int numOfUnreadAlerts = 0;
        for (MobileAlerts alert : _alertsForType) {
            if (alert.getReadDate() == null) {
                numOfUnreadAlerts++;
            }
        }
        return numOfUnreadAlerts;
    }
}
