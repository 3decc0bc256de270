/*
 * Common base for RSL presenters: both constructors record the bound RslState (or null) and then
 * run one shared setup that takes the database handle and system object from the application
 * singleton, so every subclass starts with _db ready. It also groups the integer ids that
 * presenters pass to views for icons, backgrounds and animations into nested constant classes. It
 * supplies do-nothing calendar hooks that calendar-showing subclasses override, and the title
 * defaults to the long application name.
 */
package com.zenlano.rsl.business.presenters.base;

import com.zenlano.business.BasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.ICalendarSpecialDates;
import com.zenlano.rsl.interfaces.IRSLApplication;

import java.io.IOException;

/**
 * The base that all RSL Presenters should derive from.  
 * 
 */
public class RSLBasePresenter extends BasePresenter
{
	/** Reserved presenter IDs start at 15000 **/
	public static final int RESERVED_PRESENTER_ID_BASE = 15000;
		
	protected RslState _rslstate = null;       // The state that this presenter is bound to...
	
	/**
	 * Database handle set by ctor_common during construction; because the superclass constructor
	 * runs first, subclasses can query it as soon as their own constructor body starts.
	 */
	protected IDatabase _db = null;
	
	/**
	 * Command ids for menus; MENU_CLIENTMENU is protected, so only code in this package or in
	 * subclasses of MenuCommands can read it.
	 */
	public static class MenuCommands
	{
		protected static final int MENU_CLIENTMENU =		1200;
		
	}
	
	/**
	 * Image ids handed to views, grouped by where they appear, with each group using its own
	 * numeric band; NO_ICON shares the value 0 with ANIM.NONE.
	 */
	public static class Icons
	{
	    public static final int NO_ICON = 0;
	    
		/**
		 * Logo variants are numbered from 1, so none collides with NO_ICON's 0.
		 */
		public static class CompanyLogos
		{
			public static final int APP_3D = 1;
			public static final int APP_FLAT = 2;
			public static final int APP_FLAT_DARK = 3;
			public static final int APP_SQUARE = 4;
		}
		
		public static class MenuIcons
		{
			/**
			 * Menu item images use the 3001 to 3019 band; this sort pair is separate from the
			 * HTMLIcons sort pair at 4003 and 4004, so pick the group that matches the target
			 * view.
			 */
			public static final int SYNCH = 3001;
			public static final int CLIENTMENU = 3002;
			public static final int AGENT = 3003;
			public static final int REFERENCE = 3004;
			public static final int MAINTENANCE = 3005;
			public static final int SORT_ASCENDING = 3006;
			public static final int SORT_DESCENDING = 3007;
			public static final int DEVELOPMENT = 3008;
			public static final int NOTE = 3009;
			public static final int INFO = 3010;
			public static final int SALES = 3011;
			public static final int NEW_REFERRAL = 3013;
			public static final int DAY_VIEW = 3014;
			public static final int MONTH_VIEW = 3015;
			public static final int WEEK_VIEW = 3016;
			public static final int CALENDAR_PREFS = 3017;
			public static final int NEW_CALL = 3018;
			public static final int TODAY = 3019;
		}
		
		public static class ButtonIcons
		{
			public static final int ADD = 2100;
			public static final int DELETE = 2101;
			public static final int ENTER_VISIT = 2102;
			public static final int DATE_PICKER = 2103;
			public static final int TIME_PICKER = 2104;
		    public static final int LOCATOR_GREEN = 2908;
		    public static final int LOCATOR_ORANGE = 2909;
            public static final int LOCATOR_BLUE = 2907;
			
			public static class VisitStatus
			{
				public static final int ACTIVE = 2000;
				public static final int COMPLETE = 2001;
				public static final int DECLINED = 2002;
				public static final int LATE = 2003;
				public static final int MISSED = 2004;
				public static final int INCOMPLETE = 2006;
				public static final int OFFICEREASSIGN = 2007;
				public static final int PAUSED = 2008;
				public static final int PENDING = 2009;
				public static final int RESCHEDULE = 2010;
				public static final int NONADMIT = 2011;
			}
			
