/*
 * Shows referral sources with their assigned location and lets the user move the selected sources
 * to another location. The constructor loads all location mappings, all locations and the
 * unfiltered assignment rows; the location drop-down then reloads the rows for one location
 * description. Rows toggle selection on click. The Assign menu asks for a target location,
 * rewrites the matching LocationsMapping entries, saves them at once and reloads the rows. Save
 * writes any mappings still marked dirty, and the cancel behaviour asks before leaving while any
 * mapping is dirty.
 */
package com.zenlano.rsl.business.presenters.location;

import com.zenlano.business.ListHolder;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.Locations;
import com.zenlano.rsl.db.lw.LocationsMapping;
import com.zenlano.rsl.db.query.LocationsMappingQuery;
import com.zenlano.rsl.db.query.LocationsQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

public class LocationAssignmentPresenter extends RSLBasePresenter
{
	/**
	 * View ids for the drop-down, the list and the row layouts; LA_ITEM_SELECTED is the layout
	 * used for selected rows.
	 */
	public static final int LA_LOCATION     = 1000;
	public static final int LA_LIST 	= 1001;
	
	public static final int LA_ITEM         = 1002;
	public static final int LA_ITEM_NAME    = 1003;
	public static final int LA_ITEM_ADDR    = 1004;  
	public static final int LA_ITEM_ASSIGNMENT = 1005;
	public static final int LA_ITEM_SELECTED = 1006;
	
	private static final int MENU_ASSIGN = 1;
	
	/**
	 * First drop-down entry; its text is also compared with the selected drop-down text to decide
	 * whether to reload without a filter.
	 */
	public static final String ALL_LOCATIONS_TEXT = "-- ALL LOCATIONS -- ";
	
	protected List<LocationsMapping> _locationMappings;
	protected List<Locations> _locations;
	
	/**
	 * One row per referral source. Row positions in the view are indexes into this list, and
	 * selection lives on these objects, so a reload clears it.
	 */
	protected List<Assignment> _assignments = new ArrayList<Assignment>();
	
	public LocationAssignmentPresenter(RslState rslstate)
	{
		super(rslstate);
		
		loadLocationMappings();
		loadLocations();
		loadAssignments(null);
		
	}
	
	private void loadLocationMappings()
	{
		_locationMappings = LocationsMappingQuery.loadAll(_db);
	}
	
	private void loadLocations()
	{
		_locations = LocationsQuery.loadAll(_db);
	}
	
	private void loadAssignments(String location)
	{
		// Rows are replaced, not merged, so every reload drops the previous selection.
		_assignments.clear();
		
		// With no location the clause is always true and matches every row; otherwise it filters
		// on the location description, bound through the @location parameter.
		String searchLocation = "1 = 1";
		if (!Utilities.isNullOrEmpty(location))
			searchLocation = "lo.description LIKE @location";
		
		IQueryResult result = ReferralSourcesQuery.loadAssignments(_db, searchLocation, location);
		
		while (result.moveNext())
		{
			// Columns are read by position, so this order must match the select list of the
			// assignments query.
			Integer poid = result.getIntAt(0);
			Integer grouptype = result.getIntAt(1);
			String firstname = result.getStringAt(2);
			String lastname = result.getStringAt(3);
			String city = result.getStringAt(4);
			String address = result.getStringAt(5);
			Integer locid = result.getIntAt(6);
			Integer cnt = result.getIntAt(7);
			String desc = result.getStringAt(8);
			
			_assignments.add(new Assignment(poid, grouptype, firstname, 
					lastname, city, address, locid, cnt,desc));
		}
		// Closed after all rows are read, to release the result.
		result.close();
	}

    @Override
    protected void onCreated(IBaseView dlg)
    {
        super.onCreated(dlg);
        
        setupLocations();
        
        // Refreshes from row 0 so that the rows loaded in the constructor appear.
        _view.refreshList(LA_LIST, 0);
    }
    
    @Override
	public void onMenuSetup() {
		setUpOptionsMenu();
	}
    
    private void setUpOptionsMenu() {
		_view.setupMenuItem(0, MENU_ASSIGN, 0, ResourceString.Location_Assign_RS.toString(), 3009);
	}
    
