/*
 * Backs a call editor screen that loads one call and its child records from the database, shows
 * them in collapsible sections, and writes them all back in one transaction. One of three
 * constructors sets up `_call`: edit uses the passed call as is, clone copies it under a new id,
 * and add builds a blank one. Each then runs `init`, which loads every child list before
 * `onCreated` fills the view. View events change `_call` and the shared child lists in memory.
 * Child editor presenters receive those same lists, and `childFinished` refreshes the view when
 * one of them reports a save. Saving takes one of three paths: plain save, close as pending, or
 * schedule next call, and each checks the data through `onVerifyComplete` before `saveAll` writes
 * anything.
 */
package com.zenlano.rsl.business.presenters.call;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.DataEntrySectionHelper;
import com.zenlano.business.ListHolder;
import com.zenlano.business.ValidationHelper;
import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.GPSEventsHelper;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.contacts.ContactsEditorPresenter;
import com.zenlano.rsl.business.presenters.deliverable.DeliverableEditorPresenter;
import com.zenlano.rsl.business.presenters.location.LocationCheckPresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralSourcesPresenter;
import com.zenlano.rsl.business.presenters.sp.SalesProgramListPresenter;
import com.zenlano.rsl.business.reports.ContactsReportPresenter;
import com.zenlano.rsl.db.lw.CallComments;
import com.zenlano.rsl.db.lw.CallContacts;
import com.zenlano.rsl.db.lw.CallDeliverablesJoinDeliverables;
import com.zenlano.rsl.db.lw.CallExpensesJoinExpenseTypes;
import com.zenlano.rsl.db.lw.CallPurposeTypes;
import com.zenlano.rsl.db.lw.CallPurposes;
import com.zenlano.rsl.db.lw.CallType;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.LocationsMapping;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.CallCommentsQuery;
import com.zenlano.rsl.db.query.CallContactsQuery;
import com.zenlano.rsl.db.query.CallDeliverablesJoinDeliverablesQuery;
import com.zenlano.rsl.db.query.CallExpensesJoinExpenseTypesQuery;
import com.zenlano.rsl.db.query.CallPurposeTypesQuery;
import com.zenlano.rsl.db.query.CallPurposesQuery;
import com.zenlano.rsl.db.query.CallTypeQuery;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.ContactQuery;
import com.zenlano.rsl.db.query.LocationsMappingQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.GPSReadingType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

public class CallsEditorPresenter extends RSLBasePresenter {
	
	/**
	 * Background colour given to contact rows that are not selected in `getListItemData`, so
	 * unselected rows get an explicit colour instead of the list default.
	 */
	public static final int NOT_SELECTED = -16777216;
	/**
	 * Background colour given in `getListItemData` to contact rows whose item is marked selected.
	 */
	public static final int SELECTED_BLUE = 0x4000AAEE;

    
    //
    // Constants to map to control ids in the view
    //
    // Schedule Call Section
    public static final int CE_SCHEDULE_SECTIONBAR           = 1000;
    /**
     * Each section's bar, bar icon and body ids are registered together with
     * `DataEntrySectionHelper.addSection` in `init`, and `onButtonPressed` sends bar presses back
     * to `toggleSection`.
     */
    public static final int CE_SCHEDULE_SECTIONBAR_ICON      = 1001;
    public static final int CE_SCHEDULE_SECTION_BODY         = 1002;

    public static final int CE_SCHEDULE_REFSRC_BUTTON        = 1003;
    public static final int CE_SCHEDULE_REFSRC_TEXT          = 1004;
    public static final int CE_SCHEDULE_CALLDATE_BUTTON      = 1005;
    public static final int CE_SCHEDULE_CALLDATE_TEXT        = 1006;
    public static final int CE_SCHEDULE_CALLTYPE             = 1007;
    public static final int CE_SCHEDULE_ITEM                 = 1008;
    public static final int CE_SCHEDULE_REFSRC_LAYOUT        = 1009;
    /**
     * Receives the icon that `GPSEventsHelper.getGPSIcon` returns for this call's caid, set in
     * `updateScheduleCall`.
     */
    public static final int CE_SCHEDULE_BUTTON_GPS           = 1010;

    
    // Call Type Section
    public static final int CE_SCHEDULE_CALLTYPE_SECTIONBAR           = 1500;
    public static final int CE_SCHEDULE_CALLTYPE_SECTIONBAR_ICON      = 1501;
    public static final int CE_SCHEDULE_CALLTYPE_SECTION_BODY         = 1502;

    // Call Purpose Section
    public static final int CE_PURPOSE_SECTIONBAR            = 2000;
    public static final int CE_PURPOSE_SECTIONBAR_ICON       = 2001;
    public static final int CE_PURPOSE_SECTION_BODY          = 2002;
    
    /**
     * Filled by `fillPurposes` with one row per `CallPurposeItem` in list order; presses reach
     * `onTableRowPressed`, which flips the row's image.
     */
    public static final int CE_PURPOSE_TABLE                 = 2003;
    public static final int CE_PURPOSE_LIST_ITEM             = 2004;
    public static final int CE_PURPOSE_LIST_ITEM_IMAGE       = 2005;
    public static final int CE_PURPOSE_LIST_ITEM_LABEL       = 2006;
    
    
    // Call Contacts Section
    public static final int CE_CONTACTS_SECTIONBAR           = 3000;
    public static final int CE_CONTACTS_SECTIONBAR_ICON      = 3001;
    public static final int CE_CONTACTS_SECTION_BODY         = 3002;

    /**
     * `setupContactsSection` shows exactly one of these two layouts, chosen by whether the call's
     * officeid is -1.
     */
    public static final int CE_CONTACTS_HAS_REFSRC           = 3010;  // LinearLayout
    public static final int CE_CONTACTS_NO_REFSRC            = 3011;  // LinearLayout
    
    /**
     * Served through `getListItemCount` and `getListItemData` from `_contactItems`; clicks toggle
     * selection and long clicks open the contact action menu.
     */
    public static final int CE_CONTACTS_LIST                 = 3005;
    public static final int CE_CONTACTS_ITEM                 = 3006;
    public static final int CE_CONTACTS_ITEM_NAME            = 3007;
    public static final int CE_CONTACTS_ITEM_TITLE           = 3008;
    public static final int CE_CONTACTS_NEW                  = 3009;
    
    
    // Call Deliverables Section
    public static final int CE_DELIVERABLES_SECTIONBAR       = 4000;
    public static final int CE_DELIVERABLES_SECTIONBAR_ICON  = 4001;
    public static final int CE_DELIVERABLES_SECTION_BODY     = 4002;

    public static final int CE_DELIVERABLES_LIST             = 4003;
    public static final int CE_DELIVERABLES_NEW              = 4004;
    public static final int CE_DELIVERABLES_ITEM             = 4005;
    public static final int CE_DELIVERABLES_ITEM_LABEL       = 4006;
    public static final int CE_DELIVERABLES_ITEM_QTY         = 4007;

    
    // Call Details Section
    public static final int CE_DETAILS_SECTIONBAR            = 5000;
    public static final int CE_DETAILS_SECTIONBAR_ICON       = 5001;
    public static final int CE_DETAILS_SECTION_BODY          = 5002;
    /**
     * Visible only when `_detailsRequired` is on, matching the check `closeCall` makes before it
     * lets a call close.
     */
    public static final int CE_DETAILS_ASTERISK				 = 5003;

    /**
     * Filled by `fillDetails`, which skips comments flagged DELETED, so a row index can differ
     * from the comment's position in `_callComments`.
     */
    public static final int CE_DETAILS_TABLE                 = 5004;
    public static final int CE_DETAILS_NEW                   = 5005;
    public static final int CE_DETAILS_ITEM                  = 5006;
    public static final int CE_DETAILS_ITEM_LABEL            = 5007;
    
    // Call Sales Programs Section
    public static final int CE_SP_SECTIONBAR                 = 6000;
    public static final int CE_SP_SECTIONBAR_ICON            = 6001;
    public static final int CE_SP_SECTION_BODY               = 6002;

    public static final int CE_SALES_PROGRAMS_BUTTON         = 6003;
    
    // Call Expenses Section
    public static final int CE_EXPENSES_SECTIONBAR           = 7000;
    public static final int CE_EXPENSES_SECTIONBAR_ICON      = 7001;
    public static final int CE_EXPENSES_SECTION_BODY         = 7002;

    public static final int CE_EXPENSES_LIST                 = 7003;
    public static final int CE_EXPENSES_NEW                  = 7004;
    public static final int CE_EXPENSES_ITEM                 = 7005;
    public static final int CE_EXPENSES_ITEM_LABEL           = 7006;
    public static final int CE_EXPENSES_ITEM_VENDOR          = 7007;
    public static final int CE_EXPENSES_ITEM_REASON          = 7008;
    /**
     * Rewritten by `updateExpenseTotal` after the list loads and after each expense save or
     * delete.
     */
    public static final int CE_EXPENSES_TOTAL                = 7009;
    
    // Call Duration Section
    public static final int CE_DURATION_SECTIONBAR           = 8000;
    public static final int CE_DURATION_SECTIONBAR_ICON      = 8001;
    public static final int CE_DURATION_SECTION_BODY         = 8002;
    
    /**
     * The hour and minute fields both show the single duration value in minutes;
     * `setupDurationSection` splits it and `onTextEditChanged` recombines the parts.
     */
    public static final int CE_DURATION_HOUR                 = 8003;
    public static final int CE_DURATION_MINUTE               = 8004;
    public static final int CE_DURATION_ODO_START            = 8005;
    public static final int CE_DURATION_ODO_END              = 8006;
    /**
     * Checkbox that mirrors the call's nomileage flag as 1 or 0; while it is on, the odometer
     * fields are cleared and disabled.
     */
    public static final int CE_DURATION_NO_MILEAGE           = 8007;
    public static final int CE_DURATION_MILEAGE_TEXT         = 8008;
    /**
     * The duration asterisks are visible only in edit mode; `updateDurationAsterisks` also hides
     * the start and end ones when no mileage is checked.
     */
    public static final int CE_DURATION_TITLE_ASTERISK       = 8009;
    public static final int CE_DURATION_CALL_ASTERISK        = 8010;
    public static final int CE_DURATION_START_ASTERISK       = 8011;
    public static final int CE_DURATION_END_ASTERISK         = 8012;
    
    /**
     * Receives the HTML title built by `getTitle`.
     */
    public static final int CE_TITLE                         = 950;
    
    /**
     * Save maps to `onSave`, pending to `closeCall` and schedule-next to `scheduleNextCall`; the
     * status setup methods hide the last two for next-call and closed calls.
     */
    public static final int CE_CLOSE_SAVE                    = 9002;
    public static final int CE_CLOSE_PENDING                 = 9003;
    public static final int CE_CLOSE_SCHEDULE_NEXT           = 9004;
	public static final int CE_DURATION_MINUTES_TEXT         = 9005;
	public static final int CE_DURATION_HOURS_TEXT           = 9006;

