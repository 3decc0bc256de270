/*
 * Hub screen whose buttons open referral sources, referral requests, notes, today's calls and the
 * unsigned orders report. It also shows counts of today's calls and of unsigned orders on two
 * buttons. Both counts are queried in the constructor and written to the view in onCreated, once
 * _view exists. When the calls list child finishes, only the call count is queried again before
 * both labels are rewritten.
 */
package com.zenlano.rsl.business.presenters.contacts;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.acnote.ACNoteListPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsListPresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralRequestsListPresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralSourcesPresenter;
import com.zenlano.rsl.business.reports.UnsignedOrdersReportPresenter;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.UnsignedOrdersQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

public class ContactManagementPresenter extends RSLBasePresenter
{
	public static final int CM_REFERRAL_SOURCES = 10;
	public static final int CM_EDIT_REFERRAL = 11;
	public static final int CM_NOTES = 12;
	public static final int CM_CALLS_TODAY = 13;
	public static final int CM_UNSIGNED_ORDERS = 14;
	
	private int _callCount = 0;
	private int _unsignedOrderCount = 0;
	
	public ContactManagementPresenter(RslState state)
	{
		super(state);
		// The counts are loaded before any view exists; updateCallCountText is deferred to
		// onCreated because it writes to _view.
		getCallCount();
		getUnsignedOrderCount();
	}
	
	private void getUnsignedOrderCount()
	{
		// The unsigned order count is limited to the ACID held in the shared state.
		_unsignedOrderCount = UnsignedOrdersQuery.countForACID(_db, _rslstate.getACID());
	}
	
	private void getCallCount()
	{
		_callCount = CallsQuery.getCallCountForToday(_db);
	}
	
	@Override
	protected void onCreated(IBaseView baseView)
	{
		super.onCreated(baseView);

		updateCallCountText();
	}
	
	private void updateCallCountText()
	{
		// With 3 calls the label reads " Calls Scheduled (3)", leading space included.
		String t = String.format(" Calls Scheduled (%d)", _callCount);
		_view.setText(CM_CALLS_TODAY, t);
		
		t = String.format(" Unsigned Orders (%d)", _unsignedOrderCount);
		_view.setText(CM_UNSIGNED_ORDERS, t);
	}
	
	
	@Override
	public boolean onButtonPressed(int id)
	{
		boolean handled = true;
		
		switch (id)
		{
			case CM_REFERRAL_SOURCES:
				{
					_view.startView(RslViewType.ReferralSources, new ReferralSourcesPresenter(_rslstate));
				}
				break;
				
			case CM_EDIT_REFERRAL:
				{
					_view.startView(RslViewType.ReferralRequestsList, new ReferralRequestsListPresenter(_rslstate));
				}
				break;
				
			case CM_NOTES:
				{
					_view.startView(RslViewType.ACNotesList, new ACNoteListPresenter(_rslstate));
				}
				break;
				
			case CM_CALLS_TODAY:
				onCallsToday();
				break;
				
			case CM_UNSIGNED_ORDERS:
				onUnsignedOrders();
				break;
				
			default:
				handled = super.onButtonPressed(id);
		}
		
		return handled;
	}
	
	private void onUnsignedOrders()
	{
		_view.startView(RslViewType.UnsignedOrdersReport, new UnsignedOrdersReportPresenter(_rslstate));
	}
	
	private void onCallsToday()
	{
		_view.startView(RslViewType.CallsList, new CallsListPresenter(_rslstate));
	}
	
	@Override
	public void childFinished(IBasePresenter child)
	{
		// Only the call count is recomputed here; the unsigned order count keeps the value from
		// the constructor.
		if (child instanceof CallsListPresenter)
		{
			// Recalc call count
			getCallCount();
			updateCallCountText();
		}
		
		super.childFinished(child);
	}

}