			/**
			 * These ids are boxed Integer objects rather than int, so they are not compile-time
			 * constants: they cannot be case labels in a switch, and == between two boxed values
			 * tests identity, so compare with equals or unbox first.
			 */
			public static final Integer APPOINTMENTS = 2105;
			public static final Integer CALENDAR = 2106;
			public static final Integer CONTACTS = 2107;
			public static final Integer DOCTORS_ORDERS = 2108;
			public static final Integer EHR = 2109;
			public static final Integer PUSHPIN = 2110;
			public static final Integer REMINDER = 2111;
			public static final Integer REPORTS = 2112;
		}
		

		public static class HTMLIcons
		{
			public static final int NAVIGATE_BACK = 4001;
			public static final int NAVIGATE_GOTO = 4002;
			public static final int SORT_ASCENDING = 4003;
			public static final int SORT_DESCENDING = 4004;
		}
		
		// Images used inline with lists within an ICON_ITEM_VIEW (or similar)
		public static class ListIcons
		{
			public static final int ITEM_EXPANDED = 1050;
		    public static final int ITEM_COLLAPSED = 1051;
		    public static final int ITEM_ADD = 1052;
		    public static final int LISTITEM_SELECTED = 1053;
		    public static final int LISTITEM_SELECTED_DELETE = 1054;
		    public static final int LISTITEM_NOTSELECTED = 1055;
		    
		    public static final int VISIT_ALERT = 1060;
		    
		    public static final int ITEM_NEEDS_ATTENTION = 1070;
            public static final int ITEM_CARRYOVER = 1071;
            public static final int ITEM_NOCARRYOVER = 1072;
            public static final int ITEM_OK = 1073;
            public static final int ITEM_BULLET = 1074;
		    
		    public static final int ITEM_DIAGNOSES_TREAT = 1080;
		    public static final int ITEM_DIAGNOSES_NOT_TREAT = 1081;
		    public static final int DASHBOARD_CONTACTS_ICON = 1090;
		    public static final int DASHBOARD_CALLS_ICON = 1091;
		    public static final int DASHBOARD_REPORTS_ICON = 1092;
		    public static final int DASHBOARD_MAINT_ICON = 1093;
		    public static final int DASHBOARD_CALENDAR_ICON = 1094;
		    /**
		     * Boxed like ButtonIcons.APPOINTMENTS and its neighbours, so the same switch and
		     * equals rules apply to these four.
		     */
		    public static final Integer DASHBOARD_EHR = 1095;
		    public static final Integer DASHBOARD_DOCTOR_ORDERS = 1096;
		    public static final Integer DASHBOARD_REMINDER_ICON = 1097;
		    public static final Integer DASHBOARD_CLIENTSEARCH_ICON = 1098;
		    
		    public static final int CHECK_CHECKED = 1020;
		    public static final int CHECK_NOTCHECKED = 1021;
            public static final int CHECK_ANIMATED = 1022;
		}
		
		
		// Various backgrounds that are used to color parts of a view.
		public static class Backgrounds
		{
		    public static final int FAILURE_SECTION = 6001;
		    public static final int SUCCESS_SECTION = 6002;
		    public static final int POSSIBLE_CONFLICT_CRITICAL = 6003;
		}
		
		// Colored circle images.
        public static class Circles
        {
            public static final int CIRCLE_RED = 6100;
            public static final int CIRCLE_BLUE = 6101;
            public static final int CIRCLE_GREEN = 6102;
            public static final int CIRCLE_PURPLE = 6103;
            public static final int CIRCLE_ORANGE = 6104;
            public static final int CIRCLE_YELLOW = 6105;
            public static final int CIRCLE_GREY = 6106;
        }
		
