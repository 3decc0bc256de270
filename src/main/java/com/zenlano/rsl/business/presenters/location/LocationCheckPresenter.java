/*
 * Lists the referral sources for the location and day of the call held in the shared state, and
 * starts a call editor for the one the user taps. The constructor loads the sources and the
 * location description from _rslstate.Call, and onCreated shows them. A row click writes the
 * chosen source's id and type onto that call, closes this view and opens CallsEditor with a
 * presenter for the same day.
 */
package com.zenlano.rsl.business.presenters.location;

import com.zenlano.business.ListHolder;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.LocationsQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

public class LocationCheckPresenter extends RSLBasePresenter
{                       
    public static final int LOCATION_TITLE = 1000;
    public static final int LOCATION_LIST = 1001;
    public static final int LOCATION_ITEM = 1002;
    public static final int LOCATION_ITEM_NAME = 1003;
    public static final int LOCATION_ITEM_ADDR = 1004;
    public static final int LOCATION_ITEM_SELECTED = 1005;
    public static final int LOCATION_DESCRIPTION = 1006;
    public static final int PUSHPIN = 1007;
        
    protected static final int LOCATION_MENU_CONTINUE = 1;
    protected static final int LOCATION_MENU_DONE = 2;
    
    protected List<ReferralSources> _referralSources;
    /**
     * Index of the row drawn with the selected layout; at -1 no row matches.
     */
    protected int _selectedItem = -1;
    private String _locationDescription;
    
	public LocationCheckPresenter(RslState rslstate){
        super(rslstate);
        loadLocations();
    }
	
    @Override
    protected void onCreated(IBaseView dlg)
    {
        super.onCreated(dlg);
                
        _view.refreshList(LOCATION_LIST, 0);
        _view.setText(LOCATION_DESCRIPTION, _locationDescription);
    }
    private void loadLocations()
    {
        // The query date is built from the call's year, month and day, so the sources depend on
        // both the call's day and its location id.
        HDateTime date = new HDateTime(_rslstate.Call.getYear(),_rslstate.Call.getMonth(),_rslstate.Call.getDay());
        _referralSources =  ReferralSourcesQuery.loadForLocation(_db, date, _rslstate.Call.getLocationId());
        // Description shown in the header by onCreated.
        _locationDescription =  LocationsQuery.loadForID(_db, _rslstate.Call.getLocationId());        
    }

    @Override
    public void onBackRequested()
    {
        ResourceString[] items = new ResourceString[] { ResourceString.ACTION_YES, ResourceString.ACTION_NO};
        // Back closes the view only after the user confirms with Yes; any other answer keeps it
        // open.
        ResourceString result = _view.showMessageBox("Are you sure you want to cancel?", items, IBaseView.IconType.QUESTION);
        if (result == ResourceString.ACTION_YES)
            _view.close();
    }
    
    @Override
    public void onListItemClick(int listId, int itemIndex, Object data)
    {
        ReferralSources rs = _referralSources.get(itemIndex);
        ReferralSources.ReferralSourceType type = rs.getType();
        int id = rs.getpoid();
        int intType = type.Code;
        
        //Build a new call             
        _rslstate.Call.setGroupId(id);
        _rslstate.Call.setGroupType(intType);
        
        // The editor is built after the group fields are set on the shared call state, so it sees
        // the chosen source; the new call is on the first call's day.
        CallsEditorPresenter presenter = new CallsEditorPresenter(_rslstate, null,
                new HDateTime(_rslstate.Call.getYear(), _rslstate.Call.getMonth(), _rslstate.Call.getDay()));
        // The source is also passed to the presenter directly, alongside the group fields set on
        // the call.
        presenter.setCallReferralSource(id, intType);
        
        _view.close();   // close this one
        _view.startView(RslViewType.CallsEditor, presenter);
    }

    @Override
    public int getListItemCount(int listId)
    {
        return  _referralSources.size();
    }

  @Override
    public Object getListItemData(int listId, int itemIndex)
    {
        ListHolder holder = new ListHolder(LOCATION_ITEM);
        // Replaces the default layout when this row is the selected one.
        if (itemIndex == _selectedItem)
            holder = new ListHolder(LOCATION_ITEM_SELECTED);

        // Set the text of controls contained in the listItem.
        ReferralSources rs = _referralSources.get(itemIndex);
        ReferralSources.ReferralSourceType type = rs.getType();
        
        // This is a facility.
        if(type == ReferralSources.ReferralSourceType.Facility)
        {
            holder.setText(LOCATION_ITEM_NAME,rs.getname());
        }
        else
        {
            holder.setText(LOCATION_ITEM_NAME, String.format("%s, %s", rs.getlastname(), rs.getfirstname()));
        }
        // Populate the address from whatever data is available.
        if (!Utilities.isNullOrEmpty(rs.getcity()) && !Utilities.isNullOrEmpty(rs.getaddress()))
            holder.setText(LOCATION_ITEM_ADDR,  String.format("%s / %s",rs.getcity(),rs.getaddress()));
        else if (!Utilities.isNullOrEmpty(rs.getcity()))
            holder.setText(LOCATION_ITEM_ADDR,  rs.getcity());
        else if (!Utilities.isNullOrEmpty(rs.getaddress()))
            holder.setText(LOCATION_ITEM_ADDR,  rs.getaddress());
        else
            holder.setText(LOCATION_ITEM_ADDR, "N/A");  
        
        holder.setSelectableInMultiSelectMode(true);
        // The pushpin shows only when the GPS setting is on and the source needs a GPS reading;
        // INVISIBLE hides it but keeps its space.
        holder.setVisibility(PUSHPIN, (Settings.ENABLE_RSL_GPS.getValueAsBoolean() && rs.needsGPSReading()) ? IBaseView.VisibilityType.VISIBLE
                : IBaseView.VisibilityType.INVISIBLE);

        // Return the ListHolder containing all the desired data for an item
        return holder;
    }
}
