/*
 * Shows today's calls as a list whose rows carry the contact name, phone, call type, status, time
 * and three indicator icons. The constructor loads the calls first, then builds name and phone
 * lists that share the calls list's indices, then loads the call types used for lookups. A tap
 * opens the editor for that call, and a long press offers add, edit or delete. When an editor
 * child finishes, the calls and cached info are reloaded between stopAdapter and startAdapter.
 */
package com.zenlano.rsl.business.presenters.call;

import com.zenlano.business.ListHolder;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.CallType;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.HCCUse;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.lw.UnsignedOrders;
import com.zenlano.rsl.db.query.CallTypeQuery;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.HCCUseQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.db.query.UnsignedOrdersQuery;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;

import java.util.ArrayList;
import java.util.List;

public class CallsListPresenter extends RSLBasePresenter
{
	/**
	 * View ids shared with the view: the list, the add button, the row layout and each row's
	 * widgets; getListItemData keys its ListHolder entries by them.
	 */
	public static final int CALLSLIST_LIST = 100;
	public static final int CALLSLIST_ADD = 101;
	public static final int CALLSLIST_ITEM = 102;
	public static final int CALLSLIST_ICON_P = 103;
	public static final int CALLSLIST_ICON_U = 104;
	public static final int CALLSLIST_ICON_S = 105;
	public static final int CALLSLIST_NAME = 106;
	public static final int CALLSLIST_TIME = 107;
	public static final int CALLSLIST_TYPE = 108;
	public static final int CALLSLIST_STATUS = 109;
	public static final int CALLSLIST_PHONE = 110;
	public static final int CALLSLIST_ICON_LAYOUT = 111;
	
	private List<Calls> _calls;
	private List<CallType> _callTypes;
	/**
	 * _callNames and _callPhones hold one entry per call at the same index as _calls, so any
	 * change to _calls must be matched in both lists.
	 */
	private List<String> _callNames = new ArrayList<String>();
	private List<String> _callPhones = new ArrayList<String>(); 
	
	public CallsListPresenter (RslState state)
	{
		super (state);
		// loadCalls must run before setupCallInfo, which iterates _calls.
		loadCalls();
		setupCallInfo();
		loadCallTypes();
	}
	
	/**
	 * Clears and rebuilds both caches with one referral source lookup per call, keyed by the
	 * call's office id.
	 */
	private void setupCallInfo()
	{
		_callNames.clear();
		_callPhones.clear();
		for (Calls ci : _calls)
		{
			String n = "";
			String p = "";
			ReferralSources rs = ReferralSourcesQuery.loadForID(_db, ci.getofficeid());
			// With no matching referral source, empty strings are still added so the indices stay
			// aligned with _calls.
			if (rs != null)
			{
				if (rs.getType() == ReferralSources.ReferralSourceType.PhysicianOffice)
				{
					// Physician offices show "last, first", e.g. "Smith, Ann"; other source types
					// use their single name field.
					n = String.format("%s, %s", rs.getlastname(), rs.getfirstname());
				}
				else
				{
					n = rs.getname();
				}
				p = rs.getphone();
			}
			_callNames.add(n);
			_callPhones.add(p);
		}
	}
	
	private void loadCallTypes()
	{
		_callTypes = CallTypeQuery.loadAll(_db);
	}
	
	private void loadCalls()
	{
		_calls = CallsQuery.loadForToday(_db);
	}
	
	@Override
	protected void onCreated(IBaseView baseView)
	{
		super.onCreated(baseView);
		
		_view.refreshList(CALLSLIST_LIST, 0);
	}
	
	@Override
	public int getListItemCount(int listViewId)
	{
		// Only one list exists, so listViewId is ignored.
		return _calls.size();
	}
	
	@Override
	public Object getListItemData(int listViewId, int position)
	{
		// If the call at this position is null, the holder is returned with no text or icon
		// settings.
		ListHolder lh = new ListHolder(CALLSLIST_ITEM);
		Calls ci = _calls.get(position);
		if (ci != null)
		{
			lh.setText(CALLSLIST_NAME, _callNames.get(position));
			String ct = getCallTypeName(ci.getctid());
			lh.setText(CALLSLIST_TYPE, ct);
			lh.setText(CALLSLIST_STATUS, CallStatus.getCallStatusDescription(ci.getstatus()));
			lh.setText(CALLSLIST_PHONE, _callPhones.get(position));
			lh.setText(CALLSLIST_TIME, HDateTime.TimeFormat_HM_AMPM.format(ci.getcalldate()));
			
			// Each check runs its own database query, so these run for every row that is built.
			boolean hasP = hasProviderLinkUser(ci);
			boolean hasO = hasUnsignedOrders(ci);
			boolean hasR = hasSpecialDates(ci);
			
			lh.setVisibility(CALLSLIST_ICON_P, hasP ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE);
			lh.setVisibility(CALLSLIST_ICON_S, hasR ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE);
			lh.setVisibility(CALLSLIST_ICON_U, hasO ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE);
			lh.setSelectableInMultiSelectMode(true);
		}
		return lh;
	}
	
