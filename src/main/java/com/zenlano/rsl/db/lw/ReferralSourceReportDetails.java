package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDate;

/**
 * Report row built entirely in the constructor. Its setters change only the field and never call
 * updateLWState or check length, unlike ReferralSourceDetails.
 */
public class ReferralSourceReportDetails extends LWBase
{
	/**
	 * The parameters mix several date pairs (rdate and refDate, adate and admitDate, ddate and
	 * dischargeDate), each stored in its own field with nothing that keeps them equal. acid,
	 * officeid, officetype, admitted, discharged and slid are primitive ints, so a null from the
	 * source cannot be passed.
	 */
	public ReferralSourceReportDetails(
			int acid
			, int officeid
			, int officetype
			, String name
			, String rbranch
			, HDate rdate
			, HDate refDate
			, HDate admitDate
			, HDate dischargeDate
			, String rsource
			, String rcontact
			, String rpayor
			, int admitted
			, HDate adate
			, String areason
			, int discharged
			, HDate ddate
			, String dreason
			, String status
			, int slid
			, String primaryPhysicianName
			, String description
	)
	{
		// acid and slid are set through their setters, while every other field is assigned
		// directly. The setters do nothing more than assign, so the result is the same.
		this.set_acid(acid);
		this._officeid = officeid;
		this._officetype = officetype;
		this._name = name;
		this._ddate = ddate;
		this._rbranch = rbranch;
		this._rdate = rdate;
		this._refDate = refDate;
		this._admitDate = admitDate;
		this._dischargeDate = dischargeDate;
		this._rsource = rsource;
		this._rcontact = rcontact;
		this._rpayor = rpayor;
		this._admitted = admitted;
		this._adate = adate;
		this._areason = areason;
		this._discharged = discharged;
		this._dreason = dreason;
		this._status = status;
		this.set_slid(slid);
		this._primaryPhysicianName = primaryPhysicianName;
		this._description = description;
	}
	
