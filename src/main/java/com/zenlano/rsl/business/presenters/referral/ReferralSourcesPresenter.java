/*
 * Drives a grouped A-to-Z list screen that shows either referral sources or contacts for the ACID
 * held in the state. It offers search, dropdown and decile filters, long-press action menus, and a
 * select mode that hands one referral source back to the caller. Construction loads the filter
 * lookup lists and both data sets, filing each row under its letter in the full Indexer. The view
 * then asks for group counts, child counts and row holders. These come from the full Indexer, or
 * from the filtered Indexer that calculatePositionList rebuilds when _useFilters is set. Each
 * click carries the row's stored index back, and that index is used to look the item up in
 * _refSources or _contacts and start report, editor or picker views.
 */
package com.zenlano.rsl.business.presenters.referral;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.DataEntrySectionHelper;
import com.zenlano.business.ListHolder;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IBaseView.IconType;
import com.zenlano.interfaces.IBaseView.VisibilityType;
import com.zenlano.interfaces.OrientationType;
import com.zenlano.interfaces.constants.AtoZ;
import com.zenlano.interfaces.structs.PickerItem;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.GeocodeCapturePresenter;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.acnote.ACNoteListPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.contacts.ContactsEditorPresenter;
import com.zenlano.rsl.business.presenters.location.LocationListPresenter;
import com.zenlano.rsl.business.presenters.sp.SalesProgramListPresenter;
import com.zenlano.rsl.business.reports.CompetitiveInfoReportPresenter;
import com.zenlano.rsl.business.reports.ContactsReportPresenter;
import com.zenlano.rsl.business.reports.GenericReportPresenter;
import com.zenlano.rsl.business.reports.ReferralSourceReportPresenter;
import com.zenlano.rsl.business.reports.unsigneditems.UnsignedItemsSummaryHtmlPage;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.ContactSummary;
import com.zenlano.rsl.db.lw.ContactTypes;
import com.zenlano.rsl.db.lw.Locations;
import com.zenlano.rsl.db.lw.PriorityCodes;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.lw.Specialties;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.ContactTypesQuery;
import com.zenlano.rsl.db.query.LocationsQuery;
import com.zenlano.rsl.db.query.PrioritiesQuery;
import com.zenlano.rsl.db.query.ReferralSourceContactsSummaryQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.db.query.SpecialtiesQuery;
import com.zenlano.rsl.interfaces.constants.GroupType;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Reffereral Sources presenter is the list view for Contacts and ReferrralSources
 *
 *
 */
public class ReferralSourcesPresenter extends RSLBasePresenter
{
    /**
     * Clone of the referral source picked in select mode; null until processSelectedItem runs, and
     * returned by getSelectedReferralSource.
     */
    ReferralSourceSummary _selectedItem;
    
    //User selections
    protected String _title;
    /**
     * _title and _desc both receive the same label text in processSelectedItem; _id, _groupId and
     * _groupType copy the chosen summary's fields for the getSelected* accessors.
     */
    protected String _desc;
    protected int _id;
    protected int _groupId;
    /**
     * Stays null until a selection is made; getSelectedGroupType turns that into -1, while
     * getSelectedGroupTypeAsChar unboxes it and so needs a prior selection.
     */
    protected Integer _groupType;
    
    /**
     * Full loaded rows in query order; click handlers index into these lists with each row's
     * stored index, and both are reassigned on every reload.
     */
    private List<ContactSummary> _contacts = new ArrayList<ContactSummary>();
    private List<ReferralSourceSummary> _refSources = new ArrayList<ReferralSourceSummary>();
    
    //All items by AZ index
    private Map<Integer, List<ReferralSourceSummary>> _refSources3 = new HashMap<Integer, List<ReferralSourceSummary>>();
    /**
     * _refSources3 and _contacts3 back the full Indexer; keys are AtoZ ordinals and each list
     * holds the rows of that letter in load order.
     */
    private Map<Integer, List<ContactSummary>> _contacts3 = new HashMap<Integer, List<ContactSummary>>();

    //Filtered items
    private Map<Integer, List<ReferralSourceSummary>> _refSourcesFiltered = new HashMap<Integer, List<ReferralSourceSummary>>();
    /**
     * Same layout as the full maps but holding only rows that passed the current filters;
     * calculatePositionList rebuilds them.
     */
    private Map<Integer, List<ContactSummary>> _contactsFiltered = new HashMap<Integer, List<ContactSummary>>();

    //Indexer <AZ index, Source List>
    private Indexer _filteredIndexer = new Indexer(_contactsFiltered, _refSourcesFiltered);
    /**
     * Each Indexer wraps the maps declared above rather than owning its own, so clearing an
     * Indexer empties those fields. Instance initializers run in textual order, so these lines
     * must stay after the map fields or they would receive null.
     */
    private Indexer _indexer = new Indexer(_contacts3, _refSources3);

    //Index pointing to filtered list of true contacts index.
    private List<Integer> _filterIndex = new ArrayList<Integer>();
    
    //An index of A-Z with a count.
    Map<Integer, Integer> AtoZCount = new HashMap<Integer, Integer>(45);
    /**
     * AtoZCount, declared just above, is keyed by AtoZ.Location and incremented by
     * IncGroupPositionCount on load and again, after a clear, for each row that passes filtering;
     * getListItemCount reads it only when the source is neither referral sources nor contacts.
     */
    Map<Integer, Integer> _filterAZMap = new HashMap<Integer, Integer>(); 
    /**
     * Maps a priority dropdown position to the code text shown there, with position 0 as ALL;
     * filled by populatePriorities and read by priorityMatches.
     */
    private Map<Integer, String> _priorityFilterMap = new HashMap<Integer, String>();
    
    /**
     * _useFilters chooses which Indexer feeds the list. _searchFilter is kept in upper case by the
     * callers that set it, because matching upper-cases the names before calling contains.
     */
    private boolean _useFilters = false;
    private String _searchFilter = "";
    /**
     * Number of rows that passed the last calculatePositionList; when filtering is on and this is
     * 0, child rows come back as empty holders.
     */
    private int _currentDisplayCount;

    
    /**
     * Filled from AtoZ.values() in enum order, so a group position is also an AtoZ ordinal, which
     * is how the Indexer keys are looked up.
     */
    private List<String> _alphabet = new ArrayList<String>(26); // 1 ordered list of A to Z contact letters (used for the listview)
    /**
     * listInit reallocates this array to the alphabet size and fills it with run counts.
     */
    private Integer[] _sectionCounts = new Integer[26]; // count is number of records per letter
    
    //Filters
    private List<Specialties> _specialties;
    private List<ContactTypes> _ctList;
    private List<Locations> _locations;
    private List<PriorityCodes> _priorityCodes;
    //Referral sources needing a GPS reading
    private ArrayList<ReferralSourceSummary> _refSourcesGPSNeeded;
    
    /**
     * _selectedSource and _filterSource both take the source dropdown position. _selectedSource
     * drives which filter rows are visible and the preselection when the dropdown is filled.
     * _filterSource drives counting, filtering and which rows are shown.
     */
    private int _selectedSource = RS_SOURCE_REFERRAL_SOURCES;
    /**
     * The _selected* fields hold dropdown positions; a nonzero value makes the matching populate
     * method return early, so that dropdown keeps its existing items.
     */
    private int _selectedLocation = 0;
    private int _selectedSpecialties = 0;
    private int _selectedContactType = 0;
    private int _selectedPriority = 0;

    /**
     * Manages the collapsible filter section; it is tied to the view in onCreated, since the view
     * does not exist during construction.
     */
    private DataEntrySectionHelper _sectionHelper;    
    
    private OrientationType _currentOrientation = OrientationType.Portrait;
    /**
     * Set when the view is recreated in a different orientation, so the source dropdown event
     * fired during recreation keeps the current filters instead of resetting them.
     */
    private boolean _orientationChanging;
    /**
     * Decile ranks the user ticked, where empty means no decile filter; _decilePickerMenuItems
     * holds the ranks 10 down to 1 for building the picker.
     */
    private List<Integer> _selectedDecileItemsCache = new ArrayList<Integer>();
    private List<Integer> _decilePickerMenuItems = new ArrayList<Integer>();

