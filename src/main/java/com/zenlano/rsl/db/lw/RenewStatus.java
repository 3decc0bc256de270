/*
 * Holds one row of an id, a last-updated time, a name and an integer status as a mutable LWBase
 * bean; each setter stores its value then calls updateLWState, and the constructor assigns fields
 * directly without either step.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class RenewStatus extends LWBase
{
    public RenewStatus()
    {

    }

    public RenewStatus(java.lang.Integer _ROWID, HDateTime _LastUpdated, java.lang.String _Name, java.lang.Integer _Status)
    {
        super();
        this._ROWID = _ROWID;
        this._LastUpdated = _LastUpdated;
        this._Name = _Name;
        this._Status = _Status;
    }

    private java.lang.Integer _ROWID;
    private HDateTime _LastUpdated;
    private java.lang.String _Name;
    private java.lang.Integer _Status;


    public java.lang.Integer getROWID() { return _ROWID; }
    public void setROWID(java.lang.Integer value) { _ROWID = value; updateLWState();}
    public HDateTime getLastUpdated() { return _LastUpdated; }
    public void setLastUpdated(HDateTime value) { _LastUpdated = value; updateLWState();}
    public java.lang.String getName() { return _Name; }
    public void setName(java.lang.String value) {
        // Only the length check depends on the null test; the value, null included, is always
        // stored. A 70-character name reaches checkLength as ("Name", 64, 70).
        if (value != null)
        checkLength("Name", 64, value.length());
        _Name = value; updateLWState();}
    public java.lang.Integer getStatus() { return _Status; }
    public void setStatus(java.lang.Integer value) { _Status = value; updateLWState();}

}