	private boolean hasProviderLinkUser(Calls item)
	{
		List<HCCUse> hcclist = HCCUseQuery.loadForID(_db, item.getofficeid(), item.getofficetype());
		// True when at least one HCCUse row matches both the call's office id and office type.
		return hcclist.size() > 0;
	}
	
	/**
	 * True as soon as any contact of the call's office has an anniversary or birthday whose month
	 * and day equal today's; the year is ignored, so a birthday on 14 March of any year matches on
	 * 14 March.
	 */
	private boolean hasSpecialDates(Calls item)
	{
		HDateTime now = new HDateTime();
		List<Contact> contacts = ContactQuery.loadForOfficeId(_db, item.getofficeid(), item.getofficetype());
		for (Contact contact: contacts)
		{
			HDateTime anniversary = contact.getanniversary();
			HDateTime birthday = contact.getbirthday();

			// Does the date exist?
			// The idea is to get a month and date and see if it agrees with 'now' date info
			if (!RslUtilities.isInvalidDate(anniversary))
			{
				if ((anniversary.getMonth() == now.getMonth()) &&
						(anniversary.getDate() == now.getDate()))
					return true;
			}
			
			if (!RslUtilities.isInvalidDate(birthday))
			{
				if (birthday.getMonth() == now.getMonth() &&
					birthday.getDate() == now.getDate())
					return true;
			}
		}
		
		return false;
	}
	
	private boolean hasUnsignedOrders(Calls item)
	{
		// Matches on office id alone, across every service line because of
		// UnsignedItemsFilter.ALL.
		List<UnsignedOrders> uolist = UnsignedOrdersQuery.loadForOfficeIDServiceLineType(_db, item.getofficeid(), UnsignedItemsFilter.ALL);
		return uolist.size() > 0;
	}
	
	/**
	 * Linear search over the loaded call types; returns an empty string when no type has this id.
	 */
	private String getCallTypeName(int ctid)
	{
		for (CallType lct : _callTypes)
		{
			if (ctid == lct.getctid().intValue())
				return lct.getdescription();
		}
		return "";
	}
	
	private void onEdit(int position)
	{
		Calls call = _calls.get(position);
		_view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, call));
	}
	
	private void onAdd()
	{
		// The editor gets null in place of a call, plus the current date and time.
		_view.startView(RslViewType.CallsEditor, new CallsEditorPresenter(_rslstate, null, new HDateTime()));
	}
	
	private void onDelete(int position)
	{
		// Nothing changes unless the user picks Delete.
		final ResourceString answer = _view.showMessageBox("Are you sure you want to delete this call?",
				new ResourceString[] { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL }, 
				IBaseView.IconType.QUESTION);
		if (answer == ResourceString.ACTION_DELETE)
		{
			// The adapter is stopped while the calls and both caches shrink, so the list is not
			// read while their sizes differ.
			_view.stopAdapter(CALLSLIST_LIST);
			Calls call = _calls.get(position);
			// The record is not removed directly; it is marked DELETED and handed to saveLW, which
			// persists that state.
			call.setLWState(LWBase.LWStates.DELETED);
			CallsQuery.saveLW(_db, call);
			_calls.remove(call);
			// Keep the cached names and phones aligned with the calls list
			_callNames.remove(position);
			_callPhones.remove(position);
			_view.startAdapter(CALLSLIST_LIST);
		}
	}
	
	protected int longClickMenu(int position)
	{
		// The order of these options fixes the indices that onListItemLongClick switches on.
		final String[] options = new String[] { ResourceString.ACTION_ADD.toString(), ResourceString.ACTION_EDIT.toString(), ResourceString.ACTION_DELETE.toString() };
		int clicked = _view.showContextMenu("Select an action", options);
		return clicked;
	}
	
	@Override
	public void onListItemClick(int listViewId, int position,Object rowTag)
	{
		onEdit(position);
	}
	
	@Override
	public void onListItemLongClick(int listViewId,int position,Object rowTag,long dataId)
	{
		final int clicked = longClickMenu(position);
		
		switch (clicked)
		{
		case 0: // Add
			onAdd();
			break;
		case 1: // Edit
			onEdit(position);
			break;
		case 2: // Delete
			onDelete(position);
			break;
		default:
			// Any other index is passed to the base class.
			super.onListItemLongClick(listViewId, position, rowTag, dataId);
			break;
		}
	}
	
	@Override
	public boolean onButtonPressed(int id)
	{
		boolean handled = true;
		
		switch (id)
		{
			case CALLSLIST_ADD:
				onAdd();
				break;
			default:
				// Buttons other than add are left to the base class, and its result is returned.
				handled = super.onButtonPressed(id);
		}
		
		return handled;
	}
	
	@Override
	public void childFinished(IBasePresenter child)
	{
		// Only an editor child triggers a reload, so changes made in the editor appear in the
		// list.
		if (child instanceof CallsEditorPresenter)
		{
			_view.stopAdapter(CALLSLIST_LIST);
			loadCalls();
			setupCallInfo();
			_view.startAdapter(CALLSLIST_LIST);
		}
		
		// Base handling runs for every child, whatever its type.
		super.childFinished(child);
	}
}
