/*
 * Holds one dashboard row: an item, four values and a total, all strings, plus two integer row
 * ids. Every setter calls updateLWState() after assigning. The string setters first pass the
 * column name, the limit 255 and the value's length to checkLength, and skip that call for null.
 * With no no-argument constructor, instances are made only from all eight values.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class ACDashboard extends LWBase
{
    /**
     * _ROWID and _rowid are separate fields that differ only in case, each with its own accessors,
     * getROWID/setROWID and getrowid/setrowid.
     */
    private Integer _ROWID;
    private String _hhmedicare;
    private String _hhnonmedicare;
    private String _hosmedicare;
    private String _hosnonmedicare;
    private String _item;
    private Integer _rowid;
    private String _total;

    /**
     * Values are stored as given; the 255-character checks run only in the setters, so strings
     * passed here are never passed to checkLength.
     */
    public ACDashboard(final Integer ROWID, final String hhmedicare, final String hhnonmedicare, final String hosmedicare, final String hosnonmedicare, final String item, final Integer rowid, final String total)
    {
        super();
        _ROWID = ROWID;
        _hhmedicare = hhmedicare;
        _hhnonmedicare = hhnonmedicare;
        _hosmedicare = hosmedicare;
        _hosnonmedicare = hosnonmedicare;
        _item = item;
        _rowid = rowid;
        _total = total;
    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    public void setROWID(Integer value)
    {
        _ROWID = value;
        updateLWState();
    }
    public String gethhmedicare()
    {
        return _hhmedicare;
    }

    public void sethhmedicare(String value)
    {
        // A null value skips checkLength and is stored as null; the same holds for each string
        // setter below.
        if(value != null) checkLength("hhmedicare", 255, value.length());
        _hhmedicare = value;
        updateLWState();
    }
    public String gethhnonmedicare()
    {
        return _hhnonmedicare;
    }

    public void sethhnonmedicare(String value)
    {
        if(value != null) checkLength("hhnonmedicare", 255, value.length());
        _hhnonmedicare = value;
        updateLWState();
    }
    public String gethosmedicare()
    {
        return _hosmedicare;
    }

    public void sethosmedicare(String value)
    {
        if(value != null) checkLength("hosmedicare", 255, value.length());
        _hosmedicare = value;
        updateLWState();
    }
    public String gethosnonmedicare()
    {
        return _hosnonmedicare;
    }

    public void sethosnonmedicare(String value)
    {
        if(value != null) checkLength("hosnonmedicare", 255, value.length());
        _hosnonmedicare = value;
        updateLWState();
    }
    public String getitem()
    {
        return _item;
    }

    public void setitem(String value)
    {
        if(value != null) checkLength("item", 255, value.length());
        _item = value;
        updateLWState();
    }
    public Integer getrowid()
    {
        return _rowid;
    }

    /**
     * Changes only the lowercase _rowid, never _ROWID.
     */
    public void setrowid(Integer value)
    {
        _rowid = value;
        updateLWState();
    }
    public String gettotal()
    {
        return _total;
    }

    /**
     * total is a String, and nothing checks it against the other columns.
     */
    public void settotal(String value)
    {
        if(value != null) checkLength("total", 255, value.length());
        _total = value;
        updateLWState();
    }

}
