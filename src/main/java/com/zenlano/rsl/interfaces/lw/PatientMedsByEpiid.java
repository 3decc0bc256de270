/*
 * Holds one flat set of nullable String, Character, Integer, Double and HDate values, each reached
 * only through its own getter and setter pair. Nothing is computed, checked or kept in step
 * between fields: a setter stores the argument exactly as passed, and the matching getter returns
 * that same reference. A fresh instance has every field null, so a caller fills it one setter at a
 * time, and any value not yet set reads back as null.
 */
package com.zenlano.rsl.interfaces.lw;

import com.zenlano.interfaces.HDate;

/**
 * Neither equals, hashCode nor toString is overridden, so two instances holding identical values
 * are unequal under equals, act as distinct keys in hash-based collections, and print as class
 * name plus hash code.
 */
public class PatientMedsByEpiid {

    /**
     * Takes no arguments and assigns nothing; no constructor accepts values, so the setters are
     * the only way to populate an instance.
     */
    public PatientMedsByEpiid() {}

	/**
	 * Each accessor name is get or set followed by the field name without its underscore, with its
	 * casing kept exactly: _abnAnswer gives getabnAnswer and setabnAnswer, while _Address gives
	 * getAddress. Renaming a field does not rename its accessors, and callers must use the
	 * accessor spelling as written.
	 */
	private String _abnAnswer;
	public String getabnAnswer() { return _abnAnswer; }
	public void setabnAnswer(String newvalue) { _abnAnswer = newvalue; }
	
	private String _Address;
	public String getAddress() { return _Address; }
	public void setAddress(String newvalue) { _Address = newvalue; }
	
	/**
	 * Single-letter flags and codes are boxed Character, so null stays distinct from every char
	 * value; writing char c = getAdmissionSource(); on a fresh instance unboxes null and throws
	 * NullPointerException, so test for null before unboxing.
	 */
	private Character _AdmissionSource;
	public Character getAdmissionSource() { return _AdmissionSource; }
	public void setAdmissionSource(Character newvalue) { _AdmissionSource = newvalue; }
	
	private String _AltPhone;
	public String getAltPhone() { return _AltPhone; }
	public void setAltPhone(String newvalue) { _AltPhone = newvalue; }
	
	/**
	 * Identifiers are boxed Integer with no range check, so zero or negative numbers are stored as
	 * given; comparing two of them with == tests object identity rather than value, so compare
	 * with equals.
	 */
	private Integer _AltPhysID;
	public Integer getAltPhysID() { return _AltPhysID; }
	public void setAltPhysID(Integer newvalue) { _AltPhysID = newvalue; }
	
	/**
	 * No rule links _Billable to _earlierbillablevisit, _LateVisit or any other flag; each is set
	 * and read on its own, and keeping them consistent is left to the code that fills the record.
	 */
	private Character _Billable;
	public Character getBillable() { return _Billable; }
	public void setBillable(Character newvalue) { _Billable = newvalue; }
	
	private String _caregiverreason;
	public String getcaregiverreason() { return _caregiverreason; }
	public void setcaregiverreason(String newvalue) { _caregiverreason = newvalue; }
	
	private Integer _casemanagerid;
	public Integer getcasemanagerid() { return _casemanagerid; }
	public void setcasemanagerid(Integer newvalue) { _casemanagerid = newvalue; }
	
	private String _City;
	public String getCity() { return _City; }
	public void setCity(String newvalue) { _City = newvalue; }
	
	private Character _CompletionRequired;
	public Character getCompletionRequired() { return _CompletionRequired; }
	public void setCompletionRequired(Character newvalue) { _CompletionRequired = newvalue; }
	
	private String _County;
	public String getCounty() { return _County; }
	public void setCounty(String newvalue) { _County = newvalue; }
	
	private Integer _csvid;
	public Integer getcsvid() { return _csvid; }
	public void setcsvid(Integer newvalue) { _csvid = newvalue; }
	
