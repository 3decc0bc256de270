/*
 * Holds one office row for the activity summary: id, type and last name are fixed when the object
 * is built, and only _rcount has a setter, so callers can replace that count afterwards.
 */
package com.zenlano.rsl.business.reports;

public class ActivitySummaryReferralSourceOffice {
	private final int _officeid;
	private final int _officetype;
	private int _rcount;
	private final String _lastname;

	public ActivitySummaryReferralSourceOffice( final int officeid,
			final int officetype, final int rcount, final String lastname )
	{
		_officeid = officeid;
		_officetype = officetype;
		_rcount = rcount;
		_lastname = lastname;
	}

	public int get_officeid() {
		return _officeid;
	}

	public int get_officetype() {
		return _officetype;
	}

	public void set_rcount( final int rcount )
	{
		this._rcount = rcount;
	}

	public int get_rcount()
	{
		return _rcount;
	}

	public String get_lastname()
	{
		return _lastname;
	}

}
