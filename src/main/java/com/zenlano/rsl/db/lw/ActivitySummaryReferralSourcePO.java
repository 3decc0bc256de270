package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

/**
 * Holder of an id, a count and a name pair. Its setters change only the field and never call
 * updateLWState.
 */
public class ActivitySummaryReferralSourcePO extends LWBase
{
	private int _poid;
	private int _pocount;
	private String _lastname;
	private String _firstname;
	
	/**
	 * A convenience constructor to set initial values
	 * @param poid
	 * @param pocount
	 * @param lastname
	 * @param firstname
	 */
	public ActivitySummaryReferralSourcePO(int poid, int pocount, String lastname, String firstname )
	{
		this._poid = poid;
		this._pocount = pocount;
		this._lastname = lastname;
		this._firstname = firstname;
	}
	/**
	 * @param _poid the _poid to set
	 */
	public void set_poid(int _poid) {
		this._poid = _poid;
	}
	/**
	 * @return the _poid
	 */
	public int get_poid() {
		return _poid;
	}
	/**
	 * @param _pocount the _pocount to set
	 */
	public void set_pocount(int _pocount) {
		this._pocount = _pocount;
	}
	/**
	 * @return the _pocount
	 */
	public int get_pocount() {
		return _pocount;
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
	
	
}
