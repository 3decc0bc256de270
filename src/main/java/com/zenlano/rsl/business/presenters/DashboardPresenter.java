package com.zenlano.rsl.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ListHolder;
import com.zenlano.core.Address;
import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.core.MapOptions;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IAddress;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ILocationReadingListener;
import com.zenlano.interfaces.IMapAPI;
import com.zenlano.interfaces.LocationReading;
import com.zenlano.rsl.business.AlertsHelper;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.GPSEventsHelper;
import com.zenlano.rsl.business.GPSEventsState;
import com.zenlano.rsl.business.GeocodeCapturePresenter;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.acnote.ACNoteListPresenter;
import com.zenlano.rsl.business.presenters.alerts.AlertsSelectionPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.calendar.CalendarBasePresenter;
import com.zenlano.rsl.business.presenters.calendar.CalendarMonthPresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.business.presenters.contacts.ContactsEditorPresenter;
import com.zenlano.rsl.business.presenters.location.LocationCheckPresenter;
import com.zenlano.rsl.business.presenters.maint.MaintenanceMenuPresenter;
import com.zenlano.rsl.business.presenters.noncall.NonCallTimeEditPresenter;
import com.zenlano.rsl.business.presenters.noncall.NonCallTimePresenter;
import com.zenlano.rsl.business.presenters.referral.GPSNeededReferralSourcesPresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralSourcesPresenter;
import com.zenlano.rsl.business.presenters.reminder.ReminderEditorPresenter;
import com.zenlano.rsl.business.reports.ActivitySummaryReportPresenter;
import com.zenlano.rsl.business.reports.CallsReport;
import com.zenlano.rsl.business.reports.CompetitiveInfoReportPresenter;
import com.zenlano.rsl.business.reports.GenericReportPresenter;
import com.zenlano.rsl.business.reports.HCCUseReportPresenter;
import com.zenlano.rsl.business.reports.ReferralSourceReportPresenter;
import com.zenlano.rsl.business.reports.ReportsPresenter;
import com.zenlano.rsl.business.reports.SpecialDatesReportPresenter;
import com.zenlano.rsl.business.reports.cag.CallActivityGuidanceReportPresenter;
import com.zenlano.rsl.business.reports.unsigneditems.UnsignedItemsHtmlPage;
import com.zenlano.rsl.db.lw.ACDashboard;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.lw.AdmissionCoordinator;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.db.lw.CallType;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.Facilities;
import com.zenlano.rsl.db.lw.GPSEvents;
import com.zenlano.rsl.db.lw.GPSLocations;
import com.zenlano.rsl.db.lw.HCCUse;
import com.zenlano.rsl.db.lw.MobileAlerts;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.lw.UnsignedOrders;
import com.zenlano.rsl.db.query.ACDashboardQuery;
import com.zenlano.rsl.db.query.ACRemindersQuery;
import com.zenlano.rsl.db.query.AdmissionCoordinatorQuery;
import com.zenlano.rsl.db.query.CalendarEventQuery;
import com.zenlano.rsl.db.query.CallTypeQuery;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.FacilitiesQuery;
import com.zenlano.rsl.db.query.GPSEventsQuery;
import com.zenlano.rsl.db.query.HCCUseQuery;
import com.zenlano.rsl.db.query.NonVisitTimeQuery;
import com.zenlano.rsl.db.query.PatientFaceToFaceHomeHealthQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;
import com.zenlano.rsl.db.query.ReferralSourceContactsSummaryQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.db.query.UnsignedOrdersQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.GPSActions;
import com.zenlano.rsl.interfaces.constants.GPSReadingType;
import com.zenlano.rsl.interfaces.constants.OfficeType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;
import com.zenlano.rsl.interfaces.constants.TransactionType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;
import com.zenlano.rsl.interfaces.lw.PatientFaceToFaceHomeHealth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the dashboard view that also receives location reading results through
 * ILocationReadingListener; the GPS events helper is given this instance when it is created. All
 * list state lives in _dashboardTAItems for the activity tab and _dashboardFeatureItems for the
 * features tab, and the active tab decides which of them the shared DASHBOARD_LIST shows.
 */
public class DashboardPresenter extends RSLBasePresenter implements ILocationReadingListener
{
    // Call Status
    private static final String CALL_STATUS_UNKNOWN = "UNKNOWN";

    // Tabs
    public static final int TAB_HOST_ID = 1;
    /**
     * Tab ids passed to addTab and setCurrentTab under TAB_HOST_ID; _activeTabId holds the
     * activity, features or results id, and the list count, item data and click handlers all
     * switch on it.
     */
    public static final int TAB_ACTIVITY_ID = 3;
    public static final int TAB_FEATURES_ID = 4;
    public static final int TAB_RESULTS_ID = 5;
    public static final int TAB_VIEW = 6;
    public static final int TAB_HEADERS = 7;
    public static final int TAB_SECTION = 8;

    // Menu
    public static final int MENU_SYNC = 1;
    /**
     * Options menu item ids registered in setUpOptionsMenu and matched in onOptionsItemSelected;
     * an id without a case there makes that method return false.
     */
    public static final int MENU_MAINTENANCE = 2;
    public static final int MENU_NOTES = 3;
    public static final int MENU_ABOUT = 4;
    public static final int MENU_S = 5;

    // Dashboard list and groups
    public static final int DASHBOARD_LIST = 10;
    /**
     * View control ids for list rows and their fields, set on ListHolder instances in
     * getListItemData; the row layout id chosen for a row, such as DASHBOARD_LIST_CALL_ITEM or
     * DASHBOARD_LIST_OPENCALL_ITEM, decides which of the field ids apply to it.
     */
    public static final int DASHBOARD_LIST_ITEM = 11;
    public static final int DASHBOARD_LIST_ITEM_ICON = 12;
    public static final int DASHBOARD_LIST_ITEM_TITLE = 13;
    public static final int DASHBOARD_LIST_ITEM_DESC = 14;
    public static final int DASHBOARD_GROUP_ITEM = 15;
    public static final int DASHBOARD_GROUP_ITEM_ICON = 16;
    public static final int DASHBOARD_GROUP_ITEM_COUNT = 17;
    public static final int DASHBOARD_GROUP_ITEM_TITLE = 18;
    public static final int DASHBOARD_LIST_ALERT_ITEM = 19;
    public static final int DASHBOARD_LIST_CALL_ITEM = 20;
    public static final int DASHBOARD_LIST_CALL_ICON_P = 21;
    public static final int DASHBOARD_LIST_CALL_ICON_U = 22;
    public static final int DASHBOARD_LIST_CALL_ICON_S = 23;
    public static final int DASHBOARD_LIST_CALL_ICON_FTF = 24;
    public static final int DASHBOARD_LIST_CALL_NAME = 25;
    public static final int DASHBOARD_LIST_CALL_TIME = 26;
    public static final int DASHBOARD_LIST_CALL_TYPE = 27;
    public static final int DASHBOARD_LIST_CALL_PHONE = 28;
    public static final int DASHBOARD_LIST_CALL_STATUS = 29;
    public static final int DASHBOARD_LIST_CALL_ICON_LAYOUT = 30;
    /**
     * The pushpin field is shown on call rows only while GPS is enabled and the office has no
     * stored coordinates; the two GPS button ids are the clickable controls whose presses arrive
     * in onListItemButtonClick.
     */
    public static final int DASHBOARD_LIST_CALL_PUSHPIN = 123;
    public static final int DASHBOARD_LIST_CALL_BUTTON_GPS = 131;
    public static final int DASHBOARD_LIST_CONTACT_ITEM = 30;
    public static final int DASHBOARD_LIST_CONTACT_NAME = 31;
    public static final int DASHBOARD_LIST_CONTACT_SOURCE = 32;
    public static final int DASHBOARD_LIST_CONTACT_PHONE = 33;
    public static final int DASHBOARD_LIST_REMINDER_ITEM = 40;
    public static final int DASHBOARD_LIST_REMINDER_TEXT = 41;
    public static final int DASHBOARD_LIST_OPENCALL_ITEM = 50;
    public static final int DASHBOARD_LIST_OPENCALL_NAME = 51;
    public static final int DASHBOARD_LIST_OPENCALL_DATE = 52;
    public static final int DASHBOARD_LIST_OPENCALL_TIME = 53;
    public static final int DASHBOARD_LIST_OPENCALL_TYPE = 54;
    public static final int DASHBOARD_LIST_OPENCALL_STATUS = 55;
    public static final int DASHBOARD_LIST_OPENCALL_BUTTON_GPS = 132;
    public static final int DASHBOARD_LIST_NEXTCALL_ITEM = 60;
    public static final int DASHBOARD_LIST_NEXTCALL_NAME = 61;
    public static final int DASHBOARD_LIST_NEXTCALL_DATE = 62;
    public static final int DASHBOARD_LIST_NEXTCALL_TIME = 63;
    public static final int DASHBOARD_LIST_NEXTCALL_TYPE = 64;
    public static final int DASHBOARD_LIST_NEXTCALL_STREET = 65;
    public static final int DASHBOARD_LIST_NEXTCALL_CSZ = 66;
    /**
     * Stored as the Long id of group rows; the handlers find groups by their TAType rather than by
     * these ids.
     */
    public static final int DASHBOARD_GROUP_CALLS = 1001;
    public static final int DASHBOARD_GROUP_CONTACTS = 1002;
    public static final int DASHBOARD_GROUP_REMINDERS = 1003;
    public static final int DASHBOARD_GROUP_OPENCALLS = 1004;
    public static final int DASHBOARD_GROUP_NEXTCALL = 1005;
    public static final int DASHBOARD_GROUP_WORKER_GPS = 1006;

    // Feature items
    private static final int DASHBOARD_ITEM_CALENDAR = 0;
    /**
     * Feature positions: onListItemClick on the features tab switches on the row position, so
     * setupFeatureItems must add items in exactly this order (calendar 0, client search 1,
     * contacts 2, reports 3, non-call 4).
     */
    private static final int DASHBOARD_ITEM_CLIENTSEARCH = 1;
    private static final int DASHBOARD_ITEM_CONTACTS = 2;
    private static final int DASHBOARD_ITEM_REPORTS = 3;
    private static final int DASHBOARD_ITEM_NONCALL = 4;

    // Results controls
    public static final int DASHBOARD_RESULTS = 80;
    /**
     * Result control ids; each measure has four progress bars (red, yellow, green, blue), and
     * setProgressBar shows at most one of them, chosen by the percent.
     */
    public static final int DASHBOARD_RESULTS_MONTHLY_BUDGET = 81;
    public static final int DASHBOARD_RESULTS_MTD_PROGRESS_RED = 82;
    public static final int DASHBOARD_RESULTS_MTD_PROGRESS_YELLOW = 83;
    public static final int DASHBOARD_RESULTS_MTD_PROGRESS_GREEN = 84;
    public static final int DASHBOARD_RESULTS_MTD_PROGRESS_BLUE = 85;
    public static final int DASHBOARD_RESULTS_MTD_VALUE = 86;
    public static final int DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_RED = 87;
    public static final int DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_YELLOW = 88;
    public static final int DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_GREEN = 89;
    public static final int DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_BLUE = 90;
    public static final int DASHBOARD_RESULTS_MONTHLY_PROJECTION_VALUE = 91;
    public static final int DASHBOARD_RESULTS_YTD_PROGRESS_RED = 92;
    public static final int DASHBOARD_RESULTS_YTD_PROGRESS_YELLOW = 93;
    public static final int DASHBOARD_RESULTS_YTD_PROGRESS_GREEN = 94;
    public static final int DASHBOARD_RESULTS_YTD_PROGRESS_BLUE = 95;
    public static final int DASHBOARD_RESULTS_YTD_VALUE = 96;
    public static final int DASHBOARD_RESULTS_ACTIVITY_REPORT = 97;
    public static final int DASHBOARD_RESULTS_MTD_TITLE = 98;
    public static final int DASHBOARD_RESULTS_YTD_TITLE = 99;
    public static final int DASHBOARD_RESULTS_PROJECTION_TITLE = 100;
    public static final int DASHBOARD_RESULTS_LAUNCH_CAG = 101;

    // Positions of the rows returned by the AC dashboard query
    private static final int DASHBOARD_RESULTS_MONTHLYVALUE_INDEX = 0;
    private static final int DASHBOARD_RESULTS_MTDACTUAL_INDEX = 1;
    private static final int DASHBOARD_RESULTS_MONTHLYPROJECTION_INDEX = 2;
    private static final int DASHBOARD_RESULTS_YTDACTUAL_INDEX = 3;

    /**
     * Indexes into the four-element control id arrays built in setResultData; those arrays must
     * keep red, yellow, green, blue order for setProgressBar to pick the right bar.
     */
    private static final int RESULT_RED_INDEX = 0;
    private static final int RESULT_YELLOW_INDEX = 1;
    private static final int RESULT_GREEN_INDEX = 2;
    private static final int RESULT_BLUE_INDEX = 3;

    /**
     * Starts on the activity tab; onTabChanged updates it, and setResultsTab moves it back to the
     * activity tab when the results tab is hidden.
     */
    private int _activeTabId = TAB_ACTIVITY_ID;

    // Contacts
    private List<Calls> _calls;
    /**
     * Backing lists for the call, next-day, open-call and reminder rows. Rows hold only ids, and
     * the handlers resolve them back to these entities by linear search, so a row whose entity has
     * left its list no longer resolves.
     */
    private List<Calls> _nextDayCalls;
    private List<Calls> _openCalls;
    private List<ACReminders> _reminders;

    // Dashboard Data
    private List<FeatureItem> _dashboardFeatureItems = new ArrayList<FeatureItem>();
    /**
     * A flat list in which each group row is followed by its children in build order; whether a
     * child is shown comes from its expanded flag, not from nesting.
     */
    private List<ActivityItem> _dashboardTAItems = new ArrayList<ActivityItem>();

    // Results data
    private int _resultBudgetQuotaVal;
    /**
     * Parsed in setupResultItems from the AC dashboard rows: the ints are the leading totals and
     * the doubles the percentages in parentheses, each 0 when missing.
     */
    private int _resultProjectionVal = 0;
    private int _resultMTDVal;
    private int _resultYTDVal;
    private double _resultProjectionPercent = 0;
    private double _resultMTDPercent;
    private double _resultYTDPercent;

    // Helpers
    private List<CallType> _callTypes;
    /**
     * Provider link lookup rows; a call shows the provider link icon when any row matches its
     * office id and type in getUseItem. _callTypes above feeds getCallTypeName.
     */
    private List<HCCUse> _hccUseItems = null;

    // Administration
    private boolean _errorLoading = false;
    /**
     * Recreated on every setupAlertGroup call, so the alert list reflects the latest rebuild.
     */
    private AlertsHelper _alertsHelper;
    /**
     * Created once by initGPS and reloaded after the database is reopened; every GPS icon, GPS
     * context menu and check-in or check-out action on this screen goes through it.
     */
    private GPSEventsHelper _gpsEventsHelper;
    /**
     * Lets onCreated run the failed reading retry prompt only the first time; later prompts come
     * from childFinished and onLocationReadingComplete.
     */
    private boolean _firstCreation = true;
    
    /** 
     * Physician Offices - Referral Sources
     */
    private Map<Integer, PhysicianOffices> _physicianOffices;
    
    /** 
     * Facilities - Referral Sources
     */
    private Map<Integer, Facilities> _facilities;
    
    
    /**
     * Milliseconds per minute (60 × 1000 = 60,000), used to turn a check-out time difference into
     * the call duration in whole minutes.
     */
    private static final int MILLI_MINUTE_DIVISOR = 60*1000;

