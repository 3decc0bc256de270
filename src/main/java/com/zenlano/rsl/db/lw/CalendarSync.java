/*
 * Holds one row of the call-to-calendar link: the call's id, time and duration, the native event
 * id, a status, and creation, change and sync times. All nine values come through the constructor,
 * and ROWID is the only one with a setter.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Links a call to its native calendar event. The times are epoch milliseconds.
 */
public class CalendarSync extends LWBase
{
    private Integer _ROWID;
    private Integer _CallDuration;
    private Long _CallID;
    private Long _CallTime;
    private Long _CreationDate;
    private Long _EventID;
    private Long _ModifiedDate;
    private Integer _Status;
    private Long _SyncDate;

    /**
     * Assigns the fields without calling updateLWState; only setROWID does that.
     */
    public CalendarSync(Integer _ROWID, Integer _CallDuration, Long _CallID, Long _CallTime, Long _CreationDate, Long _EventID, Long _ModifiedDate, Integer _Status, Long _SyncDate)
    {
        this._ROWID = _ROWID;
        this._CallDuration = _CallDuration;
        this._CallID = _CallID;
        this._CallTime = _CallTime;
        this._CreationDate = _CreationDate;
        this._EventID = _EventID;
        this._ModifiedDate = _ModifiedDate;
        this._Status = _Status;
        this._SyncDate = _SyncDate;
    }

    public Integer getROWID()
    {
        return this._ROWID;
    }

    /**
     * Stores the row id and then calls updateLWState, so a row id set after construction goes
     * through LWBase, unlike the other eight fields.
     */
    public void setROWID(Integer value)
    {
        this._ROWID = value;
        updateLWState();
    }

    public Integer getCallDuration()
    {
        return this._CallDuration;
    }

    public Long getCallID()
    {
        return this._CallID;
    }

    public Long getCallTime()
    {
        return this._CallTime;
    }

    public Long getCreationDate()
    {
        return this._CreationDate;
    }

    public Long getEventID()
    {
        return this._EventID;
    }

    public Long getModifiedDate()
    {
        return this._ModifiedDate;
    }

    public Integer getStatus()
    {
        return this._Status;
    }

    public Long getSyncDate()
    {
        return this._SyncDate;
    }
}
