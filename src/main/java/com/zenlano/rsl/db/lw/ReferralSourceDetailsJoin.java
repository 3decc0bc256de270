/*
 * Holds one flattened row of referral, admission, discharge, episode, physician-contact and
 * service-line columns as a mutable bean on LWBase. The full constructor copies each argument
 * straight into its field, bypassing the setters, so no checkLength or updateLWState call happens
 * at construction. Later changes go through setters, which store the value and then call
 * updateLWState; string setters first pass a column label, a maximum length and the value's length
 * to checkLength. Birth date, episode, diagnosis, patient, credit and override fields have getters
 * only, so only the constructor can fill them.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;

public final class ReferralSourceDetailsJoin extends LWBase
{
    /**
     * Leaves every field null, so each getter returns null until a setter runs.
     */
    public ReferralSourceDetailsJoin()
    {

    }

    /**
     * Arguments are positional and many neighbours share a type, so call sites must keep this
     * exact order: swapping _acid and _admitted, both Integer, would compile and silently store
     * each in the other's field.
     */
    public ReferralSourceDetailsJoin(java.lang.Integer _RSD_ROWID, java.lang.Integer _acid, HDateTime _adate, java.lang.Integer _admitted, java.lang.String _areason, HDateTime _ddate, java.lang.Integer _discharged, java.lang.String _dreason, java.lang.Integer _epiid, java.lang.String _name, java.lang.Integer _officeid, java.lang.Integer _officetype, java.lang.Integer _primarypoid, java.lang.Integer _ptid, java.lang.String _rbranch, java.lang.String _rcontact, HDateTime _rdate, HDateTime _reqdateeval, java.lang.String _rpayor, java.lang.String _rsource, java.lang.Integer _RSD_slid, java.lang.String _status, java.lang.Character _POP_active, java.lang.String _firstname, java.lang.Character _groupType, java.lang.String _lastname , java.lang.Integer _locid, java.lang.String _phone, java.lang.Integer _poid, java.lang.Integer _spid, java.lang.String _state, java.lang.String _zip, java.lang.String _SL_desc, java.lang.Integer _type, java.lang.Integer _wfid, java.lang.String _rbranchname, HDateTime _datOB, java.lang.String _episodeStatus, HDateTime _startDate, HDateTime _endDate, java.lang.Integer _primaryDiagnosisIid,  java.lang.Integer _patientID, String _acredEpi, Integer _oacid)
    {
        super();
        this._RSD_ROWID = _RSD_ROWID;
        this._acid = _acid;
        this._adate = _adate;
        this._admitted = _admitted;
        this._areason = _areason;
        this._ddate = _ddate;
        this._discharged = _discharged;
        this._dreason = _dreason;
        this._epiid = _epiid;
        this._name = _name;
        this._officeid = _officeid;
        this._officetype = _officetype;
        this._primarypoid = _primarypoid;
        this._ptid = _ptid;
        this._rbranch = _rbranch;
        this._rcontact = _rcontact;
        this._rdate = _rdate;
        this._reqdateeval = _reqdateeval;
        this._rpayor = _rpayor;
        this._rsource = _rsource;
        this._RSD_slid = _RSD_slid;
        this._status = _status;
        this._POP_active = _POP_active;
        this._firstname = _firstname;
        this._groupType = _groupType;
        this._lastname = _lastname;
        this._locid = _locid;
        this._phone = _phone;
        this._poid = _poid;
        this._spid = _spid;
        this._state = _state;
        this._zip = _zip;
        // The constructor names this _SL_desc, the field is _SL_description, and its setter
        // reports the label "description" to checkLength.
        this._SL_description = _SL_desc;
        this._type = _type;
        this._wfid = _wfid;
        this._rbranchname = _rbranchname;
        // _datOB, _episodeStatus, _startDate, _endDate, _primaryDiagnosisIid, _patientID,
        // _acredEpi and _oacid feed fields that have no setter.
        this._dateofbirth = _datOB;
        this._episodestatus = _episodeStatus;
        this._startOfEpisodeDate = _startDate;
        this._endOfEpisodeDate = _endDate;
        this._primaryDiagnosisID = _primaryDiagnosisIid;
        this._patientID = _patientID;
        this._acCredittedForReferral = _acredEpi;
        this._overrideacid = _oacid;

    }

    /**
     * Boxed types let any column hold null, which the getters return unchanged.
     */
    private java.lang.Integer _RSD_ROWID;
    private java.lang.Integer _acid;
    private HDateTime _adate;
    private java.lang.Integer _admitted;
    private java.lang.String _areason;
    private HDateTime _ddate;
    private java.lang.Integer _discharged;
    private java.lang.String _dreason;
    private java.lang.Integer _epiid;
    private java.lang.String _name;
    private java.lang.Integer _officeid;
    private java.lang.Integer _officetype;
    private java.lang.Integer _primarypoid;
    private java.lang.Integer _ptid;
    private java.lang.String _rbranch;
    private java.lang.String _rcontact;
    private HDateTime _rdate;
    private HDateTime _reqdateeval;
    private java.lang.String _rpayor;
    private java.lang.String _rsource;
    private java.lang.Integer _RSD_slid;
    private java.lang.String _status;
    private java.lang.Character _POP_active;
    private java.lang.String _firstname;
    private java.lang.Character _groupType;
    private java.lang.String _lastname;
    private java.lang.Integer _locid;
    private java.lang.String _phone;
    private java.lang.Integer _poid;
    private java.lang.Integer _spid;
    private java.lang.String _state;
    private java.lang.String _zip;
    private java.lang.String _SL_description;
    private java.lang.Integer _type;
    private java.lang.Integer _wfid;
    private java.lang.String _rbranchname;
    private HDateTime _dateofbirth;
    private String _episodestatus;
    private HDateTime _startOfEpisodeDate;
    private HDateTime _endOfEpisodeDate;
    private Integer _primaryDiagnosisID;
    private Integer _patientID;
    private String _acCredittedForReferral;

    /**
     * Read only through getOverrideACID; only the constructor sets it.
     */
    private Integer _overrideacid;


    public java.lang.Integer getRSD_ROWID() { return _RSD_ROWID; }
    /**
     * Setters for non-string fields store any value, null included, without checks, then call
     * updateLWState.
     */
    public void setRSD_ROWID(java.lang.Integer value) { _RSD_ROWID = value; updateLWState();}
    public java.lang.Integer getacid() { return _acid; }
    public void setacid(java.lang.Integer value) { _acid = value; updateLWState();}
    public HDateTime getadate() { return _adate; }
    public void setadate(HDateTime value) { _adate = value; updateLWState();}
    public java.lang.Integer getadmitted() { return _admitted; }
    public void setadmitted(java.lang.Integer value) { _admitted = value; updateLWState();}
    public java.lang.String getareason() { return _areason; }
    public void setareason(java.lang.String value) {
        // Only checkLength sits under the null test; the assignment and updateLWState run for
        // every value, so null is stored. A 300-character reason reaches checkLength as
        // ("areason", 255, 300).
        if (value != null)
            checkLength("areason", 255, value.length());
            _areason = value; updateLWState();}
    public HDateTime getddate() { return _ddate; }
    public void setddate(HDateTime value) { _ddate = value; updateLWState();}
    public java.lang.Integer getdischarged() { return _discharged; }
    public void setdischarged(java.lang.Integer value) { _discharged = value; updateLWState();}
    public java.lang.String getdreason() { return _dreason; }
    public void setdreason(java.lang.String value) {
        if (value != null)
            checkLength("dreason", 255, value.length());
            _dreason = value; updateLWState();}
    public java.lang.Integer getepiid() { return _epiid; }
    public void setepiid(java.lang.Integer value) { _epiid = value; updateLWState();}
    public java.lang.String getname() { return _name; }
    public void setname(java.lang.String value) {
        // Same shape with limit 100: null skips the check but is still assigned.
        if (value != null)
            checkLength("name", 100, value.length());
            _name = value; updateLWState();}
    public java.lang.Integer getofficeid() { return _officeid; }
    public void setofficeid(java.lang.Integer value) { _officeid = value; updateLWState();}
    public java.lang.Integer getofficetype() { return _officetype; }
    public void setofficetype(java.lang.Integer value) { _officetype = value; updateLWState();}
    public java.lang.Integer getprimarypoid() { return _primarypoid; }
    public void setprimarypoid(java.lang.Integer value) { _primarypoid = value; updateLWState();}
    public java.lang.Integer getptid() { return _ptid; }
    public void setptid(java.lang.Integer value) { _ptid = value; updateLWState();}
    public java.lang.String getrbranch() { return _rbranch; }
    public void setrbranch(java.lang.String value) {
        // The limit here is 3, so a four-character value reaches checkLength as ("rbranch", 3, 4).
        if (value != null)
            checkLength("rbranch", 3, value.length());
            _rbranch = value; updateLWState();}
    public java.lang.String getrcontact() { return _rcontact; }
    public void setrcontact(java.lang.String value) {
        if (value != null)
            checkLength("rcontact", 100, value.length());
            _rcontact = value; updateLWState();}
    public HDateTime getrdate() { return _rdate; }
    public void setrdate(HDateTime value) { _rdate = value; updateLWState();}
    public HDateTime getreqdateeval() { return _reqdateeval; }
    public void setreqdateeval(HDateTime value) { _reqdateeval = value; updateLWState();}
    public java.lang.String getrpayor() { return _rpayor; }
    public void setrpayor(java.lang.String value) {
        if (value != null)
            checkLength("rpayor", 50, value.length());
            _rpayor = value; updateLWState();}
    public java.lang.String getrsource() { return _rsource; }
    public void setrsource(java.lang.String value) {
        if (value != null)
            checkLength("rsource", 100, value.length());
            _rsource = value; updateLWState();}
    public java.lang.Integer getRSD_slid() { return _RSD_slid; }
    public void setRSD_slid(java.lang.Integer value) { _RSD_slid = value; updateLWState();}
    public java.lang.String getstatus() { return _status; }
    public void setstatus(java.lang.String value) {
        // Limit 32; as elsewhere, null bypasses the check and is stored.
        if (value != null)
            checkLength("status", 32, value.length());
            _status = value; updateLWState();}
    public java.lang.Character getPOP_active() { return _POP_active; }
    public void setPOP_active(java.lang.Character value) { _POP_active = value; updateLWState();}
    public java.lang.String getfirstname() { return _firstname; }
    public void setfirstname(java.lang.String value) {
        if (value != null)
            checkLength("firstname", 50, value.length());
            _firstname = value; updateLWState();}
    public java.lang.Character getgroupType() { return _groupType; }
    public void setgroupType(java.lang.Character value) { _groupType = value; updateLWState();}
    public java.lang.String getlastname() { return _lastname; }
    public void setlastname(java.lang.String value) {
        if (value != null)
            checkLength("lastname", 50, value.length());
            _lastname = value; updateLWState();}
    public java.lang.Integer getlocid() { return _locid; }
    public void setlocid(java.lang.Integer value) { _locid = value; updateLWState();}
    public java.lang.String getphone() { return _phone; }
    public void setphone(java.lang.String value) {
        if (value != null)
            checkLength("phone", 25, value.length());
            _phone = value; updateLWState();}
    public java.lang.Integer getpoid() { return _poid; }
    public void setpoid(java.lang.Integer value) { _poid = value; updateLWState();}
    public java.lang.Integer getspid() { return _spid; }
    public void setspid(java.lang.Integer value) { _spid = value; updateLWState();}
    public java.lang.String getstate() { return _state; }
    public void setstate(java.lang.String value) {
        // Limit 2, so a value such as "ABC" reaches checkLength as ("state", 2, 3).
        if (value != null)
            checkLength("state", 2, value.length());
            _state = value; updateLWState();}
    public java.lang.String getzip() { return _zip; }
    public void setzip(java.lang.String value) {
        if (value != null)
            checkLength("zip", 10, value.length());
            _zip = value; updateLWState();}
    public java.lang.String getSL_description() { return _SL_description; }
    /**
     * The label given to checkLength is "description", not the field name, with limit 255.
     */
    public void setSL_description(java.lang.String value) {
        if (value != null)
            checkLength("description", 255, value.length());
            _SL_description = value; updateLWState();}
    public java.lang.Integer gettype() { return _type; }
    public void settype(java.lang.Integer value) { _type = value; updateLWState();}
    public java.lang.Integer getwfid() { return _wfid; }
    public void setwfid(java.lang.Integer value) { _wfid = value; updateLWState();}

    public java.lang.String getrbranchname() { return _rbranchname; }

    /**
     * Unlike setrbranch, this setter makes no length check before storing and calling
     * updateLWState.
     */
    public void setrbranchname(java.lang.String value) { _rbranchname = value; updateLWState();}

    /**
     * These getters have no matching setters, so their values stay as the constructor left them.
     */
    public HDateTime getDateOfBirth() { return _dateofbirth; }

    public String getEpisodeStatus() { return _episodestatus; }

    public HDateTime getStartOfEpisodeDate() { return _startOfEpisodeDate; }

    public HDateTime getEndOfEpisodeDate() { return _endOfEpisodeDate; }

    public Integer getPrimaryDiagnosisID() { return _primaryDiagnosisID; }

    public Integer getPatientID() { return _patientID; }

    public String getACCredittedForReferral() { return _acCredittedForReferral; }

    public Integer getOverrideACID() { return _overrideacid; }

    /**
     * Gets the Physician Name for the S/O.
     *
     * @return  String rep of Physician name attached to S/O, returns
     *          "None Assigned" if nothing attached
     */
    public String getPrimaryPHysicianName()
    {
        // Starts empty so the final isNullOrEmpty test catches the case where neither name part
        // was appended.
        String phyName = "";
        // Build a Physician name from associated POP
        if(!Utilities.isNullOrEmpty(getlastname()))
            phyName = getlastname() + ", ";
        // Examples: last "Smith" and first "Ann" give "Smith, Ann"; last only gives "Smith, " with
        // the trailing separator; first only gives "Ann".
        if(!Utilities.isNullOrEmpty(getfirstname()))
            phyName += getfirstname();


        // Both name parts null or empty leave phyName empty, which yields "None Assigned".
        return Utilities.isNullOrEmpty(phyName) ? "None Assigned" : phyName;
    }
}