    // constructor
    public DashboardPresenter (RslState rslState)
    {
        super (rslState);

        // Any exception from the loading steps below is logged and sets _errorLoading instead of
        // propagating; the flag stays set for the life of this presenter, and onCreated shows the
        // dashboard error message when it is set.
        try
        {
            // Load up the Dashboard's GPS events helper
            initGPS();

            // Intialize helpers
            loadCallTypes();
            // The lookups must load before setupDashboardItems: row building calls getCallTypeName
            // over _callTypes and hasProviderLinkUser over _hccUseItems, and rendering calls
            // needsGPSReading over the referral source maps.
            loadReferralSources();
            loadHccUseItems();

            // Calls and Contacts for this particular AC
            setupDashboardItems();
        }
        catch (Exception e)
        {
            Logger.warning(logTag(), e);
            _errorLoading = true;
        }
    }

    /**
     * Creates the GPS events helper on first use, giving it the system, database, state, this
     * presenter and the Call reading type. On later calls, such as after the database is reopened
     * in childFinished, it reloads the existing helper instead of building a new one.
     */
    private void initGPS()
    {
        if ( null == _gpsEventsHelper )
            _gpsEventsHelper = new GPSEventsHelper (_system, _db, _rslstate, this, GPSReadingType.Call);
        else
            _gpsEventsHelper.reload();
    }

    /**
     * Replaces the provider link use list wholesale on each call.
     */
    private void loadHccUseItems()
    {
        _hccUseItems = HCCUseQuery.loadAll (_db);
    }

    /**
     * Call type descriptions used by getCallTypeName; a call whose type id is missing here renders
     * with an empty type.
     */
    private void loadCallTypes()
    {
        _callTypes = CallTypeQuery.loadAll (_db);
    }

    /**
     * Builds id-keyed maps of every physician office and facility so needsGPSReading can find
     * coordinates without a scan. A capacity of 1.4 times the row count keeps the map under the
     * default 0.75 load factor, so filling it needs no rehash: for 100 offices the requested 140
     * rounds up to 256 buckets with a resize threshold of 192. A duplicate id keeps the last row
     * loaded.
     */
    private void loadReferralSources()
    {
        List<PhysicianOffices> physicianOffices = PhysicianOfficesQuery.loadAll(_db);
        List<Facilities> facilities = FacilitiesQuery.loadAll(_db);
        _physicianOffices = new HashMap<Integer, PhysicianOffices>((int)(physicianOffices.size()*1.4));
        _facilities = new HashMap<Integer, Facilities>((int)(facilities.size()*1.4));
        
        // The key must match the office id stored on calls of the physician office type, since
        // needsGPSReading looks calls up by that id.
        for (PhysicianOffices physician : physicianOffices) {
            _physicianOffices.put(physician.getpoid(), physician);
        }
        
        for (Facilities facility : facilities) {
            _facilities.put(facility.getfaid(), facility);
        }
    }

    /**
     * Rebuilds all dashboard data. Activity rows come first, in the group order alerts, calls,
     * reminders, open calls, next-day calls, worker GPS; then the feature list and the result
     * figures. Clearing the activity list first makes a rebuild replace rather than append, and
     * callers that refresh a live view stop the list adapter around this call.
     */
    private void setupDashboardItems ()
    {
        _dashboardTAItems.clear();

        setupTodayActivityItems();
        setupFeatureItems();
        setupResultItems();
    }

    /**
     * Reads the AC dashboard rows by fixed position and parses each total string into an integer
     * value and, for all but the budget quota, a percentage.
     */
    private void setupResultItems()
    {
        List<ACDashboard> acDashboardItems = ACDashboardQuery.loadAll(_db);
        // The AC dashboard query returns rows by position (the DASHBOARD_RESULTS_*_INDEX constants):
        // 0 is budget quota, 1 is MTD, 2 is projection and 3 is YTD. A result with fewer than four
        // rows throws here, and the constructor then records it as a loading error.
        ACDashboard budgetQuota = acDashboardItems.get(DASHBOARD_RESULTS_MONTHLYVALUE_INDEX);
        ACDashboard projection = acDashboardItems.get(DASHBOARD_RESULTS_MONTHLYPROJECTION_INDEX);
        ACDashboard mtd = acDashboardItems.get(DASHBOARD_RESULTS_MTDACTUAL_INDEX);
        ACDashboard ytd = acDashboardItems.get(DASHBOARD_RESULTS_YTDACTUAL_INDEX);

        // budget quota
        _resultBudgetQuotaVal = parseTotalIntValue(budgetQuota.gettotal());

        //MTD
        String sMTD = mtd.gettotal();
        // One total string feeds both parsers, since it holds the value and an optional
        // parenthesised percent; for "42 (87.5%)" the value is 42 and the percent 87.5.
        _resultMTDVal = parseTotalIntValue(sMTD);
        _resultMTDPercent = parsePercentValue(sMTD);

        // projection
        String sProjection = projection.gettotal();
        _resultProjectionVal = parseTotalIntValue(sProjection);
        _resultProjectionPercent = parsePercentValue(sProjection);

        //YTD
        String sYTD = ytd.gettotal();
        _resultYTDVal = parseTotalIntValue(sYTD);
        _resultYTDPercent = parsePercentValue(sYTD);
    }

    /**
     * Returns the integer before an opening parenthesis, or the whole trimmed string's value when
     * there is none. Example: " 1250 (96%) " trims to "1250 (96%)", '(' sits at index 5, and
     * "1250" parses to 1250. Null or empty input, or a parse that yields null, gives 0.
     */
    private int parseTotalIntValue(String total)
    {
        Integer totalValue = null;
        if (Utilities.isNullOrEmpty(total) == false)
        {
            total = total.trim();
            
            int iPercent = total.indexOf("(");
            if (iPercent >= 0)
            {
                String s1 = total.substring(0, iPercent);
                totalValue = Utilities.parseInt( s1.trim() );                  
            }
            else
            {
                totalValue = Utilities.parseInt(total);  
            }
        }

        return (totalValue != null) ? totalValue : 0;
    }

    // parse string to get %
    private double parsePercentValue(String total)
    {
        // Returns the number between '(' and the first '%', or 0 when the input is null or empty,
        // when there is no '(', when '%' is missing or at index 0, or when parsing yields null.
        // Example: in "1250 (96.4%)" '(' is at 5 and '%' at 10, so the text between them, "96.4",
        // parses to 96.4.
        Double totalValue = null;
        if (Utilities.isNullOrEmpty(total) == false)
        {
            total = total.trim();
            
            int iPercent = total.indexOf("(");
            if (iPercent >= 0)
            {
                int iPercentSign = total.indexOf('%');
                if (iPercentSign > 0)
                {
                    String s1 = total.substring(iPercent + 1, iPercentSign);
                    totalValue = Utilities.parseDouble(s1);                  
                }
            }
        }
        return (totalValue != null) ? totalValue : 0;
    }

    /**
     * The call order here is the on-screen order of the activity groups, because each step appends
     * its group row and its children to _dashboardTAItems.
     */
    private void setupTodayActivityItems ()
    {
        setupAlertGroup();
        setupCallItems ();
        setupReminderItems ();
        setupOpenCallItems ();
        setupNextDayCallItems();
        setupWorkerGPSReadingNeeded();
    }

    /**
     * Appends one child row for a today call. When the call's office was not among the loaded
     * referral sources (rsCache is null), the row gets a placeholder title, no phone and
     * CALL_STATUS_UNKNOWN, which handleCallListItemLongClick uses to ignore the row. Otherwise the
     * title and phone come from the cache and the status text from the call's status code. The
     * formatted time becomes the row description; the time shown on screen is read from the call
     * itself in getActivityItemData.
     */
    private void addCallItemToDashboard(ICalls call, CacheRSItem rsCache, boolean hasUnsignedOrders, boolean hasProviderLink, boolean hasSpecialDates, boolean hasIncompleteFaceToFace)
    {
        if (rsCache == null) {
            _dashboardTAItems.add(new CallItem("AC not assigned to this Office/Facility", HDateTime.TimeFormat_HM_AMPM.format(call.getcalldate()), getCallTypeName(call.getctid()), "", hasProviderLink, hasUnsignedOrders, hasSpecialDates, hasIncompleteFaceToFace, call.getcaid(), CALL_STATUS_UNKNOWN));
        }
        else {
            CallItem callItem = new CallItem(rsCache._title,
                    HDateTime.TimeFormat_HM_AMPM.format(call.getcalldate()),
                    getCallTypeName(call.getctid()),
                    Utilities.isNullOrEmpty(rsCache._phone) ? "" : rsCache._phone,
                    hasProviderLink,
                    hasUnsignedOrders,
                    hasSpecialDates,
                    hasIncompleteFaceToFace,
                    call.getcaid(),
                    CallStatus.getCallStatusDescription(call.getstatus()));

            _dashboardTAItems.add(callItem);
        }
    }

    /**
     * Same as addCallItemToDashboard but builds a NextDayCallItem, whose NEXT_DAY_CALLS group type
     * sends rendering and clicks to the next-day branches and lookups in _nextDayCalls.
     */
    private void addNextDayCallItemToDashboard(ICalls call, CacheRSItem rsCache, boolean hasUnsignedOrders, boolean hasProviderLink, boolean hasSpecialDates, boolean hasIncompleteFaceToFace)
    {
        if (rsCache == null) {
            _dashboardTAItems.add(new NextDayCallItem("AC not assigned to this Office/Facility", HDateTime.TimeFormat_HM_AMPM.format(call.getcalldate()), getCallTypeName(call.getctid()), "", hasProviderLink, hasUnsignedOrders, hasSpecialDates, hasIncompleteFaceToFace, call.getcaid(), CALL_STATUS_UNKNOWN));
        }
        else {
            NextDayCallItem callItem = new NextDayCallItem(rsCache._title,
                    HDateTime.TimeFormat_HM_AMPM.format(call.getcalldate()),
                    getCallTypeName(call.getctid()),
                    Utilities.isNullOrEmpty(rsCache._phone) ? "" : rsCache._phone,
                    hasProviderLink,
                    hasUnsignedOrders,
                    hasSpecialDates,
                     hasIncompleteFaceToFace,
                    call.getcaid(),
                    CallStatus.getCallStatusDescription(call.getstatus()));

            _dashboardTAItems.add(callItem);
        }
    }

    /**
     * Adds the alerts group row only when there is at least one alert; its count is the unread
     * count, which getActivityItemData shows as a bold badge when above zero. The group has no
     * children, and clicking it opens the alert selection view instead of expanding.
     */
    private void setupAlertGroup(){

        _alertsHelper = new AlertsHelper(_db, _rslstate);
        List<MobileAlerts> mobileAlerts = _alertsHelper.getAllAlerts();
        if (mobileAlerts != null && mobileAlerts.isEmpty() == false)
        {
            String title = String.format ("Alerts");
            _dashboardTAItems.add (new GroupItem(title, null, 6100,
                    _alertsHelper.getUnreadAlertsCount(mobileAlerts),
                    (long)DASHBOARD_LIST_ALERT_ITEM, TAType.ALERT));
        }
    }

    /**
     * Loads today's calls into _calls, adds the "Calls Scheduled (n)" group row, then one child
     * row per call. The first pass collects office ids for the batch lookups, and the second
     * resolves each call's referral source and icon flags from the loaded lists, so each lookup
     * query runs once per rebuild rather than once per call.
     */
    private void setupCallItems ()
    {
        _calls = CallsQuery.loadForToday(_db);
        String title = String.format ("Calls Scheduled (%d)", _calls.size());
        _dashboardTAItems.add (new GroupItem(title, null, 1091,
                                             (long)DASHBOARD_GROUP_CALLS, TAType.CALL));
        // Physicians and Facilities needed
        List<Integer> facilityIds = new ArrayList<Integer> ();
        // Facility and physician id lists are kept free of repeats through indexInList; officeIds
        // keeps every call's id, repeats and both office types included, for the unsigned order
        // and special date queries.
        List<Integer> physicianIds = new ArrayList<Integer> ();
        List<Integer> officeIds = new ArrayList<Integer> ();// facilities and physicians

        for (ICalls callItem : _calls)
        {
            // Any office type other than the facility code is treated as a physician office here.
            if (callItem.getofficetype() == OfficeType.Facility.Code)
            {
                if (!indexInList (facilityIds, callItem.getofficeid()))
                    facilityIds.add(callItem.getofficeid());
            }
            else
            {
                if (!indexInList (physicianIds, callItem.getofficeid()))
                    physicianIds.add (callItem.getofficeid());
            }

            officeIds.add (callItem.getofficeid());
        }

        // Get lookup info to associate with each call
        List<CacheRSItem> physicians = loadRSInfo (_db, OfficeType.PhysicianOffice.Code, physicianIds);
        List<CacheRSItem> facilities = loadRSInfo (_db, OfficeType.Facility.Code, facilityIds);
        // Data behind the per-call icons
        List<UnsignedOrders> unsignedOrders = UnsignedOrdersQuery.loadForIDList (_db, officeIds);
        // Loaded once per rebuild and matched per call in callHasIncompleteFtF.
        List<PatientFaceToFaceHomeHealth> unsignedFaceToFaces = PatientFaceToFaceHomeHealthQuery.loadUnsigned(_db, null);
        // Special dates are loaded relative to the current date and time for every office in
        // officeIds.
        List<CalendarSpecialDates> calendarSpecialDates = CalendarEventQuery.loadSpecialDates (_db, officeIds, new HDateTime());

        for (ICalls callItem : _calls)
        {
            // The office type picks which cache list is searched; a null result means the office
            // was not in the loaded rows, and addCallItemToDashboard then builds its placeholder
            // row.
            CacheRSItem rsCache = getRSCache (callItem.getofficeid(),
                                              (callItem.getofficetype() == OfficeType.Facility.Code) ? facilities : physicians);

            addCallItemToDashboard (callItem,
                    rsCache,
                    callHasUnsignedOrder(callItem, unsignedOrders),
                    hasProviderLinkUser(callItem),
                    callHasSpecialDates(callItem, calendarSpecialDates),
                    callHasIncompleteFtF(callItem, unsignedFaceToFaces));
        }
    }

    /**
     * Adds a childless worker GPS group row when GPS is enabled in settings and the current AC
     * record reports that it needs a reading; clicking that row in onListItemClick opens geocode
     * capture for the AC's home.
     */
    private void setupWorkerGPSReadingNeeded() {
        Integer acID = _rslstate.getACID();
        AdmissionCoordinator ac = AdmissionCoordinatorQuery.getAdmissionCoordinator(_db, acID);

        if (Settings.ENABLE_RSL_GPS.getValueAsBoolean() && ac.needsGPSReading()) {
            String title = ResourceString.GPS_Get_Worker_Home.toString();
            _dashboardTAItems.add(new GroupItem(title, null, Icons.ButtonIcons.PUSHPIN.intValue(), (long)DASHBOARD_GROUP_WORKER_GPS, TAType.WORKER_GPS));
        }
    }

