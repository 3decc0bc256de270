/*
 * Base for expandable-list adapters that take group and child counts and data from a presenter,
 * keyed by a list id. stopAdapter and startAdapter flip _adapterCanLoad under _lock and refresh
 * the list. While stopped, the list shows one group with one child, each a "Loading..."
 * placeholder row. setContext, setPresenter, setView and setListViewId must all run before the
 * list asks for data. Derived adapters build the real rows, using the layout-keyed recycling, the
 * per-row findViewById cache, and the converters that map sparse type codes to consecutive view
 * types.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseAdapter;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class HBaseExpandableListAdapter extends BaseExpandableListAdapter implements IBaseAdapter
{
	// Tag Find View By ID
	public static final int TAG_FIND_VIEW_BY_ID_HOLDER = 1600000;

    protected Context _context;
    protected BaseApplication _app;

    protected IBasePresenter _presenter;
    protected BaseView _view;

    /**
     * Stays -1 until setListViewId runs; it is passed to every presenter call.
     */
    protected int _listViewPresenterId = -1;
    private LayoutInflater _layoutInflater = null;

    /**
     * Holds group positions that onGroupCollapsed re-expands at once, so those groups stay open.
     */
    protected final ArrayList<Integer> _clickOnCollapse = new ArrayList<Integer>();
    
	// Group Codes Converter (Group inconsistant codes to consecutive -- for providing to BaseExpandableListAdapter to calculate)
	protected final Map<Integer, Integer> _groupTypeMap	= new HashMap<Integer, Integer>();
	
	// Child Codes Converter (Child inconsistant codes to consecutive -- for providing to BaseExpandableListAdapter to calculate)
	protected final Map<Integer, Integer> _childTypeMap	= new HashMap<Integer, Integer>();
	
	// --------------------------------------------------------------------------------
	//  Special Logic to prevent refreshing adapter when it really shouldn't be loading
	//--------------------------------------------------------------------------------
	protected volatile boolean _adapterCanLoad = false;
	/**
	 * Guards the flag together with the presenter calls, so a count or item request never overlaps
	 * a stop or start switch.
	 */
	protected final Object _lock = new Object();
	
	// CALL WHEN DATA IS EXPECTED TO CHANGE (sort of like Screen Disabled Flag)
	public void stopAdapter()
	{
		synchronized (_lock)
		{
			// notifyDataSetChanged runs inside the lock, so the refresh follows the new flag
			// value.
			_adapterCanLoad	= false;
			
			// Reload the list
			this.notifyDataSetChanged();
		}
	}
	
	// CALL WHEN DATA UPDATE IS DONE
	public void startAdapter()
	{
		synchronized (_lock)
		{
			_adapterCanLoad	= true;
			
			// Reload the list
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * While stopped, the caller's view is ignored and a fresh placeholder is always inflated.
	 * Otherwise convertView is reused only if its id equals rowResId. A view inflated from another
	 * layout therefore gets replaced.
	 */
	protected View inflateOrRecycleRow(View convertView, int rowResId)
	{
		synchronized (_lock)
		{
			if (!_adapterCanLoad)
			{
				// Inflate place holder row
				convertView = _layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
				
				// Get the text view and set the text
				TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
				textView.setText("Loading...");
				// The tag marks the view as a placeholder row.
				textView.setTag("Loading...");
			}
			else
			{
				View v = convertView;

				if( v == null || v.getId() != rowResId )
				{
					v = _layoutInflater.inflate(rowResId, null);
					// The layout resource id overwrites the root's view id, and that id is the key
					// used for recycling.
					v.setId( rowResId );
				}
				
				convertView =  v;
			}
			
			return convertView;
		}
	}

    // -----------------------------------------------------------------------
    // Interface methods that MUST be implemented for Android SDK
    // Get the BaseActivity via the abstract reference class
    // -----------------------------------------------------------------------

	@Override
    public void setContext(Object context)
    {
        _context = (Context)context;
        // The context must be an Activity whose application is a BaseApplication, or these casts
        // throw ClassCastException.
        _layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _app = (BaseApplication)((Activity)_context).getApplication();
    }

    // -----------------------------------------------------------------------
    // Presenter property
    // -----------------------------------------------------------------------

	@Override
    public void setPresenter(IBasePresenter presenter)
    {
        _presenter = presenter;
    }

    // -----------------------------------------------------------------------
    // View property
    // -----------------------------------------------------------------------

	@Override
    public void setView(IBaseView view)
    {
        // Must be a BaseView; findViewById resolves its tag key through it.
        _view = (BaseView)view;
    }
    
    // -----------------------------------------------------------------------
    // ListPresenterID property
    // -----------------------------------------------------------------------
    
	@Override
    public void setListViewId(int listId)
    {
        _listViewPresenterId = listId;
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    //  Get the data from the presenter for the CHILD node childPosition inside GROUP groupPosition
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {
    	synchronized (_lock)
    	{
    		// A bare Object stands in for data while loading is off.
    		if (!_adapterCanLoad)
    			return new Object();
    			
    		return _presenter.getListItemData(_listViewPresenterId, groupPosition, childPosition);
    	}
    }

    // Type methods below are exposed so derived adapters can override them and
    // map their own type codes through convertChildType / convertGroupType.
    
    // Child Codes Converter (called as from abstract adapter)
	@Override	
	public int getChildType(int groupPosition, int childPosition)
	{
		return super.getChildType(groupPosition, childPosition);
	}
	
	// Allow this method to be callable by derived type
	@Override	
	public int getChildTypeCount() 
	{
		return super.getChildTypeCount();
	}
	
	// Group type OVERRIDE (to handle grouping)
	@Override
	public int getGroupType(int groupPosition)
	{
		return super.getGroupType(groupPosition);
	}
	
	@Override	
	public int getGroupTypeCount() 
	{
		return super.getGroupTypeCount();
	}
	
	/**
	 * Child ids repeat across groups, which is consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) { return childPosition; }

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
	    // Reads the volatile flag without the lock. Once loading is on, this returns null, so the
	    // real child row has to come from a derived override.
	    if (!_adapterCanLoad)
	    {
	        // Inflate place holder row
	        convertView = _layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);

	        // Get the text view and set the text
	        final TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
	        textView.setText("Loading...");
	        textView.setTag("Loading...");

	        return convertView;
	    }
	    return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The group position serves as the group ID
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
        // Same pattern as getChildView: a placeholder while stopped, otherwise null for an
        // override to replace.
        if (!_adapterCanLoad)
        {
            // Inflate place holder row
            convertView = _layoutInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);

            // Get the text view and set the text
            final TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
            textView.setText("Loading...");
            textView.setTag("Loading...");

            return convertView;
        }

        return null;
	}
	// -------------------------------------------------------------
	// Get the count of CHILDREN nodes in the given GROUP groupPosition
	// -------------------------------------------------------------
	@Override
    public int getChildrenCount(int groupPosition) 
    {
		synchronized (_lock)
		{
			// One placeholder child per group while stopped; together with the group count of 1,
			// this gives a single loading row.
			if (!_adapterCanLoad)
				return 1;
			return _presenter.getListItemCount(_listViewPresenterId, groupPosition);
		}
    }

	@Override
	public Object getGroup(int groupPosition)
	{
		synchronized (_lock)
		{
			if (!_adapterCanLoad)
				return new Object();
			
			return _presenter.getListItemData(_listViewPresenterId, groupPosition);
		}
	}

	@Override
	public int getGroupCount()
	{
		synchronized (_lock)
		{
			if (!_adapterCanLoad)
				return 1;
			
			return _presenter.getListItemCount(_listViewPresenterId);
		}
	}

	@Override
	public boolean hasStableIds() { return false; }


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
		super.onGroupCollapsed(groupPosition);
		
		// The Integer cast selects contains(Object), a value lookup, not an index. _elv must be
		// set before a listed group collapses, because it is used to re-expand the group.
		if( _clickOnCollapse.contains( (Integer)groupPosition ) )
		{
			_elv.expandGroup(groupPosition);
		}
		
	}
	
	protected ExpandableListView _elv;
	
	/**
	 * Caches lookups for only the most recent row; the second holder is the one stored as that
	 * row's tag.
	 */
	RowFindViewByIDHolder _lastFindViewByIDholder = null;
	RowFindViewByIDHolder _lastFindViewByIDholderEmpty = null;
	/**
	 * Switching to a different row discards the cache and starts new holders. On the same row, a
	 * cached view is returned. For example, calls for ids x, y, x on row A search for x, then y,
	 * then hit the cache for x. A cached null is searched again on every call.
	 */
	protected View findViewById( View v, int R_id )
	{
		if( v == null )
			return null;
		
		if( _lastFindViewByIDholder == null || _lastFindViewByIDholder.getRow() != v )
		{
			_lastFindViewByIDholder = new RowFindViewByIDHolder( v );
			_lastFindViewByIDholderEmpty = new RowFindViewByIDHolder();
			
			// The tag key comes from the BaseView's getResourceID, so setView must have run before
			// this.
			v.setTag( this._view.getResourceID(TAG_FIND_VIEW_BY_ID_HOLDER) , _lastFindViewByIDholderEmpty);
		}
		else
		{
			View viewExisting = _lastFindViewByIDholder.getView(R_id);
				
			if( viewExisting != null )
				return viewExisting;
		}
		
		View view = v.findViewById( R_id );
		_lastFindViewByIDholder.addView( R_id , view );
		
		
		return view;
		
		
	}
	
    /**
     * Gives each new code the next consecutive number in first-seen order. For example, codes 40,
     * 7, 40 map to 0, 1, 0, so results range from 0 to the map size minus 1.
     */
    protected int convertChildType(int childCode)
    {
        Integer code = _childTypeMap.get(childCode);
        if (code != null)
            return code;
        else
        {
            int size = _childTypeMap.size();
            _childTypeMap.put(childCode, size);
            return size;
        }
    }
    
	/**
	 * Same first-seen numbering as convertChildType, kept in a separate map for group codes.
	 */
	protected int convertGroupType(int groupCode)
	{
		Integer code = _groupTypeMap.get(groupCode);
		if (code != null)
			return code;
		else
		{
			int size = _groupTypeMap.size();
			_groupTypeMap.put(groupCode, size);
			return size;
		}
	}
    
    public void refreshRow(ExpandableListView listView, int groupPosition, int childPosition)
    {
    	View row = getRow(listView, groupPosition, childPosition);
    	// Uses the current count, which is 1 while stopped, so child 0 then counts as last.
    	boolean isLastChild = (childPosition + 1) == getChildrenCount(groupPosition);
    	// The row is null when the item is scrolled off screen; that case is only logged.
    	if (row != null)
    		getChildView(groupPosition, childPosition, isLastChild, row, listView);
    	else
    		Logger.error("HBaseExpandableListAdapter", "Row not found: Group - " + groupPosition + ", Child - " + childPosition);
    }
    
    public void refreshRow(ExpandableListView listView, int groupPosition)
    {
    	View row = getRow(listView, groupPosition);
    	boolean isExpanded = listView.isGroupExpanded(groupPosition);	
    	if (row != null)
    		getGroupView(groupPosition, isExpanded, row, listView);
    	else
    		Logger.error("HBaseExpandableListAdapter", "Row not found: Group - " + groupPosition);
    }
    
    private static View getRow(ExpandableListView lv, int groupPosition, int childPosition)
    {
    	// The flat list position minus the first visible position gives the index among visible
    	// children. For example, flat position 12 with first visible 9 gives child 3. getChildAt
    	// returns null when the index is out of range.
    	int index = lv.getFlatListPosition(
    			ExpandableListView.getPackedPositionForChild(groupPosition,childPosition)
    			);
    	index -= lv.getFirstVisiblePosition();
    	return lv.getChildAt(index);
    }
    
    private static View getRow(ExpandableListView lv, int groupPosition)
    {
    	// Same conversion as the child overload, but from a packed group position.
    	int index = lv.getFlatListPosition(
    			ExpandableListView.getPackedPositionForGroup(groupPosition)
    			);
    	index -= lv.getFirstVisiblePosition();
    	return lv.getChildAt(index);
    }
}
