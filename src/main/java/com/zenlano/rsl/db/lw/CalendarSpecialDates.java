/*
 * Carries one date's birthday, anniversary and reminder flags with the referral source group's id
 * and type. The constructor sets all six values, and the setters replace them one at a time with
 * no other effect.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;

/**
 * Markers for one date of a referral source (group): whether a contact's birthday or anniversary,
 * or a reminder, falls on it. Built by CalendarEventQuery; no table holds it.
 */
public class CalendarSpecialDates implements ICalendarSpecialDates
{
    private HDateTime _date;
    private boolean _hasBirthday;
    private boolean _hasAnniversary;
    private boolean _hasReminder;
    /**
     * Plain ints, so unlike the row classes a group id or type can never be null.
     */
    private int _groupId;
    private int _groupType;

    public CalendarSpecialDates(HDateTime date, boolean hasBirthday, boolean hasAnniversary, boolean hasReminder, int groupId, int groupType)
    {
        _date = date;
        _hasBirthday = hasBirthday;
        _hasAnniversary = hasAnniversary;
        _hasReminder = hasReminder;
        _groupId = groupId;
        _groupType = groupType;
    }

    public int getGroupType()
    {
        return _groupType;
    }

    public int getGroupId()
    {
        return _groupId;
    }

    public HDateTime getDate()
    {
        return _date;
    }

    public boolean hasReminder()
    {
        return _hasReminder;
    }

    public boolean hasBirthday()
    {
        return _hasBirthday;
    }

    /**
     * The getter is spelled hasAnniversay while its setter is setHasAnniversary; both use the same
     * _hasAnniversary field.
     */
    public boolean hasAnniversay()
    {
        return _hasAnniversary;
    }

    public void setGroupType(int groupType)
    {
        _groupType = groupType;
    }

    public void setGroupId(int groupId)
    {
        _groupId = groupId;
    }

    public void setDate(HDateTime date)
    {
        _date = date;
    }

    public void setHasReminder(boolean hasReminder)
    {
        _hasReminder = hasReminder;
    }

    public void setHasBirthday(boolean hasBirthday)
    {
        _hasBirthday = hasBirthday;
    }

    /**
     * Only this setter and the constructor change the anniversary flag.
     */
    public void setHasAnniversary(boolean hasAnniversay)
    {
        _hasAnniversary = hasAnniversay;
    }
}
