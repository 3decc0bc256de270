/*
 * Holds one location record in memory: a row id, location and account ids, a Long templocid, a
 * description and three single-character flags. The full constructor fills every field at once
 * without calling updateLWState. Each setter assigns its field and then calls updateLWState, so
 * the inherited state follows every edit. Getters return the fields as stored, with no defaults
 * and no conversion.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class Locations extends LWBase{

    /**
     * Leaves every field null; values are then supplied through the setters, each of which also
     * calls updateLWState.
     */
    public Locations ()
    {
    }

    /**
     * Parameters come in the order type, active, transtype but are assigned active first; the
     * order of assignment has no effect, but callers must pass the three Character flags in
     * parameter order, because swapping them still compiles and silently mixes them up.
     */
    public Locations ( Integer ROWID, Integer locid, Long templocid, Integer acid, String description, Character type, Character active, Character transtype)
    {
        _ROWID = ROWID;
        _locid = locid;
        _templocid = templocid;
        _acid = acid;
        _description = description;
        _active = active;
        _type = type;
        _transtype = transtype;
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

    public Character getactive()
    {
        return _active;
    }

    public void setactive(Character value)
    {
        _active = value;
        updateLWState();
    }

    public Character gettype()
    {
        return _type;
    }

    public void settype(Character value)
    {
        _type = value;
        updateLWState();
    }

    public Character gettranstype()
    {
        return _transtype;
    }

    public void settranstype(Character value)
    {
        _transtype = value;
        updateLWState();
    }

    public String get_description()
    {
        return _description;
    }

    public void set_description(String value)
    {
        _description = value;
        updateLWState();
    }

    public Integer get_acid()
    {
        return _acid;
    }

    public void set_acid(Integer value)
    {
        _acid = value;
        updateLWState();
    }

    public Integer get_locid()
    {
        return _locid;
    }

    public void set_locid(Integer value)
    {
        _locid = value;
        updateLWState();
    }

    public Long get_templocid()
    {
        return _templocid;
    }

    public void set_templocid(Long value)
    {
        _templocid = value;
        updateLWState();
    }

         private Integer _ROWID;
         private Integer _locid;
         private Long _templocid;
         private Integer _acid;
         private String _description;
         private Character _active;
         private Character _type;
         private Character _transtype;
}