	/**
	 * Prompt shown by `closeViewMenu` when leaving a call that was added or cloned rather than
	 * edited.
	 */
	public static final String CLOSE_VIEW_MENU_MESSAGE       = "Would you like to schedule another call for the same Location?";
    
    
    // The validation helper
    private ValidationHelper _validationHelper;
    
    //
    //   Data
    //
    private DataEntrySectionHelper _sectionHelper;
    /**
     * The call being edited; child list loads are keyed by its caid, and event handlers set its
     * LWState to CHANGED so `getCancelBehavior` can ask before leaving.
     */
    private ICalls _call;
    /**
     * Its order is the order of the call type drop-down built in `setupCallTypes`, so a selected
     * position maps back through `getCallTypeId`.
     */
    private List<CallType> _callTypes;
    /**
     * Stored purpose rows for the call; `saveCallPurpose` reconciles them against the check state
     * in `_callPurposeItems`.
     */
    private List<CallPurposes> _callPurposes;
    /**
     * All purpose types; `loadCallPurposeItems` makes one `CallPurposeItem` per type, in this
     * order.
     */
    private List<CallPurposeTypes> _callPurposeTypes;
    /**
     * Check state shown in the purpose table, where a row index equals the list index because
     * `fillPurposes` adds every item.
     */
    private List<CallPurposeItem> _callPurposeItems;
    /**
     * Stored contact links for the call; loaded only in edit mode, otherwise the empty list
     * created in `init`.
     */
    private List<CallContacts> _callContactList;
    /**
     * `_contactItems` and `_contacts` are filled side by side by `loadContactItems`, one entry
     * each per row of the contact query.
     */
    private List<ContactItem> _contactItems;
    /**
     * Handed to `ContactsEditorPresenter` as the shared contact list for the call's referral
     * source.
     */
    private List<Contact> _contacts;
    /**
     * Deliverables still shown; a deleted deliverable moves to `_callDeliverablesDeleted` so that
     * `saveAll` can still save its DELETED state.
     */
    private List<CallDeliverablesJoinDeliverables> _callDeliverables;
    private List<CallDeliverablesJoinDeliverables> _callDeliverablesDeleted;
    /**
     * Expenses still shown and totalled; a deleted expense moves to `_callExpensesDeleted` for the
     * same reason as deliverables.
     */
    private List<CallExpensesJoinExpenseTypes> _callExpenses;
    private List<CallExpensesJoinExpenseTypes> _callExpensesDeleted;
    /**
     * Deleted comments stay in this list flagged DELETED; `fillDetails` and `closeCall` skip them,
     * and `saveAll` saves the whole list.
     */
    private List<CallComments> _callComments;
    /**
     * True only for the edit constructor; it controls whether stored contacts load, the duration
     * asterisks, and whether `closeView` offers the location prompt.
     */
    private boolean _editMode;
    /**
     * True when both officeid and officetype are set (not -1); the referral source button is then
     * disabled and its layout hidden.
     */
    private boolean _staticGroup;
    /**
     * Set by `updateReferralSource` and passed to `SalesProgramListPresenter` as the display name.
     */
    private String _referralSourceName = "";
    private GPSEventsHelper _gpsEventsHelper;
    
    /**
     * Shared list that a new call is appended to in `saveAll`; the edit constructor leaves it
     * null.
     */
    private List<ICalls> _callsList;
    /**
     * Copied from `_rslstate.Call.isNextCall()` in `init`; when true, `setupNextCallStatus` hides
     * most sections.
     */
    private boolean _nextCall = false;
    /**
     * Set in `setupClosedCallStatus` when the call's status is Closed.
     */
    private boolean _closedCallFromServer;

    // for copy mode
    private Long _caidBeforeClone;
    
    /**
     * Constructor used for Edit
     */
    public CallsEditorPresenter(RslState rslstate, ICalls call)     {
        // Edit mode keeps the passed object itself, so changes made here go into the caller's
        // instance before any save.
        super(rslstate);

        _editMode = true;
        _call = call;
        init();
    }
    
    
    /**
     * Constructor used for creating a 'Clone'
     */
    public CallsEditorPresenter(RslState rslstate, ICalls call, List<ICalls> callsList)     {
        super(rslstate);

        _editMode = false;
        // The copy gets a new caid, the current account id, active and Open status, NEW state, no
        // row id and an Add transaction. Its referral source is reset to -1 and both odometer
        // readings to null; every other field keeps what `clone()` gave it.
        _call = call.clone();
        _callsList = callsList;
        _call.setcaid(RslUtilities.getUniqueID(0));
        _call.setacid(_rslstate.getACID());
        _call.setactive('Y');
        _call.setstatus(CallStatus.Open.Code);
        _call.setLWState(LWBase.LWStates.NEW);
        _call.setROWID(-1);
        _call.settransType(TransactionType.Add.Code);
        _call.setofficeid(-1);
        _call.setofficetype(-1);
        _call.setstartodometer(null);
        _call.setendodometer(null);
        
        // cache the original's caid to mark this presenter as being in copy mode
        _caidBeforeClone = call.getcaid();
       
       
        // `init` runs after the caid is replaced while `_caidBeforeClone` still holds the original
        // id, so the child loads read the original's rows and re-stamp them with the new caid.
        init();
        // NEW is set again after `init` so that `saveAll`'s check for NEW sees it, whatever the
        // setters and loaders did in between.
        _call.setLWState(LWBase.LWStates.NEW);
    }
    
    /**
     * Constructor used for Add
     */
    public CallsEditorPresenter(RslState rslstate, List<ICalls> callsList, HDateTime defaultDateTime)     {
        super(rslstate);

        _editMode = false;
        // Builds a blank Open call dated at the given default with an Add transaction;
        // `validateScheduleCallSection` treats -1 officeid and ctid as not yet chosen.
        _call = new Calls(-1, -1, 'Y', -1L, defaultDateTime,-1,0,0,0,0,-1,-1,-1,0,CallStatus.Open.Code,TransactionType.Add.Code);
        _call.setcaid(RslUtilities.getUniqueID(0));
        _call.setacid(_rslstate.getACID());
        
        _callsList = callsList;
        // Seeds the date picker in `onCallDate`; only this constructor sets it, so edit and clone
        // start the picker from null.
        _defaultStartTime = defaultDateTime;
        init();

        
        // NEW is set again after `init` for the same reason as in the clone constructor, so
        // `saveAll` appends the call to `_callsList`.
        _call.setLWState(LWBase.LWStates.NEW);
    }

    private void init() {
        // Read before the sections are set up so that `onCreated` can hide the sections a
        // next-call does not use.
        _nextCall = _rslstate.Call.isNextCall();
        // A referral source is treated as fixed only when both office id and office type are not
        // -1.
        _staticGroup = !((_call.getofficeid() == -1) || (_call.getofficetype() == -1));

        // Fresh lists for this presenter; the delete lists collect rows removed in this session
        // until `saveAll`.
        _callDeliverablesDeleted = new ArrayList<>();
        _callExpensesDeleted = new ArrayList<>();
        _callPurposeItems = new ArrayList<>();
        _validationHelper = new ValidationHelper();
        
        _contactItems = new ArrayList<>();
        _contacts = new ArrayList<>();
        _callContactList = new ArrayList<>();

        // Order matters. `loadCallPurposeItems` needs both the purposes and the purpose types
        // loaded first, and `loadContactItems` needs the stored contact links so it can mark
        // existing contacts as selected.
        loadCallTypes();
        loadCallPurposes();
        loadCallPurposeTypes();
        loadCallPurposeItems();
        loadCallDeliverables();
        loadDetails();
        loadCallExpenses();
        loadCallContacts();
        loadContactItems();

        // The GPS helper must exist before `onCreated`, because `updateScheduleCall` asks it for
        // an icon and `closeCall` asks it about checkout.
        initGPS();

        // call details are only required when the setting is on
        _detailsRequired = Settings.REQUIRE_CALL_DETAILS.getValueAsBoolean();
        
        
        // Setup the section helper
        _sectionHelper = new DataEntrySectionHelper(1050, 1051);
        // Sections are registered in screen order, all with the same false flag;
        // `setupClosedCallStatus` later toggles the details section for closed calls.
        _sectionHelper.addSection(CE_SCHEDULE_SECTIONBAR,CE_SCHEDULE_SECTIONBAR_ICON,CE_SCHEDULE_SECTION_BODY, false);
        //added call type section
        _sectionHelper.addSection(CE_SCHEDULE_CALLTYPE_SECTIONBAR,CE_SCHEDULE_CALLTYPE_SECTIONBAR_ICON, CE_SCHEDULE_CALLTYPE_SECTION_BODY, false);
        _sectionHelper.addSection(CE_PURPOSE_SECTIONBAR,CE_PURPOSE_SECTIONBAR_ICON,CE_PURPOSE_SECTION_BODY, false);
        _sectionHelper.addSection(CE_CONTACTS_SECTIONBAR,CE_CONTACTS_SECTIONBAR_ICON,CE_CONTACTS_SECTION_BODY, false);
        _sectionHelper.addSection(CE_DELIVERABLES_SECTIONBAR,CE_DELIVERABLES_SECTIONBAR_ICON,CE_DELIVERABLES_SECTION_BODY, false);
        _sectionHelper.addSection(CE_DETAILS_SECTIONBAR,CE_DETAILS_SECTIONBAR_ICON,CE_DETAILS_SECTION_BODY, false);
        _sectionHelper.addSection(CE_SP_SECTIONBAR,CE_SP_SECTIONBAR_ICON,CE_SP_SECTION_BODY, false);
        _sectionHelper.addSection(CE_EXPENSES_SECTIONBAR,CE_EXPENSES_SECTIONBAR_ICON,CE_EXPENSES_SECTION_BODY, false);
        _sectionHelper.addSection(CE_DURATION_SECTIONBAR,CE_DURATION_SECTIONBAR_ICON,CE_DURATION_SECTION_BODY, false);
    }

    /**
     * Called by `scheduleNextCall` on a new presenter before its view exists. It recomputes
     * `_staticGroup` and reloads the contact items so they belong to the copied referral source.
     */
    public void setCallReferralSource(int officeId, int officeType) {
    	_call.setofficeid(officeId);
    	_call.setofficetype(officeType);
    	_staticGroup = !((_call.getofficeid() == -1) || (_call.getofficetype() == -1));
    	loadContactItems();
    }

    /**
     * Copy mode is active for calls created as a clone.
     */
    public boolean isInCopyMode(){
    	// `_caidBeforeClone` is set only by the clone constructor.
    	return (_caidBeforeClone != null);
    }
    