    /**
     * Values compared during filtering. Source and specialty hold dropdown positions, and
     * specialty becomes an spid past the fixed entries. Location holds a locid. Priority holds a
     * dropdown position, which the contact type dropdown also writes.
     */
    private int _filterSource = 0;
    private int _filterLocation = 0;
    private int _filterPriorityCode = 0;
    private int _filterSpecialtyCode = 0;
    /**
     * Set only by the constructors, before commonInit, because loadList skips contacts in select
     * mode.
     */
    private boolean _selectMode = false;
    
    /**
     * Display texts of the fixed dropdown entries; SPECIALITY_FACILITY is also compared with the
     * selected specialty text when a contact is created from the menu.
     */
    private static final String SOURCE_REFERRAL_SOURCE = "Referral Sources";
    private static final String SOURCE_CONTACTS = "Contacts";
    private static final String SPECIALITY_FACILITY = "Facilities";
    private static final String SPECIALITY_PHYSICIAN_OFFICE = "Physician Offices";
    private static final String SPECIALITY_ALL_SOURCES = "ALL";
    
    /**
     * Positions in the source dropdown; populateSources adds the entries in this order, so a
     * selected position is stored directly as the source.
     */
    public static final int RS_SOURCE_REFERRAL_SOURCES = 0;
    public static final int RS_SOURCE_CONTACTS = 1;
    
    /**
     * Positions of the three fixed specialty dropdown entries, in the order populateSpecialties
     * adds them; specialtyMatches switches on these.
     */
    public static final int RS_SOURCE_ALL_INDEX = 0;
    public static final int RS_SOURCE_PHYSICIAN_INDEX = 1;
    public static final int RS_SOURCE_FACILITIES_INDEX = 2;

    /**
     * Option menu item IDs; setUpOptionsMenu registers some of them and onOptionsItemSelected
     * dispatches on them.
     */
    public static final int MENU_REFERRAL_REQUESTS = 1;
    public static final int MENU_NOTES = 2;
    public static final int MENU_SALES_PROGRAMS = 3;
    public static final int MENU_NEW_CONTACT = 4;
    public static final int MENU_COMPETITIVE_INFO = 5;
    public static final int MENU_MANAGE_LOCATION = 6;
    

    /**
     * Builds a browsing presenter that loads both contacts and referral sources.
     */
    public ReferralSourcesPresenter(RslState rslstate)
    {
        super(rslstate);
        
        _selectMode = false;
        commonInit();
    }
    
    /**
     * 
     * @param selectMode - When true, the activity only allows for the selection of a ref source
     */
    public ReferralSourcesPresenter(RslState rslstate, boolean selectMode)
    {
        super(rslstate);
        
        _selectMode = selectMode;
        commonInit();
    }

    
    /**
     * Get referral source items
     */
    private void getAllReferralSources()
    {
        // Replaces the list with the rows loaded for the ACID in the state, then files each row
        // under its letter in the full Indexer and counts it in AtoZCount. The GPS-needed list is
        // rebuilt from scratch on each load.
        _refSources = ReferralSourceContactsSummaryQuery.loadReferralSourceSummary(_db, _rslstate.getACID());
        _refSourcesGPSNeeded = new ArrayList<ReferralSourceSummary>();
        
        boolean checkGPS = Settings.ENABLE_RSL_GPS.getValueAsBoolean();

        for(ReferralSourceSummary rs : _refSources)
        {
            // Keyed by the AtoZ ordinal so getListItemCount can find it by group position;
            // getAZIndex must be non-null here, since ordinal is called on it directly.
            _indexer.addReferralSourcePosition(rs,  rs.getAZIndex().ordinal());
            IncGroupPositionCount(rs.getAZIndex());
            // Track referral sources that still need a GPS reading when GPS is enabled.
            if(checkGPS && rs.needsGPSReading(_db))
                _refSourcesGPSNeeded.add(rs);
        }
    }
    
    /**
     * Same as above for Contacts
     */
    private void getAllContacts()
    {
        // Same flow as getAllReferralSources but for contacts, with no GPS tracking; only called
        // outside select mode, so in select mode the contact index stays empty.
        _contacts = ReferralSourceContactsSummaryQuery.loadContactSummary(_db, _rslstate.getACID());
        for(ContactSummary c : _contacts)
        {
           _indexer.addContactPosition(c, c.getAZIndex().ordinal());
           IncGroupPositionCount(c.getAZIndex());
        }
    }
    
    /**
     * Creates an the alphabet list.
     */
    private void fillAlphabet() 
    {
        // Appends to the existing list, so it runs once, from commonInit; a second call would add
        // every letter again.
        for (final AtoZ l : AtoZ.values()) 
        {
            _alphabet.add(l.Value);
        }
    }
    
    /**
     * Get the totals per letter
     */
    private void listInit() 
    {
        // get list of counts per section
        // for counts - assume data is in a sorted order already (whether ascending or descending)
        _sectionCounts = new Integer[_alphabet.size()];
        // Every slot starts at 0, so letters with no rows report zero.
        for (int i = 0; i < _alphabet.size(); i++) 
            _sectionCounts[i] = 0;
        
        // keep track of total
        String curLetter = "";
        // Counts runs of equal first letters of last names and assumes sorted rows. For last names
        // Adams, Allen, Baker, the A slot gets 2 and then B gets 1. A run is written when the
        // letter changes, and a letter whose rows are not contiguous keeps only its last run's
        // count.
        int curCount = 0;

        // Only the branch matching _filterSource runs; commonInit calls this while _filterSource
        // is still 0, so referral sources are the ones counted then.
        if (_filterSource == RS_SOURCE_CONTACTS) 
        {
            for (ContactSummary c : _contacts) 
            {
                // substring(0, 1) requires a nonempty last name.
                String l = c.getLastName().substring(0, 1);
                
                if (!curLetter.equals(l)) 
                {
                    if (!curLetter.equals("")) // if the first one
                    {
                        int ind = _alphabet.indexOf(curLetter);
                        _sectionCounts[ind] = curCount;
                    }
                    curLetter = l;
                    curCount = 0;
                }
                
                curCount++;
            }
        } 
        else if(_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            for (ReferralSourceSummary rs : _refSources) 
            {
                String l = rs.getLastName().substring(0, 1);
                
                if (!curLetter.equals(l)) 
                {
                    if (!curLetter.equals("")) // if the first one
                    {
                        // A first character outside _alphabet, such as a lowercase letter, gives
                        // -1 and is counted under slot 0 instead.
                        int ind = _alphabet.indexOf(curLetter);
                        
                        // Lowercase shouldn't exist!!
                        if (ind < 0)
                        	     ind = 0;
                        
                        _sectionCounts[ind] = curCount;
                    }
                    curLetter = l;
                    curCount = 0;
                }
                
                curCount++;
            }
        }
   
        // add the section for "ALL" as well
        if (!curLetter.equals("")) // just in case there were no records
        {
            // Writes the final run, for which the loop never sees a letter change; with no rows
            // curLetter stays empty and nothing is written.
            int ind = _alphabet.indexOf(curLetter);

            // Also account for odd characters!!
            if (ind < 0)
            	ind = 0;
            
            _sectionCounts[ind] = curCount;
        }
    }
            
    /**
     * Order matters here. Lookup lists load first for the filter dropdowns, then loadList fills
     * the data and Indexer. fillAlphabet must come before listInit, which sizes its counts from
     * _alphabet. The filter section is only registered here and is bound to the view in onCreated.
     */
    protected void commonInit()
    {
        _specialties = SpecialtiesQuery.loadAll(_db);
        _locations =  LocationsQuery.loadAll(_db);
        _ctList = ContactTypesQuery.loadAll(_db);
        _priorityCodes = PrioritiesQuery.loadAll(_db);
  
        loadList();
        fillAlphabet() ;
        listInit();
        
        //Setup Layout section
        _sectionHelper = new DataEntrySectionHelper(1050, 1051);
        _sectionHelper.addSection(
            RS_FILTER_SECTIONBAR, 
            RS_FILTER_SECTIONBAR_ICON, 
            RS_FILTER_SECTION_BODY, 
            false);
    
    }
    
    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        
        // Binds the filter section now that a view exists; it is needed before the section bar
        // button can toggle it.
        _sectionHelper.setPresenterWithView(this);
        //source selection is hidden in select mode
        if (_selectMode)
        {
            _view.setVisible(RS_SOURCE_LAYOUT, IBaseView.VisibilityType.GONE);
        }
        