    /**
     * True when any unsigned order has the call's office id and office type; both must match, so
     * an order for the same id under the other office type does not count. The order's Integer
     * fields are unboxed with intValue for the comparison.
     */
    private boolean callHasUnsignedOrder(ICalls callItem, List<UnsignedOrders> unsignedOrderList)
    {
        int id = callItem.getofficeid();
        int type = callItem.getofficetype();
        for(UnsignedOrders order:unsignedOrderList)
        {
            if(order.getofficeid().intValue() == id && order.getofficetype().intValue() == type)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an entry for the call's office id and type has a birthday or an anniversary; a
     * matching entry with neither is passed over and the search continues.
     */
    private boolean callHasSpecialDates(ICalls callItem, List<CalendarSpecialDates> specialDateList)
    {
        boolean retVal = false;
        int id = callItem.getofficeid();
        int type = callItem.getofficetype();
        for (ICalendarSpecialDates specialDate : specialDateList)
        {
            if (specialDate.getGroupId() == id && specialDate.getGroupType() == type)
            {
                if (specialDate.hasBirthday() ||
                    specialDate.hasAnniversay() )
                {
                    retVal = true;
                    break;
                }
            }

        }
        return retVal;
    }

    /**
     * Facility calls always give false; for any other office type it is true when an unsigned
     * face-to-face record carries the call's office id as its poid. Records with a null poid are
     * skipped, and equals compares the boxed poid with the autoboxed id by value.
     */
    private boolean callHasIncompleteFtF(ICalls callItem, List<PatientFaceToFaceHomeHealth> unsignedFaceToFaces)
    {
        boolean retVal = false;
        if (callItem.getofficetype().equals(OfficeType.Facility.Code))
        {
            // Facilities don't have f2f
            return retVal;
        }

        int id = callItem.getofficeid();

        for (PatientFaceToFaceHomeHealth f2f : unsignedFaceToFaces)
        {
            if (f2f.getPoid() != null && f2f.getPoid().equals(id))
            {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * Linear search of _hccUseItems for the first row whose group id and group type equal the
     * office id and type; null when none matches.
     */
    private HCCUse getUseItem(int officeId, int officeType)
    {
        for (HCCUse item : _hccUseItems)
        {
            if (item.getgroupid() == officeId &&
                item.getgrouptype() == officeType)
                return item;
        }

        return null;
    }

    /**
     * The mere presence of a matching provider link use row is what turns on the provider link
     * icon for a call.
     */
    private boolean hasProviderLinkUser(ICalls callItem)
    {
        boolean hasProviderLink = getUseItem (callItem.getofficeid(), 
                callItem.getofficetype()) != null;
        return hasProviderLink;
    }

    /**
     * Resolves a call type id to its description by linear search; an unknown id gives an empty
     * string rather than null, so row text never shows null.
     */
    private String getCallTypeName (int ctid)
    {
        for (CallType type : _callTypes)
        {
            if (ctid == type.getctid())
                return type.getdescription();
        }

        return "";
    }

    /**
     * Returns the cached referral source whose id equals officeId, comparing the boxed officeId
     * with the int _id through autoboxing; null when absent. officeId must not be null, since
     * equals is called on it.
     */
    private static CacheRSItem getRSCache (Integer officeId, List<CacheRSItem> rsCache)
    {
        for (CacheRSItem item : rsCache)
        {
            if (officeId.equals(item._id))
                return item;
        }

        return null;
    }

    /**
     * Membership test that keeps the id lists distinct; equals compares by value, so two Integer
     * objects holding the same id count as the same.
     */
    private static boolean indexInList (List<Integer> indexes, Integer val)
    {
        for (Integer index : indexes)
        {
            if (index.equals(val))
                return true;
        }

        return false;
    }

    /**
     * Loads the referral sources for the given ids in one query and turns each into a cache item.
     * Physician offices get a "first last" title and facilities use their name; a second "address
     * city,state" line prints a null or empty address as nothing. Any office type code other than
     * physician office takes the facility branch, and an empty id list still runs the query.
     */
    private static List<CacheRSItem> loadRSInfo (IDatabase database, int officeType, 
                                                 List<Integer> ids)
    {
        List<CacheRSItem> rsItems = new ArrayList<CacheRSItem> ();
        if (officeType == OfficeType.PhysicianOffice.Code)
        {
            List<PhysicianOffices> physicians = PhysicianOfficesQuery.loadForIDList (database, ids);

            for (PhysicianOffices office : physicians)
            {
                // String.format prints a null first or last name as the text "null".
                String title = String.format ("%s %s", office.getfirstname(), office.getlastname());
                String remaining = String.format ("%s %s,%s", 
                                                  Utilities.isNullOrEmpty(office.getaddress()) ? "" : office.getaddress(),
                                                  office.getcity(), office.getstate());

                CacheRSItem rsItem = new CacheRSItem (office.getpoid(), OfficeType.PhysicianOffice.Code, title, 
                                          remaining, office.getphone());
                rsItems.add (rsItem);
            }
        }
        else
        {
            List<Facilities> facilities = FacilitiesQuery.loadForIDList (database, ids);

            for (Facilities facility : facilities)
            {
                String title = facility.getname();
                String remaining = String.format ("%s %s,%s", 
                                                    Utilities.isNullOrEmpty(facility.getaddress()) ? "" : facility.getaddress(),
                                                    facility.getcity(), facility.getstate());

                CacheRSItem rsItem = new CacheRSItem (facility.getfaid(), OfficeType.Facility.Code, title, 
                                           remaining, facility.getphone());
                rsItems.add (rsItem);
            }
        }

        return rsItems;
    }

    /**
     * Loads reminders for the current date into _reminders, adds the "Reminders (n)" group and one
     * child per reminder keyed by its id. Rendering reads the description again from _reminders by
     * id, so the shown text follows the list rather than the row's stored title.
     */
    private void setupReminderItems()
    {
        _reminders = ACRemindersQuery.loadForDate(_db, new HDateTime());
        String title = String.format ("Reminders (%d)", _reminders.size());
        _dashboardTAItems.add (new GroupItem(title, null, Icons.ListIcons.DASHBOARD_REMINDER_ICON.intValue(), 
                                             (long)DASHBOARD_GROUP_REMINDERS, TAType.REMINDER));

        for (ACReminders reminder : _reminders)
           _dashboardTAItems.add (new ReminderItem(reminder.getdescription(),
                                                   reminder.getrid()));
    }

    /**
     * Loads open calls relative to the current time, adds the "Open Past Calls (n)" group and one
     * child per call. Only names are resolved here, so these rows carry no icon flags; a call
     * whose office is not found gets the title "NA" and still opens its menu on click.
     */
    private void setupOpenCallItems ()
    {
        _openCalls = CallsQuery.loadOpenCalls(_db, new HDateTime());
        String title = String.format ("Open Past Calls (%d)", _openCalls.size());
        _dashboardTAItems.add (new GroupItem(title, null, 1091,
                                             (long)DASHBOARD_GROUP_OPENCALLS, TAType.OPEN_CALL));

        // Get list of facility and office IDs so that names can be resolved later
        List<Integer> facilityIds = new ArrayList<Integer> ();
        List<Integer> physicianIds = new ArrayList<Integer> ();

        for (ICalls callItem : _openCalls)
        {
            if (callItem.getofficetype() == OfficeType.Facility.Code)
            {
                if (!indexInList (facilityIds, callItem.getofficeid()))
                    facilityIds.add(callItem.getofficeid());
            }
            else
            {
                if (!indexInList (physicianIds, callItem.getofficeid()))
                    physicianIds.add (callItem.getofficeid());
            }
        }

        // Get lookup info to associate with each call
        List<CacheRSItem> physicians = loadRSInfo (_db, OfficeType.PhysicianOffice.Code, physicianIds);
        List<CacheRSItem> facilities = loadRSInfo (_db, OfficeType.Facility.Code, facilityIds);

        for (ICalls callItem : _openCalls)
        {
            CacheRSItem rsCache =
                getRSCache (callItem.getofficeid(),
                            (callItem.getofficetype() == OfficeType.Facility.Code) ? facilities : physicians);

            OpenPastCallItem openCallItem = 
                 new OpenPastCallItem ((rsCache == null) ? "NA" : rsCache._title, 
                                       HDateTime.DateFormat_MDY.format (callItem.getcalldate()),                                       
                                       HDateTime.TimeFormat_HM_AMPM.format (callItem.getcalldate()),                                       
                                       getCallTypeName(callItem.getctid()),
                                       callItem.getstatus(),
                                       callItem.getcaid());

            _dashboardTAItems.add (openCallItem);
        }
    }

    /**
     * Builds the next day's calls group the same way setupCallItems builds today's, but from
     * tomorrow's calls into _nextDayCalls and with NextDayCallItem children. Its "Next Day's Calls
     * (n)" title is the one onDeleteCall updates when a deleted call came from this list.
     */
    private void setupNextDayCallItems()
    {
        _nextDayCalls = CallsQuery.loadForTomorrow(_db);
        List<UnsignedOrders> unsignedOrders;
        List<PatientFaceToFaceHomeHealth> unsignedFaceToFaces;

        String title = String.format ("Next Day's Calls (%d)", _nextDayCalls.size());
        _dashboardTAItems.add (new GroupItem(title, null, 1091, (long)DASHBOARD_GROUP_CALLS, TAType.NEXT_DAY_CALLS));

        // Physicians and Facilities needed
        List<Integer> facilityIds = new ArrayList<Integer> ();
        List<Integer> physicianIds = new ArrayList<Integer> ();
        List<Integer> officeIds = new ArrayList<Integer> ();// facilities and physicians

        for (ICalls callItem : _nextDayCalls)
        {
            if (callItem.getofficetype() == OfficeType.Facility.Code)
            {
                if (!indexInList (facilityIds, callItem.getofficeid()))
                    facilityIds.add(callItem.getofficeid());
            }
            else
            {
                if (!indexInList (physicianIds, callItem.getofficeid()))
                    physicianIds.add (callItem.getofficeid());
            }
            officeIds.add (callItem.getofficeid());
        }

        // Get lookup info to associate with each call
        List<CacheRSItem> physicians = loadRSInfo (_db, OfficeType.PhysicianOffice.Code, physicianIds);
        List<CacheRSItem> facilities = loadRSInfo (_db, OfficeType.Facility.Code, facilityIds);
        // Data behind the per-call icons
        unsignedOrders = UnsignedOrdersQuery.loadForIDList (_db, officeIds);
        unsignedFaceToFaces = PatientFaceToFaceHomeHealthQuery.loadUnsigned(_db, null);
        List<CalendarSpecialDates> calendarSpecialDates = CalendarEventQuery.loadSpecialDates (_db, officeIds, new HDateTime());

        for (ICalls callItem : _nextDayCalls)
        {
            CacheRSItem rsCache = getRSCache (callItem.getofficeid(), (callItem.getofficetype() == OfficeType.Facility.Code) ? facilities : physicians);

            addNextDayCallItemToDashboard (callItem,
                                  rsCache,
                                  callHasUnsignedOrder(callItem, unsignedOrders),
                                  hasProviderLinkUser(callItem),
                                  callHasSpecialDates(callItem, calendarSpecialDates),
                                  callHasIncompleteFtF(callItem, unsignedFaceToFaces));

        }
    }

    /**
     * Rebuilds the feature list; each add must stay at the position given by its DASHBOARD_ITEM_*
     * constant, because clicks on the features tab dispatch on row position. Titles and
     * descriptions come from resource strings, and the numbers are handed to the view as icon
     * values.
     */
    private void setupFeatureItems()
    {
        _dashboardFeatureItems.clear();

        // calendar
        _dashboardFeatureItems.add (new FeatureItem(ResourceString.DASHBOARD_CALENDAR_TITLE.toString(), ResourceString.DASHBOARD_CALENDAR_DESC.toString(), 1094, DASHBOARD_ITEM_CALENDAR));
        // QuickList Navigator / Client search
        _dashboardFeatureItems.add (new FeatureItem(ResourceString.DASHBOARD_CLIENTSEARCH_TITLE.toString(), ResourceString.DASHBOARD_CLIENTSEARCH_DESC.toString(),Icons.ListIcons.DASHBOARD_CLIENTSEARCH_ICON.intValue(), DASHBOARD_ITEM_CLIENTSEARCH));
        // Contacts
        _dashboardFeatureItems.add (new FeatureItem(ResourceString.DASHBOARD_CONTACTS_TITLE.toString(), ResourceString.DASHBOARD_CONTACTS_DESC.toString(), 1090, DASHBOARD_ITEM_CONTACTS));
        // Reports
        _dashboardFeatureItems.add (new FeatureItem(ResourceString.DASHBOARD_REPORTS_TITLE.toString(), ResourceString.DASHBOARD_REPORTS_DESC.toString(), 1092, DASHBOARD_ITEM_REPORTS));
        // Non call time
        _dashboardFeatureItems.add (new FeatureItem(ResourceString.DASHBOARD_NONCALL_TITLE.toString(), ResourceString.DASHBOARD_NONCALL_DESC.toString(), 2104, DASHBOARD_ITEM_NONCALL));
    }

    /**
     * Sets up the tabs and visible controls, fills the results controls when the dashboard result
     * setting is non-empty, and selects the active tab. An exception here joins any constructor
     * failure in _errorLoading, after which the error box is shown. The failed GPS reading prompt
     * runs only on the first creation of this presenter.
     */
    @Override
    protected void onCreated (IBaseView view)
    {
        try
        {
            setUpTabs ();
            setVisibleControls ();

            // compareToIgnoreCase("") != 0 holds for any non-empty value, so any text at all in
            // this setting turns on the results data.
            if ( Settings.INCLUDE_IN_RSL_DASHBOARD.getValue().compareToIgnoreCase("") != 0)
            {
                setResultData();
            }
            
            _view.setCurrentTab(TAB_HOST_ID, _activeTabId);
        } catch (Exception e)
        {
            _errorLoading = true;
        }

        if (_errorLoading)
        {
            // Error loading the dashboard
            _view.showMessageBox(ResourceString.DASHBOARD_ERROR.toString(), IBaseView.IconType.ERROR);
        }

        if (_firstCreation) {
            _firstCreation = false;
            askUserIfTheyWantToRetryAnyFailedReadings();
        }
    }

    @Override
    public void onMenuSetup ()
    {
        // Delegates to setUpOptionsMenu whenever the menu is set up.
        setUpOptionsMenu();
    }

    /**
     * Pushes the parsed result figures to the results controls: the budget text, then for MTD,
     * projection and YTD the value, the progress bars and a title with the percent cut to an
     * integer, so 87.9 shows as "87%". The three arrays hold each measure's bar ids in red,
     * yellow, green, blue order to match the RESULT_* indexes. The CAG launch button is shown or
     * removed from the layout by its setting.
     */
    private void setResultData()
    {
        int[] color = new int[]{DASHBOARD_RESULTS_YTD_PROGRESS_RED, DASHBOARD_RESULTS_YTD_PROGRESS_YELLOW,
                DASHBOARD_RESULTS_YTD_PROGRESS_GREEN, DASHBOARD_RESULTS_YTD_PROGRESS_BLUE};

        int[] colorMTD = new int[]{DASHBOARD_RESULTS_MTD_PROGRESS_RED, DASHBOARD_RESULTS_MTD_PROGRESS_YELLOW,
                DASHBOARD_RESULTS_MTD_PROGRESS_GREEN, DASHBOARD_RESULTS_MTD_PROGRESS_BLUE};

        int[] colorProjection = new int[]{DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_RED, DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_YELLOW,
                DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_GREEN, DASHBOARD_RESULTS_MONTHLY_PROJECTION_PROGRESS_BLUE };

        // show budget from AC_Dashboard
        int budgetQuota = _resultBudgetQuotaVal;
        // The ResourceString is joined to the text directly, so its toString supplies the label.
        _view.setText(DASHBOARD_RESULTS_MONTHLY_BUDGET, ResourceString.DB_ResultsMonthlyBudget + " " + String.valueOf(budgetQuota));

        // MTD Progress & Actuals
        double percent = _resultMTDPercent;
        int val = _resultMTDVal;
        _view.setText(DASHBOARD_RESULTS_MTD_VALUE, String.valueOf(val));
        setProgressBar(colorMTD, percent);
        _view.setText(DASHBOARD_RESULTS_MTD_TITLE, "MTD Actual (" + ((int)percent) + "%)");

        // Monthly Projection Progress
        percent = _resultProjectionPercent;
        val = _resultProjectionVal;
        _view.setText(DASHBOARD_RESULTS_MONTHLY_PROJECTION_VALUE, String.valueOf(val));
        setProgressBar(colorProjection, percent);
        _view.setText(DASHBOARD_RESULTS_PROJECTION_TITLE, "Monthly Projection (" + ((int)percent) + "%)");
        
        // YTD Progress & Actuals
        percent = _resultYTDPercent;
        val = _resultYTDVal;
        _view.setText(DASHBOARD_RESULTS_YTD_VALUE, String.valueOf(val));
        setProgressBar(color, percent);
        _view.setText(DASHBOARD_RESULTS_YTD_TITLE, "YTD Actual (" + ((int)percent) + "%)");

        boolean enableCAG = Settings.ENABLE_RSL_CAG.getValueAsBoolean();
        _view.setVisible(DASHBOARD_RESULTS_LAUNCH_CAG, (enableCAG)?IBaseView.VisibilityType.VISIBLE:IBaseView.VisibilityType.GONE);
    }

    /**
     * Sets the same percent on all four bars of one measure and hides them all, then shows the bar
     * for its band: up to 90 red, above 90 and below 100 yellow, 100 up to below 105 green, 105
     * and up blue. Example: 97.5 shows yellow and 100.0 shows green. The array must have at least
     * four entries.
     */
    private void setProgressBar(int[] color, double percent) {

        for (int i=0;i<4;i++) {
            _view.setProgressPercent(color[i], (int)percent);
            _view.setVisible(color[i], IBaseView.VisibilityType.GONE);
        }


        if (percent <= 90) {
            _view.setVisible(color[RESULT_RED_INDEX], IBaseView.VisibilityType.VISIBLE);
        }
        else if (percent>90 && percent<100) {
            _view.setVisible(color[RESULT_YELLOW_INDEX], IBaseView.VisibilityType.VISIBLE);
        }
        else if (percent>=100 && percent<105) {
            _view.setVisible(color[RESULT_GREEN_INDEX], IBaseView.VisibilityType.VISIBLE);
        }
        else  if (percent >= 105) {
            _view.setVisible(color[RESULT_BLUE_INDEX], IBaseView.VisibilityType.VISIBLE);
        }
    }

    private void setUpOptionsMenu()
    {
        // Registers the sync, maintenance, notes and about items with their resource titles; the
        // trailing numbers are passed to the view as given.
        _view.setupMenuItem (0, MENU_SYNC, 0, ResourceString.ACTION_SYNC.toString(), 
                             3001);
        _view.setupMenuItem (0, MENU_MAINTENANCE, 0, ResourceString.MENU_MAINTENANCE.toString(), 
                             3005);
        _view.setupMenuItem (0, MENU_NOTES, 0,
                             ResourceString.MENU_NOTES.toString(), 3009); 
        _view.setupMenuItem (0, MENU_ABOUT, 0, ResourceString.MENU_ABOUT.toString(), 
                             3010);
    }

    @Override
    public boolean onButtonPressed(int id)
    {
        // The two result tab buttons open the activity summary report or the call activity
        // guidance report and report the press as handled; any other id goes to the base
        // presenter, whose answer is passed back.
        switch (id)
        {
            case DASHBOARD_RESULTS_ACTIVITY_REPORT:
            {
                _view.startView(RslViewType.ActivitySummaryReport, new ActivitySummaryReportPresenter(_rslstate));
                return true;
            }

            case DASHBOARD_RESULTS_LAUNCH_CAG:
            {
                _view.startView(RslViewType.CallActivityGuidanceReport, new CallActivityGuidanceReportPresenter(_rslstate));
                return true;
            }

            default:
            {
                return super.onButtonPressed(id);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected (int menuId)
    {
        // Returns true for the four known menu ids after starting their action, and false for
        // anything else, including MENU_S.
        switch (menuId)
        {
            case MENU_SYNC:
                performRenew();
                return true;

            case MENU_MAINTENANCE:
                startMaintenance();
                return true;

            case MENU_NOTES:
                startNotes();
                return true;

            case MENU_ABOUT:
                startAbout();
                return true;

            default:
                return false;
        }
    }

    /**
     * If there is a NonCallTime (Visit Time) event going on and it doesn't have a  completed GPS event
     * associated with it, pop up the screen to edit the time and have another chance to checkout from GPS
     */
    private void startAnIncompleteNVT() {

        // Scans non-call times in the query's date order and opens the editor for the first one
        // whose check-out is not complete; later ones wait until childFinished sees that one
        // checked out and calls this again.
        NonVisitTimeQuery nonVisitTimeQuery = new NonVisitTimeQuery(_db);
        List<NonVisitTime> nonVTs = nonVisitTimeQuery.loadNonVisitTimeOrderedByDate();
        for (NonVisitTime nonVisitTime : nonVTs) {
            boolean checkoutCompleted = _gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nonVisitTime.getNvtid());

            // The first NVT we find that has not been checked out,  start a view with that nvt as the model
            if (!checkoutCompleted) {
                _view.startView(RslViewType.NonCallTimeEdit, new NonCallTimeEditPresenter(_rslstate, nonVisitTime));
                break;
            }

        }
    }

    private void performRenew()
    {
        // Gate for sync: when check-in is required, the first non-call time without a completed
        // check-out blocks sync and offers to open it, and sync is also refused while a GPS
        // reading is running. Only after both checks and a Yes on the confirmation does it open
        // the renew view; a null or No answer does nothing.
        if (Settings.CHECK_IN_REQUIRED.getValueAsBoolean()) {

            NonVisitTimeQuery nonVisitTimeQuery = new NonVisitTimeQuery(_db);
            List<NonVisitTime> nonVTs = nonVisitTimeQuery.loadNonVisitTimeOrderedByDate();
            for (NonVisitTime nonVisitTime : nonVTs) {
                boolean checkoutCompleted = _gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nonVisitTime.getNvtid());

                if (!checkoutCompleted) {
                    ResourceString[] resStr = new ResourceString[]{ResourceString.ACTION_OK, ResourceString.ACTION_CANCEL};
                    ResourceString result = _view.showMessageBox("A Check-Out reading must be taken for Non-Call Activity before you can sync. Would you like to do this now?", resStr, IBaseView.IconType.ERROR);

                    // A null result and Cancel both end without opening anything; the return after
                    // the switch stops the sync in every case once an incomplete check-out is
                    // found.
                    if (result != null) {
                        switch (result) {
                            case ACTION_OK:
                                startAnIncompleteNVT();
                                break;
                            case ACTION_CANCEL:
                            default:
                        }

                    }
                    return;
                }
            }
        }

        if (_system.Location().isTakingGPSReading()) {
            _view.showMessageBox("RSL Cannot Sync While GPS Reading is in Progress", IBaseView.IconType.ERROR);
            return;
        }

        ResourceString result =
                _view.showMessageBox (ResourceString.MX_RenewConfirm.toString(),
                                      ResourceString.MX_RenewConfirmDesc.toString(),
                                      new ResourceString[] { ResourceString.ACTION_YES, ResourceString.ACTION_NO},
                                      IBaseView.IconType.QUESTION);

        if (result == null)
            return;

        switch(result)
        {
            case ACTION_YES:
                RenewPresenter presenter = new RenewPresenter (_rslstate);
                _view.startView(RslViewType.MaintenanceRenewView, presenter);
                break;

            case ACTION_NO:
            default:
                break;
        }
    }

    protected ResourceString longClickCallItemMenu(ICalls call)
    {
        // Context menu for a today call row. Closed calls offer documenting call details; other
        // calls offer documenting the open call and deleting it. Unsigned items appear only for
        // physician office calls and competitive info only when its setting is on;
        // handleCallListItemLongClick switches on the returned choice.
        List<ResourceString> items = new ArrayList<ResourceString> ();
        items.add(ResourceString.DASHBOARD_CALLS_VIEW);
        items.add(ResourceString.DASHBOARD_CALLS_VIEW_REFSRC);

        // equals is called on the enum constant, so a null call status simply counts as not
        // closed; the office type check below works the same way.
        if (CallStatus.Closed.equals(call.getstatus()))
            items.add (ResourceString.DASHBOARD_DOCUMENT_CALL_DETAILS);
        else
        {
            items.add(ResourceString.DASHBOARD_CALLS_DOCUMENT_OPEN_CALL);
            items.add (ResourceString.DASHBOARD_CALLS_DELETE);
        }

        if (OfficeType.PhysicianOffice.equals (call.getofficetype()))
            items.add (ResourceString.DASHBOARD_CALLS_UNSIGNED_ITEMS);

        items.add (ResourceString.DASHBOARD_CALLS_PROVIDER_LINK_USER);
        items.add (ResourceString.DASHBOARD_CALLS_SPECIAL_DATE);

        if (Settings.VIEWCOMPETITIVEINFO.getValueAsBoolean())
            items.add(ResourceString.DB_ViewCompetitiveInfo);

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);
    }

    protected ResourceString longClickReminderItemMenu(ActivityItem item)
    {
        // Offers add, edit and delete for a reminder row; handleReminderListItemLongClick acts on
        // the choice.
        List<ResourceString> items = new ArrayList<ResourceString> ();
        items.add(ResourceString.ACTION_ADD);
        items.add(ResourceString.ACTION_EDIT);
        items.add (ResourceString.ACTION_DELETE);

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);
    }

    private void handleReminderGroupListItemLongClick(int itemIndex, ActivityItem item)
    {
        // The reminders group row offers only a new reminder; a null choice or any other value
        // does nothing.
        ResourceString option = longClickReminderGroupItemMenu(item);
        if (option != null)
        {
            switch(option)
            {
                case Reminders_New:
                    onNewReminder();
                    break;

                // none shall be processed anyway
                case ACTION_CANCEL:
                default:
            }
        }
    }

    private ResourceString longClickReminderGroupItemMenu(ActivityItem item)
    {
        // Single-entry menu for the reminders group row.
        List<ResourceString> items = new ArrayList<ResourceString> ();
        items.add(ResourceString.Reminders_New);

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);
    }

    private void handleNextDayCallsListItemLongClick(int itemIndex, ActivityItem item)
    {
        // Rows built without a resolved referral source carry CALL_STATUS_UNKNOWN and are ignored.
        // Otherwise the call is found in _nextDayCalls by row id, the next-day menu is shown and
        // the choice dispatched; documenting the open call opens the calls editor for that call.
        if (item instanceof NextDayCallItem && ((NextDayCallItem) item).getStatus().equals(CALL_STATUS_UNKNOWN)) {
            return;         // Go no further if the value is nonexistent.
        }

        // The row id must still be in _nextDayCalls, since the menu builder reads the call's
        // office type straight away.
        Calls call = getNextDayCallFromID ((item).getID());
        ResourceString option = longClickNextDayCallItemMenu(call);
        if (option != null)
        {
            switch(option)
            {
                case DASHBOARD_CALLS_VIEW:
                    onViewCall(call);
                    break;
                case DASHBOARD_CALLS_VIEW_REFSRC:
                    onViewReferralSource(call);
                    break;
                case DASHBOARD_CALLS_DOCUMENT_OPEN_CALL:
                    onCallsEditor (call, _calls);
                    break;
                case DASHBOARD_CALLS_DELETE:
                    onDeleteCall (call);
                    break;
                case DASHBOARD_CALLS_UNSIGNED_ITEMS:
                    onUnsignedItems (call);
                    break;
                case DASHBOARD_CALLS_PROVIDER_LINK_USER:
                    onProviderLink (call);
                    break;
                case DASHBOARD_CALLS_SPECIAL_DATE:
                    onSpecialDate(call);
                    break;
                case RSL_LaunchGoogleMapsCall:
                    onLaunchGoogleMaps(call);
                    break;
                case DB_ViewCompetitiveInfo:
                    onViewCompetitiveInfo(call);
                    break;
                case GPS_GetReading:
                    getGPSReading(call);
                    break;
                // none shall be processed anyway
                case ACTION_CANCEL:
                default:
            }
        }
    }

    private void onNewReminder()
    {
        // Opens the reminder editor with no reminder to edit and the current list; childFinished
        // reloads reminders when the editor ends with Save.
        _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, null, _reminders));
    }
    private void handleOpenPastCallListItemLongClick(int itemIndex, ActivityItem item)
    {
        // The menu is shown before the call is looked up; view, document and delete all act on the
        // call found in _openCalls by the row id.
        ResourceString option = longClickOpenPastCallItemMenu(item);
        Calls call = getOpenCallFromID ((item).getID());
        if (option != null)
        {
            switch(option)
            {
                case DASHBOARD_CALLS_VIEW:
                    onViewCall(call);
                    break;

                case DASHBOARD_CALLS_DOCUMENT_OPEN_CALL:
                    onCallsEditor (call, _openCalls);
                    break;

                case DASHBOARD_CALLS_DELETE:
                    onDeleteOpenCall (call);
                    break;
                    
                // none shall be processed anyway
                case ACTION_CANCEL:
                default:
            }
        }
    }    

    private ResourceString longClickOpenPastCallItemMenu(ActivityItem item)
    {
        // Fixed three-entry menu for open past call rows.
        List<ResourceString> items = new ArrayList<ResourceString> ();
        items.add(ResourceString.DASHBOARD_CALLS_VIEW);
        items.add(ResourceString.DASHBOARD_CALLS_DOCUMENT_OPEN_CALL);
        items.add(ResourceString.DASHBOARD_CALLS_DELETE);

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);
    }

