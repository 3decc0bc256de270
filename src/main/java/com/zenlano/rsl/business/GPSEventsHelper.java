package com.zenlano.rsl.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ILocationReadingListener;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.rsl.db.lw.GPSEvents;
import com.zenlano.rsl.db.lw.GPSLocations;
import com.zenlano.rsl.db.query.GPSEventsQuery;
import com.zenlano.rsl.db.query.GPSLocationsQuery;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.GPSActionType;
import com.zenlano.rsl.interfaces.constants.GPSActions;
import com.zenlano.rsl.interfaces.constants.GPSReadingType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to help manage the GPS Events and Locations records in the
 * database.
 * 
 * This is setup as a helper class that can be owned by various elements of the presentation layer to provide a consistent 
 * set of methods/availability of GPS support throughout the UI
 * 
 */
public class GPSEventsHelper
{
    /**
     * Shared by every instance: one helper's changes are seen by all others until reload() clears
     * them.
     */
    private static List<GPSEvents>      _gpsEventsList    = null;
    private static List<GPSLocations>   _gpsLocationsList = null;
    
    final ISystemAPI                    _system;
    final GPSReadingType                _readingType;
    final RslState                      _rslstate;
    
    ILocationReadingListener            _listener;
        
    public GPSEventsHelper(final ISystemAPI system, final IDatabase db, final RslState rslstate, final ILocationReadingListener listener, final GPSReadingType readingType)
    {
    	_system      = system;
    	_readingType = readingType;
        _rslstate    = rslstate;
        _listener    = listener;
        
        
        // Fills the shared caches now, so later code that touches the fields directly (add,
        // remove, iterate) does not meet null.
        getGPSEventsActive(); // Ensure this is loaded
        getGPSLocations(); // Ensure these are loaded
    }
    
    public List<GPSActions> getGPSContextMenuForNVA(final long featureId)
    {
        return getGPSContextMenuForState(featureId);
    }

    public List<GPSActions> getGPSContextMenuForCall(final ICalls call, final boolean mappableAddress)
    {
        final List<GPSActions> actions = new ArrayList<GPSActions>();
        
        final long callId = call.getcaid();
      
        actions.add(GPSActions.MapCall);
        
        // If there is a status, and it's 'O' or Open call, add a Checkin/Checkout action if it is needed.
        if ( call.getstatus() != null && 
             call.getstatus().equals('O') )
             actions.addAll(getGPSContextMenuForState(callId));
        
        // The reading action is added when mappableAddress is true, so it follows the flag exactly
        // as passed.
        if (mappableAddress)
            actions.add(GPSActions.GetGPSReadingForNonMappableAddress);
        
        return actions;
    }
    
    /**
     * Loads the context menu options for the current state of this feature
     * @param featureId
     * @return
     */
    private List<GPSActions> getGPSContextMenuForState(final long featureId)
    {
        final List<GPSActions> actions = new ArrayList<GPSActions>();
        // A feature with no active event maps to CHECKIN_READY, so a fresh feature offers only
        // Checkin.
        GPSEventsState contextMenuState = getGPSEventsState(getGPSLatestActionLW(_readingType, featureId));
        
        switch(contextMenuState)
        {
            case CHECKIN_READY:         actions.add(GPSActions.Checkin); break;
            case CHECKIN_COMPLETED:     {actions.add(GPSActions.Checkout); 
                                         actions.add(GPSActions.UndoCheckin);} break;  
            case CHECKOUT_COMPLETED:    actions.add(GPSActions.UndoCheckout); break;
        }
        
        return actions;
    }
    
    
    /**
     * Undoes the EVENT matching the latest state of the item (checkin, or checkout).
     * @param featureId 
     */
	public void undoEventByFeatureID(final Long featureId)
	{
        // Undoes whichever event is latest, checkout before checkin, so UndoCheckin and
        // UndoCheckout both land here and the state decides which one is undone.
        undoEvent(getGPSLatestActionLW(_readingType, featureId));
	}
	