	/**
	 * Dates and times are held as HDate references; the setter keeps the object it receives and
	 * the getter returns that same object, so if HDate can be changed in place, a change made
	 * through either reference also shows in this record.
	 */
	private HDate _datetimeofdeath;
	public HDate getdatetimeofdeath() { return _datetimeofdeath; }
	public void setdatetimeofdeath(HDate newvalue) { _datetimeofdeath = newvalue; }
	
	private HDate _DCDate;
	public HDate getDCDate() { return _DCDate; }
	public void setDCDate(HDate newvalue) { _DCDate = newvalue; }
	
	private Integer _dccondition;
	public Integer getdccondition() { return _dccondition; }
	public void setdccondition(Integer newvalue) { _dccondition = newvalue; }
	
	private Integer _dcstatus;
	public Integer getdcstatus() { return _dcstatus; }
	public void setdcstatus(Integer newvalue) { _dcstatus = newvalue; }
	
	private String _Directions;
	public String getDirections() { return _Directions; }
	public void setDirections(String newvalue) { _Directions = newvalue; }
	
	private HDate _DOB;
	public HDate getDOB() { return _DOB; }
	public void setDOB(HDate newvalue) { _DOB = newvalue; }
	
	/**
	 * Dose is free text with no parsing or format check; null and an empty string are both
	 * accepted and stay distinct.
	 */
	private String _Dose;
	public String getDose() { return _Dose; }
	public void setDose(String newvalue) { _Dose = newvalue; }
	
	private Character _earlierbillablevisit;
	public Character getearlierbillablevisit() { return _earlierbillablevisit; }
	public void setearlierbillablevisit(Character newvalue) { _earlierbillablevisit = newvalue; }
	
	private String _Email;
	public String getEmail() { return _Email; }
	public void setEmail(String newvalue) { _Email = newvalue; }
	
	private Character _EnableHospiceInPatientEncounter;
	public Character getEnableHospiceInPatientEncounter() { return _EnableHospiceInPatientEncounter; }
	public void setEnableHospiceInPatientEncounter(Character newvalue) { _EnableHospiceInPatientEncounter = newvalue; }
	
	/**
	 * No order is enforced between _StartDate and _EndDate, or between _episodestartdate and
	 * _episodeenddate; an end earlier than its start is stored as passed.
	 */
	private HDate _EndDate;
	public HDate getEndDate() { return _EndDate; }
	public void setEndDate(HDate newvalue) { _EndDate = newvalue; }
	
	/**
	 * _StartOdo and _EndOdo are separate Integers with no derived difference here. A caller
	 * computing distance, for example 10250 minus 10200 giving 50, must first check both for null,
	 * since unboxing a null operand in the subtraction throws NullPointerException. Nothing stops
	 * the end being lower than the start.
	 */
	private Integer _EndOdo;
	public Integer getEndOdo() { return _EndOdo; }
	public void setEndOdo(Integer newvalue) { _EndOdo = newvalue; }
	
	private HDate _endtime;
	public HDate getendtime() { return _endtime; }
	public void setendtime(HDate newvalue) { _endtime = newvalue; }
	
	/**
	 * _epiid, _newepiid and _PM_epiid are three independent Integers; setting one never changes
	 * the others, so one record can hold three different values and each reader must pick the one
	 * it means.
	 */
	private Integer _epiid;
	public Integer getepiid() { return _epiid; }
	public void setepiid(Integer newvalue) { _epiid = newvalue; }
	
	private HDate _episodeenddate;
	public HDate getepisodeenddate() { return _episodeenddate; }
	public void setepisodeenddate(HDate newvalue) { _episodeenddate = newvalue; }
	
	private HDate _episodestartdate;
	public HDate getepisodestartdate() { return _episodestartdate; }
	public void setepisodestartdate(HDate newvalue) { _episodestartdate = newvalue; }
	
	private Integer _episodetiming;
	public Integer getepisodetiming() { return _episodetiming; }
	public void setepisodetiming(Integer newvalue) { _episodetiming = newvalue; }
	
