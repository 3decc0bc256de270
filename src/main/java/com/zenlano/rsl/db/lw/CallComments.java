/*
 * Holds one comment of a call: its acid and caid, note id, text and time, an active flag and a
 * transaction type. The constructor assigns all eight values. ROWID, caid, noteid, notetext and
 * transType have setters that call updateLWState after storing, while acid, active and notetime
 * cannot change once the object is built.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Comment row of a call. recordActive is read under the name "active", as the query
 * selects it.
 */
public class CallComments extends LWBase
{
    private Integer _ROWID;
    private Integer _acid;
    /**
     * A single-character flag, boxed so it can be null; no setter changes it.
     */
    private Character _active;
    private Long _caid;
    private Long _noteid;
    private String _notetext;
    private HDateTime _notetime;
    private Character _transType;

    public CallComments(Integer _ROWID, Integer _acid, Character _active, Long _caid, Long _noteid, String _notetext, HDateTime _notetime, Character _transType)
    {
        this._ROWID = _ROWID;
        this._acid = _acid;
        this._active = _active;
        this._caid = _caid;
        this._noteid = _noteid;
        this._notetext = _notetext;
        this._notetime = _notetime;
        this._transType = _transType;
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

    public Integer getacid()
    {
        return this._acid;
    }

    public Character getactive()
    {
        return this._active;
    }

    public Long getcaid()
    {
        return this._caid;
    }

    public void setcaid(Long value)
    {
        this._caid = value;
        updateLWState();
    }

    public Long getnoteid()
    {
        return this._noteid;
    }

    public void setnoteid(Long value)
    {
        this._noteid = value;
        updateLWState();
    }

    public String getnotetext()
    {
        return this._notetext;
    }

    /**
     * Changing the text leaves notetime as it was, since no setter here updates the time.
     */
    public void setnotetext(String value)
    {
        this._notetext = value;
        updateLWState();
    }

    public HDateTime getnotetime()
    {
        return this._notetime;
    }

    /**
     * transType is a boxed Character, so callers must allow for null before unboxing it.
     */
    public Character gettransType()
    {
        return this._transType;
    }

    public void settransType(Character value)
    {
        this._transType = value;
        updateLWState();
    }
}