    /**
     * get the caid to use for db-select. 
     */
	public Long getCaidForSelect(){
    	// For a clone of caid 500 now stamped 900, this returns 500 so that the original's child
    	// rows are read; otherwise it returns the call's own caid.
    	return _caidBeforeClone == null ? _call.getcaid() : _caidBeforeClone;
    }
    
    public boolean isEditMode() {
        return _editMode;
    }

    private void loadCallExpenses() {
    	// Reads by the call's own caid rather than `getCaidForSelect`, so in copy mode expenses
    	// are looked up under the new id.
    	_callExpenses = CallExpensesJoinExpenseTypesQuery.loadForCallID(_db, _call.getcaid());
    }

    private void loadDetails() {
    	// In copy mode the original call's comments are loaded and then turned into new rows for
    	// the copy.
    	_callComments = CallCommentsQuery.loadForCallID(_db, getCaidForSelect());
 
    	//if this is a clone, reset all the appropriate fields to represent an
    	//'unsaved' comment, so it will get added correctly.
    	if (isInCopyMode()){
    		// Note ids are consecutive from one unique id; if it returns n, three comments get n,
    		// n+1 and n+2.
    		Long id = RslUtilities.getUniqueID(0);
            for (CallComments callDetail : _callComments) {
                callDetail.setLWState(LWBase.LWStates.NEW);
                callDetail.settransType(TransactionType.Add.Code);
                callDetail.setcaid(_call.getcaid());
                callDetail.setROWID(-1);
                callDetail.setnoteid(id++);
			}
    	}
    	
    }

    private void initGPS(){
    	// Helper for GPS readings of the Call type, used for the schedule icon and the checkout
    	// check in `closeCall`.
    	_gpsEventsHelper = new GPSEventsHelper(_system, _db, _rslstate, null,  GPSReadingType.Call);
    }
    
    private void onSalesPrograms(){
    	
    	// Opens the sales program list only when officeid, passed through `isNullReturnZero`, is
    	// above zero; a new call's -1 stops here.
    	if (!(Utilities.isNullReturnZero(_call.getofficeid()) > 0)){
    		//no valid referral source selected
    		return;
    	}
    	
    	SalesProgramListPresenter presenter = new SalesProgramListPresenter(_rslstate, _call.getofficeid(), _call.getofficetype(), _referralSourceName);
        _view.startView(RslViewType.SalesProgramsList, presenter);
    }
    
    private void loadCallDeliverables() {
    	// In copy mode the original call's deliverables are loaded and then re-stamped as unsaved
    	// rows of the copy.
    	_callDeliverables = CallDeliverablesJoinDeliverablesQuery.loadForCallID(_db, getCaidForSelect());
    	
    	//if this is a clone, reset all the appropriate fields to represent an
    	//'unsaved' deliverable, so it will get added correctly.
    	if (isInCopyMode()){
    		Long detailId = RslUtilities.getUniqueID(0);
            for (CallDeliverablesJoinDeliverables deliv : _callDeliverables) {

                deliv.setLWState(LWBase.LWStates.NEW);
                deliv.settransType(TransactionType.Add.Code);
                deliv.setcaid(_call.getcaid());
                deliv.setCD_ROWID(-1);
                // Each copied deliverable gets the next id in a sequence starting from one unique
                // id, with its row id set to -1 so it saves as an add.
                deliv.setCD_delid(detailId++);
			}
    	}

    	
    }

    private void loadCallContacts() {
    	//only existing calls being edited load their stored call contacts
    	if (_editMode) {
    		CallContactsQuery query = new CallContactsQuery(_db);
    		_callContactList = query.loadAllForCall(_call.getcaid());
    	}
    }
    
    
    private void loadCallPurposes() {
    	// In copy mode the purposes keep their cptype but take the new caid, an Add transaction
    	// and row id -1; `saveCallPurpose` later matches them by caid and cptype.
    	_callPurposes = CallPurposesQuery.loadForCaid(_db, getCaidForSelect());

    	//create a new, unsaved item for cloned calls
    	if (isInCopyMode()){
            for (CallPurposes purpose : _callPurposes) {
                purpose.setLWState(LWBase.LWStates.NEW);
                purpose.settransType(TransactionType.Add.Code);
                purpose.setcaid(_call.getcaid());
                purpose.setROWID(-1);
                
            }
    	}
    }

    private void loadCallPurposeTypes(){
        _callPurposeTypes = CallPurposeTypesQuery.loadAll(_db);
    }
    
    // call types
    private void loadCallTypes(){
        _callTypes = CallTypeQuery.loadAll(_db);
    }

    /**
     * One item per purpose type. It is selected when any purpose row that is not marked Delete is
     * active and has that type's cpid as its cptype; for example, an active row with cptype 3
     * checks the type whose cpid is 3.
     */
    private void loadCallPurposeItems()    {
        Boolean selected;
        for (CallPurposeTypes type : _callPurposeTypes) {
            selected = false;

            for (CallPurposes purpose : _callPurposes) {
                // Rows already marked Delete never count as selections, even if their active flag
                // is still set.
                if (purpose.gettransType().equals(TransactionType.Delete.Code))
                    continue;

                if (Utilities.toBoolean(purpose.getactive())  &&
                    purpose.getcptype().equals(type.getcpid()))
                {
                    selected = true;
                }  
            }
            _callPurposeItems.add(new CallPurposeItem(type.getdescription(), selected));
        }
    }

    /**
     * Rebuilds both contact lists from scratch for the call's current office id and type, so it
     * can be re-run after the referral source changes.
     */
    private void loadContactItems()        {
        _contactItems.clear();
        _contacts.clear();
        int officetype = _call.getofficetype();
        
        IQueryResult result = ContactQuery.loadContactItems(_db, _call.getofficeid(), _call.getofficetype());
        if (result != null && result.hasRows()) {
            String title;
            while (result.moveNext()) {
                // A null or empty title becomes "" before it is used for the display name and
                // stored in the item.
                title = Utilities.isNullOrEmpty(result.getStringAt("title")) ? "" : result.getStringAt("title");
                String name = RslUtilities.getDisplayableName(title,result.getStringAt("firstname"), result.getStringAt("lastname"));
                ContactItem item = new ContactItem(result.getIntAt("conid"), 
                                                   name, 
                                                   title, 
                                                   result.getStringAt("description")); 
                
                // The full `Contact` is loaded per row so that `_contacts` stays index-aligned
                // with `_contactItems`.
                Contact contact = ContactQuery.loadForId(_db, result.getIntAt("conid"), officetype);
                _contactItems.add(item);
                _contacts.add(contact);
                // Marks the item selected when any stored call contact link points at its conid;
                // items with no link stay unselected.
                for (CallContacts callContact : _callContactList) {
                	Integer integ = callContact.getcontactid();
                	if (integ != null && integ.equals(item.getID())){
                		item.setSelectedInList(true);
                	}
				}
            }
            // The result is closed only inside the branch that found rows.
            result.close();
        }
    }

    /**
     * Runs once the view exists. It sets the title and attaches the section helper, then fills
     * each section from the data `init` loaded.
     */
    @Override
    protected void onCreated(IBaseView view) {
    	super.onCreated(view);
        String title = getTitle();

        _view.setText(CE_TITLE, title, 32);
        // Sections must be attached to this presenter and view before any of them is toggled, as
        // `setupClosedCallStatus` does.
        _sectionHelper.setPresenterWithView(this);
        
        updateScheduleCall();
        updateExpenseTotal();
        setupContactsSection();
        // `setupClosedCallStatus` runs after this and sets several of the same bars and close
        // buttons, so its choice is what remains on those controls.
        setupNextCallStatus();
        setupClosedCallStatus();
        
        fillPurposes();
        fillDetails();
        
        // The duration asterisks show only in edit mode; a new or cloned call shows none.
        _view.setVisible(CE_DURATION_TITLE_ASTERISK, _editMode ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.INVISIBLE);
        _view.setVisible(CE_DURATION_CALL_ASTERISK, _editMode ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.INVISIBLE);
        _view.setVisible(CE_DURATION_START_ASTERISK, _editMode ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.INVISIBLE);
        _view.setVisible(CE_DURATION_END_ASTERISK, _editMode ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.INVISIBLE);
        
        //if the Comments is required, it will look different.
        _view.setVisible(CE_DETAILS_ASTERISK, _detailsRequired ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.INVISIBLE);
    }
    
    /**
     * Taken from the REQUIRE_CALL_DETAILS setting in `init`; it shows the details asterisk and
     * makes `closeCall` refuse to close a call without comments.
     */
    private boolean _detailsRequired;
    
    
    /**
     * Every item gets a row, so row i shows `_callPurposeItems.get(i)`; image 1020 marks a
     * selected purpose and 1021 an unselected one.
     */
    private void fillPurposes() {
    	for (int i = 0; i < _callPurposeItems.size(); i++) {
    		CallPurposeItem item = _callPurposeItems.get(i);
    		_view.addTableRow(CE_PURPOSE_TABLE, CE_PURPOSE_LIST_ITEM, true, item, null, this);
    		
    		_view.setTableRowText(CE_PURPOSE_TABLE, i, CE_PURPOSE_LIST_ITEM_LABEL, item.getDescription());
    		_view.setTableRowImage(CE_PURPOSE_TABLE, i, CE_PURPOSE_LIST_ITEM_IMAGE, item.getSelected() ? 1020 : 1021);
		}
    	
    }

    /**
     * The index counts only rows actually added, so text lands on the right row after skips; with
     * comments [A deleted, B], B becomes row 0.
     */
    private void fillDetails(){
    	int i = 0;
    	for (CallComments details : _callComments) {
    		if (details.getLWState() == LWBase.LWStates.DELETED){
    			continue;
    		}
    		_view.addTableRow(CE_DETAILS_TABLE, CE_DETAILS_ITEM, true, details, null, this);
    		
    		_view.setTableRowText(CE_DETAILS_TABLE, i, CE_DETAILS_ITEM_LABEL, details.getnotetext());
    		i++;	
		}	
    }
    
    /**
     * Builds the HTML title, coloured by status: red for Closed, green for Open and yellow for
     * Pending, followed by the status description and " Call".
     */
    private String getTitle() {
        StringBuilder str = new StringBuilder("<b> Call Editor </b> <i>");
        
        str.append(Utilities.htmlSafe("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"));
        str.append("</i>");

        if (CallStatus.Closed.equals(_call.getstatus())) {
        	str.append("<font color=\"red\">");	
        }       
        else if (CallStatus.Open.equals(_call.getstatus())) {
        	str.append("<font color=\"green\">");	
        }
        else if (CallStatus.Pending.equals(_call.getstatus())) {
        	str.append("<font color=\"yellow\">");	
        }
        
        str.append(CallStatus.getCallStatusDescription(_call.getstatus()));
        str.append(" Call </font>");

        return str.toString();
    }