	/**
	 * Setting _episodetiming does not touch _EpisodeTimingChanged; this flag changes only through
	 * its own setter.
	 */
	private Character _EpisodeTimingChanged;
	public Character getEpisodeTimingChanged() { return _EpisodeTimingChanged; }
	public void setEpisodeTimingChanged(Character newvalue) { _EpisodeTimingChanged = newvalue; }
	
	private String _EvalDisc;
	public String getEvalDisc() { return _EvalDisc; }
	public void setEvalDisc(String newvalue) { _EvalDisc = newvalue; }
	
	private Character _financialisprovider;
	public Character getfinancialisprovider() { return _financialisprovider; }
	public void setfinancialisprovider(Character newvalue) { _financialisprovider = newvalue; }
	
	private String _FirstName;
	public String getFirstName() { return _FirstName; }
	public void setFirstName(String newvalue) { _FirstName = newvalue; }
	
	private String _Frequency;
	public String getFrequency() { return _Frequency; }
	public void setFrequency(String newvalue) { _Frequency = newvalue; }
	
	private String _facilitytype;
	public String getfacilitytype() { return _facilitytype; }
	public void setfacilitytype(String newvalue) { _facilitytype = newvalue; }
	
	private Character _HighRisk;
	public Character getHighRisk() { return _HighRisk; }
	public void setHighRisk(Character newvalue) { _HighRisk = newvalue; }
	
	private String _HomePhone;
	public String getHomePhone() { return _HomePhone; }
	public void setHomePhone(String newvalue) { _HomePhone = newvalue; }
	
	private HDate _HospAdmitDate;
	public HDate getHospAdmitDate() { return _HospAdmitDate; }
	public void setHospAdmitDate(HDate newvalue) { _HospAdmitDate = newvalue; }
	
	private HDate _HospDCDate;
	public HDate getHospDCDate() { return _HospDCDate; }
	public void setHospDCDate(HDate newvalue) { _HospDCDate = newvalue; }
	
	private String _hospitalname;
	public String gethospitalname() { return _hospitalname; }
	public void sethospitalname(String newvalue) { _hospitalname = newvalue; }
	
	private String _hospmrnumber;
	public String gethospmrnumber() { return _hospmrnumber; }
	public void sethospmrnumber(String newvalue) { _hospmrnumber = newvalue; }
	
	private String _HospReason;
	public String getHospReason() { return _HospReason; }
	public void setHospReason(String newvalue) { _HospReason = newvalue; }
	
	/**
	 * Measurements are boxed Double with no unit, range or NaN check; a negative number, NaN or
	 * infinity is stored as passed, and null marks a value never set.
	 */
	private Double _intakeheight;
	public Double getintakeheight() { return _intakeheight; }
	public void setintakeheight(Double newvalue) { _intakeheight = newvalue; }
	
	private Double _intakeweight;
	public Double getintakeweight() { return _intakeweight; }
	public void setintakeweight(Double newvalue) { _intakeweight = newvalue; }
	
	private String _LastName;
	public String getLastName() { return _LastName; }
	public void setLastName(String newvalue) { _LastName = newvalue; }
	
	private Character _LateVisit;
	public Character getLateVisit() { return _LateVisit; }
	public void setLateVisit(Character newvalue) { _LateVisit = newvalue; }
	
	private Character _MAR;
	public Character getMAR() { return _MAR; }
	public void setMAR(Character newvalue) { _MAR = newvalue; }
	
	/**
	 * _medamount is text, unlike the numeric measurements, so any arithmetic needs parsing first;
	 * Double.parseDouble on a value such as "two" throws NumberFormatException.
	 */
	private String _medamount;
	public String getmedamount() { return _medamount; }
	public void setmedamount(String newvalue) { _medamount = newvalue; }
	
	private Integer _mdid;
	public Integer getmdid() { return _mdid; }
	public void setmdid(Integer newvalue) { _mdid = newvalue; }
	
	private Character _MedConsultByPharmacy;
	public Character getMedConsultByPharmacy() { return _MedConsultByPharmacy; }
	public void setMedConsultByPharmacy(Character newvalue) { _MedConsultByPharmacy = newvalue; }
	
