/*
 * Represents one alert whose identity, category, type, text and alert and received dates are fixed
 * at construction. Only three values stay editable: the read date, the cleared date and the
 * transType flag. Their three setters are the only members here that call updateLWState. There is
 * no no-argument constructor, so every instance must be built with all thirteen values.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public final class MobileAlerts extends LWBase
{
    /**
     * Final fields are assigned once in the constructor and never change, so correcting any of
     * them means building a new instance.
     */
    private final Integer _ROWID;
    private final Integer _alertID;
    private final Integer _acid;
    private final Integer _alertCategoryID;
    private final String _alertCategoryName;
    private final Integer _alertTypeID;
    private final String _alertTypeName;
    private final String _description;
    private final HDateTime _alertDate;
    private final HDateTime _receivedDate;

    /**
     * Mutable fields; they may start null from the constructor and are replaced only through their
     * setters.
     */
    private HDateTime _readDate;
    private HDateTime _clearedDate;

    private Character _transType;

    /**
     * Stores each argument as given, including nulls, and keeps the HDateTime references
     * themselves rather than copies; updateLWState is not called here.
     */
    public MobileAlerts
    (Integer ROWID, Integer alertID, Integer acid, Integer alertCategoryID, String alertCategoryName,
        Integer alertTypeID, String alertTypeName, String description, HDateTime alertDate, HDateTime receivedDate,
        HDateTime readDate, HDateTime clearedDate, Character transType)
    {
        _ROWID = ROWID;
        _alertID = alertID;
        _acid = acid;
        _alertCategoryID = alertCategoryID;
        _alertCategoryName = alertCategoryName;
        _alertTypeID = alertTypeID;
        _alertTypeName = alertTypeName;
        _description = description;
        _alertDate = alertDate;
        _receivedDate = receivedDate;
        _readDate = readDate;
        _clearedDate = clearedDate;
        _transType = transType;

    }

    public Integer getROWID()
    {
        return _ROWID;
    }
    public Integer getAlertID()
    {
        return _alertID;
    }
    public Integer getAlertCategoryID()
    {
        return _alertCategoryID;
    }
    public String getAlertCategoryName()
    {
        return _alertCategoryName;
    }
    public Integer getAlertTypeID()
    {
        return _alertTypeID;
    }
    public String getAlertTypeName()
    {
        return _alertTypeName;
    }
    public String getDescription()
    {
        return _description;
    }
    public HDateTime getReceivedDate()
    {
        return _receivedDate;
    }
    /**
     * Account id getter, spelled getACID even though the field is _acid.
     */
    public Integer getACID()
    {
        return _acid;
    }
    public HDateTime getAlertDate()
    {
        return _alertDate;
    }
    public HDateTime getReadDate()
    {
        return _readDate;
    }
    /**
     * Any value, null included, replaces the read date and then calls updateLWState; passing null
     * therefore clears the date and is still recorded as an edit.
     */
    public void setReadDate(HDateTime value)
    {
        _readDate = value;
        updateLWState();
    }
    public HDateTime getClearedDate()
    {
        return _clearedDate;
    }
    public void setClearedDate(HDateTime value)
    {
        _clearedDate = value;
        updateLWState();
    }
    public Character getTransType()
    {
        return _transType;
    }
    public void setTransType(Character value)
    {
        _transType = value;
        updateLWState();
    }
}
