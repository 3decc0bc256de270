/*
 * Carries one row of call details for reporting: identifiers, status, date, call type name,
 * account and person names, two service lines, note text and office id. All values are fixed by
 * the single constructor and read through getters; there are no setters. The class does not extend
 * LWBase, so no length checks or updateLWState calls apply.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.interfaces.HDate;

public class CallsReportData
{
    /**
     * caid, status and officeID are primitives and can never be null, while ctid and acid are
     * Integers and may be null.
     */
    private long _caid;
    private char _status;
    private HDate _callDate;
    private Integer _ctid;
    private String _callType;
    private Integer _acid;
    private String _acName;
    private String _fullName;
    private String _defaultServiceLine;
    private String _serviceLine;
    private String _noteText;
    private int _officeID;
    private String _poFirstName;
    private String _poLastName;

    public long getCaid()
    {
        return _caid;
    }

    public char getStatus()
    {
        return _status;
    }

    public HDate getCallDate()
    {
        return _callDate;
    }

    public Integer getCtid()
    {
        return _ctid;
    }

    public String getCallType()
    {
        return _callType;
    }

    public Integer getACID()
    {
        return _acid;
    }

    public String getACName()
    {
        return _acName;
    }

    public String getFullName()
    {
        return _fullName;
    }

    public String getDefaultServiceLine()
    {
        return _defaultServiceLine;
    }

    public String getServiceLine()
    {
        return _serviceLine;
    }

    public String getNoteText()
    {
        return _noteText;
    }

    public int getOfficeID()
    {
        return _officeID;
    }

    public String getPOFirstName()
    {
        return _poFirstName;
    }

    public String getPOLastName()
    {
        return _poLastName;
    }

    /**
     * Assignment is positional. serviceLine1 becomes the default service line and serviceLine2 the
     * service line, and firstname and lastname feed getPOFirstName and getPOLastName. Swapping
     * adjacent String arguments therefore compiles but puts values in the wrong fields.
     */
    public CallsReportData(long caid,  char status, HDate calldate, Integer ctid, String callType, Integer acid, String acname, String fullname, String serviceLine1, String serviceLine2, String notetext, int officeid, String firstname, String lastname)
    {
        _caid = caid;
        _status = status;
        _callDate = calldate;
        _ctid = ctid;
        _callType = callType;
        _acid = acid;
        _acName = acname;
        _fullName = fullname;
        _defaultServiceLine = serviceLine1;
        _serviceLine = serviceLine2;
        _noteText = notetext;
        _officeID = officeid;
        _poFirstName = firstname;
        _poLastName = lastname;
    }
}