	private Integer _MedID;
	public Integer getMedID() { return _MedID; }
	public void setMedID(Integer newvalue) { _MedID = newvalue; }
	
	private Integer _medidsource;
	public Integer getmedidsource() { return _medidsource; }
	public void setmedidsource(Integer newvalue) { _medidsource = newvalue; }
	
	private Character _medidstatus;
	public Character getmedidstatus() { return _medidstatus; }
	public void setmedidstatus(Character newvalue) { _medidstatus = newvalue; }
	
	private String _medname;
	public String getmedname() { return _medname; }
	public void setmedname(String newvalue) { _medname = newvalue; }
	
	private String _MedRecord;
	public String getMedRecord() { return _MedRecord; }
	public void setMedRecord(String newvalue) { _MedRecord = newvalue; }
	
	private Character _MedReleaseCode;
	public Character getMedReleaseCode() { return _MedReleaseCode; }
	public void setMedReleaseCode(Character newvalue) { _MedReleaseCode = newvalue; }
	
	private Character _Mi;
	public Character getMi() { return _Mi; }
	public void setMi(Character newvalue) { _Mi = newvalue; }
	
	private String _mileagepaymethod;
	public String getmileagepaymethod() { return _mileagepaymethod; }
	public void setmileagepaymethod(String newvalue) { _mileagepaymethod = newvalue; }
	
	private Character _needsapproval;
	public Character getneedsapproval() { return _needsapproval; }
	public void setneedsapproval(Character newvalue) { _needsapproval = newvalue; }
	
	private Character _NewChange;
	public Character getNewChange() { return _NewChange; }
	public void setNewChange(Character newvalue) { _NewChange = newvalue; }
	
	private Integer _newepiid;
	public Integer getnewepiid() { return _newepiid; }
	public void setnewepiid(Integer newvalue) { _newepiid = newvalue; }
	
	private Integer _NewOrderTypeID;
	public Integer getNewOrderTypeID() { return _NewOrderTypeID; }
	public void setNewOrderTypeID(Integer newvalue) { _NewOrderTypeID = newvalue; }
	
	private String _NickName;
	public String getNickName() { return _NickName; }
	public void setNickName(String newvalue) { _NickName = newvalue; }
	
	/**
	 * _orderapproved and _needsapproval are separate flags; setting either one neither sets nor
	 * clears the other.
	 */
	private Character _orderapproved;
	public Character getorderapproved() { return _orderapproved; }
	public void setorderapproved(Character newvalue) { _orderapproved = newvalue; }
	
	private HDate _OrderDate;
	public HDate getOrderDate() { return _OrderDate; }
	public void setOrderDate(HDate newvalue) { _OrderDate = newvalue; }
	
	/**
	 * Unlike most identifiers here, _orderid is a String, so it is compared with equals, and a
	 * value such as "007" keeps the leading zeros that an Integer would drop.
	 */
	private String _orderid;
	public String getorderid() { return _orderid; }
	public void setorderid(String newvalue) { _orderid = newvalue; }
	
	/**
	 * _PM_VisitStatus is independent of _VisitStatus; the two can differ, and updating one leaves
	 * the other as it was.
	 */
	private Character _PM_VisitStatus;
	public Character getPM_VisitStatus() { return _PM_VisitStatus; }
	public void setPM_VisitStatus(Character newvalue) { _PM_VisitStatus = newvalue; }
	
	/**
	 * _PM_csvid is stored apart from _csvid, with no copying or checking between them.
	 */
	private Integer _PM_csvid;
	public Integer getPM_csvid() { return _PM_csvid; }
	public void setPM_csvid(Integer newvalue) { _PM_csvid = newvalue; }
	
	private Integer _PM_epiid;
	public Integer getPM_epiid() { return _PM_epiid; }
	public void setPM_epiid(Integer newvalue) { _PM_epiid = newvalue; }
	
