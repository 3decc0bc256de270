/*
 * Holds one row linking an event to its native calendar entry, with the time it was synced. The
 * constructors only assign fields, and each setter stores its value and then calls updateLWState
 * from LWBase.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Links an RSL event (its CalendarEventType code and RSL id) to a native calendar event id.
 */
public class CalendarEventSync extends LWBase
{
    /**
     * Boxed types, so any column can be null; the no-argument constructor leaves every field null
     * until a setter fills it.
     */
    private Integer _ROWID;
    private Long _EventID;
    private Integer _EventType;
    private Long _RSLEventID;
    private HDateTime _SyncDate;

    public CalendarEventSync()
    {
    }

    public CalendarEventSync(Integer _ROWID, Long _EventID, Integer _EventType, Long _RSLEventID, HDateTime _SyncDate)
    {
        this._ROWID = _ROWID;
        this._EventID = _EventID;
        this._EventType = _EventType;
        this._RSLEventID = _RSLEventID;
        this._SyncDate = _SyncDate;
    }

    public Integer getROWID()
    {
        return this._ROWID;
    }

    public void setROWID(Integer value)
    {
        this._ROWID = value;
        updateLWState();
    }

    public Long getEventID()
    {
        return this._EventID;
    }

    public void setEventID(Long value)
    {
        this._EventID = value;
        updateLWState();
    }

    public Integer getEventType()
    {
        return this._EventType;
    }

    public void setEventType(Integer value)
    {
        this._EventType = value;
        updateLWState();
    }

    public Long getRSLEventID()
    {
        return this._RSLEventID;
    }

    public void setRSLEventID(Long value)
    {
        this._RSLEventID = value;
        updateLWState();
    }

    public HDateTime getSyncDate()
    {
        return this._SyncDate;
    }

    /**
     * As with every setter here, updateLWState runs after the field has changed, so it sees the
     * new value.
     */
    public void setSyncDate(HDateTime value)
    {
        this._SyncDate = value;
        updateLWState();
    }
}
