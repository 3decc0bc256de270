/*
 * Lists all locations, which are loaded once at construction, and sends user actions to the
 * editor, assignment and report screens. The row count and every row come from _locations. The
 * same list object is given to each editor, so records added there appear once a child finishes
 * and the list is refreshed. A long press opens a context menu for add, edit, delete or view
 * assignments. Delete is refused while mapping rows exist, then asks for confirmation, and runs
 * with the list adapter stopped.
 */
package com.zenlano.rsl.business.presenters.location;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQuery;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.reports.LocationAssignmentReportPresenter;
import com.zenlano.rsl.db.lw.Locations;
import com.zenlano.rsl.db.query.LocationsQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

public class LocationListPresenter extends RSLBasePresenter
{
    public static final int LOCATION_TITLE = 1000;
    public static final int LOCATION_LIST = 1001;
    public static final int LOCATION_NEW = 1002;
    public static final int LOCATION_ITEM = 1003;
    public static final int LOCATION_ITEM_LABEL = 1004;
    public static final int LOCATION_ITEM_SYNC = 1005;
    protected static final int LOCATION_MENU_MANAGE = 1;
    protected static final int LOCATION_MENU_VIEW = 2;

    protected List<Locations> _locations;
    /**
     * The query selects a constant instead of a count, so hasLocationMapping only tests whether
     * the scalar comes back null or not.
     */
    final static String GET_MAPPING_COUNT = "SELECT 1 FROM LocationsMapping WHERE locid = @locid";

    public LocationListPresenter(final RslState rslstate)
    {
        super(rslstate);
        // The list is loaded only here. Later changes come from in-place updates to this same
        // list, not from reloads.
        loadLocations();
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        _view.refreshList(LOCATION_LIST,0);
    }

    @Override
    public void onMenuSetup()
    {
        setUpOptionsMenu();
    }

    private void loadLocations()
    {
        _locations = LocationsQuery.loadAll(_db);
    }

    private void setUpOptionsMenu()
    {
        _view.setupMenuItem(0, LOCATION_MENU_MANAGE, 0, ResourceString.Location_Manage.toString(), 3003);
    }

    @Override
    public boolean onOptionsItemSelected(int menuItemID)
    {
        switch (menuItemID)
        {
            case LOCATION_MENU_MANAGE:
            {
                _view.startView(RslViewType.LocationsAssignment,new LocationAssignmentPresenter(_rslstate));
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onButtonPressed(int buttonID)
    {
        switch (buttonID)
        {
            case LOCATION_NEW:
            {
                // The new editor gets this same list so that it can append the record when it is
                // saved.
                _view.startView(RslViewType.LocationsEditor, new LocationEditorPresenter(_rslstate, null, _locations));
                return true;
            }
        }
        return super.onButtonPressed(buttonID);
    }

	@Override
	public void onListItemLongClick(final int listID, final int position, Object selectedItem, long id)
	{
		if(listID == LOCATION_LIST)
			handleListLongClick(position, selectedItem, id);
		super.onListItemLongClick(listID, position, selectedItem,id);
	}

    private void handleListLongClick(final int position, final Object selectedItem, long id) 
    {
        // position indexes _locations directly, so the view's rows must stay in list order.
        // selectedItem and id are not used.
        Locations selectedLocation = _locations.get(position);
        String[] contextMenuTitles = new String[] 
        		{ ResourceString.ACTION_ADD.toString()
        				, ResourceString.ACTION_EDIT.toString()
        				, ResourceString.ACTION_DELETE.toString()
        				, ResourceString.Location_View.toString()
        		};
        
        // Each constant is the index of its title in contextMenuTitles, so reorder both together.
        // For example, picking the third title returns 2, which is RESULT_DELETE.
        final int RESULT_ADD = 0;
        final int RESULT_UPDATE = 1;
        final int RESULT_DELETE = 2;
        final int RESULT_VIEW_ASSIGNMENTS = 3;
        
        int selectedOption = _view.showContextMenu("Select an action",contextMenuTitles);
        // A result of -1, or any index without a case, does nothing.
        switch (selectedOption)
        {
        	case RESULT_ADD:
        		_view.startView(RslViewType.LocationsEditor, new LocationEditorPresenter(_rslstate, null, _locations));
            	break;
        	case RESULT_UPDATE:
        		_view.startView(RslViewType.LocationsEditor, new LocationEditorPresenter(_rslstate, selectedLocation, _locations));
        		break;
        	case RESULT_VIEW_ASSIGNMENTS:
        		_view.startView(RslViewType.LocationsViewAssignment,new LocationAssignmentReportPresenter(_rslstate,selectedLocation.get_locid(),selectedLocation.get_templocid()));
        		break;
        	case RESULT_DELETE:
        		// Deletion is blocked while any LocationsMapping row still refers to this locid.
        		if (hasLocationMapping(selectedLocation.get_locid()))
        		{
        			_view.showMessageBox("Referral sources are still assigned to this location.  You must first reassign them before deleting this location.");
        			break;
        		}
        		ResourceString [] dialogResults = new ResourceString[] {ResourceString.ACTION_DELETE,ResourceString.ACTION_CANCEL};
        		// Only an explicit Delete answer continues. Cancel or any other result leaves the
        		// record in place.
        		ResourceString dialogResult =  _view.showMessageBox("Are you sure you want to delete this location?",dialogResults, IBaseView.IconType.QUESTION);
        		if(dialogResult == ResourceString.ACTION_DELETE)
        		{
        			// The adapter is stopped while the database row and the list entry are
        			// removed, and restarted after the refresh, so the list is not read while it
        			// changes.
        			_view.stopAdapter(LOCATION_LIST);
        			LocationsQuery.deleteRecord(_db, selectedLocation);
        			_locations.remove(selectedLocation);
        			_view.refreshList(LOCATION_LIST,0);
        			_view.startAdapter(LOCATION_LIST);
        		}
        		break;
        	case -1:
            default:
            break;
        }
    }

    @Override
    public int getListItemCount(final int listID)
    {
        return _locations.size();
    }

    @Override
    public Object getListItemData(final int listID, final int position)
    {
        ListHolder listHolder = new ListHolder(LOCATION_ITEM);
        Locations location = _locations.get(position);

        listHolder.setText(LOCATION_ITEM_LABEL,location.get_description());
        // The sync marker is visible only when locid is 0 and is hidden for every other value.
        listHolder.setVisibility(LOCATION_ITEM_SYNC, location.get_locid() == 0 ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE);
        listHolder.setSelectableInMultiSelectMode(true);
        return listHolder;
    }

    @Override
    public void childFinished(IBasePresenter childPresenter)
    {
        // The list refreshes whenever any child finishes, so additions and edits made through the
        // shared list objects show up.
        _view.refreshList(LOCATION_LIST,0);
        super.childFinished(childPresenter);
    }
    
    private boolean hasLocationMapping(int locationID)
    {
    	// The location id is bound as the @locid parameter, not joined into the SQL text.
    	IQuery query = _db.createQuery(GET_MAPPING_COUNT);
    	query.addParameter("@locid", locationID);

    	Integer result = _db.execIntScalar(query);
        return result != null;
    }
}
