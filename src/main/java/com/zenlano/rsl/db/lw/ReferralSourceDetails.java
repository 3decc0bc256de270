/*
 * Holds one record of nineteen nullable fields: eight Integer, three HDate and eight String
 * values. The setters for the eight String fields pass a non-null value's length and a fixed limit
 * to the inherited checkLength() before storing it. The Integer and HDate setters store whatever
 * they receive. Every setter then calls updateLWState(). Both constructors skip both steps: the
 * empty one leaves every field null, and the full one copies all nineteen arguments straight into
 * the fields.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDate;

public class ReferralSourceDetails extends LWBase
{
    
    private Integer _ROWID;

    private Integer                      _acid;

    /**
     * HDate fields keep the reference that was passed. Neither the constructor nor the setters
     * copy or check it, so a later change to that HDate object is seen here too.
     */
    private HDate                        _adate;

    private Integer                      _admitted;

    private String                       _areason;

    private HDate                        _ddate;

    private Integer                      _discharged;

    private String                       _dreason;

    private String                       _name;

    private Integer                      _officeid;

    private Integer                      _officetype;

    private Integer                      _primarypoid;

    private String                       _rbranch;

    private String                       _rcontact;

    private HDate                        _rdate;

    private String                       _rpayor;

    private String                       _rsource;

    private Integer                      _slid;

    private String                       _status;

    /**
     * Leaves all nineteen fields null. Only values set afterwards through the setters have their
     * lengths passed to checkLength() and trigger updateLWState().
     */
    public ReferralSourceDetails()
    {
    }
    
    /**
     * The arguments are copied into the fields without checkLength(). String values longer than
     * the setter limits are kept as given, for example a four-character crbranch against rbranch's
     * limit of 3. Only later setter calls pass those lengths to checkLength().
     */
    public ReferralSourceDetails( Integer cROWID, Integer cacid, HDate cadate, Integer cadmitted, String careason, HDate cddate, Integer cdischarged, String cdreason, String cname, Integer cofficeid, Integer cofficetype, Integer cprimarypoid, String crbranch, String crcontact, HDate crdate, String crpayor, String crsource, Integer cslid, String cstatus )
    {
        _ROWID = cROWID;

        _acid = cacid;

        _adate = cadate;

        _admitted = cadmitted;

        _areason = careason;

        _ddate = cddate;

        _discharged = cdischarged;

        _dreason = cdreason;

        _name = cname;

        _officeid = cofficeid;

        _officetype = cofficetype;

        _primarypoid = cprimarypoid;

        _rbranch = crbranch;

        _rcontact = crcontact;

        _rdate = crdate;

        _rpayor = crpayor;

        _rsource = crsource;

        _slid = cslid;

        _status = cstatus;

    }

    public Integer getROWID()
    {
        return _ROWID;
    }

    public void setROWID( Integer newvalue )
    {
        _ROWID = newvalue;

        updateLWState();
    }

    public Integer getacid()
    {
        return _acid;
    }

    public void setacid( Integer newvalue )
    {
        _acid = newvalue;

        updateLWState();
    }

    public HDate getadate()
    {
        return _adate;
    }

    public void setadate( HDate newvalue )
    {
        _adate = newvalue;

        updateLWState();
    }

    public Integer getadmitted()
    {
        return _admitted;
    }

    public void setadmitted( Integer newvalue )
    {
        _admitted = newvalue;

        updateLWState();
    }

    public String getareason()
    {
        return _areason;
    }

    /**
     * A null newvalue skips checkLength() and clears the field. A non-null value's length is sent
     * to checkLength() with the limit 255 before the assignment, for example 300 against 255. If
     * checkLength() throws, the field keeps its old value and updateLWState() is not reached,
     * because both come after the check.
     */
    public void setareason( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "areason", 255, newvalue.length() );
        }

        _areason = newvalue;

        updateLWState();
    }

    public HDate getddate()
    {
        return _ddate;
    }

    public void setddate( HDate newvalue )
    {
        _ddate = newvalue;

        updateLWState();
    }

    public Integer getdischarged()
    {
        return _discharged;
    }

    public void setdischarged( Integer newvalue )
    {
        _discharged = newvalue;

        updateLWState();
    }

    public String getdreason()
    {
        return _dreason;
    }

    /**
     * Same pattern and limit, 255, as areason.
     */
    public void setdreason( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "dreason", 255, newvalue.length() );
        }

        _dreason = newvalue;

        updateLWState();
    }

    public String getname()
    {
        return _name;
    }

    /**
     * The name limit is 100, the same as for rcontact and rsource.
     */
    public void setname( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "name", 100, newvalue.length() );
        }

        _name = newvalue;

        updateLWState();
    }

    public Integer getofficeid()
    {
        return _officeid;
    }

    public void setofficeid( Integer newvalue )
    {
        _officeid = newvalue;

        updateLWState();
    }

    public Integer getofficetype()
    {
        return _officetype;
    }

    public void setofficetype( Integer newvalue )
    {
        _officetype = newvalue;

        updateLWState();
    }

    public Integer getprimarypoid()
    {
        return _primarypoid;
    }

    /**
     * The Integer setters pass no value to checkLength(), so any value, including null or a
     * negative number, is stored and followed by updateLWState().
     */
    public void setprimarypoid( Integer newvalue )
    {
        _primarypoid = newvalue;

        updateLWState();
    }

    public String getrbranch()
    {
        return _rbranch;
    }

    /**
     * rbranch has the smallest limit, 3. "AB" sends length 2, while "ABCD" sends 4, which is above
     * the limit.
     */
    public void setrbranch( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "rbranch", 3, newvalue.length() );
        }

        _rbranch = newvalue;

        updateLWState();
    }

    public String getrcontact()
    {
        return _rcontact;
    }

    public void setrcontact( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "rcontact", 100, newvalue.length() );
        }

        _rcontact = newvalue;

        updateLWState();
    }

    public HDate getrdate()
    {
        return _rdate;
    }

    public void setrdate( HDate newvalue )
    {
        _rdate = newvalue;

        updateLWState();
    }

    public String getrpayor()
    {
        return _rpayor;
    }

    /**
     * rpayor is limited to 50 characters.
     */
    public void setrpayor( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "rpayor", 50, newvalue.length() );
        }

        _rpayor = newvalue;

        updateLWState();
    }

    public String getrsource()
    {
        return _rsource;
    }

    public void setrsource( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "rsource", 100, newvalue.length() );
        }

        _rsource = newvalue;

        updateLWState();
    }

    public Integer getslid()
    {
        return _slid;
    }

    public void setslid( Integer newvalue )
    {
        _slid = newvalue;

        updateLWState();
    }

    public String getstatus()
    {
        return _status;
    }

    /**
     * status is limited to 32. The length comes from String.length(), which counts UTF-16 code
     * units, not bytes, so a character outside the Basic Multilingual Plane counts as 2.
     */
    public void setstatus( String newvalue )
    {
        if( newvalue != null )
        {
            checkLength( "status", 32, newvalue.length() );
        }

        _status = newvalue;

        updateLWState();
    }

    
    // view fields
    public String get_primaryPhysicianName() { return null; }
    
    
    public String getServiceLineType() { return null; }

}