    private ResourceString longClickNextDayCallItemMenu(ICalls call) {
        // Unlike the today menu, next-day calls always offer documenting and deleting, plus the
        // map entry; the GPS reading entry is added only when GPS is enabled and the office has no
        // stored coordinates according to needsGPSReading.
        List<ResourceString> items = new ArrayList<ResourceString> ();
        items.add(ResourceString.DASHBOARD_CALLS_VIEW);
        items.add(ResourceString.DASHBOARD_CALLS_VIEW_REFSRC);
        items.add(ResourceString.DASHBOARD_CALLS_DOCUMENT_OPEN_CALL);
        items.add (ResourceString.DASHBOARD_CALLS_DELETE);

        if (OfficeType.PhysicianOffice.equals (call.getofficetype()))
            items.add (ResourceString.DASHBOARD_CALLS_UNSIGNED_ITEMS);

        items.add (ResourceString.DASHBOARD_CALLS_PROVIDER_LINK_USER);
        items.add (ResourceString.DASHBOARD_CALLS_SPECIAL_DATE);
        items.add (ResourceString.RSL_LaunchGoogleMapsCall);

        if (Settings.VIEWCOMPETITIVEINFO.getValueAsBoolean())
             items.add(ResourceString.DB_ViewCompetitiveInfo);

        // does call information need a gps reading (no GEOCODES exists)
        if (Settings.ENABLE_RSL_GPS.getValueAsBoolean())
        {
            if (needsGPSReading(call))
                items.add(ResourceString.GPS_GetReading);
        }

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);

    }

    private void handleReminderListItemLongClick(int itemIndex, ActivityItem item)
    {
        // Add and edit open the reminder editor with the current list, edit passing the reminder
        // found by row id. Delete asks first, then with the list adapter stopped removes the event
        // from the native calendar when both calendar settings are on, deletes the record, drops
        // it from _reminders and from the rows, and rewrites the group title before restarting the
        // adapter.
        ResourceString option = longClickReminderItemMenu(item);
        ACReminders reminder = getReminderFromID ((item).getID());
        if (option != null)
        {
            switch(option)
            {
                case ACTION_ADD:
                    _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, null, _reminders));
                    break;

                case ACTION_EDIT:
                    _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, reminder, _reminders));
                    break;

                case ACTION_DELETE:
                    ResourceString[] buttons = new ResourceString[]{ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL};
                    ResourceString result = _view.showMessageBox("Are you sure you want to delete this reminder?", buttons, IBaseView.IconType.QUESTION);

                    // An identity test is enough here because ResourceString values are enum
                    // constants, as the switch statements on them show.
                    if (result == ResourceString.ACTION_DELETE)
                    {
                        _view.stopAdapter (DASHBOARD_LIST);

                        if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() &&
                            Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean())
                        {
                            ICalendarEvent reminderEvent = new CalendarEvent();
                            reminderEvent.setEventID(reminder.getrid());
                            reminderEvent.setEventType(CalendarEventType.Reminder);
                            _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString());
                            Logger.info(logTag(),"Removing reminder event from Native Calendar");
                            BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeEventFromCalendar(reminderEvent);
                            _view.finishWorkInProgress();
                        }


                        // _reminders must shrink before the title is built so the count is right:
                        // with 3 reminders, deleting one sets "Reminders (2)".
                        ACRemindersQuery.deleteRecord(_db, reminder);
                        removeReminderItem (item.getID());

                        // Remove the reminder row
                        _dashboardTAItems.remove (item);

                        // Adjust the reminders title
                        String title = String.format ("Reminders (%d)", _reminders.size());
                        setGroupTitle (TAType.REMINDER, title);

                        _view.startAdapter (DASHBOARD_LIST);
                    }
                    // user clicked cancel
                default:
            }
        }
    }

    private boolean removeReminderItem(Long id)
    {
        // Removes the first reminder with the given id and returns true at once, so the for-each
        // never advances over the modified list; returns false when no id matches.
        for (ACReminders reminder : _reminders)
        {
            if (reminder.getrid().equals(id))
            {
                _reminders.remove(reminder);
                return true;
            }
        }
        
        return false;
    }

    private void setGroupTitle (TAType groupType, String title)
    {
        // Renames the first group row of the given group type; children share that group type, so
        // the GROUP check keeps a child from being renamed.
        for (ActivityItem item : _dashboardTAItems)
        {
           if (item.getGroupType() == groupType &&
                item.getType() == TAType.GROUP)
            {
                item.setTitle(title);
                break;
            }
        }
    }

    private ACReminders getReminderFromID(Long reminderId)
    {
        // Linear search of _reminders by id; null once the reminder is gone, which rendering shows
        // as empty text.
        for (ACReminders reminder : _reminders)
        {
            if (reminder.getrid().equals(reminderId))
                return reminder;
        }

        return null;
    }

    private void handleCallListItemLongClick(int itemIndex, ActivityItem item)
    {
        // Today call rows built with CALL_STATUS_UNKNOWN are ignored. Otherwise the call is found
        // in _calls by row id and the chosen menu action runs; documenting an open call and
        // documenting a closed call's details both open the calls editor.
        if(item instanceof CallItem && ((CallItem) item).getStatus().equals(CALL_STATUS_UNKNOWN)){
            return;         // Go no further if the value is nonexistent.
        }

        Calls call = getCallFromID (item.getID());
        ResourceString option = longClickCallItemMenu(call);
        if (option != null)
        {
            switch(option)
            {
                case DASHBOARD_CALLS_VIEW:
                    onViewCall(call);
                    break;

                case DASHBOARD_CALLS_VIEW_REFSRC:
                    onViewReferralSource(call);
                    break;

                case DASHBOARD_CALLS_DOCUMENT_OPEN_CALL:
                case DASHBOARD_DOCUMENT_CALL_DETAILS:
                    onCallsEditor (call, _calls);
                    break;

                case DASHBOARD_CALLS_DELETE:
                    onDeleteCall (call);
                    break;

                case DASHBOARD_CALLS_UNSIGNED_ITEMS:
                    onUnsignedItems (call);
                    break;

                case DASHBOARD_CALLS_PROVIDER_LINK_USER:
                    onProviderLink (call);
                    break;

                case DASHBOARD_CALLS_SPECIAL_DATE:
                    onSpecialDate(call);
                    break;

                case RSL_LaunchGoogleMapsCall:
                    onLaunchGoogleMaps(call);
                    break;


                case DB_ViewCompetitiveInfo:
                    onViewCompetitiveInfo(call);
                    break;

                case GPS_GetReading:
                    getGPSReading(call);
                    break;

                // none shall be processed anyway
                case ACTION_CANCEL:
                default:
            }
        }
    }

    private void getGPSReading(ICalls call)
    {
        // Opens geocode capture for the call's referral source: the summary is loaded by office id
        // and type, a missing one is only logged, and the capture view starts only when checkGPS
        // on the view returns true.
        ReferralSourceSummary referralSourceSummary = ReferralSourceContactsSummaryQuery.loadByIDandType(call.getofficeid(), call.getofficetype(), _db);

        if (referralSourceSummary == null) {
            Logger.warning("SCHEDULED CALL", String.format("No referral source found for call id %d", call.getcaid()));
            return;
        }

        GeocodeCapturePresenter geocodeCapturePresenter = new GeocodeCapturePresenter(referralSourceSummary, _db);
        if ( geocodeCapturePresenter.checkGPS(_view))
        {
            _view.startView(RslViewType.GeocodeCapture, geocodeCapturePresenter);
        }
    }

    private void onLaunchGoogleMaps(ICalls call){
        //Test for network connection.
        if (!BusinessApplication.getApplication().getSystem().Network().areNetworksAvailable())
        {
            _view.showMessageBox(ResourceString.NO_CONNECTIONS_AVAILABLE.toString());
            return;
        }

        if (call == null) return;
        IMapAPI mapAPI = BusinessApplication.getApplication().getMapAPI();
        ReferralSources refSrc = ReferralSourcesQuery.loadForIDAndRefType(_db, call.getofficeid(), call.getofficetype());
        if (refSrc != null) {
            if (!mapAPI.showLocation(refSrc)) {
                _view.showMessageBox(ResourceString.Prompt_Maps_Launch_Failed.toString());
            }
        }
    }
    private void onViewReferralSource(ICalls call)
    {
        // Referral source report for the call's office id and office type.
        _view.startView(RslViewType.ReferralSourceReport, new ReferralSourceReportPresenter(_rslstate, call.getofficeid(), call.getofficetype()));

    }

    private void onViewCompetitiveInfo(ICalls referral)
    {
        // The competitive info report is keyed only by the office id.
        _view.startView(RslViewType.CompetitiveInfoReport, 
                         new CompetitiveInfoReportPresenter(_rslstate, referral.getofficeid()));      
    }

    private void onSpecialDate(ICalls call)
    {
        // Special dates report for the call's office id.
        _view.startView(RslViewType.SpecialDatesReport, new SpecialDatesReportPresenter(_rslstate, call.getofficeid()));
    }

    private void onProviderLink(ICalls call)
    {
        // Opens the provider link use report for the current state.
        _view.startView(RslViewType.HCCUseReport,
                new HCCUseReportPresenter(_rslstate));
    }

    private void onUnsignedItems(ICalls call)
    {
        // Builds the unsigned items HTML page for the call's office and shows it through the
        // generic report presenter.
        UnsignedItemsHtmlPage page = new UnsignedItemsHtmlPage (_db, call.getofficeid(),_view, _rslstate);
        _view.startView(RslViewType.UnsignedItemsReport,
                                  new GenericReportPresenter(_rslstate, page));
    }

    private void onDeleteCall(Calls call)
    {
        // Asks for confirmation, then marks the call deleted, saves it, and removes it from
        // whichever list holds it, trying _calls first and then _nextDayCalls. The result of
        // removing it from _calls picks which group title gets the new count, so deleting one of
        // five today calls sets "Calls Scheduled (4)". The native calendar entry is removed last,
        // only when native calendar sync is enabled.
        ResourceString[] buttons = new ResourceString[]{ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL};
        ResourceString result = _view.showMessageBox("Are you sure you want to delete this call?", buttons, IBaseView.IconType.QUESTION);

        if (result == ResourceString.ACTION_DELETE )
        {
            _view.stopAdapter(DASHBOARD_LIST);
            call.setLWState(LWBase.LWStates.DELETED);

            CallsQuery.saveLW(_db, call);
            boolean removed = _calls.remove(call);

            if (!removed)
            {
                _nextDayCalls.remove(call);
            }
            removeCallFromDashboard(call);

            if (removed)
            {
                // Adjust the calls scheduled item count in the calls/Next Day Calls title
                String title = String.format ("Calls Scheduled (%d)", _calls.size());
                setGroupTitle (TAType.CALL, title);
            }
            else
            {
                // Adjust the Next Day Calls item count in the calls/Next Day Calls title
                String title = String.format ("Next Day's Calls (%d)", _nextDayCalls.size());
                setGroupTitle (TAType.NEXT_DAY_CALLS, title);
            }

            _view.startAdapter(DASHBOARD_LIST);

            if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean())
            {
                BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeCallFromCalendar ( call );
            }
        }
        // user clicked cancel
    }

    private void onDeleteOpenCall(Calls call)
    {
        // Same flow as onDeleteCall for open past calls, except the call leaves _openCalls before
        // it is saved as deleted and only the "Open Past Calls (n)" title changes.
        ResourceString[] buttons = new ResourceString[]{ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL};
        ResourceString result = _view.showMessageBox("Are you sure you want to delete this open call?", buttons, IBaseView.IconType.QUESTION);

        if (result == ResourceString.ACTION_DELETE)
        {
            _view.stopAdapter(DASHBOARD_LIST);
            _openCalls.remove(call);

            call.setLWState(LWBase.LWStates.DELETED);
            CallsQuery.saveLW(_db, call);

            removeOpenCallFromDashboard(call);

            String title = String.format ("Open Past Calls (%d)", _openCalls.size());
            setGroupTitle (TAType.OPEN_CALL, title);

            _view.startAdapter(DASHBOARD_LIST);

            if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean())
            {
                BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeCallFromCalendar ( call );
            }
        }
        // user clicked cancel
    }

    private void removeOpenCallFromDashboard(ICalls call)
    {
        // Removes the open call child row whose id equals the call id; the break right after the
        // removal ends the for-each before the modified list is read again.
        for(ActivityItem item : _dashboardTAItems)
        {
            if (item.getGroupType() == TAType.OPEN_CALL &&
                item.getType() == TAType.CHILD)
            {
                if (item.getID().equals (call.getcaid()))
                {
                    _dashboardTAItems.remove(item);
                    break;
                }
            }
        }
    }

    private void removeCallFromDashboard(ICalls call)
    {
        // Removes the first child row in either call group whose id equals the call id, with the
        // same break right after the removal.
        for(ActivityItem item : _dashboardTAItems)
        {
            if ((item.getGroupType() == TAType.CALL || item.getGroupType() == TAType.NEXT_DAY_CALLS) &&
                item.getType() == TAType.CHILD)
            {
                if (item.getID().equals (call.getcaid()))
                {
                    _dashboardTAItems.remove(item);
                    break;
                }
            }
        }
    }

    private Calls getCallFromID(Long callID)
    {
        // Linear lookup of a today call by id; null when the id is not in _calls.
        for (Calls call : _calls)
        {
            if (call.getcaid().equals(callID))
                return call;
        }

        return null;
    }

    private Calls getNextDayCallFromID(Long callID)
    {
        // Linear lookup of a next-day call by id; null when the id is not in _nextDayCalls.
        for (Calls call : _nextDayCalls)
        {
            if (call.getcaid().equals(callID))
                return call;
        }

        return null;
    }

    private Calls getOpenCallFromID(Long callID)
    {
        // Linear lookup of an open past call by id; null when the id is not in _openCalls.
        for (Calls call : _openCalls)
        {
            if (call.getcaid().equals(callID))
                return call;
        }

        return null;
    }

    private void onCallsEditor(Calls call, List<Calls> allCallCkeck)
    {
        // Opens the calls editor for the call; childFinished rebuilds the dashboard when the
        // editor ends with Save.
        CallsEditorPresenter callEditorPresenter =
                new CallsEditorPresenter (_rslstate, call);
        _view.startView(RslViewType.CallsEditor, callEditorPresenter);
    }

    private void onViewCall(ICalls call)
    {
        // Calls report for the call's office limited to the current month, with the call id passed
        // along.
        CallsReport callsReport = new CallsReport(_rslstate, call.getofficeid(),
                                                  call.getofficetype(),
                                                  TimeFrames.CurrentMonth,
                                                  call.getcaid());
        _view.startView (RslViewType.CallsReport, callsReport);
    }

    private void startNotes()
    {
        ACNoteListPresenter presenter = new ACNoteListPresenter (_rslstate);
        _view.startView (RslViewType.ACNotesList, presenter);
    }

    private void startMaintenance()
    {
        // The dashboard opens the maintenance menu with false; the sync failure paths open it with
        // true.
        MaintenanceMenuPresenter mmPresenter = new MaintenanceMenuPresenter(_rslstate, false);
        _view.startView(RslViewType.MaintenanceDatabase, mmPresenter);
    }

    private void startAbout()
    {
        _view.startView (RslViewType.AboutRsl, new AboutApplicationPresenter(_rslstate));
    }


    protected void setUpTabs()
    {
        // The activity and features tabs are always added, the results tab only when the dashboard
        // result setting is non-empty; setResultsTab shows or hides it later, after sync or
        // maintenance.
        _view.addTab (TAB_HOST_ID, TAB_ACTIVITY_ID, TAB_VIEW, "Today's Activity");
        _view.addTab (TAB_HOST_ID, TAB_FEATURES_ID, TAB_VIEW, "Features");
        
        if ( Settings.INCLUDE_IN_RSL_DASHBOARD.getValue().compareToIgnoreCase("") != 0)
        {
            _view.addTab (TAB_HOST_ID, TAB_RESULTS_ID, TAB_VIEW, "Results");
        }
    }

    /**
     * Stops the list adapter before switching, because the list count and row data both switch on
     * _activeTabId; setVisibleControls restarts it for the two list tabs and leaves it stopped on
     * the results tab.
     */
    @Override
    public void onTabChanged (int hostId, int tabId)
    {
        // Clear out an previous list items
        _view.stopAdapter(DASHBOARD_LIST);

        // Switch to new tab
        _activeTabId = tabId;

        setVisibleControls ();
    }
    
    /**
     * Activity and features share DASHBOARD_LIST, so both show the list, hide the results panel
     * and restart the adapter, while the results tab does the reverse. Any other tab id changes
     * nothing.
     */
    private void setVisibleControls()
    {
        // set visible controls
        switch(_activeTabId)
        {
            case TAB_FEATURES_ID:
            case TAB_ACTIVITY_ID:
                _view.setVisible(DASHBOARD_LIST, IBaseView.VisibilityType.VISIBLE);
                _view.setVisible(TAB_VIEW, IBaseView.VisibilityType.VISIBLE);
                _view.setVisible(DASHBOARD_RESULTS, IBaseView.VisibilityType.GONE);
                _view.startAdapter(DASHBOARD_LIST);
                break;

            case TAB_RESULTS_ID:
                _view.setVisible(DASHBOARD_LIST, IBaseView.VisibilityType.GONE);
                _view.setVisible(TAB_VIEW, IBaseView.VisibilityType.VISIBLE);
                _view.setVisible(DASHBOARD_RESULTS, IBaseView.VisibilityType.VISIBLE);
                break;
        }
    }

    /**
     * Answers by the active tab rather than listId: the visible row count (groups plus expanded
     * children) on the activity tab, the feature count on the features tab, and 0 otherwise.
     */
    @Override
    public int getListItemCount(int listId)
    {
        int listItemCount = 0;
        switch(_activeTabId)
        {
            case TAB_HOST_ID:
                break;
            case TAB_ACTIVITY_ID:
                listItemCount = getTodayActivityCount();
                break;

            case TAB_FEATURES_ID:
                listItemCount = _dashboardFeatureItems.size();
                break;
        }

        return listItemCount;
    }

    private int getTodayActivityCount()
    {
        return getTAItemExpandedCount ();
    }

    /**
     * Features rows are built inline from the feature list by position and activity rows by
     * getActivityItemData; any other tab gives null.
     */
    @Override
    public Object getListItemData(int listId, int position)
    {
        ListHolder holder = null;

        switch(_activeTabId)
        {
            case TAB_HOST_ID:
                break;

            case TAB_ACTIVITY_ID:
                holder = getActivityItemData (position);
                break;

            case TAB_FEATURES_ID:
                holder = new ListHolder (DASHBOARD_LIST_ITEM);
                FeatureItem featureItem = _dashboardFeatureItems.get(position);
                holder.setImage (DASHBOARD_LIST_ITEM_ICON, featureItem.getIcon());                
                holder.setText (DASHBOARD_LIST_ITEM_TITLE, featureItem.getTitle());
                holder.setText (DASHBOARD_LIST_ITEM_DESC, featureItem.getDesc());
                holder.setSelectableInMultiSelectMode(true);
                break;
        }

        return holder;
    }

    /**
     * Maps a visible position to its item and builds its view holder. Group rows show icon and
     * title, plus a bold unread badge only for the alerts group with a count above 0. Child rows
     * are built by group type; a call or next-day row whose call is no longer in its backing list
     * gets an empty holder, and an unknown group type gives null.
     */
    private ListHolder getActivityItemData (int position)
    {
        ListHolder holder;
        ActivityItem taItem = getTAItem(position);

        if (taItem.isGroup())
        {
            holder = new ListHolder (DASHBOARD_GROUP_ITEM);
            holder.setImage (DASHBOARD_GROUP_ITEM_ICON, taItem.getIcon());
            holder.setText (DASHBOARD_GROUP_ITEM_TITLE, taItem.getTitle());
            if (taItem.getGroupType() == TAType.ALERT && taItem.getCount() > 0)
            {
                // Alerts
                holder.setTextStyle(DASHBOARD_GROUP_ITEM_TITLE, IBaseView.TextStyle.BOLD);
                holder.setVisibility(DASHBOARD_GROUP_ITEM_COUNT, IBaseView.VisibilityType.VISIBLE);
                holder.setText(DASHBOARD_GROUP_ITEM_COUNT, String.valueOf(taItem.getCount()));
                holder.setTextStyle(DASHBOARD_GROUP_ITEM_COUNT, IBaseView.TextStyle.BOLD);
                holder.setTextShadow(DASHBOARD_GROUP_ITEM_COUNT, 2);
                // Counts of two or more digits use text size 24 instead of 30, so 12 unread alerts
                // gets 24 and 7 gets 30.
                if ( taItem.getCount() > 9)
                    // too big to fit in the circle with normal font
                    holder.setTextSize(DASHBOARD_GROUP_ITEM_COUNT, 24);
                else
                    holder.setTextSize(DASHBOARD_GROUP_ITEM_COUNT, 30);
            }
            else
            {
                holder.setTextStyle(DASHBOARD_GROUP_ITEM_TITLE, IBaseView.TextStyle.NORMAL);
                holder.setVisibility(DASHBOARD_GROUP_ITEM_COUNT, IBaseView.VisibilityType.GONE);
            }
            holder.setSelectableInMultiSelectMode(true);
        }
        else
        {
            switch (taItem.getGroupType())
            {
                case OPEN_CALL:
                    holder = new ListHolder (DASHBOARD_LIST_OPENCALL_ITEM);
                    OpenPastCallItem openCallItem = (OpenPastCallItem)taItem;

                    // Display the GPS icon
                    holder.setVisibility(DASHBOARD_LIST_OPENCALL_BUTTON_GPS, IBaseView.VisibilityType.VISIBLE);
                    // The icon reflects the helper's GPS state for this call id, and the button is
                    // clickable so presses reach onListItemButtonClick.
                    holder.setImage(DASHBOARD_LIST_OPENCALL_BUTTON_GPS, _gpsEventsHelper.getGPSIcon(openCallItem.getID()));
                    holder.setClickable(DASHBOARD_LIST_OPENCALL_BUTTON_GPS, true);

                    String openCallName = openCallItem.getName();
                    openCallName = (Utilities.isNullOrEmpty(openCallName) == true) ? "" : openCallName;
                    holder.setText(DASHBOARD_LIST_OPENCALL_NAME, openCallName);

                    String date = openCallItem.getDate();
                    date = (Utilities.isNullOrEmpty(date) == true) ? "" : date;
                    holder.setText(DASHBOARD_LIST_OPENCALL_DATE, date);

                    String time = openCallItem.getTime();
                    time = (Utilities.isNullOrEmpty(time) == true) ? "" : time;
                    holder.setText(DASHBOARD_LIST_OPENCALL_TIME, time);

                    String callType = openCallItem.getCallType();
                    callType = (Utilities.isNullOrEmpty(callType) == true) ? "" : callType;
                    holder.setText(DASHBOARD_LIST_OPENCALL_TYPE, callType);

                    holder.setText(DASHBOARD_LIST_OPENCALL_STATUS, CallStatus.getCallStatusDescription(openCallItem.getStatus()));
                    holder.setSelectableInMultiSelectMode(true);
                    break;

                case NEXT_DAY_CALLS:
                    holder = new ListHolder (DASHBOARD_LIST_CALL_ITEM);
                    NextDayCallItem nextDayCallItem = (NextDayCallItem) taItem;
                    ICalls nextDayCall = getNextDayCallFromID(nextDayCallItem.getID());

                    // Next-day rows never show the GPS button; onListItemButtonClick resolves
                    // calls only for today and open past call rows.
                    holder.setVisibility(DASHBOARD_LIST_CALL_BUTTON_GPS, IBaseView.VisibilityType.GONE);

                    if (nextDayCall != null) {
                        String callName = nextDayCallItem.getTitle();
                        callName = (Utilities.isNullOrEmpty(callName) == true) ? "" : callName;
                        holder.setText(DASHBOARD_LIST_CALL_NAME, callName);

                        callType = getCallTypeName(nextDayCall.getctid());
                        holder.setText(DASHBOARD_LIST_CALL_TYPE, callType);

                        String phone = nextDayCallItem.getPhone();
                        phone = (Utilities.isNullOrEmpty(phone) == true) ? "" : phone;
                        holder.setText(DASHBOARD_LIST_CALL_PHONE, phone);

                        time = HDateTime.TimeFormat_HM_AMPM.format(nextDayCall.getcalldate());
                        holder.setText(DASHBOARD_LIST_CALL_TIME, time);

                        boolean enableGPS = Settings.ENABLE_RSL_GPS.getValueAsBoolean();
                        // The pushpin marks offices without stored coordinates, and only while GPS
                        // is enabled.
                        holder.setVisibility (DASHBOARD_LIST_CALL_PUSHPIN,
                                (enableGPS && needsGPSReading(nextDayCall)) ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_P,
                                nextDayCallItem.hasProviderLink() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_S,
                                nextDayCallItem.hasSpecialDate() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_FTF,
                                nextDayCallItem.hasIncompleteFaceToFace() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_U,
                                nextDayCallItem.hasUnsignedOrders() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setText(DASHBOARD_LIST_CALL_STATUS, nextDayCallItem.getStatus());
                        holder.setSelectableInMultiSelectMode(true);
                    }
                    break;

                case CALL:
                    holder = new ListHolder (DASHBOARD_LIST_CALL_ITEM);
                    CallItem callItem = (CallItem) taItem;
                    ICalls call = getCallFromID(callItem.getID());

                    if (call != null)
                    {
                        String callName = callItem.getTitle();
                        callName = (Utilities.isNullOrEmpty(callName) == true) ? "" : callName;
                        holder.setText(DASHBOARD_LIST_CALL_NAME, callName);

                        callType = getCallTypeName(call.getctid());
                        holder.setText(DASHBOARD_LIST_CALL_TYPE, callType);

                        String phone = callItem.getPhone();
                        phone = (Utilities.isNullOrEmpty(phone) == true) ? "" : phone;
                        holder.setText(DASHBOARD_LIST_CALL_PHONE, phone);

                        // The time is read from the call entity, not the row, so a check-in that
                        // rewrote the call date shows here once the list is refreshed.
                        time = HDateTime.TimeFormat_HM_AMPM.format(call.getcalldate());
                        holder.setText(DASHBOARD_LIST_CALL_TIME, time);

                        holder.setText(DASHBOARD_LIST_CALL_STATUS, callItem.getStatus());
                        holder.setVisibility(DASHBOARD_LIST_CALL_BUTTON_GPS, IBaseView.VisibilityType.VISIBLE);
                        // Clickable GPS button whose icon shows the helper's state for this call.
                        holder.setImage(DASHBOARD_LIST_CALL_BUTTON_GPS, _gpsEventsHelper.getGPSIcon(callItem.getID()));
                        holder.setClickable(DASHBOARD_LIST_CALL_BUTTON_GPS, true);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_P,
                                callItem.hasProviderLink() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_S,
                                callItem.hasSpecialDate() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_FTF,
                                callItem.hasIncompleteFaceToFace() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);

                        holder.setVisibility(DASHBOARD_LIST_CALL_ICON_U,
                                callItem.hasUnsignedOrders() ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);
                        boolean enableGPS = Settings.ENABLE_RSL_GPS.getValueAsBoolean();
                        holder.setVisibility(DASHBOARD_LIST_CALL_PUSHPIN,
                                (enableGPS && needsGPSReading(call)) ? IBaseView.VisibilityType.VISIBLE :
                                        IBaseView.VisibilityType.GONE);


                        holder.setSelectableInMultiSelectMode(true);
                    }
                    break;

                case REMINDER:
                    holder = new ListHolder (DASHBOARD_LIST_REMINDER_ITEM);
                    ReminderItem reminderItem = (ReminderItem)taItem;
                    // The text is read from _reminders by id rather than the row's title; a
                    // reminder missing from the list shows as empty.
                    ACReminders reminder = getReminderFromID(reminderItem.getID());
                    String reminderName = (reminder == null) ? "" : reminder.getdescription();
                    reminderName = (Utilities.isNullOrEmpty(reminderName) == true)? "" : reminderName;
                    holder.setText(DASHBOARD_LIST_REMINDER_TEXT, reminderName);
                    holder.setSelectableInMultiSelectMode(true);
                    break;

                default:
                    holder = null;
            }
        }

        return holder;
    }

    /**
     * Handles the GPS button on today and open past call rows. The call is resolved from the row's
     * group type and id, and a missing id or call is logged and ignored. Mapping and the
     * non-mappable address reading are handled here; every other action goes to the helper for the
     * call id and may then update the call's date or duration. The list is refreshed so the GPS
     * icon shows the new state.
     */
    @Override
    public void onListItemButtonClick(int listID, int itemIndex, Object data, int controlId)
    {
        // itemIndex is a visible position, so it goes through getTAItem as clicks do.
        final ActivityItem taItem = getTAItem(itemIndex);
        final Long id = taItem.getID();

        if (id == null)
        {
            Logger.error(logTag(), "Null CallID");
            return;
        }

        ICalls call = null;
        switch (taItem.getGroupType())
        {
            case CALL:
                call = getCallFromID(id);
                break;
            case OPEN_CALL:
                call = getOpenCallFromID(id);
                break;
        }

        if (call == null)
        {
            Logger.error(logTag(), "No call found for "+taItem.getGroupType()+" - "+ id);
            return;
        }

        // True only when GPS is enabled and the office has exactly zero coordinates; the helper
        // uses it to decide the menu entries.
        boolean gpsNeeded = Settings.ENABLE_RSL_GPS.getValueAsBoolean() && needsGPSReading(call);

        List<GPSActions> items = _gpsEventsHelper.getGPSContextMenuForCall(call, gpsNeeded);
        GPSActions result = _view.showContextMenu ("Select an action", 
                                                       items);
        if (result == null)
            return;

        switch(result)
        {
            case GetGPSReadingForNonMappableAddress:
                getGPSReading(call);
                break;

            case MapCall:
                onLaunchGoogleMaps(call);
                break;

            default:
                GPSActions gpsAction = result;
                _gpsEventsHelper.doSelectedGPSAction (gpsAction, call.getcaid());
                updateCallWithCheckInOutTimes(call, gpsAction);
                break;
        }

        _view.refreshList(DASHBOARD_LIST, -1);
    }

    /**
     * When the setting is on, copies the latest GPS event time into the call. Check-in sets the
     * call date to the event time only when the call is dated today, but saves in either case.
     * Check-out sets the duration in whole minutes from the call date to the event: a call at 9:00
     * checked out at 10:35 gets 5,700,000 ms / 60,000 = 95. Other actions leave the call unsaved.
     */
    private void updateCallWithCheckInOutTimes(ICalls call, GPSActions gpsAction)
    {
        // Do we have the setting to update the call record
        if (!Settings.UPDATE_ACTVITY_WITH_CHECK_IN.getValueAsBoolean())  return;

        GPSEvents event = _gpsEventsHelper.getGPSLatestActionLW(GPSReadingType.Call, call.getcaid());

        // Didn't have an event to track with this call
        if (event == null)  return;

        HDateTime timestampFromEvent = event.getTimestamp();

        boolean saveCall = false;

        switch (gpsAction)
        {
            case Checkin:
                // Is the check-in time for the visit the same day as the call date to begin with? if not we don't want to change
                // the time of the call.
                if (call.getcalldate() != null && call.getcalldate().isSameDayAs(new HDateTime())) {
                    call.setcalldate(timestampFromEvent);
                }
                saveCall = true;
                break;

            case Checkout:
                // Integer division truncates, so 95.9 minutes of difference is stored as 95.
                call.setduration((int) ((timestampFromEvent.getTime() - call.getcalldate().getTime()) / MILLI_MINUTE_DIVISOR));
                saveCall = true;
                break;

        }

        if (saveCall)
            CallsQuery.saveLW(_db, call);
    }

    /**
     * On the activity tab, reminder rows of either kind go to handleReminderClick, and the today
     * and next-day group rows open the call group menu over their backing list; other rows do
     * nothing on a long click. On the features tab a long click acts as a click, with the id
     * passed as the item.
     */
    @Override
    public void onListItemLongClick (int listId, int position, Object item, long id)
    {
        switch(_activeTabId)
        {
            case TAB_HOST_ID:
                break;

            case TAB_ACTIVITY_ID:
                ActivityItem taItem = getTAItem(position);
                if (taItem.getGroupType() == TAType.REMINDER)
                {
                    handleReminderClick(position, taItem);
                }
                else if (taItem.getType() !=  TAType.CHILD)                
                {
                    if (taItem.getGroupType() == TAType.CALL)
                    {
                        onCallGroupLongClick(listId, position, item, _calls);
                    }
                    else if (taItem.getGroupType() == TAType.NEXT_DAY_CALLS)
                    {
                        onCallGroupLongClick(listId, position, item, _nextDayCalls);
                    }
                }
                break;

            case TAB_FEATURES_ID:
                onListItemClick (listId, position, id);
        }
    }

    private void onCallGroupLongClick (int listId, int position, Object item, List<Calls> calls)
    {
        // A null choice, which longClickCallGroupMenu returns for an empty list without showing
        // anything, ends here.
        ResourceString option = longClickCallGroupMenu(calls);
        if (option == null)
        {
           return;
        }

        switch(option)
        {
            case GPS_Needed_Scheduled_Calls:
                launchGPSNeededCallsPresenter(calls);
                break;

            case RSL_MapCalls:
                launchMapCalls(calls);
                break;

            case ACTION_CANCEL:
            default:
        }
    }

    private void launchGPSNeededCallsPresenter ( List<Calls> calls)
    {
        // With GPS enabled, collects one referral source summary per distinct office id and type
        // among calls whose office lacks coordinates, skipping offices with no summary, and opens
        // the GPS needed list. Calls at offices A, A and B, all missing coordinates, load two
        // summaries. The view opens even when the list is empty.
        if (! Settings.ENABLE_RSL_GPS.getValueAsBoolean())
            return;

        ArrayList<ReferralSourceSummary> referralSources = new ArrayList<ReferralSourceSummary>();

        for (Calls call : calls) {
            if (needsGPSReading(call)) {

                boolean alreadyInList = false;
                for (ReferralSourceSummary summary : referralSources) {
                    if (summary.getid().equals(call.getofficeid()) &&
                            summary.getGroupTypeAsInt().equals(call.getofficetype())) {
                        alreadyInList = true;
                        break;
                    }
                }

                if (!alreadyInList) {
                    ReferralSourceSummary summary = ReferralSourceContactsSummaryQuery.loadByIDandType(call.getofficeid(), call.getofficetype(), _db);
                    if (summary != null) {
                        referralSources.add(summary);
                    }
                }
            }
        }
        GPSNeededReferralSourcesPresenter presenter = new GPSNeededReferralSourcesPresenter(_rslstate, referralSources);
        _view.startView(RslViewType.ReferralSourcesGPSNeeded, presenter);

    }

    private boolean needsGPSReading(ICalls call) {

        // Looks the office up in the maps built by loadReferralSources, so those must be current.
        // True only when both latitude and longitude are present and exactly 0.0: (0.0, 0.0) is
        // true and (0.0, -71.1) is false. An unknown office, a null coordinate or an office type
        // other than facility or physician office gives false.
        if (call.getofficetype() == OfficeType.Facility.Code) {
            // Handle facilities
            Facilities facility = _facilities.get(call.getofficeid());

            if (facility != null && facility.getLatitude() != null && facility.getLongitude() != null) {
                return facility.getLatitude().equals(0D) && facility.getLongitude().equals(0D);
            }
        }
        else if (call.getofficetype() == OfficeType.PhysicianOffice.Code) {
            // Handle Physician Offices
            PhysicianOffices physicianOffice = _physicianOffices.get(call.getofficeid());

            if (physicianOffice != null && physicianOffice.getLatitude() != null && physicianOffice.getLongitude() != null) {
                return physicianOffice.getLatitude().equals(0D) && physicianOffice.getLongitude().equals(0D);
            }
        }
        return false;

    }

    private void launchMapCalls(List<Calls> calls)
    {
        // Needs a network; it then gathers the referral source address of every call in list order
        // without removing repeats, appends the AC's home when found, and asks the map API to show
        // them all with directions allowed.
        if(!BusinessApplication.getApplication().getSystem().Network().areNetworksAvailable()){
            _view.showMessageBox(ResourceString.NO_CONNECTIONS_AVAILABLE.toString());
            return;
        } 
        ArrayList<IAddress> referralSources = new ArrayList<IAddress>();

        for (Calls call : calls) {
            referralSources.add(ReferralSourcesQuery.loadForIDAndRefType(_db,call.getofficeid(), call.getofficetype()));
        }

        IAddress workerAddress = getWorkerHome();
        if (workerAddress != null) {
            referralSources.add(workerAddress);
        }

        IMapAPI mapAPI = BusinessApplication.getApplication().getMapAPI();
        mapAPI.setActivity(_view);
        
        mapAPI.showLocations(referralSources, MapOptions.AllowDirections.Code, _view);
    }

    private IAddress getWorkerHome() {

        // Builds an address from the current AC record, including its stored coordinates; null
        // when the record is not found.
        AdmissionCoordinator ac = AdmissionCoordinatorQuery.getAdmissionCoordinator(_db, _rslstate.getACID());

        if (ac != null) {
            return new Address(ac.getfullname(), ac.getstreet(), ac.getcity(), ac.getstate(), ac.getzip(), ac.getLatitude(), ac.getLongitude());
        }

        return null;
    }

    private ResourceString longClickCallGroupMenu(List<Calls> calls)
    {
        // Returns null without showing a menu for an empty list; otherwise offers GPS needed calls
        // (only with GPS enabled) and mapping the calls.
        if (calls.isEmpty())
            return null;

        List<ResourceString> items = new ArrayList<ResourceString> ();
        if (Settings.ENABLE_RSL_GPS.getValueAsBoolean())
            items.add(ResourceString.GPS_Needed_Scheduled_Calls);
        items.add(ResourceString.RSL_MapCalls);

        ResourceString[] strings = items.toArray(new ResourceString[items.size()]);
        return _view.showContextMenu("Select an action", strings);
    }

    protected void handleReminderClick(int position, ActivityItem activityItem)
    {
        // Child reminder rows get the add, edit and delete menu; the reminders group row gets the
        // new-reminder menu.
        if (activityItem.getType() ==  TAType.CHILD)
            handleReminderListItemLongClick(position, activityItem);
        else
            handleReminderGroupListItemLongClick(position, activityItem);
    }

    @Override
    public void onListItemClick (int listId, int position, Object item)
    {
        // On the activity tab a group row, or a position with no item, either starts home location
        // capture for the worker GPS group or goes to onActivityListItemClick; child rows open the
        // menu for their group type. On the features tab the position selects the feature view,
        // and positions past the known ones go to the base presenter.
        switch(_activeTabId)
        {
            case TAB_HOST_ID:
                break;

            case TAB_ACTIVITY_ID:
            {
                ActivityItem taItem = getTAItem(position);
                // A null item from an out-of-range position is passed on to
                // onActivityListItemClick, which ignores it.
                if (taItem == null || taItem instanceof GroupItem)
                {
                    if (taItem != null && taItem.getGroupType() == TAType.WORKER_GPS)
                    {
                        // Capture the worker's home location
                        AdmissionCoordinator ac = AdmissionCoordinatorQuery.getAdmissionCoordinator(_db, _rslstate.getACID());
                        GeocodeCapturePresenter geocodeCapturePresenter = new GeocodeCapturePresenter(ac, _db);
                        if (geocodeCapturePresenter.checkGPS(_view))
                        {
                            _view.startView(RslViewType.GeocodeCapture, geocodeCapturePresenter);
                        }
                    }
                    else
                    {
                        onActivityListItemClick (listId, position, item);
                    }
                }
                else if (taItem.getGroupType() == TAType.CALL && taItem.getType() == TAType.CHILD)
                {
                    handleCallListItemLongClick(position, taItem);
                }
                else if (taItem.getGroupType() == TAType.OPEN_CALL && taItem.getType() == TAType.CHILD)
                {
                    handleOpenPastCallListItemLongClick(position, taItem);
                }
                else if (taItem.getGroupType() == TAType.NEXT_DAY_CALLS && taItem.getType() == TAType.CHILD)
                {
                    handleNextDayCallsListItemLongClick(position, taItem);
                }
                else if (taItem.getGroupType() == TAType.REMINDER)
                {
                    handleReminderClick(position, taItem);
                }
                break;
            }

            case TAB_FEATURES_ID:
            {
                switch (position)
                {
                    case DASHBOARD_ITEM_CALENDAR:
                    {
                        CalendarMonthPresenter calendarMonthPresenter = new CalendarMonthPresenter(_rslstate);
                        // The calendar is started as a root view.
                        calendarMonthPresenter.setIsRootView(true);
                        _view.startView(RslViewType.CalendarMonthView, calendarMonthPresenter);
                        break;
                    }

                    case DASHBOARD_ITEM_CLIENTSEARCH:
                        _view.startView(RslViewType.ClientSearch, new ClientSearchPresenter(_rslstate));
                        break;

                    case DASHBOARD_ITEM_CONTACTS:
                    {
                        ReferralSourcesPresenter referralSourceListPresenter;
                        referralSourceListPresenter = new ReferralSourcesPresenter(_rslstate);
                        _view.startView(RslViewType.ReferralSources, referralSourceListPresenter);
                        break;
                    }

                    case DASHBOARD_ITEM_NONCALL:
                        _view.startView(RslViewType.NonCallTime, new NonCallTimePresenter(_rslstate));
                        break;

                    case DASHBOARD_ITEM_REPORTS:
                        _view.startView(RslViewType.Reports, new ReportsPresenter(_rslstate));
                        break;

                    default:
                        super.onListItemClick (listId, position, item);
                }
                break;
            }
        }
    }

    private void onActivityListItemClick (int listId, int position, Object item)
    {
        // The alerts group opens alert selection instead of expanding; other groups flip their
        // expanded flag together with every item of their group type, and the list is refreshed so
        // the visible count and positions are worked out again.
        ActivityItem taItem = getTAItem(position);
        if (taItem != null)
        {
            if (taItem._groupType == TAType.ALERT)
            {
                _view.startView(RslViewType.AlertSelections,
                                new AlertsSelectionPresenter(_rslstate));
            }
            else if (taItem.isGroup())
            {
                taItem.setExpanded (!taItem.isExpanded(), _dashboardTAItems);
                _view.refreshList (DASHBOARD_LIST, -1);
            }
        }               
    }

    private int getTAItemExpandedCount()
    {
        // Counts the rows the list shows: every group row plus each child whose expanded flag is
        // set. It must agree with getTAItem, which walks the list with the same test.
        int index = 0;
        ActivityItem taItem;
        for (int i=0; i < _dashboardTAItems.size(); i++)
        {
            taItem = _dashboardTAItems.get(i);
            if (taItem.isExpanded() || taItem.isGroup())
                index++;
        }

        return index;
    }

    private ActivityItem getTAItem(int desiredIndex)
    {
        // Maps a visible position back to an item by counting only visible items, so positions
        // shift when a group expands or collapses. Rows [calls group, call A, call B, reminders
        // group, reminder R] with only the reminders expanded give 0 calls group, 1 reminders
        // group, 2 reminder R. Returns null past the end.
        int index = 0;
        ActivityItem taItem;
        for (int i=0; i < _dashboardTAItems.size(); i++)
        {
            taItem = _dashboardTAItems.get(i);
            if (taItem.isExpanded() || taItem.isGroup())
            {                
                if (index == desiredIndex)
                {
                    return taItem;
                }
                else
                    index++;
            }
        }

        return null;
    }

    @Override
    public void childFinished (IBasePresenter presenter)
    {
        // After maintenance or renew, unless the renew failed, the database is reopened and the
        // GPS helper reloaded, or the program ends when the database cannot be opened or is
        // invalid. Failed readings are then offered for retry, and the child type picks the
        // follow-up: a rebuild for most, the next incomplete non-call time for that editor, and
        // the dedicated handlers for maintenance and renew. The base presenter is notified last.
        boolean maintenanceChildFinished = (presenter instanceof MaintenanceMenuPresenter);
        boolean renewChildFinished = (presenter instanceof RenewPresenter);

        // This runs before the type-specific branches below, so the reloads in
        // childFinishedMaintenancePresenter and childFinishedRenewPresenter read from the reopened
        // database.
        if (maintenanceChildFinished || renewChildFinished)
        {
            if (!Settings.DB_RENEWFAILURE.getValueAsBoolean())
            {
                // re-open the database once the renewal completes
                try
                {
                    _db = BusinessApplication.getApplication().getDatabase();
                }
                catch (IOException e)
                {
                    Logger.error("DB", "Unable to open database after maintenance activity.");
                    _db = null;
                }

                if ((_db == null) || (_db.isValid() == false))
                {
                    endProgram();
                }
                else
                {
                    _view.stopAdapter(DASHBOARD_LIST);
                    initGPS();
                    _view.startAdapter(DASHBOARD_LIST);
                }
            }
        }

        askUserIfTheyWantToRetryAnyFailedReadings();

        if (presenter instanceof CallsEditorPresenter)
        {
            CallsEditorPresenter callsEditorPresenter = (CallsEditorPresenter) presenter;

            int childResultCode = presenter.getResultCode();
            if (childResultCode == BasePresenter.ResultCodes.Save.Code)
            {
                // After a saved call the dashboard is rebuilt; when the editor was creating a call
                // rather than editing one, a location check view follows.
                setupDashboard();

                if (! callsEditorPresenter.isEditMode())
                {
                    LocationCheckPresenter locationCheckPresenter = new LocationCheckPresenter(_rslstate);
                    _view.startView(RslViewType.LocationCheck, locationCheckPresenter);
                }
            }
        }
        else if (presenter instanceof ReminderEditorPresenter)
        {
            int childResultCode = presenter.getResultCode();
            if (childResultCode == BasePresenter.ResultCodes.Save.Code)
            {
                // Reminders are reloaded and the whole dashboard rebuilt behind a progress
                // indicator while the list adapter is stopped.
                _view.stopAdapter(DASHBOARD_LIST);

                _view.startWorkInProgress(ResourceString.RSL_REFRESHING.toString());
                setupReminderItems();
                setupDashboardItems();
                _view.finishWorkInProgress();

                _view.startAdapter(DASHBOARD_LIST);                    
            }
        }
        else if (presenter instanceof MaintenanceMenuPresenter)
        {
            childFinishedMaintenancePresenter(presenter);
        }
        else if (presenter instanceof RenewPresenter)
        {
            childFinishedRenewPresenter(presenter);
        }
        else if (presenter instanceof CalendarBasePresenter)
        {
            // Calendar has updated the calls, setup dashboard again
            setupDashboard();
        } else if (presenter instanceof ContactsEditorPresenter) {
            // Contact editor has probably saved new referral source.  Clean dashboard if we in it.
            setupDashboard();
        } else if (presenter instanceof CalendarBasePresenter) {
            // Calendar has updated the calls, setup dashboard again
            setupDashboard();
        } else if (presenter instanceof GPSNeededReferralSourcesPresenter) {
            setupDashboard();
        }
        // Presenter is OK with the start without gps Geocode capture results
        else if (presenter instanceof GeocodeCapturePresenter) {
            setupDashboard();
        }
        // User may have added completed a check on dashboard, go ahead and revist the screen for the user
        else if (presenter instanceof NonCallTimeEditPresenter) {
            // The edited non-call time is checked again; once it has a completed check-out, the
            // next one still lacking it is opened, leading the user through each in turn.
            NonVisitTime nonVisitTime = ((NonCallTimeEditPresenter) presenter).getTime();
            boolean checkinIsCompleteForFeature = _gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nonVisitTime.getNvtid());

            // Once this non-call time is checked out, move on to the next one still missing a checkout
            if (checkinIsCompleteForFeature) {
                startAnIncompleteNVT();
            }

        }
        // returning from alerts will refresh the alert count in the dashboard
        else if (presenter instanceof AlertsSelectionPresenter){
            setupDashboard();
        }

        super.childFinished(presenter);
    }

    /**
     * Standard refresh: reloads the referral source maps used by needsGPSReading and rebuilds all
     * rows while the adapter is stopped and a progress indicator shows. Call types and provider
     * link rows are not reloaded here.
     */
    private void setupDashboard() {
        _view.startWorkInProgress(ResourceString.RSL_REFRESHING.toString());
        _view.stopAdapter(DASHBOARD_LIST);
        loadReferralSources();
        setupDashboardItems();
        _view.startAdapter(DASHBOARD_LIST);
        _view.finishWorkInProgress();
    }

    private void childFinishedRenewPresenter(IBasePresenter presenter)
    {
        // did the renew fail?
        if (Settings.DB_RENEWFAILURE.getValueAsBoolean())
        {
            ResourceString[] options = new ResourceString[] {
        		                                              ResourceString.ACTION_SYNC,
        		                                              ResourceString.ACTION_QUIT};

            ResourceString result =
                    _view.showMessageBox("Sync Failed", ResourceString.MX_RenewFailureDesc.toString(), 
                                         options, IBaseView.IconType.ERROR);
            if (result == ResourceString.ACTION_QUIT)
            {
                endProgram();
            }
            else
            {
                _view.startView(RslViewType.MaintenanceDatabase, 
                                new MaintenanceMenuPresenter(_rslstate, true));
            }
        }
        else
        {
            int renewChildResultCode = presenter.getResultCode();
            if (renewChildResultCode == BasePresenter.ResultCodes.Save.Code)
            {
                _view.startWorkInProgress(ResourceString.RSL_REFRESHING.toString());
                _view.stopAdapter(DASHBOARD_LIST);

                // clear out the Contact/Activity lists (calls, reminders, open calls)
                loadCallTypes();
                loadReferralSources();
                loadHccUseItems();
                setupDashboardItems();

                setResultsTab();
                
                // show/hide tabs
                setVisibleControls();

                if (!Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() &&
                        Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean())
                {
                    // Case where user had RSL calendar integration turned on, but in the Sync, got that setting turned off.
                    // After that Sync, no longer do we sync with the Native Calendar.  Remove all the entries we have on the calendar
                    // for RSL since the user is no longer syncing with the calendar.
                    Settings.SYNCNATIVECALENDAR_ENABLE.setValue("N");
                    BusinessApplication.getApplication().stopCalendarSyncService();
                    Logger.info(logTag(),"Returning to Dashboard after Sync - Removing Calendar Entries because our Calendar Integration setting was updated from the Sync to be turned off");
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                    // This ensures that if they do decide next time to turn on the calendar integration that we won't
                    // short circuit because we already did a first sync.  The first sync should always happen when the
                    // user first turns it on.
                    Settings.FIRSTSYNC_COMPLETED.setValue("N");
                }
                else if (Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() &&
                        Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean())
                {
                    // With both settings still on, the calendar entries are synced after the
                    // reload.
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().syncCalendarEntries();
                }

                _view.startAdapter(DASHBOARD_LIST);

                _view.finishWorkInProgress();
            }
        }
    }

    private void childFinishedMaintenancePresenter(IBasePresenter presenter)
    {
        // did the renew fail?
        if (Settings.DB_RENEWFAILURE.getValueAsBoolean())
        {
            ResourceString[] options = new ResourceString[] {
        		                                              ResourceString.ACTION_SYNC,
        		                                              ResourceString.ACTION_QUIT};

            ResourceString result =
                    _view.showMessageBox("Sync Failed", ResourceString.MX_RenewFailureDesc.toString(), 
                                         options, IBaseView.IconType.ERROR);
            if (result == ResourceString.ACTION_QUIT)
            {
                endProgram();
            }
            else
            {
                _view.startView(RslViewType.MaintenanceDatabase, 
                                new MaintenanceMenuPresenter(_rslstate, true));
            }
        }
        else
        {
            int renewChildResultCode = presenter.getResultCode();

            if (renewChildResultCode == BasePresenter.ResultCodes.Save.Code)
            {
                // a) Clear Adapter
                _view.startWorkInProgress(ResourceString.RSL_REFRESHING.toString());
                _view.stopAdapter(DASHBOARD_LIST);
                // b) Trigger reload of items to show
                loadCallTypes();
                loadReferralSources();
                loadHccUseItems();
                setupDashboardItems();
                
                // Show or hide the results tab
                setResultsTab();
                
                // show/hide tabs
                setVisibleControls();

                // c) Start Adapter once again, forcing list to be visible again.
                _view.startAdapter(DASHBOARD_LIST);

                _view.finishWorkInProgress();
            }
        }
    }

    @Override
    public void onBackRequested ()
    {
        // Any answer other than quit, including a dismissed dialog, keeps the dashboard open.
        ResourceString result =
                _view.showMessageBox (ResourceString.CONFIRM_EXITRSL.toString(),
                                      new ResourceString[] { ResourceString.ACTION_QUIT,
                                                             ResourceString.ACTION_DONT_QUIT },
                                      IBaseView.IconType.QUESTION);

        if(result == ResourceString.ACTION_QUIT)
        {
            endProgram();
        }        
    }
    
    private void setResultsTab()
    {
        // Shows the results tab and refreshes its data when the setting is non-empty; otherwise
        // hides it and, if it was active, falls back to the activity tab. The current tab is set
        // in both cases so the view matches _activeTabId.
        if ( Settings.INCLUDE_IN_RSL_DASHBOARD.getValue().compareToIgnoreCase("") != 0)
        {
            _view.showTab(TAB_HOST_ID,
                          TAB_RESULTS_ID,
                          TAB_VIEW,
                          "Results");
            setResultData();
                
        }        
        else // hide results
        {
            _view.hideTab(TAB_HOST_ID,
                          TAB_RESULTS_ID,
                          TAB_VIEW,
                          "Results");     
            
            if (_activeTabId == TAB_RESULTS_ID)
            {
                _activeTabId = TAB_ACTIVITY_ID;
            }
        }
        
        _view.setCurrentTab(TAB_HOST_ID, _activeTabId);         
    }
    
    private void endProgram()
    {
        // When native calendar sync and calendar integration are both on, stops the sync service
        // and waits for sync completion behind a progress indicator before preparing the
        // application for shutdown.
        if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() &&
            Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean())
        {
            _view.startWorkInProgress(ResourceString.CALENDAR_SYNC_WAITING.toString());
            //Stop the sync service, we are closing out the application
            BusinessApplication.getApplication().stopCalendarSyncService();
            BusinessApplication.getApplication().CalendarSyncUtilsAPI().waitForSyncCompletion();
            _view.finishWorkInProgress();
        }
        BusinessApplication.getApplication().prepareApplicationForShutdown();
    }
    
    @Override
    public void onLocationReadingComplete(LocationReading reading, Object userData)
    {
        // Only invalid readings matter here: a busy view just gets a notification, otherwise the
        // user is offered retries for failed readings.
        if (reading.isValid() == false)
        {
            if (_view.isViewBusy())
            {
                _view.showNotification("GPS Reading Failed");
            }
            else
            {
                askUserIfTheyWantToRetryAnyFailedReadings();
            }
        }
    }

    protected void askUserIfTheyWantToRetryAnyFailedReadings() {

        // Runs only when check-in is required. For each active GPS event whose location reading
        // exists and is not valid, the user is asked to retry unless the retry was refused before,
        // the event is not an Add transaction, it has an undo timestamp, or that reading is still
        // being taken. One prompt is shown per qualifying event, in the helper's order.
        if (Settings.CHECK_IN_REQUIRED.getValueAsBoolean() == false)
        {
            return;
        }

        List<GPSEvents> gpsEvents = _gpsEventsHelper.getGPSEventsActive();

        for (GPSEvents event : gpsEvents)
        {
            GPSLocations reading = _gpsEventsHelper.getGPSLocation(event.getGpslid());

            if (reading == null) {
                continue;
            }

            if (Utilities.toBoolean(reading.getValidReading()) == false )
            {
                // Check to see if retry has been refused
                boolean bRefusedRetry = Utilities.toBoolean(event.getRefusedRedo());

                TransactionType eventType;

                eventType = TransactionType.transTypeDBStringToEnum(event.getTransType());

                if (bRefusedRetry == false && eventType == TransactionType.Add && event.getUndoTimestamp() == null)
                {
                    // Don't ask while this reading is still being taken
                    if (_system.Location().isTakingGPSReading(reading) == false)
                    {
                        askUserIfTheyWantToRetry(event);
                    }
                }
            }
        }
    }

    protected void askUserIfTheyWantToRetry(GPSEvents event) {
        ResourceString[] options;
        GPSActions action;
        // Picks the check-in or check-out wording from the event state: CHECKIN_COMPLETED gives
        // the check-in options, any other state the check-out ones. Retry undoes the event and
        // repeats the same action for its feature id. Going on without a reading, or dismissing
        // the box (a null result), sets the refused flag to 'Y' and saves the event, so the retry
        // scan skips it from then on.
        GPSEventsState gpsEventState  = _gpsEventsHelper.getGPSEventsState(event);

        if (gpsEventState == GPSEventsState.CHECKIN_COMPLETED)
        {
            options = new ResourceString[]{ResourceString.ACTION_CheckinWithoutGPSReading,
                    ResourceString.ACTION_RETRY};
            action = GPSActions.Checkin;
        }
        else
        {
            options = new ResourceString[]{ResourceString.ACTION_CheckoutWithoutGPSReading,
                    ResourceString.ACTION_RETRY};
            action = GPSActions.Checkout;
        }

        String messageBoxText = "GPS " + action.toString() + " Reading failed.";
        ResourceString result = _view.showMessageBox (messageBoxText, options, IBaseView.IconType.ERROR);

        if (result == null)
        {
            event.setRefusedRedo('Y');
            GPSEventsQuery.saveLW(_db, event);
            return;
        }

        switch(result)
        {
            case ACTION_RETRY:
                _gpsEventsHelper.undoEvent(event);
                _gpsEventsHelper.doSelectedGPSAction(action, event.getFeatureID());
                break;

            case ACTION_CheckinWithoutGPSReading:
            case ACTION_CheckoutWithoutGPSReading:
                event.setRefusedRedo('Y');
                GPSEventsQuery.saveLW (_db, event);
                break;

            case ACTION_CANCEL:
            default:
                break;
        }
    }

    /**
     * One row of the flat activity list. _type is GROUP or CHILD and _groupType names the section;
     * a group and its children share the group type, which is how expansion and title updates find
     * them. _expanded decides whether a child counts as visible, while groups are always visible.
     */
    private static class ActivityItem
    {
        protected String _title;
        protected String _desc;
        protected int _icon;
        protected int _count;
        protected Long _id;
        protected TAType _groupType;
        protected TAType _type;

        protected boolean _expanded;

        public ActivityItem(String title, String desc, int icon, Long id, TAType type, TAType groupType)
        {
            _title = title;
            _desc = desc;
            _icon = icon;
            _id = id;
            _groupType = groupType;
            _type = type;
            _expanded = false;
        }

        /**
         * The count form is used by the alerts group for its unread badge; items built with the
         * other constructor keep a count of 0.
         */
        public ActivityItem(String title, String desc, int icon, int count, Long id, TAType type, TAType groupType)
        {
            _title = title;
            _desc = desc;
            _icon = icon;
            _count = count;
            _id = id;
            _groupType = groupType;
            _type = type;
            _expanded = false;
        }

        public String getTitle ()
        {
            return _title;
        }

        public Long getID()
        {
            return _id;
        }

        public int getIcon()
        {
            return _icon;
        }

        public int getCount() {
            return _count;
        }

        public boolean isGroup()
        {
            return _type == TAType.GROUP;
        }

        public TAType getType()
        {
            return _type;
        }

        public TAType getGroupType ()
        {
            return _groupType;
        }

        public boolean isExpanded()
        {
            return _expanded;
        }

        /**
         * Setting a group's flag also sets it on every item with the same group type; for a child
         * only its own flag changes.
         */
        public void setExpanded(boolean expand, List<ActivityItem> taItems)
        {
            _expanded = expand;
            if (isGroup())
            {
                setChildrenExpanded(expand, taItems);
            }
        }

        public void setTitle(String title) {
            _title = title;
        }

        /**
         * The group itself matches its own group type, so its flag is set again here; calling this
         * on a child has no effect.
         */
        public void setChildrenExpanded (boolean expand, List<ActivityItem> taItems)
        {
            if (isGroup())
            {
                int size = taItems.size();
                ActivityItem taItem;

                for (int i=0; i < size; i++)
                {
                    taItem = taItems.get (i);
                    if (taItem.getGroupType() == _groupType)
                    {
                        taItem._expanded = expand;
                    }
                }
            }
        }
    }

    /**
     * Used in two roles: GROUP and CHILD fill ActivityItem._type, and the other values name
     * sections in _groupType.
     */
    enum TAType
    {
        GROUP,
        CHILD,
        CALL,
        CONTACT,
        REMINDER,
        OPEN_CALL,
        NEXT_DAY_CALLS,
        WORKER_GPS,
        ALERT
    }

    /**
     * Title, description and icon for one features row; its position in _dashboardFeatureItems is
     * what identifies it on click.
     */
    private static class FeatureItem
    {
        protected String _title;
        protected String _desc;
        protected int _icon;
       
        public FeatureItem (String title, String desc, int icon, Integer groupID)
        {
            _title = title;
            _desc = desc;
            _icon = icon;
        }
        
        public String getTitle()
        {
            return _title;
        }
        
        public String getDesc()
        {
            return _desc;
        }
        
        public int getIcon()
        {
            return _icon;
        }
    }

    /**
     * Child row for a today call. It keeps the icon flags worked out at build time (provider link,
     * unsigned orders, special date, incomplete face-to-face), the phone and the status text; the
     * time argument becomes the row description.
     */
    private static class CallItem extends ActivityItem
    {
        protected boolean _hasP;
        protected boolean _hasO;
        protected boolean _hasS;
        protected boolean _incompleteFaceToFace;
        protected String _phone;
        protected String _status;

        public CallItem (String title, String time, String status, String phone, boolean hasUser, boolean hasUnsignedOrders, boolean hasSpecialDate, boolean incompleteFaceToFace, Long id, String callStatus)
        {
            super(title, time, 0, id, TAType.CHILD, TAType.CALL);
            _hasP = hasUser;
            _hasO = hasUnsignedOrders;
            _hasS = hasSpecialDate;
            _incompleteFaceToFace = incompleteFaceToFace;
            _phone = phone;
            _status = callStatus;
        }

        public boolean hasProviderLink()
        {
            return _hasP;
        }

        public boolean hasUnsignedOrders()
        {
            return _hasO;
        }

        public boolean hasSpecialDate()
        {
            return _hasS;
        }

        public boolean hasIncompleteFaceToFace() { return _incompleteFaceToFace; }

        public String getPhone()
        {
            return _phone;
        }

        public String getStatus()
        {
            return _status;
        }
    }
    
    /**
     * Same data as CallItem with the NEXT_DAY_CALLS group type, which sends it to the next-day
     * rendering branch and handlers.
     */
    private static class NextDayCallItem extends ActivityItem
    {
        protected boolean _hasP;
        protected boolean _hasO;
        protected boolean _hasS;
        protected boolean _incompleteFaceToFace;
        protected String _phone;
        protected String _status;

        public NextDayCallItem (String title, String time, String status, String phone, boolean hasUser, boolean hasUnsignedOrders, boolean hasSpecialDate, boolean incompleteFaceToFace, Long id, String callStatus)
        {
            super(title, time, 0, id, TAType.CHILD, TAType.NEXT_DAY_CALLS);
            _hasP = hasUser;
            _hasO = hasUnsignedOrders;
            _hasS = hasSpecialDate;
            _incompleteFaceToFace = incompleteFaceToFace;
            _phone = phone;
            _status = callStatus;
        }

        public boolean hasProviderLink()
        {
            return _hasP;
        }

        public boolean hasUnsignedOrders()
        {
            return _hasO;
        }

        public boolean hasSpecialDate()
        {
            return _hasS;
        }

        public boolean hasIncompleteFaceToFace() { return _incompleteFaceToFace; }

        public String getPhone()
        {
            return _phone;
        }

        public String getStatus()
        {
            return _status;
        }
    }

    /**
     * Child of the reminders group, keyed by reminder id.
     */
    private class ReminderItem extends ActivityItem
    {
        public ReminderItem(String title, Long id)
        {
            super(title, null, 0, id, TAType.CHILD, TAType.REMINDER);
        }
    }

    /**
     * Child row for an open past call: the name is stored as the title and the date as the
     * description, and the raw status code is kept so rendering can turn it into text.
     */
    private class OpenPastCallItem extends ActivityItem
    {
        protected String _time;
        protected String _callType;
        private Character _status;

        public OpenPastCallItem(String name, String date, String time, String callType, Character callStatus, Long id)
        {
            super(name, date, 0, id, TAType.CHILD, TAType.OPEN_CALL);
            _time = time;
            _callType = callType;
            _status = callStatus;
        }

        public String getName()
        {
            return _title;
        }

        public String getDate()
        {
            return _desc;
        }

        public String getCallType()
        {
            return _callType;
        }
        public String getTime()
        {
            return _time;
        }

        public Character getStatus() { return _status; }
    }

    /**
     * Header row for a section; always counted as visible, and clicking it toggles its children
     * or, for alerts and worker GPS, opens a view.
     */
    private class GroupItem extends ActivityItem
    {
        public GroupItem(String title, String desc, int icon, Long id, TAType groupType)
        {
            super(title, desc, icon, id, TAType.GROUP, groupType);
        }

        public GroupItem(String title, String desc, int icon, int count, Long id, TAType groupType)
        {
            super(title, desc, icon, count, id, TAType.GROUP, groupType);
        }
    }

    /**
     * Display data for one referral source during a rebuild: the id that getRSCache matches, the
     * title used as the row name, and the phone.
     */
    private static class CacheRSItem
    {
        int _id;
        String _title;
        String _phone;

        public CacheRSItem (int id, int type, String title, String remaining, String phone)
        {
            _id = id;
            _title = title;
            _phone = phone;
        }
    }

    public boolean isValid()
    {
        // Always reports true.
        return true;
    }
}
