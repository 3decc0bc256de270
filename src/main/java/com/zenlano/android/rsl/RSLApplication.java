/*
 * Application object that wires the app's business layer to Android and owns its long-lived
 * services and databases. The constructor registers this instance with BusinessApplication,
 * installs the logger and starts the business thread; onCreate then runs
 * performApplicationInitialization, whose first pass also does the once-only setup of native
 * libraries, log directory, system and map APIs and key-store paths. Later calls lean on that
 * shared state: getDatabase opens the main encrypted database lazily, only after user credentials
 * are cached, and getSchema parses the schema once and reuses it. Shutdown closes databases,
 * clears cached fields and exits the process, while the wipe methods remove an account's settings,
 * keys, databases and data directories. Settings changes refresh timeout, password policy and
 * check-in values and re-inject the worker factory handed to WorkManager.
 */
package com.zenlano.android.rsl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.core.android.SystemAPI;
import com.zenlano.android.core.log.AndroidLogger;
import com.zenlano.android.core.schema.Schema;
import com.zenlano.android.db.SQLDatabase;
import com.zenlano.android.db.sqlite.Database;
import com.zenlano.android.rsl.calendar.sync.CalendarSyncService;
import com.zenlano.android.rsl.calendar.sync.CalendarSyncUtils;
import com.zenlano.android.rsl.dagger.AppWorkerFactory;
import com.zenlano.android.rsl.dagger.DaggerAppComponent;
import com.zenlano.android.rsl.framework.RslSettings;
import com.zenlano.android.rsl.framework.RslStorage;
import com.zenlano.android.rsl.framework.ValetLogic;
import com.zenlano.android.rsl.views.CalendarDayView;
import com.zenlano.android.rsl.views.CalendarMonthView;
import com.zenlano.android.rsl.views.CalendarWeekView;
import com.zenlano.android.ui.android.receiver.CheckInBroadCastReceiverHandler;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.base.ErrorDialogActivity;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.android.ui.maps.GoogleMapAPI;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.DatabaseFunctions;
import com.zenlano.business.MobileException;
import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.business.helpers.DeviceManagementHelper;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Client;
import com.zenlano.core.FileUtils;
import com.zenlano.core.KeyStorage;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHCHBBroadcastReceiverHandler;
import com.zenlano.interfaces.IMapAPI;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISettingsChangedListener;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.interfaces.constants.AppPermission;
import com.zenlano.interfaces.constants.HCHBApplications;
import com.zenlano.interfaces.constants.HCHBBroadcastAction;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ICD;
import com.zenlano.rsl.business.RSLDatabaseFunctions;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.SchemaText;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.login.PasswordPolicyRSL;
import com.zenlano.rsl.interfaces.ICalendarSyncUtils;
import com.zenlano.rsl.interfaces.IRSLApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseCorruptException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * RSL-specific implementation of the Application class
 */