	/**
	 * Expects a non-null event; if the feature has no active event, the setter call throws
	 * NullPointerException.
	 */
	public void undoEvent(final GPSEvents gpsEvents)
	{
        // Ready to Undo
        gpsEvents.setUndoTimestamp(new HDateTime());
        // The event is saved with an undo timestamp instead of being deleted, and is then dropped
        // from the cache so the state falls back one step.
        gpsEvents.setTransType(TransactionType.evalTranstypeForUpdate(gpsEvents.getTransType()).Code);
        
        GPSEventsQuery.saveLW(db(), gpsEvents);
        _gpsEventsList.remove(gpsEvents);
	}
    
    public int getGPSIcon(final long featureId) 
    { 
        return getGPSEventsState(getGPSLatestActionLW(_readingType, featureId)).getIcon(); 
    }
    
    public GPSEventsState getGPSEventsState(final GPSEvents event) 
    {
        // With no event the feature counts as ready, and an unknown action type is read the same
        // way.
        if (event == null)                                      return GPSEventsState.CHECKIN_READY;
        if (GPSActionType.CHECKIN.getString().equals(event.getActionType()))     return GPSEventsState.CHECKIN_COMPLETED;
        if (GPSActionType.CHECKOUT.getString().equals(event.getActionType()))    return GPSEventsState.CHECKOUT_COMPLETED;

        return GPSEventsState.CHECKIN_READY;
    }
    
    /**
     * Given this featureID, returns the latest non-undone action against it (checkout before checkin), or null.
     * @param type
     * @param featureId
     * @return
     */
    public GPSEvents getGPSLatestActionLW(final GPSReadingType type, final long featureId)
    {
        // Search in the list of active GPS Events for the current state.
        GPSEvents event = getGPSEvent(type, featureId, GPSActionType.CHECKOUT);
        // Checkout is looked up first, so once a feature has both events its state reads as
        // checked out.
        if (event != null) return event;
    
        event = getGPSEvent(type, featureId, GPSActionType.CHECKIN);
        if (event != null) return event;
        
        return null;
    }
    

    /**
     * Returns a copy of the cached non-deleted GPS Events, loading them from the database on first use.
     * 
     * @return
     */
    public List<GPSEvents> getGPSEventsActive()
    {
        if (_gpsEventsList == null)
            try
            {
                _gpsEventsList = new GPSEventsQuery(db()).loadAllNotDeleted();
            }
            catch (Exception e)
            {                
                // On a load failure the cache becomes an empty list, not null; it stays empty
                // until reload().
                Logger.warning("GPSEventsHelper", e);
                _gpsEventsList = new ArrayList<GPSEvents>();
            }
        // Callers get a copy, so changing the returned list leaves the cache as it was.
        return new ArrayList<GPSEvents>(_gpsEventsList);
    }
    
    public List<GPSLocations> getGPSLocations()
    {
        if (_gpsLocationsList== null)
            try
            {
                _gpsLocationsList = new GPSLocationsQuery(db()).loadAll();
            }
            catch (Exception e)
            {
                Logger.warning("GPSEventsHelper", e);
                _gpsLocationsList = new ArrayList<GPSLocations>();
            }
            
        return new ArrayList<GPSLocations>(_gpsLocationsList);
    }
    
    
    public void reload()
    {
        // Both caches are cleared before reloading, so the next reads go back to the database.
        _gpsEventsList    = null;
        _gpsLocationsList = null;
        getGPSEventsActive();
        getGPSLocations();
    }
    
    /**
     * Returns the GPSEvent instance if existing, for the given GPS parameters. Null otherwise.
     * @param featureType
     * @param featureId
     * @param actionType
     * @return
     */
    public GPSEvents getGPSEvent(final GPSReadingType featureType, final Long featureId, final GPSActionType actionType)
    {
        // Returns the first match in load order; if one feature has duplicate events of one type,
        // only the first is seen. A null featureId throws here.
        for(GPSEvents gpsEvent : getGPSEventsActive())
            if (  featureId.equals(gpsEvent.getFeatureID()) && 
                  actionType.getString().equals(gpsEvent.getActionType()) && 
                  featureType.getString().equals(gpsEvent.getFeatureType()) )
               return gpsEvent;
        
        return null;
    }
    