    /**
     * A next-call editor hides contacts, deliverables, sales programs, expenses and duration, and
     * offers only the save button under the close-save-call label.
     */
    private void setupNextCallStatus() {
        _view.setVisible(CE_CONTACTS_SECTIONBAR, _nextCall ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_DELIVERABLES_SECTIONBAR, _nextCall ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_SP_SECTIONBAR, _nextCall ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_EXPENSES_SECTIONBAR, _nextCall ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_DURATION_SECTIONBAR, _nextCall ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        

        
        
        if (_nextCall) {
            _view.setVisible(CE_CLOSE_PENDING, IBaseView.VisibilityType.GONE);
            _view.setVisible(CE_CLOSE_SCHEDULE_NEXT, IBaseView.VisibilityType.GONE);
            _view.setText(CE_CLOSE_SAVE, ResourceString.CE_CloseSaveCall.toString());
        }
        else {
            _view.setVisible(CE_CLOSE_PENDING, IBaseView.VisibilityType.VISIBLE);
            _view.setVisible(CE_CLOSE_SCHEDULE_NEXT, IBaseView.VisibilityType.VISIBLE);
            _view.setText(CE_CLOSE_SAVE, ResourceString.CE_CloseSaveOpenCall.toString());
        }
    }

    /**
     * Hides every section bar except details for a call whose status is Closed, and leaves only
     * the save button.
     */
    private void setupClosedCallStatus() {

    	_closedCallFromServer = CallStatus.Closed.equals(_call.getstatus());
    	
        _view.setVisible(CE_SCHEDULE_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_SCHEDULE_CALLTYPE_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_PURPOSE_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_CONTACTS_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_DELIVERABLES_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_SP_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_EXPENSES_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        _view.setVisible(CE_DURATION_SECTIONBAR, _closedCallFromServer ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
        
       
        if (_closedCallFromServer) {	
            _view.setVisible(CE_CLOSE_PENDING, IBaseView.VisibilityType.GONE);
            _view.setVisible(CE_CLOSE_SCHEDULE_NEXT, IBaseView.VisibilityType.GONE);
            _view.setText(CE_CLOSE_SAVE, ResourceString.CE_CloseSaveCall.toString());
        }
        else {
            _view.setVisible(CE_CLOSE_PENDING, IBaseView.VisibilityType.VISIBLE);
            _view.setVisible(CE_CLOSE_SCHEDULE_NEXT, IBaseView.VisibilityType.VISIBLE);
            _view.setText(CE_CLOSE_SAVE, ResourceString.CE_CloseSaveOpenCall.toString());
        }
        
        if (_closedCallFromServer){
        	// The details section is the only one left visible for a closed call, so it is toggled
        	// here to change its state from the initial setup.
        	_sectionHelper.toggleSection(CE_DETAILS_SECTIONBAR);
        }
    }

    /**
     * Shows the no-referral-source layout while officeid is -1 and the contact list layout
     * otherwise; it is re-run after the referral source or contacts change.
     */
    private void setupContactsSection() {
        _view.setVisible(CE_CONTACTS_HAS_REFSRC, (_call.getofficeid() == -1 ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE));
        _view.setVisible(CE_CONTACTS_NO_REFSRC, (_call.getofficeid() == -1 ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE));
    }
    
    /**
     * Splits the stored minutes into hours and minutes; for example, 135 shows hour 2 and minute
     * 15, and a zero part shows as blank. It runs on each press of the duration bar.
     */
    private void setupDurationSection(){
    	
    	 int duration = _call.getduration() == null ? 0 : _call.getduration();
    	 
    	 int hour = (duration / 60);
    	 int minute = duration % 60;
    	 
    	 _view.setText(CE_DURATION_HOUR, hour == 0 ? "" : hour + "");
    	 _view.setText(CE_DURATION_MINUTE, minute == 0 ? "" : minute + "");
    	 
    	 _view.setCheckButton(CE_DURATION_NO_MILEAGE, Utilities.toBoolean(_call.getnomileage()));
    	 
    	 updateDurationAsterisks(Utilities.toBoolean(_call.getnomileage()));
    	 
    	 updateOdoValues();
    	 updateOdoSection();
    }
    
    
    /**
     * Purpose rows toggle in place and mark the call changed; detail rows open the add, edit or
     * delete menu instead of toggling.
     */
    @Override
	public boolean onTableRowPressed(int tableId, int rowIndex, Object listItem){
		
    	switch (tableId){
    		case CE_PURPOSE_TABLE:
    			
    			CallPurposeItem item = (CallPurposeItem)listItem;
    			// The item object passed with the row is changed directly; `saveCallPurpose` reads
    			// this flag at save time.
    			boolean on = !item.getSelected();

    			item.setSelected(on);
    			_view.setTableRowImage(CE_PURPOSE_TABLE, rowIndex, CE_PURPOSE_LIST_ITEM_IMAGE,  on ? 1020 : 1021);
    			_call.setLWState(LWBase.LWStates.CHANGED);
    			return true;
    			
    		case CE_DETAILS_TABLE:
    			handleDetailsLongClick(rowIndex, listItem);
    			return true;
    			
    	}
    	
    	return false;
    }
    
    /**
     * Copies the stored readings into the odometer fields, showing null as blank.
     */
    private void updateOdoValues(){
    	
    	String startOdoValue = _call.getstartodometer() == null ? "" : _call.getstartodometer() + "";
    	String endOdoValue = _call.getendodometer() == null ? "" : _call.getendodometer() + "";
    	
    	_view.setText(CE_DURATION_ODO_START, startOdoValue);
    	_view.setText(CE_DURATION_ODO_END, endOdoValue);
    }
    
    /**
     * Mileage is end minus start with nulls read as 0, floored at 0. For example, 1200 to 1250
     * gives 50, and start 1200 with no end gives 0.
     */
    private void updateOdoSection(){
    	
    	String odoText;
    	
		int start = _call.getstartodometer() == null ? 0 : _call.getstartodometer();
		int end = _call.getendodometer() == null ? 0 : _call.getendodometer();

		int mileage = Math.max(end - start, 0);

		odoText = String.format("Mileage: %d", mileage);
		// With no mileage set, the fields are blanked and "Mileage: None" is shown, but the
		// readings in the call stay as they are until `saveAll` sets them to 0.
		if (Utilities.toBoolean(_call.getnomileage())){
			
			
			//clear the values because we can't have values here
			_view.setText(CE_DURATION_ODO_START, "");
			_view.setText(CE_DURATION_ODO_END, "");
			
			odoText = "Mileage: None";
		}
    	
		_view.setText(CE_DURATION_MILEAGE_TEXT, odoText);
		_view.setEnabled(CE_DURATION_ODO_START, !Utilities.toBoolean(_call.getnomileage()));
		_view.setEnabled(CE_DURATION_ODO_END, !Utilities.toBoolean(_call.getnomileage()));

		//update the mileage value in the call, just in case they navigate away without saving.
		if (!_call.getmileage().equals(mileage)){
    		_call.setmileage(mileage);
    	}
    }
    
    private void updateScheduleCall() {
    	// Order within the schedule section: GPS icon, referral name, date text, the call type
    	// drop-down, and then the referral controls, which are enabled only when the source is not
    	// fixed.
    	_view.setImage(CE_SCHEDULE_BUTTON_GPS, _gpsEventsHelper.getGPSIcon(_call.getcaid()));
     	updateReferralSource();
        updateCallDate();
        setupCallTypes();
        _view.setEnabled(CE_SCHEDULE_REFSRC_BUTTON, !_staticGroup);
        _view.setVisible(CE_SCHEDULE_REFSRC_LAYOUT, _staticGroup ? IBaseView.VisibilityType.GONE : IBaseView.VisibilityType.VISIBLE);
    }

    /**
     * Builds the drop-down labels in `_callTypes` order and preselects the position whose ctid
     * matches the call. With ctids [10, 20, 30] and ctid 20 it preselects 1; with no match it
     * passes -1.
     */
    private void setupCallTypes(){
    	
    	List<String> types = new ArrayList<>();
    	
    	int found = -1;
    	int callTypeId = _call.getctid();
    	int index = 0;
    	for (CallType type : _callTypes) {
    		
    		types.add(type.getdescription());
    		
    		if (type.getctid() == callTypeId){
    			found = index;
    		}
    		
    		index++;
		}
    	
    	_view.setDropDownListItems(CE_SCHEDULE_CALLTYPE, types, found, true);
    }

    /**
     * Shows the call date as month/day/year and hour:minute AM/PM, separated by spaces.
     */
    private void updateCallDate() {
        String value = String.format("%s     %s", 
                                  HDateTime.DateFormat_MDY.format(_call.getcalldate()),
                                  HDateTime.TimeFormat_HM_AMPM.format(_call.getcalldate()));

        _view.setText(CE_SCHEDULE_CALLDATE_TEXT, value);
    }

    /**
     * A physician office shows as "Last, First" and any other source by its name. When no source
     * matches, both the name field and the text are left as they were.
     */
    private void updateReferralSource() {
        ReferralSources ref = ReferralSourcesQuery.loadForIDAndRefType(_db, _call.getofficeid(), _call.getofficetype());
        
        if (ref != null) {
        	if (ref.getType() == ReferralSources.ReferralSourceType.PhysicianOffice) {
        		_referralSourceName = String.format("%s, %s", ref.getlastname(), ref.getfirstname());
        	}
        	else
        	{
        		_referralSourceName = ref.getname();
        	}
            _view.setText(CE_SCHEDULE_REFSRC_TEXT, _referralSourceName);
        }
    }

    /**
     * Builds a row holder for the contacts, deliverables or expenses list. It returns null when
     * the index is past the end or the list id is not one of these three.
     */
    @Override
    public Object getListItemData(int listId, int itemIndex) {
        ListHolder data = null;

        switch (listId) {

            case CE_CONTACTS_LIST:
                // `itemIndex + 1 <= size` is the same as `itemIndex < size`, so every valid index
                // from 0 gets a row.
                if (itemIndex + 1 <= _contactItems.size()) {
                    ContactItem item = _contactItems.get(itemIndex);
                    if (item != null) {
                        data = new ListHolder( CE_CONTACTS_ITEM);
                        data.setText(CE_CONTACTS_ITEM_NAME, item.getName());
                        data.setText(CE_CONTACTS_ITEM_TITLE, item.getDescription());
                        
                    	//set the item's background color,  has been selected, choose a special color BLUE to indicate it
            			if (item.isSelectedInList()){
            				// Selected contacts get the blue background and unselected ones
            				// NOT_SELECTED; either way the row can be chosen in multi-select mode.
            				data.setBackgroundColor(-1, SELECTED_BLUE);
            			}else{
            				//no selection indicates to the system that we need to use the 'default'
            				//but we do not want transparent, we want BLACK
            				data.setBackgroundColor(-1, NOT_SELECTED);
            			}
            			data.setSelectableInMultiSelectMode(true);
                    }
                }
                break;

            case CE_DELIVERABLES_LIST:
                if (itemIndex + 1 <= _callDeliverables.size()) {
                	CallDeliverablesJoinDeliverables deliv = _callDeliverables.get(itemIndex);
                    data = new ListHolder( CE_DELIVERABLES_ITEM);
                    data.setText(CE_DELIVERABLES_ITEM_LABEL, deliv.getdescription());
                    // Shows the quantity as an integer, for example "Qty: 3".
                    data.setText(CE_DELIVERABLES_ITEM_QTY, String.format("Qty: %d",deliv.getquantity()));
                }
                break;

            case CE_EXPENSES_LIST:
                if (itemIndex + 1 <= _callExpenses.size()) {
                	CallExpensesJoinExpenseTypes expense = _callExpenses.get(itemIndex);
                    data = new ListHolder( CE_EXPENSES_ITEM);
                    // An amount of 12.5 with description Parking shows as "$ 12.50 - Parking",
                    // with vendor and reason in their own fields.
                    data.setText(CE_EXPENSES_ITEM_LABEL, String.format("$ %.2f - %s",expense.getamount(),expense.getdescription()));
                    data.setText(CE_EXPENSES_ITEM_VENDOR, expense.getvendor());
                    data.setText(CE_EXPENSES_ITEM_REASON, expense.getreason());
                }
                break;

            }

        return data;
    }
    
    
    /**
     * Counts come straight from the backing lists, so they always agree with `getListItemData`;
     * any other list id reports 0.
     */
    @Override
    public int getListItemCount(int listId) {
        int count = 0;

        switch (listId) {
            case CE_CONTACTS_LIST:
                count = _contactItems.size();
                break;

            case CE_DELIVERABLES_LIST:
                count = _callDeliverables.size();
                break;

            case CE_EXPENSES_LIST:
                count = _callExpenses.size();
                break;
        }
        return count;
    }

    @Override
    public boolean onButtonPressed(int buttonId) {
        //sectionbar header
        switch(buttonId)
        {
            // Plain section bars only toggle. The duration bar is handled in the next switch
            // because it also refills the duration fields.
            case CE_SCHEDULE_SECTIONBAR:
            case CE_SCHEDULE_CALLTYPE_SECTIONBAR:
            case CE_PURPOSE_SECTIONBAR:
            case CE_CONTACTS_SECTIONBAR:
            case CE_DELIVERABLES_SECTIONBAR:
            case CE_DETAILS_SECTIONBAR:
            case CE_SP_SECTIONBAR:
            case CE_EXPENSES_SECTIONBAR:
                _sectionHelper.toggleSection(buttonId);
                return true;
        }

        
        // Buttons
        switch(buttonId)
        {
        	case CE_DURATION_SECTIONBAR:
                _sectionHelper.toggleSection(buttonId);
                // The duration fields are refilled from the call each time the bar is pressed,
                // whether the section opens or closes.
                setupDurationSection();
                return true;
        	case CE_SALES_PROGRAMS_BUTTON:
                onSalesPrograms();
                return true;
        	case CE_EXPENSES_NEW:
                // Passes null as the item, as the add menu choices do, together with the live
                // expense list that the child editor works on.
                _view.startView(RslViewType.CallExpenseEditor, new CallExpenseEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), null, _callExpenses));
                return true;
        	case CE_DETAILS_NEW:
                // The comments editor receives the live `_callComments` list; `childFinished`
                // rebuilds the details table when it reports a save.
                _view.startView(RslViewType.CallCommentsEditor, new CallCommentsEditorPresenter(_rslstate, _call.getacid(), _call.getcaid(), null, _callComments));
                return true;
        	case CE_CLOSE_PENDING:
        		// The pending button runs the full close checks and saves the call with Pending
        		// status.
        		closeCall();
        		return true;
        	case CE_CLOSE_SAVE:
        		onSave();
        		return true;
        	case CE_CLOSE_SCHEDULE_NEXT:
        		// Saves this call and opens a fresh editor for another call at the same referral
        		// source.
        		scheduleNextCall();
        		return true;
            case CE_DELIVERABLES_NEW:
                _view.startView(RslViewType.DeliverableEditor, new DeliverableEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), null, _callDeliverables));
                return true;
            case CE_SCHEDULE_REFSRC_BUTTON:
                onReferralSource();
                return true;
            case CE_CONTACTS_NEW:
                // The contacts editor gets the office id and type and the `_contacts` list; a
                // saved result makes `childFinished` reload the contact items.
                _view.startView(RslViewType.ContactsEditor, new ContactsEditorPresenter(_rslstate, _call.getofficeid(), _call.getofficetype(), null, _contacts));
                return true;
        }
        
        
        return super.onButtonPressed(buttonId);
    }

    /**
     * Sets the flag, refills the fields from the stored readings, then lets `updateOdoSection`
     * blank them if the flag is on. Unchecking therefore brings back readings the call still
     * holds.
     */
    @Override
    public boolean onCheckedChanged(int viewId, boolean isChecked){
    	
    	
    	
    	switch(viewId){
    		case CE_DURATION_NO_MILEAGE:
    			
    			_call.setnomileage(isChecked ? 1 : 0);
    			updateOdoValues();
    			updateOdoSection();
    			updateDurationAsterisks(isChecked);
    			return true;
    	}
    	
    	
    	return super.onCheckedChanged(viewId, isChecked);
    }
    
    /**
     * When no mileage is checked, the start and end asterisks are hidden with INVISIBLE rather
     * than GONE.
     */
    private void updateDurationAsterisks(boolean noMileage){
    	_view.setVisible(CE_DURATION_START_ASTERISK, noMileage ? IBaseView.VisibilityType.INVISIBLE : IBaseView.VisibilityType.VISIBLE);
    	_view.setVisible(CE_DURATION_END_ASTERISK, noMileage ? IBaseView.VisibilityType.INVISIBLE : IBaseView.VisibilityType.VISIBLE);
    }
    
    /**
     * Every branch falls through to the base handler after updating the call.
     */
    @Override
    public boolean onTextEditChanged(int viewId, String text){
    	
    	
    	switch(viewId){
			case CE_DURATION_HOUR:
    
				// Keeps the current minute part; duration 135 with hour text "3" becomes 15 + 180
				// = 195, and an empty field leaves just the 15 minutes.
				int minutes = (_call.getduration() == null ? 0 : _call.getduration()) % 60;
						
				if (Utilities.isNullOrEmpty(text)){
					_call.setduration(minutes);
				}
				else{
				
					int hours = Integer.valueOf(text);
					
					// An hour outside 0 to 7 shows an error on the field and leaves the stored
					// duration unchanged.
					if (hours < 0 || hours > 7){
						//0 - 7 is valid
						_view.setError(viewId, "Hour values between 0 and 7 are allowed");
					}
					else{
						
						// The unit label is singular only for exactly one hour.
						if (hours == 1){
							_view.setText(CE_DURATION_HOURS_TEXT, "Hour");
						}
						else{
							_view.setText(CE_DURATION_HOURS_TEXT, "Hours");
						}
						
						int newDuration = minutes + hours * 60;
						_call.setduration(newDuration);
					}
				}
    			break;
			case CE_DURATION_MINUTE:
				
				// Keeps the current hour part; duration 195 with minute text "40" becomes 180 + 40
				// = 220, and an empty field leaves 180.
				int hours = (_call.getduration() == null ? 0 : _call.getduration()) / 60;
				
				if (Utilities.isNullOrEmpty(text)){
					_call.setduration(hours * 60);
				}
				else{
					
					int minutes2 = Integer.valueOf(text);
					
					// A minute value outside 0 to 59 shows an error and leaves the duration
					// unchanged.
					if (minutes2 < 0 || minutes2 > 59){
						//0 - 59 is valid
						_view.setError(viewId, "Minutes values between 0 and 59 are allowed");
					}
					else{
					
						int newDuration2 = hours * 60 + minutes2;
						_call.setduration(newDuration2);
					}
				}
    			break;
			case CE_DURATION_ODO_START:
				
				// An empty field stores null, which mileage reads as 0 and
				// `validateDurationSection` reports as missing.
				Integer startOdo = Utilities.isNullOrEmpty(text) ? null : Integer.valueOf(text);
				_call.setstartodometer(startOdo);
				
				updateOdoSection();
				break;
			case CE_DURATION_ODO_END:
				
				Integer endOdo = Utilities.isNullOrEmpty(text) ? null : Integer.valueOf(text);
				_call.setendodometer(endOdo);
				
				updateOdoSection();
				break;
    	}
    	
    	return super.onTextEditChanged(viewId, text);
    }
    
    /**
     * Only the call date button is handled here; other date fields go to the base handler.
     */
    @Override
    public boolean onDateTimePressed(int viewId, boolean dateOnly) {
        switch (viewId) {
            case CE_SCHEDULE_CALLDATE_BUTTON:
                onCallDate();
                return true;
        }
        return super.onDateTimePressed(viewId, dateOnly);
    }

    private HDateTime _defaultStartTime;

    /**
     * A null pick means the picker was cancelled, so nothing changes. Otherwise the chosen value
     * becomes both the call date and the next default.
     */
    private void onCallDate() {
        HDateTime dt = _view.pickDateTime(_defaultStartTime, null, null, false);
        if (dt != null) {
            _call.setcalldate(dt);
            _defaultStartTime = dt;
            updateCallDate();
        }
    }

    /**
     * Opens the referral source list; the choice comes back through `childFinished` when the
     * result is Save.
     */
    private void onReferralSource() {
        ReferralSourcesPresenter presenter = new ReferralSourcesPresenter(_rslstate, true);
        _view.startView(RslViewType.ReferralSources, presenter);
    }

    /**
     * Looks at which kind of child finished. Only a Save result changes anything, except a
     * finished call editor, which always clears the next-call flag. The base handler runs in every
     * case.
     */
    @Override
    public void childFinished(IBasePresenter presenter) {

        if (presenter instanceof ReferralSourcesPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                ReferralSourcesPresenter prefsrc = (ReferralSourcesPresenter)presenter;
                // The new office id and type must be on the call before the name and contact items
                // are reloaded from them.
                _call.setofficeid(prefsrc.getSelectedGroupId());
                _call.setofficetype(prefsrc.getSelectedGroupType());
                updateReferralSource();
                // The contacts adapter is stopped while its backing lists are cleared and rebuilt,
                // and started again afterwards.
                _view.stopAdapter(CE_CONTACTS_LIST);
                loadContactItems();
                setupContactsSection();
                _view.startAdapter(CE_CONTACTS_LIST);
            }
        }
        else if (presenter instanceof CallsEditorPresenter) {
            // Returning from scheduling the next call, so turn off the next call flag.
            _rslstate.Call.setNextCall(false);
        }
        //deliverables
        else if (presenter instanceof DeliverableEditorPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                // The deliverable editor changed the shared list directly, so the whole list is
                // refreshed (index -1).
                _view.refreshList(CE_DELIVERABLES_LIST, -1);
                _call.setLWState(LWBase.LWStates.CHANGED);
            }
        }
        else if (presenter instanceof CallCommentsEditorPresenter)
        {
        	if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
        		// The table is cleared and refilled because rows can shift when comments are added
        		// or deleted.
        		_view.removeTableRows(CE_DETAILS_TABLE);
                fillDetails();
                _call.setLWState(LWBase.LWStates.CHANGED);
            }
        }
        //call expense
        else if (presenter instanceof CallExpenseEditorPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                _view.refreshList(CE_EXPENSES_LIST, -1);
                // The total is recomputed from the shared expense list, which the expense editor
                // changed.
                updateExpenseTotal();
                _call.setLWState(LWBase.LWStates.CHANGED);
            }
        }
        else if (presenter instanceof ContactsEditorPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
                _view.stopAdapter(CE_CONTACTS_LIST);
                loadContactItems();
                setupContactsSection();
                _view.startAdapter(CE_CONTACTS_LIST);
            }
        }

        super.childFinished(presenter);
    }

    /**
     * Sums the expenses still in the list, so deleted ones are left out; 12.50 plus 7.25 shows
     * "Total: $ 19.75".
     */
    private void updateExpenseTotal() {
        
        double total = 0.0;
        for (CallExpensesJoinExpenseTypes expense : _callExpenses) {
            total += expense.getamount();
        }

        String value = String.format("Total: $ %.2f", total);
        _view.setText(CE_EXPENSES_TOTAL, value);
    }

    /**
     * A contact click toggles its selection and redraws that one row. Deliverable and expense
     * clicks open their action menus just as a long click would.
     */
    @Override
    public void onListItemClick(int listId, int itemIndex, Object listItem) {
        switch(listId)
        {
            case CE_CONTACTS_LIST:
            	ContactItem contact = _contactItems.get(itemIndex);
            	contact.setSelectedInList(!contact.isSelectedInList());
            	_call.setLWState(LWBase.LWStates.CHANGED);
            	_view.refreshList(listId, itemIndex);
            	break;

            case CE_DELIVERABLES_LIST:
                handleDeliverablesLongClick(itemIndex, listItem);
                break;

            case CE_EXPENSES_LIST:
                handleExpensesListLongClick(itemIndex, listItem);
                break;
        }

    }

    @Override
    public void onListItemLongClick(int listId, int itemIndex, Object listItem, long view) {
        switch(listId)
        {
            // Only the contacts list has its own long-click menu; the other lists go to the base
            // handler.
            case CE_CONTACTS_LIST:
                handleContactsLongClick(itemIndex, listItem, view);
                break;

            default:
                super.onListItemLongClick(listId, itemIndex, listItem, view);
                break;
        }
    }

    /**
     * The menu position picks the action: 0 adds, 1 edits the pressed expense and 2 asks before
     * deleting. Any other result does nothing.
     */
    private void handleExpensesListLongClick(int itemIndex, Object listItem) {
    	
    	CallExpensesJoinExpenseTypes exp = _callExpenses.get(itemIndex);
        
        String[] buttonNames = new String[3];
        buttonNames[0] = ResourceString.ACTION_ADD.toString();
        buttonNames[1] = ResourceString.ACTION_EDIT.toString();
        buttonNames[2] = ResourceString.ACTION_DELETE.toString();

        int result = _view.showContextMenu("Select an action", buttonNames);
        switch (result) {
            case 0:  //add
                _view.startView(RslViewType.CallExpenseEditor, new CallExpenseEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), null, _callExpenses));
                break;
            case 1:  //edit
                _view.startView(RslViewType.CallExpenseEditor, new CallExpenseEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), exp, _callExpenses));
                break;
            case 2:
                ResourceString[] ok2cancel = { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL };
                ResourceString r = _view.showMessageBox("Are you sure you want to delete this expense?", ok2cancel, IBaseView.IconType.QUESTION);
                if (r == ResourceString.ACTION_DELETE) {
                	_view.stopAdapter(CE_EXPENSES_LIST);
                    // The deleted expense is flagged and moved to the delete list while the
                    // adapter is stopped; the total is then recomputed and the call marked
                    // changed.
                    exp.setLWState(LWBase.LWStates.DELETED);
                    _callExpenses.remove(exp);
                    _callExpensesDeleted.add(exp);
                    _view.startAdapter(CE_EXPENSES_LIST);
                    
                    updateExpenseTotal();
                    _call.setLWState(LWBase.LWStates.CHANGED);
                }
                break;
        }
    }
    
    private void handleDetailsLongClick(int itemIndex, Object listItem) {
    	
    	// Looks the comment up by object rather than by row index, because the table skips deleted
    	// comments. With the first comment deleted, row 0 is list position 1.
    	int position  = _callComments.indexOf(listItem);
    	CallComments details = _callComments.get(position);
    	
        String[] buttonNames = new String[3];
        buttonNames[0] = ResourceString.CE_AddDetail.toString();
        buttonNames[1] = ResourceString.CE_EditDetail.toString();
        buttonNames[2] = ResourceString.CE_DeleteDetail.toString();

        int result = _view.showContextMenu("Select an action", buttonNames);
        
        switch (result) {
            case 0:  //add
                _view.startView(RslViewType.CallCommentsEditor, new CallCommentsEditorPresenter(_rslstate, _call.getacid(), _call.getcaid(), null,_callComments));
                break;
            case 1:  //edit
                _view.startView(RslViewType.CallCommentsEditor, new CallCommentsEditorPresenter(_rslstate, _call.getacid(), _call.getcaid(), details, _callComments));
                break;
            case 2:
                ResourceString[] ok2cancel = { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL };
                ResourceString r = _view.showMessageBox("Are you sure you want to delete this comment?", ok2cancel, IBaseView.IconType.QUESTION);
                if (r == ResourceString.ACTION_DELETE) {
                    // The comment stays in `_callComments` flagged DELETED so that `saveAll` saves
                    // the deletion; the table is rebuilt without it.
                    details.setLWState(LWBase.LWStates.DELETED);
                    _call.setLWState(LWBase.LWStates.CHANGED);
                    
                    //build the list 
                    _view.removeTableRows(CE_DETAILS_TABLE);
                    fillDetails();
                    
                }
                break;
        }
    }

    
    private void handleContactsLongClick(int itemIndex, Object listItem, long view) {
        ContactItem item = _contactItems.get(itemIndex);
        // Reloads the full contact by conid and the call's office type for the view and edit
        // actions.
        Contact contact = ContactQuery.loadForId(_db, item.getID(), _call.getofficetype());
        
        String[] buttonNames = new String[4];
        buttonNames[0] = ResourceString.CM_ViewContact.toString();
        buttonNames[1] = ResourceString.CM_AddContact.toString();
        buttonNames[2] = ResourceString.CM_EditContact.toString();
        buttonNames[3] = ResourceString.CM_DeleteContact.toString();

        int result = _view.showContextMenu("Select an action", buttonNames);
        
        switch (result) {
        	 case 0:  //view
        		 // Opens a read-only contact report scoped to the call's referral source and this
        		 // contact.
        		 ContactsReportPresenter presenter = new ContactsReportPresenter(_rslstate, _call.getofficeid(),_call.getofficetype(), contact.getconid());
        		 _view.startView(RslViewType.ContactsViewReport, presenter);
        		 break;
        		 
            case 1:  //add
                _view.startView(RslViewType.ContactsEditor, new ContactsEditorPresenter(_rslstate, _call.getofficeid(), _call.getofficetype(), null, _contacts));
                break;
            case 2:  //edit
                _view.startView(RslViewType.ContactsEditor, new ContactsEditorPresenter(_rslstate, _call.getofficeid(), _call.getofficetype(), contact,  _contacts));
                break;
            case 3:
                ResourceString[] ok2cancel = { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL };
                ResourceString r = _view.showMessageBox("Are you sure you want to delete this contact?", ok2cancel, IBaseView.IconType.QUESTION);
                if (r == ResourceString.ACTION_DELETE) {
                    
                    _view.stopAdapter(CE_CONTACTS_LIST);
                    // Deleting acts on the database at once, outside `saveAll`'s transaction, and
                    // removes the item from `_contactItems` while the adapter is stopped.
                    ContactQuery.deleteContact(_db, item.getID(), _call.getofficetype());
                    _contactItems.remove(item);                    
                    _view.startAdapter(CE_CONTACTS_LIST);
                }
                break;
        }
    }

    
    /**
     * Same action menu as for expenses. Deleting flags the deliverable, moves it to
     * `_callDeliverablesDeleted` and marks the call changed.
     */
    private void handleDeliverablesLongClick(int itemIndex, Object listItem) {
    	CallDeliverablesJoinDeliverables deliv = _callDeliverables.get(itemIndex);

        String[] buttonNames = new String[3];
        buttonNames[0] = ResourceString.CE_AddDeliverable.toString();
        buttonNames[1] = ResourceString.CE_EditDeliverable.toString();
        buttonNames[2] = ResourceString.CE_DeleteDeliverable.toString();

        int result = _view.showContextMenu("Select an action", buttonNames);
        switch (result) {
            case 0:  //add
                _view.startView(RslViewType.DeliverableEditor, new DeliverableEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), null, _callDeliverables));
                break;
            case 1:  //edit
                _view.startView(RslViewType.DeliverableEditor, new DeliverableEditorPresenter(_rslstate, _call.getcaid(), _call.getacid(), deliv, _callDeliverables));
                break;
            case 2:
                ResourceString[] ok2cancel = { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL };
                ResourceString r = _view.showMessageBox("Are you sure you want to delete this deliverable?", ok2cancel, IBaseView.IconType.QUESTION);
                if (r == ResourceString.ACTION_DELETE) {
                	_view.stopAdapter(CE_DELIVERABLES_LIST);
                    deliv.setLWState(LWBase.LWStates.DELETED);
                    _callDeliverables.remove(deliv);
                    _callDeliverablesDeleted.add(deliv);
                    _call.setLWState(LWBase.LWStates.CHANGED);
                    _view.startAdapter(CE_DELIVERABLES_LIST);
                }
                break;
        }
    }
    
    /**
     * For the call type drop-down, `itemId` is a position in `_callTypes`, because
     * `setupCallTypes` built the labels in that order. A value of -1 is ignored and the base
     * handler is skipped.
     */
    @Override
    public void onDropDownItemSelected(int itemId, int dropDownListId, String itemText, long id){
    	
    	
    	switch(dropDownListId){
    	
    		case CE_SCHEDULE_CALLTYPE:
    			
    			if (itemId != -1){
    				_call.setctid(getCallTypeId(itemId));
    			}
    			return;
    	}
    	
    	
    	super.onDropDownItemSelected(itemId, dropDownListId, itemText, id);
    }
    
    public ICalls getCall() {
    	return _call;
    }

    /**
     * Maps a drop-down position to its ctid; with ctids [10, 20, 30], position 2 gives 30.
     */
    private Integer getCallTypeId(int index){
    	
    	CallType type = _callTypes.get(index);
    	return type.getctid();
    	
    }
    
    @Override
    protected IBasePresenter.CancelQueryBehavior getCancelBehavior() {

    	// When the call has unsaved changes, the user chooses between leaving, saving or staying;
    	// otherwise the screen simply closes.
    	if (_call.isDirty()){
    		return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
    	}
    	
    	return IBasePresenter.CancelQueryBehavior.LEAVE;
    }

    @Override
    public void onSave() {
        // A plain save runs the light checks, without the duration section, then saves and goes
        // through `closeView`.
        if (onVerifyComplete(false)) {
        	saveAll();
            closeView();
        }
    }
    
    /**
     * Each gate returns without saving: the checks, GPS checkout, required details, the user's
     * confirmation, then the date. Only when all pass is the status set to Pending and everything
     * saved.
     */
    private void closeCall() {
        if (!onVerifyComplete(true)) {
            return;
        }
        
        // When check-in is required, a checkout reading for this call must already exist.
        if (Settings.CHECK_IN_REQUIRED.getValueAsBoolean() && 
        		!_gpsEventsHelper.checkoutIsCompleteForFeature(
        										GPSReadingType.Call, _call.getcaid())){

        		 _view.showMessageBox("A Check-Out reading must be taken before this call can be closed.");
		        return;

        }
        
        // The call counts as having details only if at least one comment is not flagged DELETED.
        boolean hasNoDetails = true;
        if (!_callComments.isEmpty()){
        	
            for (CallComments details : _callComments) {
            	if (details.getLWState() != LWBase.LWStates.DELETED){
            		hasNoDetails = false;
            		break;
            	}
			}	
        }
      
		
        if (_detailsRequired && hasNoDetails){
        	ResourceString[] buttons = {ResourceString.ACTION_DISMISS };
        	_view.showMessageBox("Call Details Required", "You must Add details.",
        			             buttons, IBaseView.IconType.ERROR);
 
        	return;
        }
        
        ResourceString[] yes2no = { ResourceString.ACTION_CLOSE, ResourceString.ACTION_CANCEL };
        ResourceString rs = _view.showMessageBox("Do you really want to close this open call? \r\n\r\nNOTE: Once the call is closed, you will only be able to edit its information until you sync.  After syncing, you will only be able to edit call details",
        		yes2no, IBaseView.IconType.QUESTION);
        
        // Only an explicit cancel stops here; any other answer goes on to the date check.
        if (rs == ResourceString.ACTION_CANCEL){return;}
        
        //check if the call's date is after today, cannot go beyond today.
        
        if (!isDateValidForClosingCall(_call.getcalldate())){
		     // The date is checked after confirmation, so a future-dated call is still refused
		     // after the user confirms.
		     _view.showMessageBox("You cannot close a call whose call date is after today");
		     return;
        }
        
        // Closing from this screen sets Pending rather than Closed; `saveAll` then writes it.
        _call.setstatus(CallStatus.Pending.Code);
        saveAll();
        _resultCode = BasePresenter.ResultCodes.Save.Code;
        closeView();
    }

    private void saveAll() {
    	
    	// With no mileage, both readings are saved as 0 whatever the fields held.
    	if (Utilities.toBoolean(_call.getnomileage())){
    		_call.setstartodometer(0);
    		_call.setendodometer(0);
    		
    	}
        
        // If this is an add, then add the call to the call list.
        if (_call.getLWState() == LWBase.LWStates.NEW && _callsList != null) {
            // A call is appended to the shared list only while it is still NEW and a list was
            // given; the edit constructor passes none.
            _callsList.add(_call);
        }

        // The transaction type is recalculated from the current one before the row is written.
        _call.settransType(TransactionType.evalTranstypeForUpdate(_call.gettransType()).Code);


        // The call, contacts, purposes, both deliverable lists, comments and both expense lists
        // are all written between one begin and one commit.
        _db.beginTransaction();

        CallsQuery.saveLW(_db, _call);
        saveCallContacts();
        saveCallPurpose(); 
        
        CallDeliverablesJoinDeliverablesQuery.saveLWList(_db, _callDeliverables);
        // Deleted deliverables are saved separately so their DELETED state reaches the database
        // layer; expenses below follow the same pattern.
        CallDeliverablesJoinDeliverablesQuery.saveLWList(_db, _callDeliverablesDeleted);
        
        CallCommentsQuery.saveLWList(_db, _callComments);
        
        CallExpensesJoinExpenseTypesQuery.saveLWList(_db, _callExpenses);
        CallExpensesJoinExpenseTypesQuery.saveLWList(_db, _callExpensesDeleted);
       
        _db.commitTransaction();
        //calendar integration with call
        if(Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() == true && Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() == true){
        	// Calendar sync runs only when both calendar settings are on, after the commit, behind
        	// a work-in-progress indicator.
        	_view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString());
        	long modifiedDate = (new HDateTime()).getTime();
        	BusinessApplication.getApplication().CalendarSyncUtilsAPI().updateCallToCalendar(_call, modifiedDate);
        	_view.finishWorkInProgress();
        }
        if(_call != null) {
        	// Logs the key fields of the saved call, writing "null" for any missing value.
        	Logger.info("Calls", "Call saved with the following information - caid - " + (_call.getcaid() == null ? "null" : _call.getcaid().toString())
        			+ ", Office Type - " + (_call.getofficetype() == null ? "null" : _call.getofficetype().toString())
        			+ ", Office id - " + (_call.getofficeid() == null ? "null" : _call.getofficeid().toString())
        			+ ", Transtype - " + (_call.gettransType() == null ? "null" : _call.gettransType().toString())
        			+ ", Call Date - " + (_call.getcalldate() == null ? "null" : _call.getcalldate().toString())
        			+ ", Call Type - " + (_call.getctid() == null ? "null" : _call.getctid().toString())
        			+ ", Status - " + (_call.getstatus() == null ? "null" : _call.getstatus().toString())
        			);
        } else {
        	Logger.info("Calls", "_call object is null");
        }
        
        // Marks the result as Save so that a parent's `childFinished` treats this editor as saved.
        _resultCode = BasePresenter.ResultCodes.Save.Code;
    }


    /**
     * The copied list starts with every stored link, and each selected contact claims its own
     * link, removing it from the copy. A selected contact without a link gets a new one. Links
     * left in the copy belong to unselected contacts and are removed or marked Delete.
     */
    private void saveCallContacts(){

    	//If the list has an item, and the contact is not in the copy list,
    	//add it.
    	//if the list does not have an item, and the contact is in the copy list,
    	//delete it.
  	
    	List<CallContacts> tempList = new ArrayList<CallContacts>(_callContactList);
    	// New links take consecutive conids starting from one unique id.
    	Long callContactId = RslUtilities.getUniqueID(0);
    	
    	for (ContactItem contactItem : _contactItems) {
    		
    		if (!contactItem.isSelectedInList()){
    			continue;
    		}
    		
    		CallContacts callContact = null;
    		
    		// Matches by contact id, so a link stored for conid 7 is reused when item 7 is
    		// selected.
    		for (CallContacts contact : _callContactList) {
    			Integer contactId = contactItem.getID();
    			if (contactId != null && contactId.equals(contact.getcontactid())){
    				
    				tempList.remove(contact);
    				callContact = contact;
    			}
			}
    		
    		if (callContact == null){
    			callContact = new CallContacts();
    			callContact.setacid(_call.getacid());
    			callContact.setcaid(_call.getcaid());
    			callContact.setconid(callContactId++);
    			callContact.setcontactid(contactItem.getID());
    			callContact.setrecordActive('Y');
    			callContact.settransType(TransactionType.Add.Code);
    			
    			_callContactList.add(callContact);
    		}	
		}
    	
    	//now delete everything that is still in the temps list.
    	for (CallContacts callContact : tempList) {
    		
    		TransactionType current = TransactionType.transTypeDBStringToEnum(callContact.gettransType());
    		// A link still marked Add was never stored, so it is only flagged DELETED. A stored
    		// link gets a Delete transaction instead.
    		switch (current){
    			case Add:
    				callContact.setLWState(LWBase.LWStates.DELETED);
    				break;
    			default:
    				callContact.settransType(TransactionType.Delete.Code);
    				break;
    		}
    			
		}
    	

        // The whole list is saved, including new links and links marked for deletion.
        CallContactsQuery.saveLWList(_db, _callContactList);
    }
    
    /**
     * Reconciles each purpose type's check state with the stored rows for this caid and type.
     * Selected types reactivate their rows or gain a new row, and unselected types delete theirs.
     * New rows and all existing rows are saved in one list.
     */
    private void saveCallPurpose(){
    	
    	int tempId = 0;
    	List<CallPurposes> all = new ArrayList<CallPurposes>(0);
    	Integer purposeId = null;
    	
    	List<CallPurposes> temp = new ArrayList<CallPurposes>(0);
    	
    	for (CallPurposeItem item : _callPurposeItems) {
			
    		// The purpose id is found by matching the item's description against the types, since
    		// the item keeps only the description.
    		purposeId = getCallPurposeId(item.getDescription());
    		
    		temp.clear();
    		
    		for (CallPurposes purpose : _callPurposes) {
       			if (purpose.getcaid().equals(_call.getcaid()) && purpose.getcptype().equals(purposeId)){
       				temp.add(purpose);
       			}
			}
    		
    		if (item.getSelected()){
    			
    			// An existing row is made active again; its transaction becomes Unchanged unless
    			// it is still an Add.
    			if (temp.size() > 0){
        			//purpose item already exists.
	    			for (CallPurposes cpurp : temp) {
						
	    				cpurp.setactive('Y');
	    				if (!cpurp.gettransType().equals(TransactionType.Add.Code)){
	    					//never change an add
	    					cpurp.settransType(TransactionType.Unchanged.Code);	
	    				}
	    				
					}
    			}
    			else{
    				
    				//only 1 id for the new row
    				CallPurposes cpnew = new CallPurposes(-1,_rslstate.getACID(), 'Y', _call.getcaid(), RslUtilities.getUniqueID(tempId++), purposeId,TransactionType.Add.Code);
    				// Each new row takes `getUniqueID` with an argument that counts up per new row
    				// in this save.
    				all.add(cpnew);
    			}
    		}
    		else{
    			// Deselecting drops an unsaved Add row from the save through its DELETED state,
    			// and marks a stored row Delete and inactive.
    			if (temp.size() > 0){
    				//if unselected, set existing as deleted or inactive if not in database
	    			for (CallPurposes cpurp : temp) {
	    				
	    				if (cpurp.gettransType().equals(TransactionType.Add.Code)){
	    					//not in database, just flag as deleted and only ADD is ok
	    					cpurp.setLWState(LWBase.LWStates.DELETED);
	    				}
	    				else{
	    					cpurp.settransType(TransactionType.Delete.Code);
	    					cpurp.setactive('N');
	    				}
					}
    			}
    		}
		}
    	
    	// Existing rows are added after the new ones, so the changes made above in place are saved
    	// as well.
    	all.addAll(_callPurposes);
    	CallPurposesQuery.saveLWList(_db, all);
    }
    
    /**
     * Matches descriptions ignoring case and returns the first match's cpid, or -1 when none
     * matches.
     */
    private Integer getCallPurposeId(String description){
    	Integer id = -1;
    	
    	for (CallPurposeTypes type : _callPurposeTypes) {
			if (type.getdescription().equalsIgnoreCase(description)){
				id = type.getcpid();
				break;
			}
		}
    	
    	return id;
    }
    
    /**
     * @return true if everything is ok, false if there a problem.
     */
    private boolean onVerifyComplete(boolean closeCall) {
        // Cleared first so that messages from an earlier check do not carry over. Only the first
        // message collected is shown.
        _validationHelper.clear();

        validateScheduleCallSection();
        validateCallPurposeSection();
        
        if (closeCall){
        	// Duration, mileage and odometer rules apply only when closing the call; the hour and
        	// minute range check below always runs.
        	validateDurationSection();
        }
        
        validateDurationValues();
        
        
        if (_validationHelper.getMessageCount() != 0) {
            ValidationHelper.ValidationMessage vm = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(vm.Message);
            return false;
        }
        return true;
    }
    
    private void validateDurationSection(){
    	
    	// A null or zero duration blocks closing.
    	if (_call.getduration() == null || _call.getduration() <= 0){
    		_validationHelper.addMessage("You must select a call duration.", ValidationHelper.SeverityLevel.Error);
    	}
    	
    	// The odometer checks stop at the first problem: start missing or negative, then end
    	// missing or zero, then start above end. Start 100 with end 90 gives the third message,
    	// and start 0 is allowed.
    	if (!Utilities.toBoolean(_call.getnomileage())){
	    	
	    	if (_call.getstartodometer() == null || _call.getstartodometer() < 0){
	    		_validationHelper.addMessage("You must enter a Start odometer reading.", ValidationHelper.SeverityLevel.Error);
	    	}
	    	else{
	    		if (_call.getendodometer() == null || _call.getendodometer() <= 0){
	    			_validationHelper.addMessage("The End odometer reading cannot be missing or zero.", ValidationHelper.SeverityLevel.Error);
		    	}
		    	else{
		    		if (_call.getstartodometer() > _call.getendodometer()){
		    			_validationHelper.addMessage("The starting odometer reading cannot be greater than the end odometer reading.", ValidationHelper.SeverityLevel.Error);
		    		}
		    	}
	    	}
    	}
    }
    
    /**
     * Reads the field text rather than the call. An hour of 9 that `onTextEditChanged` refused to
     * store still blocks saving here, while an empty field counts as 0.
     */
    private void validateDurationValues(){
    	
    	String hourText = _view.getEditText(CE_DURATION_HOUR);
    	int hours = Integer.valueOf(Utilities.isNullOrEmpty(hourText) ? "0" : hourText);
    	if (hours > 7){
    		_validationHelper.addMessage("The duration Hours must be between 0 and 7.", ValidationHelper.SeverityLevel.Error);
    	}
		
    	String minuteText = _view.getEditText(CE_DURATION_MINUTE);
    	int minutes = Integer.valueOf(Utilities.isNullOrEmpty(minuteText) ? "0" : minuteText);
    	if (minutes > 59){
    		_validationHelper.addMessage("The duration Minutes must be between 0 and 59.", ValidationHelper.SeverityLevel.Error);
    	}
    }
    
    /**
     * At least one purpose item must be checked.
     */
    private void validateCallPurposeSection() {
		int count = 0;
		
		for (CallPurposeItem item : _callPurposeItems) {		
			if (item.getSelected()){
				count++;
			}
		}
		
		if (count == 0){
			_validationHelper.addMessage("You must specify at least one Call Purpose.", ValidationHelper.SeverityLevel.Error);
		}
	
	}

	private void validateScheduleCallSection() {
        // -1 marks no referral source, as the add and clone constructors set it.
        if (_call.getofficeid() == -1) { 
            _validationHelper.addMessage("You must specify a referral source.", ValidationHelper.SeverityLevel.Error);
        }

        if (_call.getcalldate() == null) {
            _validationHelper.addMessage("You must select a call date.", ValidationHelper.SeverityLevel.Error);
        }
        
        // -1 marks no call type, until a drop-down choice sets ctid.
        if (_call.getctid() == -1){
        	_validationHelper.addMessage("You must select a call type.", ValidationHelper.SeverityLevel.Error);
        }

    }
    
    
    /**
     * Both dates are set to midnight, so a call later today passes and one dated tomorrow fails.
     */
    private boolean isDateValidForClosingCall(HDateTime date){
    	
    	HDateTime call = date.setTimePartZero();
    	HDateTime now = new HDateTime().setTimePartZero();
    	
    	return !call.after(now);
    }
    
    /**
     * Uses the light checks, saves this call, and sets the next-call flag before building the new
     * presenter, whose `init` reads that flag to hide sections.
     */
    private void scheduleNextCall(){
    	
    	if (onVerifyComplete(false)) {
         
    		//just in case something has been dirty, save the call first
        	saveAll();
        	_rslstate.Call.setNextCall(true);
  
        	//Default the date time to the call date/time of current call plus 30 minutes (field 12 is the minute field);
        	HDateTime callDateDefault = _call.getcalldate().add(12, 30);
        	// The new call starts from this call's date plus the minutes added above and shares
        	// `_callsList`, so saving it appends to the same list.
        	CallsEditorPresenter presenter = new CallsEditorPresenter(_rslstate, _callsList, callDateDefault);
        	
        	//we need to default the referral source
        	presenter.setCallReferralSource(_call.getofficeid(), _call.getofficetype());
        	
            // The current screen closes through `_view.close()` rather than `closeView`, so the
            // location prompt is not shown before the next editor opens.
            _view.close();
        	_view.startView(RslViewType.CallsEditor, presenter);
        	
            
        }
    }
    
    // Need to "harness" the close menu and prompt if they want to schedule another call for the same location
    @Override
    protected void closeView() {
    	//if the user is in edit mode, they are making changes to an existing call.  Do not show the location dialog
        if (!isEditMode()) {
        	
        	// Only a new or cloned call reaches this prompt. Yes looks up the call's location and,
        	// if one is found, opens the location check for that location on the call's date; the
        	// view closes in every case.
        	ICalls clonedCall = getCall();
        	HDateTime callDate = clonedCall.getcalldate();
        	
        	ResourceString response = closeViewMenu();
        	
        	if (response != null){
        		
        		switch (response){
        		
        			case ACTION_YES :
        				_view.startWorkInProgress("Loading other referral sources from the same location...");
        				// Looked up from the referral source's office id and type; with no
        				// mapping, nothing is opened.
        				Integer locationId = getLocationId(clonedCall.getofficeid(), clonedCall.getofficetype());
        				
        				if (locationId != null){
		                	// The shared call state is cleared before the date and location are
		                	// set, so no earlier values carry into the location check.
		                	_rslstate.Call.clear();
		                    _rslstate.Call.setDate(callDate.getYear(), callDate.getMonth(), callDate.getDate());
		
		                    _rslstate.Call.setLocationId(locationId);
		                    _view.startView(RslViewType.LocationCheck, new LocationCheckPresenter(_rslstate));
        				}
        				_view.finishWorkInProgress();
        				break;
        			case ACTION_NO:
        				//stop here
        				break;
        		
        		}
        	}
        	
        	
        }
        
        // Reached on every path, including a null or No response.
        _view.close();
    }
    
    /**
     * Returns the chosen answer, Yes or No, or null when the dialog gives no choice.
     */
    private ResourceString closeViewMenu(){
    	
    	List<ResourceString> ok2cancel = new ArrayList<ResourceString>();
    	ok2cancel.add(ResourceString.ACTION_YES);
    	ok2cancel.add(ResourceString.ACTION_NO);
        ResourceString r = (ResourceString)_view.showMessageBox(CLOSE_VIEW_MENU_MESSAGE, 
        		ok2cancel.toArray(), IBaseView.IconType.QUESTION);
        
    	return r;
    }
    
    /**
     * Returns the location mapped to the referral source, or null when there is no mapping.
     */
    private Integer getLocationId(Integer officeId, Integer officeType){
    	
    	LocationsMapping clone = LocationsMappingQuery.loadForId(_db, officeId, officeType);
    	if (clone != null){
    		return clone.getlocid();
    	}
    	
    	return null;
    }
    
    
    /**
     * Row model for the contacts list. The conid links it to stored call contact links, and the
     * selection flag is what `saveCallContacts` turns into links.
     */
    private static class ContactItem {

        private String _name;
        private String _description;
        private int _conid;
        private boolean _selectedInList=false;

        public ContactItem(int conid, String name, String title, String description) {
            _name = name;
            _conid = conid;
            _description = description;
        }
        public int getID(){ return _conid; }
        public String getName() { return _name; }
        public String getDescription() { return _description; }
        
    	public boolean isSelectedInList(){return _selectedInList;}
        public void setSelectedInList(boolean selected){_selectedInList = selected;}

    }

    /**
     * Check state for one purpose type, linked back to its type only by the description text that
     * `getCallPurposeId` matches.
     */
    private static class CallPurposeItem {

        private String _description;
        private boolean _selected;

        public CallPurposeItem(String description, boolean selected) {
            _description = description;
            _selected = selected;
        }

        public String getDescription() { return _description; }

        public boolean getSelected() { return _selected; }

		public void setSelected(boolean selected) {
			_selected = selected;
		}
    }
    
    enum CallItemType
    {
        GROUP, CHILD, SCHEDULE, PURPOSE, CONTACT, DELIVERABLE, DETAIL, SALES_PROGRAM, EXPENSE, DURATION
    }


}