public final class RSLApplication extends BaseApplication implements IRSLApplication, 
ISettingsChangedListener, Configuration.Provider
{
	/**
	 * Text shown by showUnCaughtExceptionErrorMessage; it is fixed and never carries the
	 * exception's own details.
	 */
	private final static String UNCAUGHT_EXCEPTION_ERROR_MESSAGE = "RSL has encountered an unexpected error.  Details of the error have " +
	"been automatically logged and submitted to ExampleCorp.";
	/**
	 * File name of the main database, placed in the parent of the app's files directory by both
	 * getDatabase and getDatabasePath.
	 */
	private final static String DB_FILENAME = "rsl.db3";
	/**
	 * Name handed to RslSettings.setSharedConfig on each initialization pass.
	 */
	private final static String CONFIGSETTINGS_FILENAME = "RSL_Config_Settings";
	/**
	 * Tag for the warnings and errors logged by the delete helpers.
	 */
	private final static String LOGTAG = "RSLApplication";
	/**
	 * View ids double as indices into ACTIVITY_NAMES: month is 0, week 1 and day 2.
	 */
	public static final int MONTH_VIEW_ID = 0;
	public static final int WEEK_VIEW_ID = MONTH_VIEW_ID + 1;
	public static final int DAY_VIEW_ID = WEEK_VIEW_ID + 1;
	/**
	 * Kept in the same order as the view ids, so ACTIVITY_NAMES[DAY_VIEW_ID] is the day view's
	 * class name.
	 */
	public static final String[] ACTIVITY_NAMES = { CalendarMonthView.class.getName(),
        CalendarWeekView.class.getName(),
        CalendarDayView.class.getName(),
     };
	/**
	 * Created only by initCalender; initCalendarSyncUtils dereferences it, so initCalender has to
	 * run first.
	 */
	private ICalendarSyncUtils _calendarSyncUtilsAPI;

	/**
	 * Filled by the Dagger injection in onSettingsChanged; getWorkManagerConfiguration reads
	 * whatever value it holds at that moment.
	 */
	@Inject
	AppWorkerFactory mWorkerFactory;


	/**
	 * Created during the once-only setup; almost every method below dereferences it, so it must
	 * exist before they run.
	 */
	private ISystemAPI _system;
	private IMapAPI _map;
    /**
     * Main database handle, opened lazily by getDatabase and closed and nulled by
     * prepareApplicationForShutdown.
     */
    private Database _db;
    /**
     * Parsed schema cached by getSchema; it stays null after a failed parse, so the next call
     * tries again.
     */
    private Schema _manager;
    /**
     * Gates getDatabase, which returns null while this is unset, and feeds getDBPassword.
     */
    private IUserCredentials _userCredentials = null;

    //Since this is a singleton, we need to remember if this has ever been initialized
    private boolean _needsInitialization = true;
    /**
     * Null until the first initialization pass finishes, so it marks whether the once-only setup
     * still has to run.
     */
    private HDateTime _instantiationTimestamp = null;

    /**
     * Runs before onCreate, so only static registrations and the business thread are set up here;
     * no Context-dependent work happens yet.
     */
    public RSLApplication()
    {
    	// pass the tag ids used by the adapter
    	HBaseAdapter.TAG_LISTVIEW_ID   = R.string.TAG_LISTVIEW_ID;
    	HBaseAdapter.TAG_ROW_POSITION  = R.string.TAG_ROW_POSITION;
    	
        // After this, BusinessApplication.getApplication() returns this instance, which
        // isDatabasePopulated relies on.
        BusinessApplication.setApplication(this);
        
        // The logger is installed before the business thread starts so that thread can log from
        // its first step.
        Logger.setLogInstance(new AndroidLogger());
        startBusinessThread();
    }


    /////////////////////////////////
    // Initialization-specific methods
    /////////////////////////////////

    /**
     * This performs initialization operations that should only be performed once
     */
    private void performOnceOnlyInitialization()
    {
        // THIS METHOD SHOULD ONLY ADD THINGS that need to be initialized once for the life of the Application
    	SQLiteDatabase.loadLibs(getApplicationContext());

    	// Logs go to a "log" folder under the files directory; the directory and debug flag are
    	// set before logging starts.
    	Logger.setLogDir(getApplicationContext().getFilesDir() + File.separator + "log");
        Logger.setDebug(false);

        Logger.startLogging(null);

        // The same SystemAPI instance, backed by RslStorage, is shared with BasePresenter and the
        // library resource strings, so presenters see the same system state as this class.
        _system = new SystemAPI(this, new RslStorage(this));
        _map = new GoogleMapAPI(this);
        BasePresenter.setSystemAPI(_system);
        LibraryResourceString.setResourcesAPI(_system.Resources());
        
        // Both key stores live in the files directory; the multi-user store is also given the
        // single-store file as its old path.
        KeyStorage.setFilePath(getApplicationContext().getFilesDir() + File.separator + "RSL.KeyStore");
        KeyStorageMulti.setFilePathOld(getApplicationContext().getFilesDir() + File.separator + "RSL.KeyStore");
        KeyStorageMulti.setFilePath(getApplicationContext().getFilesDir() + File.separator + "RSL.KeyStoreMulti");

        // Marks the running client as RSL for the shared core code.
        Client.Client = HCHBApplications.RSL;

        // Temporary files are cleared once per process start.
        _system.Services().cleanTempFiles();
    }
	
	/**
	 * Builds the calendar sync helper on the base context; callers must invoke this before
	 * initCalendarSyncUtils or CalendarSyncUtilsAPI.
	 */
	public void initCalender() {
		_calendarSyncUtilsAPI = new CalendarSyncUtils(getBaseContext());
	}
    
    /**
     * This performs the initialization operations that should be done multiple times if the Application instance is recreated
     */
    private void performApplicationInitialization()
    {
        // The timestamp is still null only on the first pass, so the once-only setup runs exactly
        // once per process.
        if (_instantiationTimestamp == null)
        {
            performOnceOnlyInitialization();
        }
        Logger.info(" ", "************* RSL Startup ***************");

        // On a repeat pass the first startup time is logged, which helps match repeated startups
        // in the log.
        if(_instantiationTimestamp != null)
        {
            Logger.info(" ", "Original instantiation: " + HDateTime.DateFormat_MDYYYY_HMS.format(_instantiationTimestamp));
        }
    	// A fresh settings object is built on every pass and shared as _settings and with the
    	// logger.
    	RslSettings settings = new RslSettings(this.getApplicationContext());
    	_settings = settings;
        Logger.getLogInstance().setSettings(settings);

        settings.setSharedConfig(CONFIGSETTINGS_FILENAME);
        // Registers this class so onSettingsChanged runs whenever settings change.
        Settings.addListener(this);		
		
		// When a username is already stored, the saved server code, username and account id select
		// the account and its settings move to user scope.
		if (!Utilities.isNullOrEmpty(Settings.USERNAME.getValue()))
		{
			_settings.setAccount(Settings.SERVER_CODE.getValue(), Settings.USERNAME.getValue(),
			             Settings.ACCOUNT_ID.getValueAsInt());
			_settings.moveSettingsToUser();
		}
		
        // Timeout service setup needs _system, which the once-only step created above.
        createTimeoutHelper();
        // Build type and flavor are logged as fixed strings rather than read from the build.
        Logger.info("App", String.format(Locale.US, "BuildConfig.BuildType=%s, BuildConfig.FLAVOR=%s", "release", "prodValet"));

        //NOTE: This will log a bunch of stuff..
        _system.Application().log();
        _system.Device().log();
        _system.Power().log();
        _system.Telephony().log();
        _system.Memory().log();
        _system.InputMethods().log();

        // Cleared here so initializeIfNecessary skips setup until shutdown sets the flag again.
        _needsInitialization = false;

        // Recorded only on the first pass; later passes keep the original time for the log line
        // above.
        if (_instantiationTimestamp == null)
        {
            _instantiationTimestamp = new HDateTime();      // keep this around for later logging
        }

        // Starts the background service with its notification icon, idle text and RslStartup as
        // the class it opens.
        _system.BackgroundService().startup(ResourceString.APP_NAME_LONG.toString(), this,
                                            R.drawable.notification_icon,
                                            RslStartup.class, ResourceString.NOTIFICATION_IDLE.toString());

        // Creating the singleton instance
        _checkInHelper = RSLCheckInHelper.initialize(this);

        // Called for its side effects only; the returned version string is discarded.
        _system.Application().getProgramVersionWithEnvironment()
                ;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The base class's onCreate runs first so the Context is ready before initialization uses
        // it.
        performApplicationInitialization();
    }





    @Override
    public void initializeIfNecessary()
    {
        // Reruns the whole initialization only after prepareApplicationForShutdown has set the
        // flag.
        if (_needsInitialization)
        {
            performApplicationInitialization();
        }
    }

    @Override
    public void prepareApplicationForShutdown()
    {
        Logger.info("Stop", "Preparing application for shutdown.");
        // Order matters: the ICD database is detached from the main connection before both are
        // closed; any failure, including a null _db, is swallowed so shutdown continues.
        try
        {
            //dispose of previous corpdb connection, if any
            ICD.detachICDDatabase(_db);
            ICD.close();
            _db.close();
        }
        catch (Exception ex) { /* if it fails, then there is not much we can do about it */ }

        // Cached objects are dropped so the next initialization or getDatabase call rebuilds them.
        _needsInitialization = true;
        _manager = null;
        _db = null;
        _settings = null;

		discardPresenterStack();
        Logger.info("Stop", "RSL shutdown complete.");
        // The logger is closed before the background service stops and the process exits with
        // status 0.
        Logger.close();
        _system.BackgroundService().shutdown();
        System.exit(0);

    }

    @Override
    public void onTerminate()
    {
        // Clears presenters before the base class finishes termination.
        discardPresenterStack();
        super.onTerminate();
    }

	/**
	 * Logs the class of each presenter as "LEAK" only when more than one is on the stack, then
	 * empties it. For example, three entries give three verbose lines and an empty map; a single
	 * entry is cleared without logging.
	 */
	private void discardPresenterStack() 
	{
    	HashMap<Integer,IBasePresenter> stack = PresenterEngine.getHashMap();

    	if( stack != null && !stack.isEmpty() )
    	{
    		if( stack.size() > 1 )
    		{
    			
    			for( Map.Entry<Integer,IBasePresenter> pres : stack.entrySet() )
    			{
    				Logger.verbose("LEAK", pres.getValue().getClass().getName());
    			}
        	}
    		stack.clear();
    	}
	}

    @Override
    public void onLowMemory()
    {
        // Logs a warning and defers to the base class; nothing is freed here.
        Logger.warning("MEMORY", "Low memory");
        super.onLowMemory();
    }


    /////////////////////////////////
    // Methods for dealing with business layer
    /////////////////////////////////


    @Override
    public ISystemAPI getSystem()
    {
        return _system;
    }

    @Override
	public IMapAPI getMapAPI()
	{
		return _map;
	}


    @Override
    public ISchema getSchema()
    {
        // Parses only when no schema is cached; the XML text comes from SchemaText and is read as
        // ASCII.
        if (_manager == null)
        {
            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(new SchemaText().getSchema(), "ASCII");
                
                _manager = new Schema(xmlPullParser);
            } 
            catch (XmlPullParserException | IOException e)
            {
            	// Parse errors are logged and the method returns null, leaving _manager unset for
            	// a retry.
            	Logger.error("Schema", e);
            }
        }

        return _manager;
    }


    @Override
    public IDatabase getDatabase()
    {
        // RSL doesn't want to start the database without a username and password
        if(_userCredentials == null)
        {
            return null;
        }

        // Reopens when the handle is missing or has been closed elsewhere.
        if (_db == null || !_db.isOpen())
        {
        
            ContextWrapper wrapper = new ContextWrapper(this.getApplicationContext());
            String filesDir = wrapper.getFilesDir().getAbsolutePath();
            // Takes the parent of the files directory, so "/data/user/0/app/files" becomes
            // "/data/user/0/app".
            String parentDir = filesDir.substring(0, filesDir.lastIndexOf(File.separatorChar));

            String databaseFilepath = FileUtils.buildPath(parentDir, DB_FILENAME);
            
            // A missing file is allowed and will be created; an existing read-only file raises
            // MobileException instead.
            if (FileUtils.fileExists(databaseFilepath) &&
                !FileUtils.fileExistsAndIsWritable(databaseFilepath))
            {
                throw new MobileException("Database file exists, but is not writable: " + databaseFilepath);
            }
            // The password comes from the cached credentials and the schema from getSchema.
            _db = new Database(databaseFilepath, getDBPassword(), getSchema(), this);
            java.util.Map<String, String> map = new HashMap<String, String>();
            map.put("db", databaseFilepath);
            Logger.info("DB", map);

        }

        return (_db);
    }
    
    private void createTimeoutHelper() 
    {
    	// Two intent actions are passed, one for a plain timeout and one for the timeout that
    	// leads to login.
    	String action = ResourceString.INTENT_ACTION_TIMEOUT.toString();
    	String loginAction = ResourceString.INTENT_ACTION_TIMEOUT_LOGIN.toString();
        _system.createTimeoutService(this, 1, action, loginAction);
	}


	@Override
    public ISettings getSettings()
    {
        return (this._settings);
    }
	

	@Override
	public String getBasePath()
	{
		// Context.getDir creates the private directory if it is missing and returns its absolute
		// path.
		return getApplicationContext().getDir("app_data", Context.MODE_PRIVATE).getAbsolutePath();
	}

	@Override
	public String getDatabasePath()
	{
		// Same path derivation as getDatabase, without opening anything.
		ContextWrapper wrapper = new ContextWrapper(this.getApplicationContext());
		String filesDir = wrapper.getFilesDir().getAbsolutePath();
		String parentDir = filesDir.substring(0, filesDir.lastIndexOf(File.separatorChar));
		
		String databasePath = FileUtils.buildPath(parentDir, DB_FILENAME);

		return databasePath;
	}

	@Override
	public boolean isDatabasePopulated()
	{
		// Reports false when no database is available, when either the DBVariables or the Calls
		// table is missing, or when any check throws, including MobileException from getDatabase.
		try
		{
			IDatabase database = BusinessApplication.getApplication().getDatabase();
			if (database == null)
			{
				return false;
			}
			if (!database.tableExists("DBVariables") ||
				!database.tableExists("Calls") )
			{
				return false;
			}
			
		}
		catch (Exception e)
		{
			Logger.error("Database Error", e);
			return false;
		}
		return true;
	}
	
	@Override
	public IDatabase getEncryptedDatabase(String databaseFilepath)
	{
		// Opens a new Database on each call with the current password and schema; the result is
		// not cached.
		return (new Database(databaseFilepath, getDBPassword(), getSchema(), this));
	}
	
    @Override
    public IDatabase getICD()
    {
    	String filepath = null;
        try
        {
        	// The ICD path depends on the storage location recommended for ICD data; with none,
        	// the method returns null.
        	IStorageAPI.StorageProperties recommended = _system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.ICD);

        	if (recommended != null)
        	{
	        	filepath = ICD.getICDFilePath(recommended);
	
	        	// When the file is not at the preferred location, it is moved there from the
	        	// alternate location before opening.
	        	if (!FileUtils.fileExists(filepath))
	        	{
	        		ICD.moveICDFromAlternateToPreferred(recommended, _system);
	        	}
        	}
        	else
        	{
        		Logger.verbose("ICD", "Unable to determine recommended location for ICD database.");
        		return null;
        	}
        	Logger.info("ICD", filepath);
        	// The connection is probed by testDataBase, so a file that can't be read yields null
        	// rather than a broken handle.
        	return testDataBase( new SQLDatabase(filepath, this.getDBPassword(), this) );
        }
        catch (RuntimeException e)
        {
        	// Runtime failures while locating or opening are logged and turned into null.
        	Logger.error("getICD", e);
        	return null;
        }
    }


	/**
	 * Returns the same instance when a read of sqlite_master succeeds; otherwise it logs, closes
	 * the database and returns null.
	 */
	public IDatabase testDataBase(IDatabase db)
	{
		try
		{
			// probe the database with a simple query; on failure it is closed and discarded
			String sql = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name";
			db.execQuery( db.createQuery( sql ) ).close();
			return db;
		}
		catch( Exception e ) 
		{
            Logger.warning("DB", e);
			db.close();
		}
		return null;
	}

	
	
    @Override
	public void showUnCaughtExceptionErrorMessage(Throwable ex)
	{
    	// Posted to the UI thread because the uncaught exception may arrive on any thread.
    	BaseView.ThreadLock.postToUI(new Runnable()
		{
			@Override
			public void run()
			{
				//Create an error dialog that will exit the app upon dismissal and start it.
				ErrorDialogActivity.setMessage(UNCAUGHT_EXCEPTION_ERROR_MESSAGE);
			    ErrorDialogActivity.setExitOnDismiss(true);
			    Intent errorIntent = new Intent(getBaseContext(), ErrorDialogActivity.class);
			    // NEW_TASK is required because the activity is started from the application
			    // context, not from an activity.
			    errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    
				getBaseContext().startActivity(errorIntent);
			}
		});	
	}

    /**
     * Unlike the uncaught-exception path, this starts the dialog on the caller's thread and also
     * hands the dialog this application.
     */
    @Override
    public void showErrorMessage(String errorMessage, boolean exitApp)
	{
	    //Create an error dialog that will optionally exit the app upon dismissal and start it.
	    ErrorDialogActivity.setMessage(errorMessage);
	    ErrorDialogActivity.setExitOnDismiss(exitApp);
        ErrorDialogActivity.setApplication(RSLApplication.this);
	    Intent errorIntent = new Intent(getBaseContext(), ErrorDialogActivity.class);
	    errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    
	    getBaseContext().startActivity(errorIntent);		
	}
	
	/**
	 * Check to see if the app has encountered an unhandled error like a Null Pointer Exception
	 */
	public boolean checkForError()
	{
		boolean hadError = false;
		// Returns false when settings have not been loaded yet, since the crash flag can't be
		// read.
		if (_settings != null)
		{
			hadError = Settings.APP_CRASHED.getValueAsBoolean();
		}
		
		return hadError;
	}
	
	/**
	 * Clear the app error flag
	 */
	public void clearError()
	{
		// Writes "0" only when the crash flag is set, avoiding a settings write on every call.
		if (_settings != null && Settings.APP_CRASHED.getValueAsBoolean())
		{
			//Clear the value
			Settings.APP_CRASHED.setValue("0");
		}
	}


	@Override
	public void startBusinessThread()
	{
		// Called from the constructor; the thread object comes from the base class.
		_businessThread.start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable th)
	{
		// flag database corruption before handing the exception on
		if(th.getClass() == SQLiteDatabaseCorruptException.class)
		{
			if(_settings != null)
			{
				// The flag is stored only when settings are loaded, and the exception then goes to
				// the base handler.
				Settings.DB_CORRUPTED.setValue(String.valueOf(1));
			}
		}

		super.uncaughtException(thread, th);
	}

	@Override
	public void startCalendarSyncService()
	{
		this.startService(new Intent(this,CalendarSyncService.class));
	}

	@Override
	public void stopCalendarSyncService()
	{
		this.stopService(new Intent(this,CalendarSyncService.class));
	}
	
	@Override
	public void initCalendarSyncUtils(IDatabase db)
	{
		// Depends on initCalender having created the helper.
		_calendarSyncUtilsAPI.init(db);
	}

	@Override
	public Configuration getWorkManagerConfiguration()
	{
		// WorkManager builds its workers through the injected factory.
		return new Configuration.Builder()
				.setWorkerFactory(mWorkerFactory)
				.build();
	}

	@Override
	public void onSettingsChanged()
	{
		// Order: timeout duration, password policy, check-in values, then a new Dagger component
		// injects this instance again, replacing mWorkerFactory.
		_system.resetTimeoutValue(Settings.TIMEOUT_INACTIVITY_DURATION.getValueAsInt());
		PasswordPolicyRSL.setUserPasswordPolicySettingsByRSLEnvironment();
		updateCheckInSettings();
		DaggerAppComponent.builder()
				.build()
				.inject(this);
		
	}

	@Override
	public void onLoadTableBasedSettings()
	{
		// Password policy and check-in values are refreshed every time; the timeout service starts
		// only when both username and server code are non-empty.
		String user = Settings.USERNAME.getValue();
		String code = Settings.SERVER_CODE.getValue();

		PasswordPolicyRSL.setUserPasswordPolicySettingsByRSLEnvironment();

		updateCheckInSettings();

		if(!Utilities.isNullOrEmpty(user) && !Utilities.isNullOrEmpty(code))
		{

			int timeoutDuration = Settings.TIMEOUT_INACTIVITY_DURATION.getValueAsInt();
			_system.initializeTimeoutService(user, code, timeoutDuration);
		}
	}
	
	/**
	 * Copies the user check-in values into their CONFIG_ counterparts; the interval passes through
	 * an int, so "15" is written back as "15".
	 */
	private void updateCheckInSettings()
	{
		// populate user checkin interval settings
		int checkinInterval = Settings.CHECKIN_INTERVAL.getValueAsInt();
		Settings.CONFIG_CHECKIN_INTERVAL.setValue(Integer.toString(checkinInterval));
		Settings.CONFIG_ENABLE_DEVICE_CHECKIN_FEATURE.setValue(Settings.ENABLE_DEVICE_CHECKIN_FEATURE.getValue());
		Settings.CONFIG_MIN_ALLOWABLE_CHECKIN_INTERVAL.setValue(Settings.MIN_ALLOWABLE_CHECKIN_INTERVAL.getValue());
	}


	@Override
	public ICalendarSyncUtils CalendarSyncUtilsAPI()
	{
		return _calendarSyncUtilsAPI;
	}
	
	@Override
	public boolean isTablet()
	{
		// Read from resources, so the answer follows the device's resource qualifiers.
		return getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public Class<?> getStartupClass()
	{
		return RslStartup.class;
	}

	@Override
	public void broadCastDeviceRegistration(String serverCode, String deviceId, String deviceToken, String deviceKey, String deviceEncKey, String deviceSigKey)
	{
		// Receivers must hold the DEVICE_REGISTRATION permission to receive these device ids, keys
		// and the server code.
		Intent intent = new Intent(HCHBBroadcastAction.BroadcastDeviceRegistrationFromRSL.Name);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceKey",deviceKey);
		intent.putExtra("deviceEncKey", deviceEncKey);
		intent.putExtra("deviceSigKey",deviceSigKey);
		intent.putExtra("deviceToken", deviceToken);
		intent.putExtra("serverCode", serverCode);
		sendBroadcast(intent, "com.zenlano.application.permission.DEVICE_REGISTRATION");
	}

	@Override
	public void broadCastCheckIn()
	{
		Intent intent = new Intent(HCHBBroadcastAction.BroadcastCheckIn.Name);
		// The explicit component limits delivery to the check-in receiver in this package.
		intent.setComponent(new ComponentName(getGlobalContext().getPackageName(),"com.zenlano.android.ui.android.receiver.CheckInReceiver"));
		sendBroadcast(intent);
	}

	@Override
	public IHCHBBroadcastReceiverHandler getBroadcastReceiverHandler(String name, Context context, Intent intent)
	{
		// Only the check-in action gets a handler; any other name, unknown ones included, returns
		// null.
		HCHBBroadcastAction action = HCHBBroadcastAction.findByName(name);
		if(action == HCHBBroadcastAction.BroadcastCheckIn)
			return new CheckInBroadCastReceiverHandler();

		return null;
	}

	@Override
	public void wipeApplicationDataForUser(String serverCode, String username, String accountId)
	{
		// Both backup paths sit in the location recommended for main-database backups.
		// Integer.parseInt throws on a non-numeric account id before anything is deleted.
		IStorageAPI.StorageProperties recommended = _system.Storage().getRecommendedStorageLocationFor(IStorageAPI.DataType.MAINDATABASEBACKUP);

		String inplaceBackupDatabasePath = DatabaseFunctions.getDBStore(recommended,
				RSLDatabaseFunctions.getInplaceBackupFilename(serverCode, Integer.parseInt(accountId)));
		String backupDatabasePath = DatabaseFunctions.getDBStore(recommended,
				RSLDatabaseFunctions.getBackupFilename(serverCode, Integer.parseInt(accountId)));

		// Order: the account's in-place backup, settings, keys and main database go first, then
		// the backup file, the stored account entry and finally internal and external data.
		deleteAccount(serverCode, accountId, inplaceBackupDatabasePath);
		FileUtils.deleteFileOrDirectory(new File(backupDatabasePath));
		RslSettings rslSettings = new RslSettings(this.getApplicationContext());
		rslSettings.deleteAccount(serverCode, username, Integer.valueOf(accountId));

		wipeInternalApplicationData();
		wipeExternalApplicationData();
	}
	/**
	 * Clears the account identity, restores check-in defaults ("0", "N", "18"), resets password
	 * attempts and lockout, deletes the user's keys and finally the main database.
	 */
	private void deleteAccount(String serverCode, String accountId, String inplaceBackupDatabasePath)
	{
		deleteInplaceDatabase(inplaceBackupDatabasePath);
		Settings.SERVER_CODE.setValue(null);
		Settings.USERNAME.setValue(null);
		Settings.ACCOUNT_ID.setValue(null);
		Settings.CONFIG_CHECKIN_INTERVAL.setValue("0");
		Settings.CONFIG_ENABLE_DEVICE_CHECKIN_FEATURE.setValue("N");
		Settings.CONFIG_MIN_ALLOWABLE_CHECKIN_INTERVAL.setValue("18");
		PasswordPolicyBase passwordPolicyBase = new PasswordPolicyBase();
		passwordPolicyBase.resetCurrentAttempts();
		passwordPolicyBase.resetLockoutTime();
		KeyStorageMulti.deleteUserKeys(serverCode, Utilities.parseInt(accountId));
		deleteDatabase();
	}
	/**
	 * A null path is skipped; IO failures are logged as warnings and other failures as errors, and
	 * nothing propagates.
	 */
	private void deleteInplaceDatabase(String inplaceBackupDatabasePath)
	{
		try
		{
			if(inplaceBackupDatabasePath != null)
			{
				FileUtils.delete(inplaceBackupDatabasePath);
			}
		} catch (IOException e)
		{
			Logger.warning(LOGTAG, e);
		} catch (Exception e)
		{
			Logger.error(LOGTAG, e);
		}
	}
	/**
	 * The database is closed before its file is deleted; getDatabase may open it just to close it,
	 * and returns null when no credentials are cached.
	 */
	private void deleteDatabase()
	{
		try
		{
			String databasePath = this.getDatabasePath();
			IDatabase database = this.getDatabase();
			if(database != null)
			{
				database.close();
			}
			if(databasePath != null)
			{
				FileUtils.delete(databasePath);
			}
		}
		catch (IOException e)
		{
			Logger.warning(LOGTAG, e);
		}
		catch (Exception e)
		{
			Logger.error(LOGTAG, e);
		}
	}
	private void wipeExternalApplicationData()
	{
		// The external data directory is removed only if present, then each device management file
		// that exists is deleted.
		IStorageAPI storage = _system.Storage();

		//Wipe out the app's external data directory
		String externalAppDataDir = storage.getExternalStorageProperties().dataDir;
		File externalAppDataDirFile = new File(externalAppDataDir);
		if(externalAppDataDirFile.exists())
			FileUtils.deleteFileOrDirectory(externalAppDataDirFile);

		//Wipe out device management files such as device keys files.
		List<String> deviceManagementFiles = DeviceManagementHelper.getInstance(_system).getDeviceManagementFiles();
		for(String deviceManagementFile: deviceManagementFiles)
		{
			File file = new File(deviceManagementFile);
			if (file.exists())
				FileUtils.deleteFileOrDirectory(file);
		}
	}

	@Override
	public void wipeAllApplicationData()
	{
		// Uses the account in current settings; an empty account id makes the parseInt in
		// wipeApplicationDataForUser throw.
		wipeApplicationDataForUser(Settings.SERVER_CODE.getValue(), Settings.USERNAME.getValue(),
				Settings.ACCOUNT_ID.getValue());
	}

	@Override
	public final void startCheckInService(String serverCode)
	{
		// Reads the last check-in time and interval from settings and passes them to the
		// three-argument overload.
		long lastCheckIn = Settings.CONFIG_LAST_CHECK_IN.getValueAsLong();
		int intervalThreshold = Settings.CONFIG_CHECKIN_INTERVAL.getValueAsInt();
		startCheckInService(serverCode, lastCheckIn, intervalThreshold);
	}

    @Override
    public void setUserCredentialCache(IUserCredentials userCredentials)
    {
        _userCredentials = userCredentials;
    }

    @Override
    public IUserCredentials getUserCredentialCache()
    {
        return _userCredentials;
    }

    @Override
    public final String getDBPassword()
    {
        // The password is derived by the base class from the system API and the cached
        // credentials, so it can't be produced before credentials are set.
        return super.getDBPassword(_system, _userCredentials);
    }


    /**
     * Logs system details and rebuilds the check-in helper, as the initialization pass does.
     */
    public void finishInitialization() {
        logSystemData();
        initializeCheckinHelper();
    }

    private void logSystemData() {
        _system.Application().log();
        _system.Device().log();
        _system.Power().log();
        _system.Telephony().log();
        _system.Memory().log();
        _system.InputMethods().log();

    }

    private void initializeCheckinHelper() {
        _checkInHelper = RSLCheckInHelper.initialize(this);
        _system.Application().getProgramVersionWithEnvironment();

        // Check-in starts only when default hosts are configured.
        if (_system.Application().getDefaultFalconHosts() != null)
            startCheckInService(Settings.SERVER_CODE.getValue(), Settings.CONFIG_LAST_CHECK_IN.getValueAsLong(),
                    Settings.CONFIG_CHECKIN_INTERVAL.getValueAsInt());
    }

    @Override
    public boolean getCurrentUserIsDeleted()
    {
        // Always false; the matching setter stores nothing.
        return false;
    }

    @Override
    public void setCurrentUserIsDeleted(boolean currentUserIsDeleted)
    {
    }

    public List<AppPermission> getRequiredAppPermissions() {
        // Fixed list of four permissions; Arrays.asList gives a list whose size can't change.
        return Arrays.asList(AppPermission.ACCESS_FINE_LOCATION,
                AppPermission.READ_PHONE_STATE,
                AppPermission.READ_CALENDAR,
                AppPermission.WRITE_CALENDAR
        );
    }

    @Override
    public final Context getGlobalContext(){
        return getApplicationContext();
    }

    @Override
    public Uri getFileProviderUri(File file)
    {
        // The authority is the package name plus ".provider", so it has to match the provider
        // declared for this package.
        return FileProvider.getUriForFile(getGlobalContext(), getPackageName() + ".provider", file);
    }

    @Override
    public Intent generateInstallIntent(Uri uri)
    {
        // Install intent building is delegated to ValetLogic.
        return ValetLogic.generateInstallIntent(uri);
    }

    @Override
    public String getInactiveUsersMessage()
    {
        // Returns an empty message, and the inactive-user wipe below does nothing.
        return "";
    }

    @Override
    public void wipeApplicationDataForInactiveUsers()
    {

    }

    @Override
    public void setActiveUserAfterCurrentUserIsDeleted()
    {
    }

    @Override
    public boolean isPlayStoreVersion()
    {
        // Always reports false.
        return false;
    }
    /**
     * This overload does nothing; only the no-argument version closes databases and exits.
     */
    @Override
    public void prepareApplicationForShutdown(boolean restart)
    {
    }

}
