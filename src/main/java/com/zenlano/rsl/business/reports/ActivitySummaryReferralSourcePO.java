/*
 * Carries one personal contact row for the activity summary: id, last name and first name are
 * final, and _pocount alone has a setter, so a caller can change the count after the object is
 * built.
 */
package com.zenlano.rsl.business.reports;

/**
 * Lightweight class that represents the personal contact information as part
 * of the "activity summary" report.
 */
public class ActivitySummaryReferralSourcePO {
	private final int _poid;
	private int _pocount;
	private final String _lastname;
	private final String _firstname;
	
	public ActivitySummaryReferralSourcePO(final int poid, final int pocount, final String lastname, final String firstname)
	{
		_poid = poid;
		_pocount = pocount;
		_lastname = lastname;
		_firstname = firstname;		
	}

	public int get_poid() {
		return _poid;
	}

	public void set_pocount(int _pocount) {
		this._pocount = _pocount;
	}

	public int get_pocount() {
		return _pocount;
	}

	public String get_lastname() {
		return _lastname;
	}

	public String get_firstname() {
		return _firstname;
	}
}