	/**
	 * _PM_medidsource and _medidsource are likewise separate, and setting _MedID leaves both
	 * untouched.
	 */
	private Integer _PM_medidsource;
	public Integer getPM_medidsource() { return _PM_medidsource; }
	public void setPM_medidsource(Integer newvalue) { _PM_medidsource = newvalue; }
	
	private Character _PRN;
	public Character getPRN() { return _PRN; }
	public void setPRN(Character newvalue) { _PRN = newvalue; }
	
	private Integer _ProcessID;
	public Integer getProcessID() { return _ProcessID; }
	public void setProcessID(Integer newvalue) { _ProcessID = newvalue; }
	
	private Integer _PatientID;
	public Integer getPatientID() { return _PatientID; }
	public void setPatientID(Integer newvalue) { _PatientID = newvalue; }
	
	private Integer _PhysID;
	public Integer getPhysID() { return _PhysID; }
	public void setPhysID(Integer newvalue) { _PhysID = newvalue; }
	
	private String _reason;
	public String getreason() { return _reason; }
	public void setreason(String newvalue) { _reason = newvalue; }
	
	private Integer _RaceID;
	public Integer getRaceID() { return _RaceID; }
	public void setRaceID(Integer newvalue) { _RaceID = newvalue; }
	
	private HDate _ReasonCodeDate;
	public HDate getReasonCodeDate() { return _ReasonCodeDate; }
	public void setReasonCodeDate(HDate newvalue) { _ReasonCodeDate = newvalue; }
	
	private Integer _ReasonCodeID;
	public Integer getReasonCodeID() { return _ReasonCodeID; }
	public void setReasonCodeID(Integer newvalue) { _ReasonCodeID = newvalue; }
	
	/**
	 * _ReschedInDays has no range check: zero, negative and very large counts are stored as given,
	 * and null means unset.
	 */
	private Integer _ReschedInDays;
	public Integer getReschedInDays() { return _ReschedInDays; }
	public void setReschedInDays(Integer newvalue) { _ReschedInDays = newvalue; }
	
	/**
	 * _RouteID and _altroute are independent, so both, one or neither may be set; nothing here
	 * chooses between them.
	 */
	private Integer _RouteID;
	public Integer getRouteID() { return _RouteID; }
	public void setRouteID(Integer newvalue) { _RouteID = newvalue; }
	
	private String _altroute;
	public String getaltroute() { return _altroute; }
	public void setaltroute(String newvalue) { _altroute = newvalue; }
	
	private Integer _serviceline;
	public Integer getserviceline() { return _serviceline; }
	public void setserviceline(Integer newvalue) { _serviceline = newvalue; }
	
	private Character _SetSocDateFlag;
	public Character getSetSocDateFlag() { return _SetSocDateFlag; }
	public void setSetSocDateFlag(Character newvalue) { _SetSocDateFlag = newvalue; }
	
	private Character _Sex;
	public Character getSex() { return _Sex; }
	public void setSex(Character newvalue) { _Sex = newvalue; }
	
	private Character _signatureby;
	public Character getsignatureby() { return _signatureby; }
	public void setsignatureby(Character newvalue) { _signatureby = newvalue; }
	
	private String _slcomments;
	public String getslcomments() { return _slcomments; }
	public void setslcomments(String newvalue) { _slcomments = newvalue; }
	
	private String _slfloor;
	public String getslfloor() { return _slfloor; }
	public void setslfloor(String newvalue) { _slfloor = newvalue; }
	
	private String _slroom;
	public String getslroom() { return _slroom; }
	public void setslroom(String newvalue) { _slroom = newvalue; }
	
	private HDate _SOC;
	public HDate getSOC() { return _SOC; }
	public void setSOC(HDate newvalue) { _SOC = newvalue; }
	
	private String _SpecialInstructions;
	public String getSpecialInstructions() { return _SpecialInstructions; }
	public void setSpecialInstructions(String newvalue) { _SpecialInstructions = newvalue; }
	
	private String _SSN;
	public String getSSN() { return _SSN; }
	public void setSSN(String newvalue) { _SSN = newvalue; }
	