		// Various images used for the Calendar...
		public static class MiniIcons
		{
		    public static final int BIRTHDAY = 2901;
		    public static final int ANNIVERSARY = 2900;
		    public static final int OTHER_DATE = 2904;
		    public static final int PENDING = 2905;
		    public static final int OPEN = 2903;
		    public static final int CLOSED = 2902;
		    public static final int REMINDER = 2906;
		}
		
		public static class DialogIcons
		{
			public static final int ERROR =       5001;
			public static final int WARNING =     5002;
			public static final int QUESTION =    5003;
			public static final int INFORMATION = 5004;
		}
	}
	
	/**
	 * Animation ids for view transitions; NONE is 0 and the rest run from 3001, the same numbers
	 * MenuIcons uses, so only the receiving call decides which meaning applies.
	 */
	public static class ANIM
	{
		public   static final int NONE =					0;
		
		public	 static final int SLIDE_IN_FROM_TOP = 		3001;
		public   static final int SLIDE_IN_FROM_BOTTOM =	3002;
		public   static final int SLIDE_OUT_TO_TOP =		3003;
		public   static final int SLIDE_OUT_TO_BOTTOM =		3004;
		public	 static final int FADE_OUT =				3005;
		public	 static final int FADE_IN =					3006;
		public   static final int EXPLODE =					3007;
		public   static final int IMPLODE =					3008;
		public   static final int FLIP_OUT =				3009;
		public   static final int FLIP_IN =					3010;
		
	}
	
	/**
	 * Leaves the presenter unbound, so getState returns null; the shared setup still runs and
	 * needs the application singleton in place.
	 */
	public RSLBasePresenter()
	{
		_rslstate = null;
		ctor_common();
	}
	
	/**
	 * Binds to the given state; a null argument is stored as is.
	 */
	public RSLBasePresenter(RslState state)
	{
		_rslstate = state;   
		ctor_common();
	}
	
	/**
	 * Runs from both constructors. An IOException from getDatabase is rethrown unchecked, so no
	 * presenter can be built without a database, and _system is set only after the database call
	 * succeeds.
	 */
	private final void ctor_common()
	{
		IRSLApplication app = BusinessApplication.getApplication();
		try 
		{
			_db = app.getDatabase();
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);  // Throw a NonRecoverable
		}
        // _system is declared higher in the hierarchy and is read from the same application object
        // as the database.
        _system = app.getSystem();
	}
	
	// Returns the RSL state variable that is tied to this presenter...
	public RslState getState() { return _rslstate; }
	
	/** Sets the title to the long application name **/
	@Override
	public void setDefaultTitle()
	{
		_view.setTitle(ResourceString.APP_NAME_LONG.toString());
	}
	
	// Calendar editor callbacks; no-ops by default
	
	public int getCalendarEventsSize() { return 0; }
	/**
	 * Default calendar data source: the size methods report 0 and the getters return null, so a
	 * subclass that shows a calendar should override each size method together with its getter.
	 */
	public ICalendarEvent getCalendarEvent(int pos) { return null; }
	public int getCalendarSpecialDatesSize() { return 0; }
	public ICalendarSpecialDates getCalendarSpecialDate(int pos) { return null; }
	
	// Window -> Presenter   (Calendar Editor Calls...)
	public void onCalendarDayPressed(long date, long startTime, int x) {}
	/**
	 * These input callbacks ignore their arguments by default; override only the ones a calendar
	 * view needs.
	 */
	public void onCalendarDayLongPressed(long date, long startTime, int x) {}
	public void onCalendarCellPressed(long time) {}
	public void onCalendarCellLongPressed(long time, int layerNum, ICalendarEvent event) {}
	public void onCalendarViewEvent(ICalendarEvent event) { /* Do nothing */ }
	public void onCalendarDeleteEvent(ICalendarEvent event) { /* Do nothing */ }
	public void onCalendarLoadEvents(long time) { /* Do nothing */ }

}
