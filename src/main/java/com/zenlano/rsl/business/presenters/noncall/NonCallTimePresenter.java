/*
 * Shows the agent's non-call time entries as a list and lets the user add, edit or delete them.
 * The constructor loads the entries, the service-line names and the active time types; each row
 * resolves its type description and service-line name from those. Add and edit open
 * NonCallTimeEditPresenter, and `_editMode` and `_editIndex` record which case is in progress so
 * that childFinished can either replace one row or take the editor's whole list. Delete removes
 * the entry and saves it in DELETED state immediately, stopping the list adapter while the list
 * changes.
 */
package com.zenlano.rsl.business.presenters.noncall;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ListHolder;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.query.NonVisitTimeQuery;
import com.zenlano.rsl.db.query.NonvisitTimeTypesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;
import com.zenlano.rsl.interfaces.lw.NonvisitTimeTypes;

import java.util.HashMap;
import java.util.List;

public class NonCallTimePresenter extends RSLBasePresenter
{
    private NonVisitTime _curNonVisitTime = null;
    private List<NonVisitTime> _list;
    private List<NonvisitTimeTypes> _timeTypes;
    // Service line descriptions keyed by service line ID
    private HashMap<Integer, String> _serviceLineStrings;
    /**
     * Set by onAdd, onEdit and onDelete and read in childFinished to choose between replacing one
     * row and replacing the whole list.
     */
    private boolean _editMode = false;
    private int _editIndex;
    
	// Menu IDs
    public static final int NONCALL_TIME_ADD = 9;
    public static final int NONCALL_TIME_EDIT = 10;
    public static final int NONCALL_TIME_MENU_ADD = 101;
    public static final int NONCALL_TIME_MENU_EDIT = 102;
    public static final int NONCALL_TIME_MENU_DELETE = 103;
    public static final int NONCALL_TIME_MENU_CANCEL = 105;
    public static final int NONCALL_TIMES_MENU_SAVE = 104;
    
    // LISTS
    public static final int NONCALL_TIME_LIST = 54;
    /**
     * Child view IDs within each list row; NONCALL_TIME_LIST_ROW is the row layout itself.
     */
    public static final int NONCALL_TIME_LIST_END = 50;
	public static final int NONCALL_TIME_LIST_START = 51;
	public static final int NONCALL_TIME_LIST_TYPE = 53;
	public static final int NONCALL_TIME_LIST_SRVCLINE = 52;
	public static final int NONCALL_TIME_LIST_ROW = 55;
	
    public NonCallTimePresenter(RslState state)
	{
		super(state);
		cacheReferenceData();
	}

    /**
     * Reads the entries, the service-line map and the active time types once; nothing here reloads
     * them later.
     */
    private void cacheReferenceData()
    {
        NonVisitTimeQuery query = new NonVisitTimeQuery(_db);
        _list = query.loadNonVisitTime();
        _serviceLineStrings = query.loadAgentServiceLines();
        LoadNonvisitTimeTypes();
    }
    
    private void LoadNonvisitTimeTypes()
    {
    	_timeTypes = NonvisitTimeTypesQuery.loadActive(_db);
    }
	
	@Override
	public int getListItemCount(int listId)
	{
		// The list ID is ignored; this presenter has one list.
		return _list.size();
	}
	
	@Override
	public Object getListItemData(int listId, int position)
	{
		ListHolder ret = new ListHolder(NONCALL_TIME_LIST_ROW);
		NonVisitTime item = _list.get(position);
		
		// Look up the description of the time type
		String sTimeDescription = "";
		// Linear search of the active types. A type ID that is not found leaves the description
		// empty, which `toDisplayTextNA` then shows as N/A.
		for(NonvisitTimeTypes type : _timeTypes)
		{
			if(type.getid().equals(item.gettypeid()))
			{
				sTimeDescription = type.getdescription();
				break;
			}
		}
		
		ret.setText(NONCALL_TIME_LIST_TYPE, Utilities.toDisplayTextNA(sTimeDescription));
		ret.setText(NONCALL_TIME_LIST_SRVCLINE, Utilities.toDisplayTextNA(_serviceLineStrings.get(item.getservicelineid())));
		// A null start or end time shows as an empty string.
		String startTime = item.getstarttime() == null ? "" : HDateTime.DateFormat_MDY_HM.format(item.getstarttime());
		String endTime = item.getendtime() == null ? "" : HDateTime.DateFormat_MDY_HM.format(item.getendtime());
		ret.setText(NONCALL_TIME_LIST_START, startTime);
		ret.setText(NONCALL_TIME_LIST_END, endTime);
		ret.setSelectableInMultiSelectMode(true);
		return ret;
	}
	
	
	/**
	 * Can only leave if the current data models have not been modified
	 */
	@Override
	public CancelQueryBehavior getCancelBehavior()
	{
		// Has the model been modified since it was set
		boolean isDirty = false;
		// Leaving is blocked with a save prompt if any entry in the list is dirty.
		for (NonVisitTime nvt : _list)
		{
			if (nvt.isDirty())
			{
				isDirty = true;
				break;
			}
		}
		
		if (isDirty)
			return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;

		return CancelQueryBehavior.LEAVE;
	}
	