	private HDate _StartDate;
	public HDate getStartDate() { return _StartDate; }
	public void setStartDate(HDate newvalue) { _StartDate = newvalue; }
	
	private Integer _StartOdo;
	public Integer getStartOdo() { return _StartOdo; }
	public void setStartOdo(Integer newvalue) { _StartOdo = newvalue; }
	
	/**
	 * _starttime and _endtime are separate HDate references with no ordering or duration logic,
	 * and both are independent of _VisitDate.
	 */
	private HDate _starttime;
	public HDate getstarttime() { return _starttime; }
	public void setstarttime(HDate newvalue) { _starttime = newvalue; }
	
	private String _State;
	public String getState() { return _State; }
	public void setState(String newvalue) { _State = newvalue; }
	
	private String _SvcCode;
	public String getSvcCode() { return _SvcCode; }
	public void setSvcCode(String newvalue) { _SvcCode = newvalue; }
	
	/**
	 * The two GPS flags are independent; the value of the end flag says nothing about the start
	 * flag.
	 */
	private Character _TakeGPSatVisitEnd;
	public Character getTakeGPSatVisitEnd() { return _TakeGPSatVisitEnd; }
	public void setTakeGPSatVisitEnd(Character newvalue) { _TakeGPSatVisitEnd = newvalue; }
	
	private Character _TakeGPSatVisitStart;
	public Character getTakeGPSatVisitStart() { return _TakeGPSatVisitStart; }
	public void setTakeGPSatVisitStart(Character newvalue) { _TakeGPSatVisitStart = newvalue; }
	
	private Character _transtype;
	public Character gettranstype() { return _transtype; }
	public void settranstype(Character newvalue) { _transtype = newvalue; }
	
	/**
	 * _tripfees is binary floating point, so adding 0.1 and 0.2 yields 0.30000000000000004; any
	 * rounding for totals or display is left to the caller.
	 */
	private Double _tripfees;
	public Double gettripfees() { return _tripfees; }
	public void settripfees(Double newvalue) { _tripfees = newvalue; }
	
	private Character _unabletocollectallvs;
	public Character getunabletocollectallvs() { return _unabletocollectallvs; }
	public void setunabletocollectallvs(Character newvalue) { _unabletocollectallvs = newvalue; }
	
	private String _UnlistedMeds;
	public String getUnlistedMeds() { return _UnlistedMeds; }
	public void setUnlistedMeds(String newvalue) { _UnlistedMeds = newvalue; }
	
	private HDate _VisitDate;
	public HDate getVisitDate() { return _VisitDate; }
	public void setVisitDate(HDate newvalue) { _VisitDate = newvalue; }
	
	private Integer _VisitNumber;
	public Integer getVisitNumber() { return _VisitNumber; }
	public void setVisitNumber(Integer newvalue) { _VisitNumber = newvalue; }
	
	private Character _VisitStatus;
	public Character getVisitStatus() { return _VisitStatus; }
	public void setVisitStatus(Character newvalue) { _VisitStatus = newvalue; }
	
	private HDate _VoidDate;
	public HDate getVoidDate() { return _VoidDate; } 
	public void setVoidDate(HDate newvalue) { _VoidDate = newvalue; }
	
	/**
	 * _VSOC is stored apart from _SOC, and neither is derived from the other.
	 */
	private HDate _VSOC;
	public HDate getVSOC() { return _VSOC; }
	public void setVSOC(HDate newvalue) { _VSOC = newvalue; }
	
	private String _WorkPhone;
	public String getWorkPhone() { return _WorkPhone; }
	public void setWorkPhone(String newvalue) { _WorkPhone = newvalue; }
	
	/**
	 * Like every other field, _Zip has no default, trimming or format check, so "01234" keeps its
	 * leading zero and an empty string is stored as is rather than turned into null.
	 */
	private String _Zip;
	public String getZip() { return _Zip; }
	public void setZip(String newvalue) { _Zip = newvalue; }
	
}