    @Override
	public boolean onOptionsItemSelected(int itemId) {
		switch (itemId)
        {
            case MENU_ASSIGN:
            	assignReferralSources();
            	return true;
            default:
                return super.onOptionsItemSelected(itemId);
        }
	}
    
    
    private void assignReferralSources()
    {
    	List<Integer> selectedItems = this.getSelectedItems();
    	// Nothing can be assigned until at least one row has been toggled on.
    	if (selectedItems.size() == 0)
    	{
    		_view.showMessageBox("Please select at least one referral source first.");
    		return;
    	}
    	
    	List<CharSequence> items = new ArrayList<CharSequence>();
    	List<Integer> locids = new ArrayList<Integer>();
    	for (Locations loc : _locations)
    	{
    		// Locations with id 0 are left out of the choice list; items and locids stay parallel
    		// so that a chosen index maps to its id.
    		if (loc.get_locid() != 0)
    		{
	    		items.add(loc.get_description());
	    		locids.add(loc.get_locid());
    		}
    	}
    	
    	CharSequence[] arr = new CharSequence[items.size()];
    	for (int i=0;i<items.size();i++)
    		arr[i] = items.get(i);
    	
    	int selectedIndex = _view.selectFromSingleChoiceList("Select Location for assignment", arr, -1);
    	
    	// Any index other than -1 is treated as a chosen location.
    	if (selectedIndex != -1)
    	{
    		// The adapter is stopped before the rows are rebuilt below.
    		_view.stopAdapter(LA_LIST);
    		
    		int loc_id = locids.get(selectedIndex);
    		String desc = (String) items.get(selectedIndex);

    		for (Integer index : selectedItems)
    		{
    			Assignment a = _assignments.get(index);
    			// Updates the row in memory as well, although the reload below replaces it with
    			// fresh rows.
    			a._desc = desc;
    			a._locid = loc_id;
    			// The source's id is the group id matched in the mappings.
    			changeLocationMapping(a.getlocid(),a.getID());
    		}  
	
    		// The assignment is written at once, not on Save.
    		saveLocationMapping();
    		
    		// reload the adapter.
			String selectedLoc = _view.getDropDownListSelectedText(LA_LOCATION);
			// The drop-down text decides the reload: any entry other than the first reloads by
			// that description.
			if (selectedLoc.equals(ALL_LOCATIONS_TEXT))
			{
				loadAssignments(null);
			}
			else
			{
				loadAssignments(selectedLoc);
			}
			_view.refreshList(LA_LIST, 0);
	        _view.startAdapter(LA_LIST);
    	}	
    }
    
    private void changeLocationMapping(int newlocid, int gid)
    {
    	// Only the first mapping with this group id changes; with no match nothing changes, and
    	// nothing is saved for that source.
    	for (LocationsMapping lm : _locationMappings)
    	{
    		if (lm.getgroupid() == gid)
    		{
    			lm.setlocid(newlocid);
    			break;
    		}	
    	}
    }
    
    private List<Integer> getSelectedItems()
    {
    	// Positions come out in ascending order and index into _assignments.
    	List<Integer> selectedIndicies = new ArrayList<Integer>();
    	int index = 0;
    	for (Assignment model : _assignments)
    	{
    		if (model.isSelected())
    			selectedIndicies.add(index);
    		index++;
    	}
    	
    	return selectedIndicies;
    }
    
    @Override
	public void childFinished(IBasePresenter child) {
		super.childFinished(child);
	}
	
	private void setupLocations()
	{
		List<String> locs = new ArrayList<String>();
		// Position 0 is the all-locations entry, so drop-down position p maps to _locations index
		// p - 1, as onDropDownItemSelected expects.
		locs.add(ALL_LOCATIONS_TEXT);
		
		for (Locations loc : _locations)
		{
			locs.add(loc.get_description());
		}
		
		_view.setDropDownListItems(LA_LOCATION, locs, 0, true);
	}
    
    @Override
    public int getListItemCount(int listId)
    {
    	return _assignments.size();
    }

    @Override
    public Object getListItemData(int listId, int position)
    {	
    	if (position >= _assignments.size())
    		return null;
    	
    	Assignment a = _assignments.get(position);
    	
        // Create a ListHolder which holds a listItem layout defined by the resource id passed in the constructor.
        ListHolder holder;
        // The selected state picks a different row layout rather than setting a flag on the row.
        if (a.isSelected())
        	holder = new ListHolder(LA_ITEM_SELECTED);
        else
        	holder = new ListHolder(LA_ITEM);

        // Set the text of controls contained in the listItem.
        holder.setText(LA_ITEM_NAME,(a.getgrouptype() == 0) ? String.format("%s, %s",a.getlastname(),a.getfirstname()) : a.getlastname());
        
        // Missing parts become empty, so a city alone gives "city, " and neither part gives ", ",
        // which the next line turns into an empty string.
        String ca = String.format("%s, %s", 
        		(Utilities.isNullOrEmpty(a.getcity())) ? "" : a.getcity(),
        		(Utilities.isNullOrEmpty(a.getaddress()) ? "" : a.getaddress()));	
        ca = ca.equals(", ") ? "" : ca;
        holder.setText(LA_ITEM_ADDR,ca);
        		
        holder.setText(LA_ITEM_ASSIGNMENT, a.getdesc());
        
        holder.setSelectableInMultiSelectMode(true);

        // Return the ListHolder containing all the desired data for an item
        return holder;
    }  
    