	/**
	 * A child, whether a presenter or view, has finished its task and returned
	 * us to the foreground.
	 * 
	 */
	@Override
	public void childFinished(IBasePresenter child)
	{
		// Results other than Save leave the list unchanged.
		if (child.getResultCode() != BasePresenter.ResultCodes.Save.Code)
			return;

		//Reload the list with the new data
		if (child instanceof NonCallTimeEditPresenter)
		{	
			// stop the adapter for now
			this._view.stopAdapter(NONCALL_TIME_LIST);
			
			// Get the time that was just saved and replace the item that was in the list
			NonCallTimeEditPresenter ncpresenter = (NonCallTimeEditPresenter) child;
			// When editing, only the row at `_editIndex` is replaced with the edited time. When
			// adding, the editor received `_list` in onAdd, and its returned list replaces this
			// one.
			if(_editMode)
			{
				_list.set(_editIndex, ncpresenter.getTime());
			}
			else
			{
				_list = ncpresenter.getTimeList();
			}
			// re-start the adapter
			this._view.startAdapter(NONCALL_TIME_LIST);			
		}
	}
	
	private void onAdd()
    {
		_editMode = false;
    	// Passes the whole list so the editor can add to it; childFinished later takes the
    	// editor's list.
    	_view.startView(RslViewType.NonCallTimeEdit, new NonCallTimeEditPresenter(this._rslstate, _list));
    }
	
	private void onEdit(int index)
    {	
		// `_editIndex` must stay valid until childFinished, so the list must not change while the
		// editor is open.
		_curNonVisitTime = _list.get(index);
		_editMode = true;
		_editIndex = index;
        if (_curNonVisitTime != null)
        {
            _view.startView(RslViewType.NonCallTimeEdit, new NonCallTimeEditPresenter(this._rslstate, _curNonVisitTime));
        }
    }
	
	/**
	 * Deletes without a confirmation step beyond the context menu. The entry is logged, removed
	 * from the list, marked DELETED and saved at once, so it does not wait for a later save.
	 */
	private void onDelete(int index)
	{
		_curNonVisitTime = _list.get(index);
		_editMode = true;
		_editIndex = index;
        if (_curNonVisitTime != null)
        {
        	Logger.info("Non Call Activity", 
        			"Non Call Time with the following information is being deleted- nvtid - "
        			+ (_curNonVisitTime.getNvtid() == null ? "null" : _curNonVisitTime.getNvtid().toString()) + ", typeid - "
        			+ (_curNonVisitTime.gettypeid() == null ? "null" : _curNonVisitTime.gettypeid().toString()) + ", startime - "
        			+ (_curNonVisitTime.getstarttime() == null ? "null" : _curNonVisitTime.getstarttime().toString()) + ", endtime - "
        			+ (_curNonVisitTime.getendtime() == null ? "null" : _curNonVisitTime.getendtime().toString()));
        	// The adapter is stopped while the list shrinks and restarted after the save,
        	// mirroring childFinished.
        	_view.stopAdapter(NONCALL_TIME_LIST);
			_list.remove(_curNonVisitTime);
        	_curNonVisitTime.setLWState(LWBase.LWStates.DELETED);
            NonVisitTimeQuery.saveLW(_db, _curNonVisitTime);
            _view.startAdapter(NONCALL_TIME_LIST);
        }
        else
        	Logger.info("Non Call Activity", "_time is null");
	}
	
	
	@Override
	public boolean onButtonPressed(int id) 
	{
		switch(id)
		{
			case NONCALL_TIME_ADD:
				onAdd();
				return true;
		}	
		return super.onButtonPressed(id);
	}
	@Override
	public void onListItemClick(int listId, int position, Object selectedObject)
	{
		// A plain tap edits; the long-press menu offers edit and delete.
		this.onEdit(position);
	}
	
	@Override
	public void onListItemLongClick(int listId, int position, Object selectedObject, long selectedItemId)
	{
		LibraryResourceString action = this._view.showContextMenu("Non-Call Activity", new LibraryResourceString[] { LibraryResourceString.ACTION_EDIT, LibraryResourceString.ACTION_DELETE});

		// A null action means the menu was dismissed without a choice.
		if (action == null)
			return;
		switch (action)
		{
		case ACTION_EDIT:
			this.onEdit(position);
			break;
		case ACTION_DELETE:
			this.onDelete(position);
			break;
		case ACTION_ADD:
			this.onAdd();
			break;
		}
	}
}
