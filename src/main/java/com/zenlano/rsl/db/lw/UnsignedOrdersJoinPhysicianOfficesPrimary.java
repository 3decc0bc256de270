package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDate;

/**
 * This class declares no constructor, so only the implicit no-argument one exists. The int fields
 * start at 0 and the object fields start at null until their setters are called.
 */
public class UnsignedOrdersJoinPhysicianOfficesPrimary extends LWBase
{
	private int _acid;
	private int _officeid;
	private int _officetype;
	/**
	 * There are three name pairs: phy, ref and plain firstname/lastname. Each is an independent
	 * field, and nothing here derives one from another.
	 */
	private String _phyfirstname;
	private String _phylastname;
	private String _reffirstname;
	private String _reflastname;
	/**
	 * Sent, expected and original dates are stored independently. No ordering between them is
	 * checked.
	 */
	private HDate _sentdate;
	private HDate _expecteddate;
	private HDate _originaldate;
	private String _ordertype;
	private String _howsent;
	private String _firstname;
	private String _lastname;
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
	 * @param _phyfirstname the _phyfirstname to set
	 */
	public void set_phyfirstname(String _phyfirstname) {
		this._phyfirstname = _phyfirstname;
	}
	/**
	 * @return the _phyfirstname
	 */
	public String get_phyfirstname() {
		return _phyfirstname;
	}
	/**
	 * @param _phylastname the _phylastname to set
	 */
	public void set_phylastname(String _phylastname) {
		this._phylastname = _phylastname;
	}
	/**
	 * @return the _phylastname
	 */
	public String get_phylastname() {
		return _phylastname;
	}
	/**
	 * @param _reffirstname the _reffirstname to set
	 */
	public void set_reffirstname(String _reffirstname) {
		this._reffirstname = _reffirstname;
	}
	/**
	 * @return the _reffirstname
	 */
	public String get_reffirstname() {
		return _reffirstname;
	}
	/**
	 * @param _reflastname the _reflastname to set
	 */
	public void set_reflastname(String _reflastname) {
		this._reflastname = _reflastname;
	}
	/**
	 * @return the _reflastname
	 */
	public String get_reflastname() {
		return _reflastname;
	}
	/**
	 * @param _sentdate the _sentdate to set
	 */
	public void set_sentdate(HDate _sentdate) {
		this._sentdate = _sentdate;
	}
	/**
	 * @return the _sentdate
	 */
	public HDate get_sentdate() {
		return _sentdate;
	}
	/**
	 * @param _expecteddate the _expecteddate to set
	 */
	public void set_expecteddate(HDate _expecteddate) {
		this._expecteddate = _expecteddate;
	}
	/**
	 * @return the _expecteddate
	 */
	public HDate get_expecteddate() {
		return _expecteddate;
	}
	/**
	 * @param _originaldate the _originaldate to set
	 */
	public void set_originaldate(HDate _originaldate) {
		this._originaldate = _originaldate;
	}
	/**
	 * @return the _originaldate
	 */
	public HDate get_originaldate() {
		return _originaldate;
	}
	/**
	 * @param _ordertype the _ordertype to set
	 */
	public void set_ordertype(String _ordertype) {
		this._ordertype = _ordertype;
	}
	/**
	 * @return the _ordertype
	 */
	public String get_ordertype() {
		return _ordertype;
	}
	/**
	 * @param _howsent the _howsent to set
	 */
	public void set_howsent(String _howsent) {
		this._howsent = _howsent;
	}
	/**
	 * @return the _howsent
	 */
	public String get_howsent() {
		return _howsent;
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