    @Override
    public void onListItemClick(int listId, int position, Object data)
    {
    	if (listId == LA_LIST)
    	{
    		Assignment a = _assignments.get(position);
    		// Toggles the row and redraws just that position.
    		a.setSelected(!a.isSelected());
    		_view.refreshList(LA_LIST, position);
    	}
    	
    	super.onListItemClick(listId, position, data);
    }

    @Override
    protected CancelQueryBehavior getCancelBehavior()
    {
        // Unsaved mapping changes make leaving ask the user to save, leave or stay.
        if (isDirty())
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return CancelQueryBehavior.LEAVE;
    }
    
    @Override
    public void onSave() {

        if (isDirty())
        {
            // A failed check keeps the view open without a result.
            boolean validation = onVerifyComplete();
            if (validation == false)
                return;
            else
            {
                  
            	saveLocationMapping();

            	_resultCode = ResultCodes.Save.Code;
            }
        }
        else
        {
            // With nothing changed, the view closes as cancelled.
            _resultCode = ResultCodes.Cancel.Code;
        }
        _view.close();
    }
    
    private void saveLocationMapping()
    {
    	for (LocationsMapping mapping : _locationMappings)
	    {
	    	// Only changed mappings get a new transaction type, derived from their current one;
	    	// the whole list is then passed to the query to save.
	    	if (mapping.isDirty())
	        {
	        	TransactionType tt = TransactionType.evalTranstypeForUpdate(mapping.gettransType());
	    		
	    		mapping.settransType(tt.Code); 
	        }
	    }
    	
    	LocationsMappingQuery.saveLWList(_db, _locationMappings);
    }
    
    private boolean isDirty()
    {
        for (LocationsMapping mapping : _locationMappings)
        {
            if (mapping.isDirty())
                return true;
        }

        return false;
    }
    
    private boolean onVerifyComplete()
    {
        return true;
    }
    

	@Override
	public void onDropDownItemSelected(int position, int viewId, String text,
			long id) {
		
		// Clear the current list, if applicable.
		_view.stopAdapter(LA_LIST);
		
		// The handler reacts to any drop-down: position 0 loads all rows and position p loads the
		// location at p - 1.
		if (position == 0)
			loadAssignments(null); // display all locations
		else
		{
			String selectedLocation = _locations.get(position-1).get_description();
			loadAssignments(selectedLocation);
		}
		
		_view.refreshList(LA_LIST, 0);
        _view.startAdapter(LA_LIST);
		
		super.onDropDownItemSelected(position, viewId, text, id);
	}
	
	/**
	 * Row model for one referral source. The outer class writes _locid and _desc directly when
	 * assigning, and _selected exists only for the view.
	 */
	private static class Assignment
	{
		private Integer _id;
		private Integer _grouptype;
		private String _firstname;
		private String _lastname;
		private String _city;
		private String _address;
		private Integer _locid;
		private String _desc;
		private boolean _selected;
		
		public Assignment(Integer id, Integer grouptype, String firstname, String lastname, String city,
				String addr, Integer locid, Integer cnt, String desc) {
			
			_id = id;
			_grouptype = grouptype;
			_firstname = firstname;
			_lastname = lastname;
			_city = city;
			_address = addr;
			_locid = locid;
			_desc = desc;
			_selected = false;
		}

		public Integer getID() 			{ return _id; }
		public Integer getgrouptype()	{ return _grouptype;}
		public String getfirstname() 	{ return _firstname; }
		public String getlastname() 	{ return _lastname; }
		public String getcity() 		{ return _city; }
		public String getaddress() 		{ return _address; }
		public Integer getlocid() 		{ return _locid; }
		public String getdesc() 		{ return _desc; }
		public boolean isSelected()     { return _selected; }
		public void setSelected(boolean selected) { _selected = selected;}
		
	}
}