    private GPSLocations createGPSEventAndGPSLocation(final GPSActionType actionType, final GPSReadingType featureType, final long callId) 
    {
        // This needs to be on a transaction to ensure that if one fails, we don't have orphaned data anywhere
        db().beginTransaction();
        
        // The location is built first because the event stores its gpslid as a link to it.
        final GPSLocations loc = createStartingGPSReadingLocationLW();
        final GPSEvents gpsEvent = new GPSEvents();

        // Locally generated ID
        gpsEvent.setGpseid(RslUtilities.getLocallyUniqueIDLong() + 1);
        gpsEvent.setGpslid(loc.getGpslid());

        gpsEvent.setAcid(_rslstate.getACID());
        
        gpsEvent.setActionType(actionType.getString());
        gpsEvent.setFeatureType(featureType.getString());
        gpsEvent.setFeatureID(callId);
        gpsEvent.setTimestamp(new HDateTime());
        
        gpsEvent.setTransType(TransactionType.Add.Code);
        
        
        _gpsEventsList.add(gpsEvent);
        // Saves the whole cached event list, not only the new event, within the same transaction.
        GPSEventsQuery.saveLWList(db(), _gpsEventsList);

        _gpsLocationsList.add(loc);
        GPSLocationsQuery.saveLW(db(), loc);
        
        // There is no rollback path: if a save throws, the transaction stays open and the cache
        // already holds the new entries.
        db().commitTransaction();
        
        return loc;
    }
    

    public void startSilentGPS(final GPSLocations loc)
    {
        // The reading runs in the background; RSLGPS gets the placeholder location so it can fill
        // that record when the reading ends.
        _system.Location().startAsyncLocationReading(RSLGPS.getTimeoutMS(), 
                RSLGPS.getDesiredAccuracyMeters(), 
                RSLGPS.getRequiredAccuracyMeters(), 
                RSLGPS.getLocationProvider(),
                new RSLGPS(db(), _system, _listener),
                loc);
        
    }

    /**
     * This is the only reference point from the UI to do a GPS Reading on the event features.
     * 
     * @param action
     * @param featureId
     */
    public void doSelectedGPSAction(final GPSActions action, final long featureId)
    {
        // A null action does nothing; any action not in the switch is only logged.
        if (action == null) return;
        
        switch(action)
        {
            case Checkin  : startSilentGPS(createGPSEventAndGPSLocation(GPSActionType.CHECKIN,  _readingType, featureId)); break;
            case Checkout : startSilentGPS(createGPSEventAndGPSLocation(GPSActionType.CHECKOUT, _readingType, featureId)); break;
            case UndoCheckin:
            case UndoCheckout : undoEventByFeatureID(featureId); break;
            default: Logger.error("GPSEventsHelper", "Unhandled switch: " + action);
        }
    }

    /**
     * Returns the GPS Location object for this id
     * @param gpsLocationId
     * @return
     */
    public GPSLocations getGPSLocation(final Long gpsLocationId)
    {
        if (gpsLocationId== null) return null;
        
        // Reads the cache field directly, so it relies on the constructor having loaded it.
        for(GPSLocations loc : _gpsLocationsList)
            if (gpsLocationId.equals(loc.getGpslid()))
                return loc;
        
        return null;
    }

    public GPSLocations createStartingGPSReadingLocationLW()
    {
        final GPSLocations loc = new GPSLocations();

        // Locally generated ID
        loc.setGpslid(RslUtilities.getLocallyUniqueIDLong());

        // Placeholder reading: zero coordinates with valid flag 'N' and an in-progress message
        // until the real GPS result replaces them.
        loc.setElapsedReadingTime(0);
        loc.setErrorMsg("GPS Reading In Progress");
        loc.setTransType(TransactionType.Add.Code);

        loc.setLongitude(0.0d);
        loc.setLatitude(0.0d);
        loc.setValidReading('N');
        
        return loc;
    }

    public boolean checkoutIsCompleteForFeature(final GPSReadingType readingType, final long featureId)
    {
        return (getGPSEvent(readingType, featureId, GPSActionType.CHECKOUT) != null);
    }
    
    private IDatabase db() 
    { 
        try
        {
            return BusinessApplication.getApplication().getDatabase(); 
        }
        catch (IOException ioe)
        {
            // A database IOException is rethrown unchecked as a NullPointerException that carries
            // the original message.
            throw new java.lang.NullPointerException(ioe.toString());
        }
    }

}