	/**
	 * The int fields default to 0 only if never assigned, but the constructor always sets every
	 * field.
	 */
	private int _acid;
	private int _slid;
	private int _officeid;
	private int _officetype;
	private String _name;
	private HDate _ddate;
	private String _rbranch;
	private HDate _rdate;
	private HDate _refDate;
	private HDate _admitDate;
	private HDate _dischargeDate;
	private String _rsource;
	private String _rcontact;
	private String _rpayor;
	private int _admitted;
	private HDate _adate;
	private String _areason;
	private int _discharged;
	private String _dreason;
	private String _status;
	private String _primaryPhysicianName;
	private String _description;
	/**
	 * @param _officeid the _officeid to set
	 */
	public void set_officeid(int _officeid) {
		this._officeid = _officeid;
	}
	/**
	 * @return the _officeid
	 */
	public int get_officeid() {
		return _officeid;
	}
	/**
	 * @param _officetype the _officetype to set
	 */
	public void set_officetype(int _officetype) {
		this._officetype = _officetype;
	}
	/**
	 * @return the _officetype
	 */
	public int get_officetype() {
		return _officetype;
	}
	/**
	 * @param _name the _name to set
	 */
	public void set_name(String _name) {
		this._name = _name;
	}
	/**
	 * @return the _name
	 */
	public String get_name() {
		return _name;
	}
	/**
	 * @param _rbranch the _rbranch to set
	 */
	public void set_rbranch(String _rbranch) {
		this._rbranch = _rbranch;
	}
	/**
	 * @return the _rbranch
	 */
	public String get_rbranch() {
		return _rbranch;
	}
	/**
	 * @param _rdate the _rdate to set
	 */
	public void set_rdate(HDate _rdate) {
		this._rdate = _rdate;
	}
	/**
	 * @return the _rdate
	 */
	public HDate get_rdate() {
		return _rdate;
	}
	/**
	 * @param _refDate the _refDate to set
	 */
	public void set_refDate(HDate _refDate) {
		this._refDate = _refDate;
	}
	/**
	 * @return the _refDate
	 */
	public HDate get_refDate() {
		return _refDate;
	}
	/**
	 * @param _admitDate the _admitDate to set
	 */
	public void set_admitDate(HDate _admitDate) {
		this._admitDate = _admitDate;
	}
	/**
	 * @return the _admitDate
	 */
	public HDate get_admitDate() {
		return _admitDate;
	}
	/**
	 * @param _dischargeDate the _dischargeDate to set
	 */
	public void set_dischargeDate(HDate _dischargeDate) {
		this._dischargeDate = _dischargeDate;
	}
	/**
	 * @return the _dischargeDate
	 */
	public HDate get_dischargeDate() {
		return _dischargeDate;
	}
	/**
	 * @param _rsource the _rsource to set
	 */
	public void set_rsource(String _rsource) {
		this._rsource = _rsource;
	}
	/**
	 * @return the _rsource
	 */
	public String get_rsource() {
		return _rsource;
	}
	/**
	 * @param _rcontact the _rcontact to set
	 */
	public void set_rcontact(String _rcontact) {
		this._rcontact = _rcontact;
	}
	/**
	 * @return the _rcontact
	 */
	public String get_rcontact() {
		return _rcontact;
	}
	/**
	 * @param _rpayor the _rpayor to set
	 */
	public void set_rpayor(String _rpayor) {
		this._rpayor = _rpayor;
	}
	/**
	 * @return the _rpayor
	 */
	public String get_rpayor() {
		return _rpayor;
	}
	/**
	 * @param _admitted the _admitted to set
	 */
	public void set_admitted(int _admitted) {
		this._admitted = _admitted;
	}
	/**
	 * @return the _admitted
	 */
	public int get_admitted() {
		return _admitted;
	}
	/**
	 * @param _adate the _adate to set
	 */
	public void set_adate(HDate _adate) {
		this._adate = _adate;
	}
	/**
	 * @return the _adate
	 */
	public HDate get_adate() {
		return _adate;
	}
	/**
	 * @param _areason the _areason to set
	 */
	public void set_areason(String _areason) {
		this._areason = _areason;
	}
	/**
	 * @return the _areason
	 */
	public String get_areason() {
		return _areason;
	}
	/**
	 * @param _discharged the _discharged to set
	 */
	public void set_discharged(int _discharged) {
		this._discharged = _discharged;
	}
	/**
	 * @return the _discharged
	 */
	public int get_discharged() {
		return _discharged;
	}
	/**
	 * @param _dreason the _dreason to set
	 */
	public void set_dreason(String _dreason) {
		this._dreason = _dreason;
	}
	/**
	 * @return the _dreason
	 */
	public String get_dreason() {
		return _dreason;
	}
	/**
	 * @param _status the _status to set
	 */
	public void set_status(String _status) {
		this._status = _status;
	}
	/**
	 * @return the _status
	 */
	public String get_status() {
		return _status;
	}
	/**
	 * @param _primaryPhysicianName the _primaryPhysicianName to set
	 */
	public void set_primaryPhysicianName(String _primaryPhysicianName) {
		this._primaryPhysicianName = _primaryPhysicianName;
	}
	/**
	 * @return the _primaryPhysicianName
	 */
	public String get_primaryPhysicianName() {
		return _primaryPhysicianName;
	}
	/**
	 * @param _description the _description to set
	 */
	public void set_description(String _description) {
		this._description = _description;
	}
	/**
	 * @return the _description
	 */
	public String get_description() {
		return _description;
	}
	/**
	 * @param _acid the _acid to set
	 */
	public void set_acid(int _acid) {
		this._acid = _acid;
	}
	/**
	 * @return the _acid
	 */
	public int get_acid() {
		return _acid;
	}
	/**
	 * @param _ddate the _ddate to set
	 */
	public void set_ddate(HDate _ddate) {
		this._ddate = _ddate;
	}
	/**
	 * @return the _ddate
	 */
	public HDate get_ddate() {
		return _ddate;
	}
	/**
	 * @param _slid the _slid to set
	 */
	public void set_slid(int _slid) {
		this._slid = _slid;
	}
	/**
	 * @return the _slid
	 */
	public int get_slid() {
		return _slid;
	}
	
}
