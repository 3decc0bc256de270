package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Plain holder of an office's count and names. Unlike the generated row classes, its setters never
 * call updateLWState, so changes made through them are not reported to LWBase state.
 */
public class ActivitySummaryReferralSourceOffice extends LWBase
{
	/**
	 * Convenience constructor to set initial values
	 * 
	 * @param officeid
	 * @param officetype
	 * @param rcount
	 * @param firstname
	 * @param lastname
	 */
	public ActivitySummaryReferralSourceOffice(int officeid, int officetype, int rcount, String firstname, String lastname)
	{
		this._officeid = officeid;
		this._officetype = officetype;
		this._rcount = rcount;
		this._firstname = firstname;
		this._lastname = lastname;
	}
	
	private int _officeid;
	private int _officetype;
	private int _rcount;
	private String _firstname;
	private String _lastname;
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
	 * @param _rcount the _rcount to set
	 */
	public void set_rcount(int _rcount) {
		this._rcount = _rcount;
	}
	/**
	 * @return the _rcount
	 */
	public int get_rcount() {
		return _rcount;
	}
	/**
	 * @param _firstname the _firstname to set
	 */
	public void set_firstname(String _firstname) {
		this._firstname = _firstname;
	}
	/**
	 * @return the _firstname
	 */
	public String get_firstname() {
		return _firstname;
	}
	/**
	 * @param _lastname the _lastname to set
	 */
	public void set_lastname(String _lastname) {
		this._lastname = _lastname;
	}
	/**
	 * @return the _lastname
	 */
	public String get_lastname() {
		return _lastname;
	}	
}