        // Make sure search is limited in length
        _view.setMaxLength(RS_FILTER_SEARCH_TEXT, RS_MAX_SEARCH_LENGTH);

        // Fills every filter dropdown; each populate method skips its rebuild when a nonzero
        // selection is already stored.
        populateFilters();
        
        // GPS readings button only shown when GPS is enabled
        _view.setVisible(RS_GPS_READINGS_NEEDED, Settings.ENABLE_RSL_GPS.getValueAsBoolean() ? VisibilityType.VISIBLE : VisibilityType.GONE);
        // Shows the chosen decile ranks, or ALL when none are cached.
        _view.setText(RS_FILTER_DECILE, getSelectedDecileRankItemAsDisplayString());
        
        // Applies visibility for the current source, so the right filter rows appear on first show
        // and after recreation.
        showLayoutsForSourceSelected();
    }

    
    @Override
    protected void onCreated(IBaseView view, OrientationType orientationType)
    {
        // Flags a real orientation change before delegating, so the source dropdown event during
        // recreation skips resetFilters; onDropDownItemSelected clears the flag again.
        if (!_currentOrientation.equals(orientationType))
        {
            _orientationChanging = true;
        }
        _currentOrientation = orientationType;
        super.onCreated(view, orientationType);
        
    }
    
    @Override
    public void onMenuSetup()
    {
        // Select mode registers no option menu items.
        if (!_selectMode)
            setUpOptionsMenu();
    }
    
    private void loadList() 
    {
        // Clears both Indexers, including the filtered maps, before reloading. AtoZCount is not
        // cleared here, so refreshList follows with calculatePositionList, which clears and
        // recounts it.
        _contacts.clear();
        _refSources.clear();
        _filteredIndexer.clear();
        _indexer.clear();
        
        // get the contacts and referral sources for this activity client
        if (!_selectMode)
            getAllContacts();   // the list of contacts
        getAllReferralSources();   // the list of referral sources
    }
    
    private void refreshList()
    {
        // The reload runs between stopAdapter and startAdapter, the same bracket used after each
        // filter change. Rows are refiltered with the filters in force, so a reload keeps what the
        // user chose.
        _view.stopAdapter(RS_LIST);
        loadList();
        // the filters in use apply to the reloaded rows too
        calculatePositionList();
        _view.startAdapter(RS_LIST);
    }
    
    private void populateFilters()
    {
        populateSources();
        populateSpecialties();
        populatePriorities();
        populateLocations();
        populateContactTypes();
    }
    
    private void setUpOptionsMenu() 
    {
        // Registers menu entries with their IDs and resource titles; the trailing numbers are
        // passed through to the view unchanged.
        _view.setupMenuItem(0, MENU_REFERRAL_REQUESTS, 0, ResourceString.MENU_REFERRAL_REQUESTS.toString(),
                3013);
        _view.setupMenuItem(0, MENU_NOTES, 0, ResourceString.MENU_NOTES.toString(), 3009);
        _view.setupMenuItem(0, MENU_NEW_CONTACT, 0, ResourceString.MENU_NEW_CONTACT.toString(),
                3002);
        _view.setupMenuItem(0, MENU_MANAGE_LOCATION, 0, ResourceString.CM_ManageLocations.toString(),
                3010);
    }

    @Override
    public int getListItemCount(int listId) 
    {
        // One group per letter, including letters with no rows, whose child count is then 0.
        return _alphabet.size();
    }
    
    @Override
    public int getListItemCount(int listId, int itemPosition) 
    {
        // The child count comes from the filtered or the full Indexer, depending on _useFilters
        // and the source; the group position is the AtoZ ordinal key, and missing keys give 0.
        if (_useFilters && _filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            return _filteredIndexer.getRSGroupPositionCount(itemPosition);
        }
        else
        if (_useFilters && _filterSource == RS_SOURCE_CONTACTS)
        {
            return _filteredIndexer.getContactGroupPositionCount(itemPosition);
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            return _indexer.getRSGroupPositionCount(itemPosition);
        }
        else
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            return _indexer.getContactGroupPositionCount(itemPosition);
        }
        else
        {
            //A-Z Count
            Integer i = AtoZCount.get(itemPosition +1);
            // Reached only when _filterSource is neither source. AtoZCount is keyed by Location
            // and read here at group position plus one, so group 0 reads key 1.
            return (i == null)? 0:i;
        }
    }
    
    @Override
    public Object getListItemData(int listId, int itemPosition) 
    {
        // Group header row that shows the letter at this position and carries no tag, so it
        // identifies no item.
        ListHolder holder = new ListHolder(RS_LIST_GROUPROW_LAYOUT);
        holder.setText(RS_LIST_GROUPROW_TEXT, _alphabet.get(itemPosition));
        holder.setReturnTagReference(null);
        
        return holder;
    }
    
    @Override
    public Object getListItemData(int listId, int groupPosition, int itemPosition) 
    {
        // With filtering on and nothing matching, an empty contact holder is returned without
        // reading either Indexer.
        ListHolder holder = new ListHolder(RS_LIST_ITEM_CONTACT);
        
        if (_useFilters && _currentDisplayCount == 0)
            return holder;

        String lblTitle;
        String lblRef;
        String lblDesc;
        
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
           holder = new ListHolder(RS_LIST_ITEM_CONTACT);
           lblTitle = "";
           ContactSummary c;
           // The Indexer is chosen by the same _useFilters test as in getListItemCount, so child
           // positions agree with the counts the view was given.
           if (_useFilters)
               c = _filteredIndexer.getContactAtPosition(groupPosition, itemPosition);
           else
               c = _indexer.getContactAtPosition(groupPosition, itemPosition);
               
            // Title rule: last name alone, first name alone, or "Last, First" when both exist;
            // with neither, it stays the empty string set above.
            if (Utilities.isNullOrEmpty(c.getFirstName()) && !Utilities.isNullOrEmpty(c.getLastName()))
            {
                lblTitle = c.getlastName();
            }
            else
            if (!Utilities.isNullOrEmpty(c.getFirstName()) && Utilities.isNullOrEmpty(c.getLastName()))
            {
                lblTitle = c.getFirstName();
            }
            else
            if (!Utilities.isNullOrEmpty(c.getFirstName()) && !Utilities.isNullOrEmpty(c.getLastName()))
            {
                lblTitle = String.format("%s, %s", c.getlastName(), c.getFirstName());
            }
            
            holder.setText(RS_LIST_ITEM_TITLE, lblTitle);
            lblRef = c.getdesc1();
            lblDesc = c.getdesc2();
            
            holder.setText(RS_LIST_ITEM_DESC, "Referral Source: " + lblRef);
            holder.setText(RS_LIST_ITEM_DESC2, "Work Phone: " + lblDesc);
            // The tag is the contact's stored index; click handlers cast it back and use it as the
            // position in _contacts.
            holder.setReturnTagReference(c.getindex());
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            holder = new ListHolder(RS_LIST_ITEM_REFERRALSOURCE);
            ReferralSourceSummary rs ;
            
            if (_useFilters)
                rs = _filteredIndexer.getReferralSourceAtPosition(groupPosition, itemPosition);
            else
                rs = _indexer.getReferralSourceAtPosition(groupPosition, itemPosition);
            
            // Facilities are titled by last name only, even when a first name exists;
            // isFacilityGroupType throws if the group type is null.
            if (isFacilityGroupType(rs))
            {
                lblTitle = rs.getlastName();
            }
            else
            if (Utilities.isNullOrEmpty(rs.getFirstName()) && !Utilities.isNullOrEmpty(rs.getLastName()))
            {
                lblTitle = rs.getlastName();
            }
            else
            if (!Utilities.isNullOrEmpty(rs.getFirstName()) && Utilities.isNullOrEmpty(rs.getLastName()))
            {
                lblTitle = rs.getFirstName();
            }
            else
            if (!Utilities.isNullOrEmpty(rs.getFirstName()) && !Utilities.isNullOrEmpty(rs.getLastName()))
            {
                lblTitle = String.format("%s, %s", rs.getlastName(), rs.getFirstName());
            }
            else
            {
                lblTitle = "";
            }
            
            String desc1 = rs.getdesc1();
            String desc2 = rs.getdesc2();
            String desc3 = rs.getdesc3();
            holder.setText(RS_LIST_ITEM_TITLE, lblTitle);
            holder.setText(RS_LIST_ITEM_DESC, desc1);
            holder.setText(RS_LIST_ITEM_DESC2, desc2);
            holder.setText(RS_LIST_ITEM_DESC3, desc3);
            
       		// Evaluated each time a row is bound, so the pushpin reflects needsGPSReading at
       		// display time, not the GPS-needed list built at load.
       		holder.setVisibility(
       		    RS_LIST_GPS_PUSHPIN, 
       		    (Settings.ENABLE_RSL_GPS.getValueAsBoolean() && rs.needsGPSReading(_db))?VisibilityType.VISIBLE : VisibilityType.GONE);
            
            
            // Same tag rule as for contacts: the stored index is later used as a position in
            // _refSources.
            holder.setReturnTagReference(rs.getindex());
        }

        // Both row kinds can be picked when the view is in multi-select mode.
        holder.setSelectableInMultiSelectMode(true);
        return holder;
    }
 
    
    @Override
    public void onListItemLongClick(int listId, int itemPosition, Object listItem, long id)
    {
        // listItem is the row's tag, its stored index, so it is passed on as the position; the
        // adapter's own position argument is not used.
        if (_filterSource == RS_SOURCE_CONTACTS)
            onListItemContactLongClick(listId, (Integer)listItem, listItem, id);
        else
            onListItemReferralSourceLongClick(listId, (Integer)listItem, listItem, id);
        
    }
    
    private void onListItemContactLongClick(int listId, int itemPosition, Object listItem, long id) 
    {
        // The choice index follows the order in longClickContactMenu: 0 view, 1 edit, 2 delete. -1
        // does nothing, and other values go to the base handler.
        int action = longClickContactMenu(itemPosition);
        
        switch(action)
        {
            case -1:
                break;
                
            case 0:
                onView(itemPosition);
                break;
                
            case 1:
                onEdit(itemPosition);
                break;
                
            case 2:
                onDelete(itemPosition);
                break;
                
            default:
                super.onListItemLongClick(listId, itemPosition, listItem, id);
                break;
        }
    }

    private void onListItemReferralSourceLongClick(int listId, int itemPosition, Object listItem, long id) 
    {
        // The menu returns the chosen ResourceString, or null, which ends handling with no action.
        ResourceString rs = longClickReferralSourceMenu(itemPosition);
        
        if (rs == null)
            return;
        
        switch(rs)
        {
            case ACTION_VIEW:
                onView(itemPosition);
                break;
                
            case MENU_SALES_PROGRAMS:
                onSalesProgram(itemPosition);
                break;
                
            case CM_AddContact:
                onAddNewContact(itemPosition);
                break;
                
            case CM_NewReferralRequest:
                onAddNewReferrralRequest(itemPosition);
                break;
                
            case DB_ViewCompetitiveInfo:
                onViewCompetitveInfo(itemPosition);
                break;
                
            case RSL_LaunchGoogleMapsRS:
                onLaunchGoogleMaps(itemPosition);
                break;

            case GPS_GetReading:
                getGPSReading(itemPosition);
                break;
                
            default:
                super.onListItemLongClick(listId, itemPosition, listItem, id);
                break;
        }
    }

    private void getGPSReading(int itemPosition)
    {
        // Starts the geocode capture view only when checkGPS on the view succeeds; when it
        // finishes, childFinished reloads the list so the pushpin and GPS-needed list are rebuilt.
        ReferralSourceSummary summary = _refSources.get(itemPosition);
        GeocodeCapturePresenter gcp = new GeocodeCapturePresenter(summary, _db);
        if (gcp.checkGPS(_view))
            _view.startView(RslViewType.GeocodeCapture, gcp);
    }

    private void onLaunchGoogleMaps(int itemPosition)
    {
        // Checks network availability first and only shows a message when none is available.
        if(!BusinessApplication.getApplication().getSystem().Network().areNetworksAvailable())
        {
            _view.showMessageBox(ResourceString.NO_CONNECTIONS_AVAILABLE.toString());
            return;
        }

        ReferralSourceSummary rs = _refSources.get(itemPosition);

        if (rs != null)
        {
            // Loads the full record by group ID and numeric type. When no record exists nothing is
            // shown, and a map launch that returns false shows a prompt.
            ReferralSources r = ReferralSourcesQuery.loadForIDAndRefType(_db, rs.getGroupId(), rs.getGroupTypeAsInt());
            if (r != null)
            {
                if (!BusinessApplication.getApplication().getMapAPI().showLocation(r))
                {
                    _view.showMessageBox(ResourceString.Prompt_Maps_Launch_Failed.toString());
                }
            }
        }
    }
    
    private void onAddNewReferrralRequest(int itemPosition)
    {
        // Opens a new referral request prefilled with this source's group ID and group type.
        ReferralSourceSummary rs = _refSources.get(itemPosition);

        _view.startView(RslViewType.ReferralRequests, 
                        new ReferralRequestsPresenter(_rslstate, null, rs.getGroupId() , rs.getgroupType()));
    }
    
    protected static boolean isPhysicianGroupType(ReferralSourceSummary rs)
    {
        // A null summary gives false and a null group type throws; otherwise the numeric group
        // type is compared with the physician office ID.
        if (rs == null)
            return false;
        
        if (rs.getgroupType() == null)
            throw new RuntimeException("GroupType cannot be null in ReferralSourceSummary._groupType");

        return (rs.getGroupTypeAsInt() == GroupType.PhysicianOffice.ID);
    }
    
    
    protected static boolean isFacilityGroupType(ReferralSourceSummary rs)
    {
        // Same checks as isPhysicianGroupType, against the facility ID; titles, filtering and
        // selection labels use the pair.
        if (rs == null)
            return false;
        
        if (rs.getgroupType() == null)
            throw new RuntimeException("GroupType cannot be null in ReferralSourceSummary._groupType");

        return (rs.getGroupTypeAsInt() == GroupType.Facility.ID);
    }

    private void onAddNewContact(int itemPosition)
    {
        ReferralSourceSummary rs;
        rs = _refSources.get(itemPosition);
        
        // A null group type is rejected before it is unboxed; the editor gets the group ID and
        // numeric type with no existing contact, so it opens for a new one.
        if (rs.getgroupType() == null)
            throw new RuntimeException("GroupType cannot be null in ReferralSourceSummary._groupType");
            
        int groupType = rs.getGroupTypeAsInt().intValue();
        _view.startView(RslViewType.ContactsEditor, 
                        new ContactsEditorPresenter(_rslstate, rs.getGroupId() , groupType, null, null));
    }

    private void onUnsignedOrders()
    {
        // Builds the unsigned items HTML page and shows it in a generic report view; reached from
        // the RS_UNSIGNED_ORDERS button.
        UnsignedItemsSummaryHtmlPage uihtml = new UnsignedItemsSummaryHtmlPage(_db, _system, _view, _rslstate); 
        _view.startView(RslViewType.UnsignedItemsSummaryReport, 
                        new GenericReportPresenter(_rslstate, uihtml));
    }
    
    
    /**
     * 
     * {@inheritDoc} 
     * overridden to allow us to refresh the list of contacts when we come back from 
     * the ContactsEditorPresenter 
     */
    @Override
    public void childFinished(IBasePresenter child)
    {
        // Editors, geocode capture and the GPS-needed list can change stored data, so each of them
        // reloads and refilters the list before the base handling runs.
        if (child instanceof ContactsEditorPresenter)
        {
            refreshList();
        }
        else if (child instanceof GeocodeCapturePresenter)
        {
            refreshList();
        }
        else if (child instanceof GPSNeededReferralSourcesPresenter)
        {
            refreshList();
        }
        super.childFinished(child);
    }
    
    /**
     * User has long pressed a specific item in the referral source list
     * @param position is the specific item in the listview
     * @return the resource string for whichever menu item was selected
     */
    protected ResourceString longClickReferralSourceMenu(int position) 
    {
        ReferralSourceSummary rs = _refSources.get(position);
        // The four base actions always appear. Competitive info is added only for physician
        // offices with its setting on, and the GPS reading only when GPS is enabled and this row
        // still needs one.
        boolean physician = (rs.getGroupTypeAsInt() == GroupType.PhysicianOffice.ID);
        List<ResourceString> items = new ArrayList<ResourceString> ();
        
        items.add(ResourceString.MENU_SALES_PROGRAMS);
        items.add(ResourceString.CM_AddContact);
        items.add(ResourceString.CM_NewReferralRequest);
        items.add(ResourceString.RSL_LaunchGoogleMapsRS);
        
        if(Settings.VIEWCOMPETITIVEINFO.getValueAsBoolean() && physician)
            items.add(ResourceString.DB_ViewCompetitiveInfo);
        
        if(Settings.ENABLE_RSL_GPS.getValueAsBoolean() && rs.needsGPSReading(_db))
            items.add(ResourceString.GPS_GetReading);

        // The list is copied into an array because showContextMenu takes an array of
        // ResourceString.
        ResourceString[] rss = new ResourceString[items.size()];
        items.toArray(rss);
        return _view.showContextMenu("Select an action", rss);
            
    }
    
    /**
     * User has long pressed a specific item in the contact list
     * @param position specific item in list
     * @return the specific action selected.
     */
    protected int longClickContactMenu(int position)
    {
        // The order here defines the integer choices handled in onListItemContactLongClick.
        String[] items = 
        {
            ResourceString.ACTION_VIEW.toString(),
            ResourceString.ACTION_EDIT.toString(),
            ResourceString.ACTION_DELETE.toString()
        };

        return _view.showContextMenu("Select an action", items);            
    }
    
    /**
     * Based on the item position selected, get the contact or referral source items
     * and make choice available to other presenters.
     * @param position int of the item selected in the list.
     */
    private void processSelectedItem(int position)
    {
        // Acts only in select mode. A clone of the chosen summary is stored. Physician offices are
        // labelled "Last, First" and others by last name only, and that label fills both title and
        // description.
        if (_selectMode)
        {
            // Found!
            _selectedItem = (ReferralSourceSummary) _refSources.get(position).clone();
            
            String labelText;
            if (isPhysicianGroupType(_selectedItem))
                labelText = String.format("%s, %s", _selectedItem.getLastName(), _selectedItem.getFirstName());
            else
                labelText = _selectedItem.getLastName();
            
            _desc = labelText;
            _id = _selectedItem.getid();
            _title = labelText;
            _groupId = _selectedItem.getGroupId();
            _groupType = _selectedItem.getGroupTypeAsInt();
            
            // A Save result code plus closing the view tells the caller a choice was made; the
            // caller then reads it through the getSelected* methods.
            _resultCode = BasePresenter.ResultCodes.Save.Code;
            
            _view.close();
        }        
    }
    

    @Override
    public void onListItemClick(int listId, int itemPosition, Object listItem) 
    {
        // The tag is the row's stored index; in select mode it picks the result, otherwise it
        // opens the item's report.
        int itmPos = (Integer)listItem;
        if (_selectMode)
        {
            // We are returning the group data then
            processSelectedItem(itmPos);
        }
        else
            onView(itmPos);  
    }
    
   
    
    /**
     * @return ReferralSource selected
     */
    public ReferralSourceSummary getSelectedReferralSource()
    {
        return _selectedItem;
    }
    
    private void onSalesProgram(int itemPosition) 
    {
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            _view.showMessageBox("Contacts do not have Sales Programs.");
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            // Physician offices are titled "Last, First" and others by last name; the title, group
            // ID and type go to the sales program list.
            ReferralSourceSummary rs = _refSources.get(itemPosition);
    		
            String title = (isPhysicianGroupType(rs))? 
                    String.format("%s, %s", rs.getLastName(), rs.getFirstName()):
                    rs.getLastName();
                    
            _view.startView(RslViewType.SalesProgramsList,
                            new SalesProgramListPresenter(_rslstate, rs.getGroupId(), rs.getGroupTypeAsInt(), title));
        }
    }
    
    private void onDelete(int itemPosition)
    {
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            // Only contacts can be deleted, after a prompt offering Delete or Cancel; any answer
            // but Delete leaves the data unchanged.
            ContactSummary c = _contacts.get(itemPosition);
            
            ResourceString[] actions =
            {
                ResourceString.ACTION_DELETE,
                ResourceString.ACTION_CANCEL
            };
            
            ResourceString action = _view.showMessageBox("Are you sure you want to delete this contact?", actions, IconType.QUESTION);
            
            if (action == ResourceString.ACTION_DELETE)
            {
               // Delete the contact from the data store
               ContactQuery.deleteContact(_db, c.getid(), GroupType.findByCode(c.getgroupType()).ID);
                // The delete turns filtering on using the current search text, and the list is
                // reloaded without the removed contact, so each row's index is its position again.
                _searchFilter = _view.getEditText(RS_FILTER_SEARCH_TEXT);
                _searchFilter = _searchFilter.toUpperCase();
                _useFilters = true;
                refreshList();
            }
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            //NOT AVAILABLE
            _view.showMessageBox("Referral Sources cannot be edited.");
        }
    }

    private void onEdit(int itemPosition)
    {
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            // Loads the full contact record, with the group type code turned into its numeric ID,
            // and opens the editor on it; on return childFinished reloads the list.
            ContactSummary c = _contacts.get(itemPosition);
            
            //Get the contact 
            int groupType = GroupType.findByCode(c.getgroupType()).ID;
            Contact contact = ContactQuery.getContact(_db, groupType, c.getid());
            
            _view.startView(RslViewType.ContactsEditor, 
                            new ContactsEditorPresenter(_rslstate, c.getGroupId(), groupType, contact, null));
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            _view.showMessageBox("Referral Sources cannot be edited.");
        }
    }
    
    
    private void onView(int itemPosition) 
    {
        // Opens the contact report or the referral source report, depending on the current source.
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            ContactSummary c = _contacts.get(itemPosition);
           
            _view.startView(RslViewType.ContactsViewReport,
                    new ContactsReportPresenter(_rslstate, c.getGroupId(), c.getgroupType(), c.getid()));
        }
        else
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {  
            ReferralSourceSummary rs = _refSources.get(itemPosition);            
            
            _view.startView(RslViewType.ReferralSourceReport,
                    new ReferralSourceReportPresenter(_rslstate, rs.getGroupId(), rs.getGroupTypeAsInt()));
        }
    }
     
    private void onViewCompetitveInfo(int itemPosition)
    {
        // Only physician offices open the competitive info report, keyed by the summary's poid;
        // other types do nothing.
        ReferralSourceSummary rs = _refSources.get(itemPosition);
        
        if (isPhysicianGroupType(rs))
        {
            _view.startView(RslViewType.CompetitiveInfoReport, 
                            new CompetitiveInfoReportPresenter(_rslstate, rs.getpoid()));
        }
    }
    
    
    /**
     * Properties for each selected item to make available 
     */
    public String getSelectedTitle()
    {
        return _title;
    }
    
    public String getSelectedDesc()
    {
        return _desc;
    }
    
    public int getSelectedID()
    {
        return _id;
    }
    
    public int getSelectedGroupId()
    {
        return _groupId;
    }
    
    public char getSelectedGroupTypeAsChar()
    {
        // Type 0 maps to 'P' and any other to 'F'; unboxing a null _groupType throws
        // NullPointerException, so this needs a prior selection.
        return (_groupType.intValue() == 0) ? 'P' : 'F';
    }
    
    public int getSelectedGroupType()
    {
        // -1 when nothing has been selected yet.
        return (_groupType != null)? _groupType : -1;
    }
    
    
    private void populateSources()
    {
        List<String> items = new ArrayList<String>();
        items.add(SOURCE_REFERRAL_SOURCE);
        items.add(SOURCE_CONTACTS);
        
        // Preselects _selectedSource so a recreated view shows the current source.
        _view.setDropDownListItems(RS_FILTER_SOURCE, items, _selectedSource, true);
    }
    
    private void populateSpecialties()
    {
        if (_selectedSpecialties != 0)
            return;
        
        List<String> items = new ArrayList<String>();

        // The three fixed entries take positions 0 to 2, matching RS_SOURCE_*_INDEX. Zero-based
        // specialty k lands at position k + 3, which onDropDownItemSelected undoes with position -
        // 3.
        items.add(SPECIALITY_ALL_SOURCES);
        items.add(SPECIALITY_PHYSICIAN_OFFICE);
        items.add(SPECIALITY_FACILITY);

        // Now add the specialties
        for(Specialties s : _specialties)
            items.add(s.get_desc());
        
        // no previous spinner selection - allow blank
        _view.setDropDownListItems(RS_FILTER_SPECIALTY_CODE, items, _selectedSpecialties, true);

    }
    
    
    private void populatePriorities()
    {
        
        if (_selectedPriority != 0)
            return;
        
        List<String> items = new ArrayList<String>();

        items.add("ALL");
        // Position 0 of both the dropdown and the map is ALL, and priorityMatches treats code 0 as
        // no filter. With codes A and B the map becomes 0 to ALL, 1 to A, 2 to B.
        _priorityFilterMap.put(0,"ALL");
        
        for(int x = 0; x < _priorityCodes.size();x++)
        {
            items.add(x + 1, _priorityCodes.get(x).getcode().toString());
            _priorityFilterMap.put(x + 1, _priorityCodes.get(x).getcode().toString());
        }
        
        // no previous spinner selection - allow blank
        _view.setDropDownListItems(RS_FILTER_PRIORITY, items, _selectedPriority, true);
    }
    
    private void populateLocations()
    {
        if (_selectedLocation != 0)
            return;
    
        List<String> items = new ArrayList<String>();
        items.add("ALL");
            
        for(int x = 0;x<_locations.size();x++)
        {
            // Moves each location whose description starts with UNASSIGNED LOC to the front of
            // _locations itself, so position - 1 in the selection handler still finds the right
            // entry. Reinserting at 0 shifts earlier entries up by one, so each entry is still
            // checked once.
            if(_locations.get(x).get_description().toUpperCase().startsWith("UNASSIGNED LOC"))
            {
                Locations temp = _locations.remove(x);
                _locations.add(0,temp);
            }
        }
        
        for(Locations l : _locations)
            items.add(l.get_description());
        
        // default spinner selection - no blank
        _view.setDropDownListItems(RS_FILTER_LOCATION, items, _selectedLocation, true);
    }

    
  
    private void populateContactTypes() 
    {
        if (_selectedContactType != 0)
            return;
        
        // ALL is at position 0, then contact types follow in load order; the selected position is
        // what gets compared with a contact's ctid.
        List<String> items = new ArrayList<String>();
        items.add("ALL");
        
        for(ContactTypes c : _ctList)
             items.add(c.getdescription());
        
        _view.setDropDownListItems(RS_FILTER_CONTACTTYPE_CODE, items, _selectedContactType, true);
    }
    
    private boolean specialtyMatches(ReferralSourceSummary rs)
    {
        // Positions 0 to 2 are the fixed entries; any other value is an spid taken from the
        // specialties list and compared with the row's spid. Choosing the first specialty stores
        // its spid, and only rows with that spid pass.
        boolean matches = true;
        
        switch (_filterSpecialtyCode)
        {
            case RS_SOURCE_ALL_INDEX:         // All sources
                matches = true;
                break;
            
            case RS_SOURCE_PHYSICIAN_INDEX:   // Physician office source requested
                matches = isPhysicianGroupType(rs);
                break;
            
            case RS_SOURCE_FACILITIES_INDEX:  // Facilities requested
                matches = isFacilityGroupType(rs);
                break;
            
            default:
                matches = rs.getspid().intValue() == _filterSpecialtyCode;
                break;
        }

        return matches;
    }

    private boolean priorityMatches(ReferralSourceSummary rs)
    {
        if(_filterPriorityCode == 0) //index 0 is always all so return true
            return true;

        Character prioritylweb; //CAG priority when enabled, otherwise CRM priority
        if(Settings.ENABLE_RSL_CAG.getValueAsBoolean())
            prioritylweb = rs.getPriorityCAG();
        else
            prioritylweb = rs.getPriorityCRM();

        if(prioritylweb == null)
            return false;

        // The selected position is turned back into the code text through _priorityFilterMap and
        // compared with the row's one-character priority as a string.
        String a = _priorityFilterMap.get(_filterPriorityCode);  //get the value of the selected priority
        return prioritylweb != null && a.equals(prioritylweb.toString());    // check to see if they match
    }

    /**
     *
     * check the decile of each ref source to see if its in the user's filter list
     *
     * @param rs - the current ReferralSource
     * @return true if we don't have a selection or if the user's selection matches the rs
     */
    private boolean decileMatches(ReferralSourceSummary rs){

        //No decile filter selected
        if(_selectedDecileItemsCache == null || _selectedDecileItemsCache.size() == 0)
            return true;

        //Otherwise, check to see if it's one of the chosen deciles in the cache
        Integer point = rs.getDecilerank();
        // Once any rank is chosen, a missing rank or one outside 1 to 10 never passes.
        if(null == point || point < 1 || point > 10)
            return false;

        else{
            for(int z = 0; z < _selectedDecileItemsCache.size(); z++){
                if(_selectedDecileItemsCache.get(z).equals(point))
                    return true;
            }
        }
        //no match was found
        return false;
    }

    /**
     * Increments the count by AZIndex.
     * @param azIndex
     */
    private void IncGroupPositionCount(AtoZ azIndex)
    {
        // Keys on azIndex.Location, not the ordinal the Indexer uses, and ignores null indexes;
        // the first row for a key stores 1 and later rows add one.
        if (azIndex != null)
        {
            int index = azIndex.Location;
            Integer i = AtoZCount.get(index);
            if (i != null)
                AtoZCount.put(index, i+1);
            else
                AtoZCount.put(index,1);
        }
    }

    /**
     * Rebuilds the filtered state from scratch. Counts, the filtered Indexer and the display count
     * are all reset. Then each loaded row of the current source is tested, and the matches are
     * added in load order.
     */
    private void calculatePositionList()
    {
        AtoZCount.clear();
        _filterIndex.clear();
        _filteredIndexer.clear();
        _currentDisplayCount = 0;
        
        if (_filterSource == RS_SOURCE_CONTACTS)
        {
            // Contacts match the search on first or last name, and referral sources on last name
            // only. Both compare upper-cased names with the upper-cased search text, so matching
            // ignores case.
            for (int i = 0; i < _contacts.size(); i++)
            {
                //Skip contacts without a valid group type
                if (_contacts.get(i).getgroupType() == 0)
                    continue;
                
                //We need to know up front if we have any records so we can blank things out properly or if we find one.
                if (_searchFilter.equals("") || _contacts.get(i).getFirstName().toUpperCase().contains(_searchFilter) || _contacts.get(i).getlastName().toUpperCase().contains(_searchFilter))
                {
                    
                    // For contacts, _filterPriorityCode holds the contact type dropdown position
                    // and is compared with the row's ctid; 0 means any type.
                    if (_filterPriorityCode == 0 || _contacts.get(i).getctid() == _filterPriorityCode )
                    {
                        //Found 
                        _filterIndex.add(i);
                        IncGroupPositionCount(_contacts.get(i).getAZIndex());
                        _filteredIndexer.addContactPosition(_contacts.get(i), _contacts.get(i).getAZIndex().ordinal());
                        _currentDisplayCount += 1;
                        
                    }
                }
            }
        }
        else 
        if (_filterSource == RS_SOURCE_REFERRAL_SOURCES)
        {
            for (int i = 0; i < _refSources.size(); i++)
            {
                if ((_searchFilter.equals(""))
                  ||(_refSources.get(i).getlastName().toUpperCase().contains(_searchFilter)))
                {

                	// A referral source must pass the location, specialty, priority and decile
                	// checks; location 0 means any location.
                	if ((_filterLocation == 0 || _refSources.get(i).getlocid() == _filterLocation) &&
                		specialtyMatches(_refSources.get(i)) &&
                        priorityMatches(_refSources.get(i)) &&
                        decileMatches(_refSources.get(i)))
                	{
                        _filterIndex.add(i);
                        IncGroupPositionCount(_refSources.get(i).getAZIndex());
                        _filteredIndexer.addReferralSourcePosition(_refSources.get(i), _refSources.get(i).getAZIndex().ordinal());
                        _currentDisplayCount += 1;
                	}
                }
            }
        }
        
    }
    private void resetFilters()
    {
        // Returns the filters to their defaults and moves the dropdowns back to position 0 and the
        // decile label to ALL. It does not refilter the list; onDropDownItemSelected does that
        // right after calling it.
        _useFilters = false;
        _searchFilter = "";
        _filterLocation = 0;
        _filterSpecialtyCode = 0;
        _filterPriorityCode = 0;

        _selectedContactType = 0;
        _selectedLocation = 0;
        _selectedDecileItemsCache.clear();
        _selectedSpecialties = 0;
        
        _view.setDropDownListSetSelection(RS_FILTER_LOCATION, 0);
        _view.setDropDownListSetSelection(RS_FILTER_SPECIALTY_CODE, 0);
        _view.setDropDownListSetSelection(RS_FILTER_PRIORITY, 0);
        _view.setDropDownListSetSelection(RS_FILTER_CONTACTTYPE_CODE, 0);
        _view.setText(RS_FILTER_DECILE, "ALL");
        
        Logger.verbose("Logs", "ReferrralSourcePresenter: listInit()");
    }
    
    private void showLayoutsForSourceSelected()
    {
        // Location, specialty and priority filters apply only to referral sources, and the type
        // filter only to contacts; the decile row also needs the competitive info setting.
        _view.setVisible(RS_LOCATION_LAYOUT, (_selectedSource == RS_SOURCE_REFERRAL_SOURCES) ? VisibilityType.VISIBLE : VisibilityType.GONE);
        _view.setVisible(RS_SPECIALTY_LAYOUT, (_selectedSource == RS_SOURCE_REFERRAL_SOURCES) ? VisibilityType.VISIBLE : VisibilityType.GONE);
        _view.setVisible(RS_PRIORITY_LAYOUT, (_selectedSource == RS_SOURCE_REFERRAL_SOURCES) ? VisibilityType.VISIBLE : VisibilityType.GONE);
        _view.setVisible(RS_DECILE_LAYOUT,  (Settings.VIEWCOMPETITIVEINFO.getValueAsBoolean() && _selectedSource == RS_SOURCE_REFERRAL_SOURCES) ? VisibilityType.VISIBLE : VisibilityType.GONE);
        _view.setVisible(RS_TYPE_LAYOUT, (_selectedSource == RS_SOURCE_CONTACTS) ? VisibilityType.VISIBLE : VisibilityType.GONE);    //ONLY show Type of Contact for Contacts
    }

    @Override
    public void onDropDownItemSelected(int position, int id, String text, long rowId)
    {
        switch (id)
        {
            case RS_FILTER_SOURCE:
                // Changing the source switches both the rows shown and the filter rows visible;
                // the list is refiltered after the switch below.
                _view.stopAdapter(RS_LIST);
                _filterSource = position;
                _selectedSource = position;
                if (!_orientationChanging)
                    resetFilters();
                _orientationChanging = false;
                showLayoutsForSourceSelected();
                
                break;
            
             case RS_FILTER_LOCATION:
                 
                 // Position 0 is ALL and maps to locid 0. Position p maps to _locations at p - 1,
                 // which relies on the order set in populateLocations.
                 if (position == 0)			//NO selection always location 0
                     _filterLocation = 0;
                 else
                    _filterLocation = _locations.get(position - 1).get_locid();
                 
                 _selectedLocation = position;
                 
                 break;
                 
             case RS_FILTER_SPECIALTY_CODE:
                 // Filtered as source codes or specialities
                 if (position < 3)
                     _filterSpecialtyCode = position;
                 else
                     _filterSpecialtyCode = _specialties.get(position - 3).get_spid();
                 
                 // Position 4, for example, selects the second specialty and stores its spid as
                 // the filter code.
                 _selectedSpecialties = position;
                 break;
                 
             case RS_FILTER_PRIORITY:
                 _filterPriorityCode = position;
                 _selectedPriority = position;
                 break;

             case RS_FILTER_CONTACTTYPE_CODE:
                 _filterPriorityCode = position;    //contact type filter shares the priority filter code
                 _selectedContactType = position;
                 break;
                 
        }
        // Filtering stays on while any dropdown filter or decile is active and turns off when all
        // are cleared; either way the list is refiltered between adapter stop and start.
        if (_filterLocation <=0 && _filterSpecialtyCode <=0 && _filterPriorityCode <=0 && _selectedDecileItemsCache.isEmpty())	// Don't have filters selecte yet
            _useFilters = false;
         else
            _useFilters = true;
         
        _view.stopAdapter(RS_LIST);
        calculatePositionList();
        _view.startAdapter(RS_LIST);
        super.onDropDownItemSelected(position, id, text, rowId);
    }
    
    
    @Override
    public boolean onTextEditChanged(int id, String text)
    {
        switch (id)
        {
            case RS_FILTER_SEARCH_TEXT:
                // Search is applied when the search button is pressed.
                return true;
                
            default:
                return super.onTextEditChanged(id, text);
        }
    }
    
    @Override
    public boolean onButtonPressed(int id)
    {
        switch (id)
        {
            case RS_FILTER_SEARCH:
                // Search reads the text box only when this button is pressed, upper-cases the text
                // for matching and turns filtering on; the list is then refreshed from position 0.
                _searchFilter = _view.getEditText(RS_FILTER_SEARCH_TEXT);
                _searchFilter = _searchFilter.toUpperCase();
                _useFilters = true;
                calculatePositionList();
                
                _view.refreshList(RS_LIST, 0);
                return true;
            case RS_FILTER_DECILE:
                //LAUNCH picker menu, update ui based on user selection.
                onClickDecileRankFilter();

                //NOW apply filter based on user selection :
                _useFilters = true;
                _view.stopAdapter(RS_LIST);
                calculatePositionList();
                _view.startAdapter(RS_LIST);
                return true;

            case RS_FILTER_SECTIONBAR:
                // Expands or collapses the filter section registered in commonInit.
                _sectionHelper.toggleSection(id);
                return true;

            case RS_FILTER_REFRESH:
                // Reloads from the database and keeps the current filters.
                refreshList();
                return true;
                
            case RS_GPS_READINGS_NEEDED:
                launchGPSNeeded();
                return true;
             case RS_UNSIGNED_ORDERS:
                    onUnsignedOrders();
                    return true;

            default:
                return super.onButtonPressed(id);
        }
    }

    private void onClickDecileRankFilter()
    {
        initPickerMenu();
        List<PickerItem> multiCheckItems = getDecileRanksAsPickerItems();
        // The code reads the picker's result right away. A null response leaves the decile
        // selection unchanged, an empty one clears it, and the label is updated in every case.
        List<PickerItem> response = _view.selectFromMultipleList("Decile Rank:", null, multiCheckItems, true);
        if (response != null)
        {
            //means they changed something
            if (response.isEmpty())
                _selectedDecileItemsCache.clear();
            else
                setSelectedDecileRankItem(response);
        }

        _view.setText(RS_FILTER_DECILE, getSelectedDecileRankItemAsDisplayString());
    }

    private void initPickerMenu()
    {
        // Built once, with ranks from 10 down to 1, so the picker lists the highest rank first.
        if (_decilePickerMenuItems.isEmpty())
        {
            //Populate the data for the picker menu
            for (int i=10; i >0; i--)
                _decilePickerMenuItems.add(i);
        }
    }

    private void setSelectedDecileRankItem(List<PickerItem> itemsSelected)
    {
        //we only want cache those items that user selected:
        _selectedDecileItemsCache.clear();
        for (PickerItem pickerItem : itemsSelected)
        {
            // Picker item names are the rank numbers as text, as built by
            // getDecileRanksAsPickerItems, so parseInt turns them back into ranks.
            if (pickerItem.Selected)
                _selectedDecileItemsCache.add(Integer.parseInt(pickerItem.Name));
        }
    }

    private List<PickerItem> getDecileRanksAsPickerItems()
    {
        List<PickerItem> items = new ArrayList<PickerItem>();
        for (Integer item : _decilePickerMenuItems)
        {
            // A rank is ticked when it is in the current selection.
            boolean selected = (_selectedDecileItemsCache != null && _selectedDecileItemsCache.size() != 0) ? _selectedDecileItemsCache.contains(item) : false;
            items.add(new PickerItem(item.toString(), selected));
        }
        return items;
    }

    private String getSelectedDecileRankItemAsDisplayString()
    {
        // An empty selection shows ALL; otherwise the chosen ranks, such as 10 and 7, are turned
        // into text and joined by Utilities.join in selection order.
        if (_selectedDecileItemsCache.size() == 0)
            return "ALL";
        List<String> list = new ArrayList<String>(_selectedDecileItemsCache.size());
        for (Integer i : _selectedDecileItemsCache)
            list.add(i.toString());
        return Utilities.join(list);
    }

    private void launchGPSNeeded()
    {
        // Uses the list built at the last load, which only gathers rows when the GPS setting is
        // on.
        if(_refSourcesGPSNeeded.size() > 0)
        {
            GPSNeededReferralSourcesPresenter gnrp = new GPSNeededReferralSourcesPresenter(_rslstate, _refSourcesGPSNeeded);

            _view.startView(RslViewType.ReferralSourcesGPSNeeded, gnrp);
        }
        else
        {
            _view.showMessageBox("No GPS Readings Needed.");
        }
        
    }
    
   
    
    /*
     * Handles actions on Main menu bars
     * @see com.zenlano.interfaces.IBasePresenter#onOptionsItemSelected(int)
     */
    @Override
    public boolean onOptionsItemSelected(int id) 
    {
        switch(id) 
        {
            case MENU_REFERRAL_REQUESTS:
                _view.startView(RslViewType.ReferralRequestsList, new ReferralRequestsListPresenter(_rslstate));
                
                return true;
                
            case MENU_MANAGE_LOCATION:        
                _view.startView(RslViewType.LocationsList, new LocationListPresenter(_rslstate));
                
                return true;
                
            case MENU_NEW_CONTACT:
                // create instance of Contact and start edit view
                int groupType = _view.getDropDownListSelectedText(RS_FILTER_SPECIALTY_CODE).equalsIgnoreCase(SPECIALITY_FACILITY)? 1 : 0;
                _view.startView(RslViewType.ContactsEditor, new ContactsEditorPresenter(_rslstate, -1, groupType, null, null));
                return true;
                
            case MENU_NOTES:
                _view.startView(RslViewType.ACNotesList, new ACNoteListPresenter(_rslstate));
                return true;
                
            case MENU_SALES_PROGRAMS:
                // Sales program
                _view.startView(RslViewType.SalesProgramsList, new SalesProgramListPresenter(_rslstate));
                return true;
                
            default:
                return super.onOptionsItemSelected(id);
        }
    }
    
    /**
     * Limit applied to the search box in onCreated.
     */
    private static final int RS_MAX_SEARCH_LENGTH = 128;
    
    public enum RSItemType 
    { 
        Contact,
        ReferralSource
    }
    
    /**
     * View IDs of the filter rows whose visibility showLayoutsForSourceSelected switches.
     */
    public static final int RS_SOURCE_LAYOUT = 1109;
    public static final int RS_LOCATION_LAYOUT = 1106;
    public static final int RS_SPECIALTY_LAYOUT = 1107;
    public static final int RS_PRIORITY_LAYOUT = 1110;
    public static final int RS_DECILE_LAYOUT = 1111;
    public static final int RS_TYPE_LAYOUT = 1108;
    
    
    /**
     * Control IDs shared with the view; the dropdown and button handlers switch on them.
     */
    public static final int RS_FILTER_SOURCE = 10;          //dropdown
    public static final int RS_FILTER_LOCATION = 11;        //dropdown
    public static final int RS_FILTER_CONTACTTYPE_CODE = 12;//dropdown
    public static final int RS_FILTER_SEARCH_TEXT = 13;
    public static final int RS_FILTER_SEARCH = 14;
    public static final int RS_FILTER_REFRESH = 15;
    public static final int RS_FILTER_SPECIALTY_CODE = 16;  //dropdown
    public static final int RS_FILTER_PRIORITY = 17;        //dropdown
    public static final int RS_FILTER_DECILE = 18; //button that opens the multi-select decile picker

    /**
     * IDs for the list, its two row layouts, the group row, and the fields set in each ListHolder.
     */
    public static final int RS_LIST = 19;
    public static final int RS_LIST_ITEM_CONTACT = 20;
    public static final int RS_LIST_ITEM_REFERRALSOURCE = 21;
    public static final int RS_LIST_ITEM_TITLE = 22;
    public static final int RS_LIST_ITEM_DESC = 23;
    public static final int RS_LIST_ITEM_DESC2 = 24;
    public static final int RS_LIST_ITEM_DESC3 = 25;
    public static final int RS_LIST_GROUPROW_LAYOUT = 26;
    public static final int RS_LIST_GROUPROW_TEXT = 27;
    public static final int RS_LIST_GPS_PUSHPIN = 28;
    
    /**
     * IDs of the collapsible filter section registered with DataEntrySectionHelper.
     */
    public static final int RS_FILTER_SECTIONBAR = 1100;
    public static final int RS_FILTER_SECTIONBAR_ICON = 1101;
    public static final int RS_FILTER_SECTION_BODY = 1102;
    
    /**
     * Handled in onButtonPressed, and shown only when GPS is enabled.
     */
    public static final int RS_GPS_READINGS_NEEDED = 4;     //button in Filter
    
    /**
     * Button that opens the unsigned items summary report.
     */
    public static final int RS_UNSIGNED_ORDERS = 3;
    
    /**
     * Groups rows by letter for the expandable list. It keeps one map per row kind, from AtoZ
     * ordinal to that letter's rows in insertion order, and works on maps owned by the presenter.
     */
    public static class Indexer
    {

        /**
         * This initial map is replaced by the constructor argument.
         */
        Map<Integer, List<ReferralSourceSummary>> _refSources = new HashMap<Integer, List<ReferralSourceSummary>>();
        Map<Integer, List<ContactSummary>> _contacts;
        
        
        public Indexer(Map<Integer, List<ContactSummary>> contacts, Map<Integer, List<ReferralSourceSummary>> refSources)
        {
            _contacts = contacts;
            _refSources = refSources;
        }
        
        public void clear()
        {
            // Clears the shared maps in place, which empties the presenter fields they came from.
            _contacts.clear();
            _refSources.clear();
        }
        
        //  CONTACT METHODS SECTION
        private void addContactPosition(ContactSummary c, int azPos)
        {
            // Creates the letter's list on its first row, then appends later rows.
            if (!_contacts.containsKey(azPos))
            {
                //Position item does not exist yet so let's add it
                List<ContactSummary> contacts = new ArrayList<ContactSummary>();
                contacts.add(c);
                _contacts.put(azPos, contacts);
            }
            else
            {
                //We got it already so let's add it to the list
                _contacts.get(azPos).add(c);
            }
        }
        
        private ContactSummary getContactAtPosition(int sectionIndex, int rowIndex)
        {
            // rowIndex is one-based here, so row 1 reads element 0; get returns null for a section
            // with no rows, so this needs a section that has rows.
            return _contacts.get(sectionIndex).get(rowIndex - 1);
        }
        
        private int getContactGroupPositionCount(int sectionIndex)
        {
            List<ContactSummary> items = _contacts.get(sectionIndex);
            // Sections never filled have no key and count as 0.
            return (items == null) ? 0 : items.size();
        }
        
        
        // REFERRALSOURCE METHODS SECTION
        private void addReferralSourcePosition(ReferralSourceSummary rs, int azPos)
        {
            // Same rule as addContactPosition: the list is created on the first row, then appended
            // to.
            if (!_refSources.containsKey(azPos))
            {
                // Position item does not exist yet so let's add it
                List<ReferralSourceSummary> sources = new ArrayList<ReferralSourceSummary>();
                sources.add(rs);
                _refSources.put(azPos, sources);
            }
            else
            {
                // We got it already so let's add it to the list
                _refSources.get(azPos).add(rs);
            }
        }
        
        private ReferralSourceSummary getReferralSourceAtPosition(int sectionIndex, int rowIndex)
        {
            // Also one-based: row 1 reads element 0, and the section must have rows.
            return _refSources.get(sectionIndex).get(rowIndex - 1);
        }
        
        private int getRSGroupPositionCount(int sectionIndex)
        {
            List<ReferralSourceSummary> items = _refSources.get(sectionIndex);
            // Sections never filled count as 0.
            return (items == null) ? 0 : items.size();
        }
    }
    

    
}
