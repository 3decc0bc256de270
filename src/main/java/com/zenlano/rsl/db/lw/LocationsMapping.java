/*
 * Holds one record that ties an account and a location to a group: acid, groupid, an Integer
 * grouptype, locid, a Long templocid and a transType flag. Fields are filled either by the full
 * constructor, which assigns them without calling updateLWState, or one at a time by setters that
 * assign and then call updateLWState. No setter validates or converts its value, so nulls are
 * stored as given.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class LocationsMapping extends LWBase {

    public LocationsMapping ()
    {
    }

    /**
     * Arguments follow the declaration order of the fields below, so a positional call can be read
     * off against that list; they are stored as given and updateLWState is not called.
     */
    public LocationsMapping ( Integer ROWID, Integer acid, Integer groupid, Integer grouptype, Integer locid, Long templocid, Character transType)
    {
        _ROWID = ROWID;
        _acid = acid;
        _groupid = groupid;
        _grouptype = grouptype;
        _locid = locid;
        _templocid = templocid;
        _transType = transType;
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

    public Integer getacid()
    {
        return _acid;
    }

    public void setacid(Integer value)
    {
        _acid = value;
        updateLWState();
    }

    public Integer getgroupid()
    {
        return _groupid;
    }

    public void setgroupid(Integer value)
    {
        _groupid = value;
        updateLWState();
    }

    public Integer getgrouptype()
    {
        return _grouptype;
    }

    public void setgrouptype(Integer value)
    {
        _grouptype = value;
        updateLWState();
    }

    public Integer getlocid()
    {
        return _locid;
    }

    public void setlocid(Integer value)
    {
        _locid = value;
        updateLWState();
    }

    public Long gettemplocid()
    {
        return _templocid;
    }

    public void settemplocid(Long value)
    {
        _templocid = value;
        updateLWState();
    }

    public Character gettransType()
    {
        return _transType;
    }

    public void settransType(Character value)
    {
        _transType = value;
        updateLWState();
    }

        private Integer _ROWID;
        private Integer _acid;
        private Integer _groupid;
        private Integer _grouptype;
        private Integer _locid;
        private Long _templocid;
        private Character _transType;
}
