/*
 * Runs the device side of three kinds of Falcon server session, each on its own daemon thread:
 * renew, selective table refresh and sync test. Each start method throws if _falconThread is
 * already set, then hands off to an execute method. The execute method opens communication, checks
 * schema versions against the server, moves data through FalconSessionUpload or
 * FalconSessionDownload and records results in Settings. A renew checks for unsynced data under a
 * schema mismatch and makes sure the database exists. It then rewrites RSLInfo and HmacsInfo,
 * uploads local changes and rebuilds non-persistent tables. Finally it downloads them again, fills
 * the ICD tables and rebuilds indexes. The methods share _db, _schemaManager, _falconSessionState
 * and several Settings values, such as DB_RENEWFAILURE and DB_LASTRENEWTABLE, which link one renew
 * attempt to the next.
 */
package com.zenlano.rsl.business;

import com.zenlano.android.communications.BaseFalconSession;
import com.zenlano.android.communications.CommunicationColumn;
import com.zenlano.android.communications.FalconAbortedException;
import com.zenlano.android.communications.FalconCommunicationType;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconRow;
import com.zenlano.android.communications.FalconSessionDownload;
import com.zenlano.android.communications.FalconSessionStateFactory;
import com.zenlano.android.communications.FalconSessionUpload;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.android.communications.messages.result.ValetRequestResultBase;
import com.zenlano.business.FalconTableTestDataHandler;
import com.zenlano.business.SchemaManager;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.rsl.db.lw.HmacsInfo;
import com.zenlano.rsl.db.lw.RslSyncHelper;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.HmacsInfoQuery;
import com.zenlano.rsl.db.query.RSLInfoQuery;
import com.zenlano.rsl.db.query.UnitTestDataWithNullsQuery;
import com.zenlano.rsl.interfaces.constants.SyncingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for managing all communications with Falcon.
 */
public final class RslFalconSession extends BaseFalconSession
{
    /**
     * Bit flag tested by executeSyncTest: when set, local test rows are uploaded before the
     * download. A mask of 3 combines it with TEST_DB_INSERT, so both steps run.
     */
    public final static int TEST_ROUND_TRIP = 1;
    /**
     * Bit flag tested by executeSyncTest: when set, the local test table is dropped and recreated
     * inside a transaction before the download.
     */
    public final static int TEST_DB_INSERT = 2;
    
    /**
     * The only table a sync test refreshes; it is also the table whose rows the round-trip upload
     * reads.
     */
    public final static String TEST_TABLE_NAME_WITH_NULLS = "UnitTestDataWithNulls";
    
    /**
     * Message format for UnsupportedValueException when a table's database is neither Main nor
     * ICD.
     */
    private static final String UNKNOWN_EXTERNAL_DB_FORMAT = "Unknown external DB! - %s";
	/**
	 * Protocol value passed to FalconSessionStateFactory.createFactory when the constructor builds
	 * the session state.
	 */
	private static final byte DEFAULT_FALCON_SESSION_PROTOCOL = 19; 
    /**
     * Length of the RSLInfo.value column, read from the schema once in the constructor;
     * addRSLInfoEntry truncates every value to it.
     */
    private final int _rslInfoMaxLength;
    /**
     * Formats a float with two decimals; callers pass Locale.US so the separator is always a dot,
     * e.g. 3.5 becomes "3.50".
     */
    private static final String CAPACITY_FORMAT = "%1$.2f";
    
    /**
     * Set only when executeRenew refuses to run because of a schema mismatch with pending uploads;
     * in that case its finally block skips sendCommunicationMetrics.
     */
    private boolean _schemaVersionMismatchAndUnsyncedData = false;
    
    /**
     * Communication object for upload/download sessions.
     */
    public RslFalconSession(final Integer acid, final IDatabase db, final IFalconSessionCaller caller, final String serverCode)
    {
        // A null acid is passed to the base class as 0; the same rule fills _acid below.
        super(db, caller, acid == null ? 0 : acid, BusinessApplication.getApplication());

        // _acid is a final field of this class, so it must be assigned here, separately from the
        // value given to the base constructor.
        _acid = acid == null ? 0 : acid.intValue();

        final String serverCodeToUse;
        final String falconUrl;
        
        // With no explicit server code, the saved SERVER_CODE and the saved FALCON_SERVER URL are
        // used, falling back to the default URL. An explicit code always pairs with the default
        // URL and ignores the saved one.
        if(Utilities.isNullOrEmpty(serverCode))
        {
            serverCodeToUse = Settings.SERVER_CODE.getValue();
            falconUrl = this.getFalconUrl();
        }
        else
        {
            serverCodeToUse = serverCode;
            falconUrl = getDefaultFalconUrl();
        }

        // _schemaManager must exist before the last line of the constructor, which reads the file
        // schema version through it.
        _schema = BusinessApplication.getApplication().getSchema();
        _schemaManager = new RslSchemaManager(_db, _schema);
        
        // Initialize the Falcon Session State for the appropriate protocol version
        _falconSessionState = FalconSessionStateFactory
                .createFactory(RslFalconSession.DEFAULT_FALCON_SESSION_PROTOCOL)
                .create(_application, this.createUserAgentString(), falconUrl, _acid, serverCodeToUse, "");
        
        // Evaluated once per session: the log file is uploaded at the end of a renew only if the
        // setting is on and a WTF error has been logged.
        _autoLogFileUpload = (Settings.AUTOLOGFILEUPLOAD_ENABLE.getValueAsBoolean() && Logger.getLastWtfError() != null);
        
        _rslInfoMaxLength = _schema.getTableColumn("RSLInfo", "value").getLength();
        
        // Get the schema version of the local database
        _schemaDbVersion = 0;
        // If the setting cannot be read as an int, _schemaDbVersion stays 0. executeRenew then
        // compares that 0 with the schema version.
        try
        {
            _schemaDbVersion = Settings.DB_SCHEMA_VERSION.getValueAsInt();
        }
        catch (Exception e)
        {
        }
        
        // The file schema version is used only in the DB_MISSING mismatch message.
        _schemaFileVersion = _schemaManager.getSchema().getSchemaVersion();
    }
    
    
    /**
     * Returns the saved FALCON_SERVER setting; a null or empty value falls back to the default
     * URL.
     */
    private String getFalconUrl() {
    	String falconUrl = Settings.FALCON_SERVER.getValue();
    	
    	if( falconUrl == null || falconUrl.length() == 0 ) {
    		falconUrl = getDefaultFalconUrl();
    	}
    	
    	return falconUrl;
    }
    
    /** 
     * drops and recreates all non-persistant tables (should only be needed
     * during a renew)
     * @throws IOException
     */
    @Override
    protected void recreateDatabase() throws IOException
    {
        // Drops each non-persistent table with the statement keyed by its name, then drops
        // main.diagnoses and calls onRecreateDatabase. When _db is null or closed, the drops are
        // skipped and onRecreateDatabase replaces the file instead.
        Logger.info("Renew","Recreating database");
        
        if (_db != null && _db.isOpen()) {
            
            List<ITableInfo> tables = _schemaManager.getAllTables();
            Map<String, String> dropStatements = _schemaManager.dropTableStatements();
            
            // remove all the current tables
            for (ITableInfo table: tables) {
                // Persistent tables are not dropped, so their rows survive a renew;
                // onRecreateDatabase creates them only if they are missing.
                if (!table.getTabletype().equals(ITableInfo.TableType.PERSISTANT)) {
                    _db.execNonQueryRaw(dropStatements.get(table.getTableName()));    
                }
            }
            
            try 
            { 
                // A failure here is only logged, so the rebuild still reaches onRecreateDatabase.
                _db.execNonQueryRaw("DROP TABLE IF EXISTS main.diagnoses"); 
            }
            catch(Exception e) 
            { 
                Logger.error("Renew", e.toString()); 
            }
        }
        
        onRecreateDatabase();
    }
    
    /**
     * Update DB related configuration settings after Renew/Refresh.
     */
    private void updateDBStatisticsForRenew(long timeToRenew)
    {
        // timeToRenew is in milliseconds; for example 95400 is stored as "95" seconds. A
        // 5,242,880-byte database file gives 5.0 MB, stored as "5.00"; a missing file leaves the
        // size at 0.
        HDateTime now = new HDateTime();
        File dbFile = new File(_db.getDatabasePath());
        float dbSize = 0;
        
        if (dbFile.exists()) 
        {
            dbSize = ((float)dbFile.length() / (1024 * 1024));
        }
        
        // Records the app's schema version as the local database version, since the tables were
        // just rebuilt from it.
        Settings.DB_SCHEMA_VERSION.setValue(Integer.toString(_schema.getSchemaVersion()));
        Settings.DB_RENEWTIMEINSECONDS.setValue(Long.toString(timeToRenew/1000));
        Settings.DB_LASTRENEWDATE.setValue(HDateTime.DateFormat_YMD_HMS.format(now));
        
        Settings.DB_SIZEAFTERRENEWINMB.setValue(String.format(Locale.US, CAPACITY_FORMAT, dbSize));
    }
    
    /**
     * This override creates the RSL tables. It is called when the database is recreated.
     */
    @Override 
    protected void onRecreateDatabase() throws IOException
    {
        List<ITableInfo> tables;
        
        if (_db != null && _db.isOpen()) 
        {
            try
            {
                // The connection is closed and reopened, and ICD is attached again, before any
                // table is created on it.
                _db.close();
                _db.open();
                ICD.attachICDDatabase(_db);
                
                // Non-persistent tables are always created again because recreateDatabase just
                // dropped them; persistent ones are created only when tableExists reports them
                // missing.
                Map<String, String> createStatements = _schemaManager.createTableStatements();
                
                // create the tables; persistant ones only if they are missing
                tables = _schemaManager.getAllTables();
                for (ITableInfo table: tables) {
                    if (!table.getTabletype().equals(ITableInfo.TableType.PERSISTANT)) {
                        _db.execNonQueryRaw(createStatements.get(table.getTableName()));    
                    } else {
                        if(!_db.tableExists(table.getTableName())){
                            _db.execNonQueryRaw(createStatements.get(table.getTableName()));    
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // On any failure the native calendar entries are removed first. The schema manager
                // then rebuilds the whole database, and _db is fetched again from the application
                // with ICD attached to it.
                Logger.error("Renew", "There was a problem recreating the tables for our DB - Removing Calendar Entries before recreating the DB");
                BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                _schemaManager.recreateDatabase();
                // The local reference must be replaced because the schema manager created a new
                // database; all later renew steps work through _db.
                _db = BusinessApplication.getApplication().getDatabase();
                ICD.attachICDDatabase(_db);
            }
        }
        else
        {
            // With no open database, the file is deleted and rebuilt from the schema, and the
            // local reference is refreshed as in the failure path.
            FileUtils.delete(BusinessApplication.getApplication().getDatabasePath());
            _schemaManager.recreateDatabase();
            
            // get the new object and set our local pointer to the new DB
            _db = BusinessApplication.getApplication().getDatabase();
            ICD.attachICDDatabase(_db);
        }

        // Reached on every path: the corruption flag is cleared, settings are reloaded, and the
        // device's default time zone ID is stored and applied to HDateTime.
        Settings.DB_CORRUPTED.setValue("0");
        Settings.reloadSettings();
        
        TimeZone tz = TimeZone.getDefault();
        Settings.DB_TIME_ZONE.setValue(tz.getID());
        
        // Ensure our time zone is correctly set
        HDateTime.setTimeZone(tz);
    }
    
    /**
     * Create a Selective Refresh Falcon Thread.
     */
    public void startRefresh(final List<String> tables, final ITableInfo.TableDB tableDB, final boolean fullRefresh)
    {
        // Only one session thread per object: throws while _falconThread is set. Otherwise it runs
        // executeSelectiveRefresh on a daemon thread, which does not keep the process alive.
        if (_falconThread != null)
        {
            throw new FalconException("FalconThread is not null.  Cannot start another thread.");
        }
    	
        _falconThread = new Thread() {
            public void run() {
                executeSelectiveRefresh(tables, tableDB, fullRefresh);
            }
        };
        
        _falconThread.setDaemon(true);
        _falconThread.setName("Refresh Thread");
        _falconThread.start();
    }
    
    /**
     * Sync from server.
     */
    private void executeSelectiveRefresh(List<String> tablesToRefresh, ITableInfo.TableDB tableDB, boolean fullRefresh)
    {
        IDatabase db;
        boolean isMainDB;
                
        // Main maps to _db and ICD to ICD.getICD(); isMainDB is passed to recreateIndexes. Any
        // other value throws here, before the try, so it skips propagateBackgroundException and
        // endSession.
        switch(tableDB)
        {
            case Main:
                db = _db;
                isMainDB = true;
                
                break;
                
            case ICD:
                db = ICD.getICD();
                isMainDB = false;
                
                break;
                
            default:
                throw new UnsupportedValueException(String.format(Locale.US, UNKNOWN_EXTERNAL_DB_FORMAT, tableDB));
        }
        
        // Check constraints stay off during the bulk load; the finally block turns them back on
        // only when ENFORCE_SQLITE_CHECK_CONSTRAINTS is true.
        db.disableCheckConstraints();
        
        try
        {
            try
            {
                // Captured before communication starts and passed to FalconSessionDownload as the
                // client schema version.
                int schemaVersion = _schema.getSchemaVersion();
                
                startCommunication(FalconCommunicationType.Refresh);

                _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.COMPATIBILITY);
                
                // update variable with server-provided schema version.
                _schemaServerVersion = _falconSessionState.checkVersion(_schema.getSchemaVersion())._schemaVersion;
                // Any result other than NONE aborts the refresh before a table is touched, so
                // local data is left as it was.
                SchemaMismatchType schemaMismatch = isSchemaMismatch(true, false, Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean());

                switch (schemaMismatch){  // Clean Up & Issue Notifications, if necessary.
                    case NONE:
                        // No setup error
                        break;
                    case VERSION_MISMATCH_SERVER:
                    case VERSION_MISMATCH_DB_INCORRECT:
                    case VERSION_MISMATCH_DB_MISSING:
                    default:
                        throw new FalconEndUserException("Schema version mismatch!");
                }
                
                // Stores the server's valet message in Settings; a FalconEndUserException from
                // checkValet aborts the refresh.
                this.cacheFalconValetMessage();
                
                try
                {
                    // The drops, the creates and the download share one transaction; on any
                    // exception it is rolled back and the exception is rethrown to the outer
                    // catch.
                    db.beginTransaction();
                    
                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOAD_DELETE);
                
    	            for (String s : tablesToRefresh)
    	            {
    	                // Each name from the caller is concatenated into a DROP TABLE IF EXISTS
    	                // followed by that table's create statement. An empty list only begins and
    	                // commits the transaction.
    	                db.execRawMultiple("DROP TABLE IF EXISTS " + s + ";" + _schemaManager.createTableStatement(s));
    	            }
    	            

    	            if (!tablesToRefresh.isEmpty())
    	            {
    	                // No resume table is given, and RslFalconTableDataHandler writes the rows
    	                // into the database chosen above rather than always into _db.
    	                FalconSessionDownload falconSession = new FalconSessionDownload(_falconSessionState, _callerInterface, _schema, schemaVersion, new RslFalconTableDataHandler(db, _schemaManager), tablesToRefresh, null, false);            
    	                falconSession.executeDownloadSession();
    	            }
    	            
    	            db.commitTransaction();
                }
                catch (Exception e)
                {
                    db.rollbackTransaction();
                    throw e;
                }
                
                // Marks the download complete only after the commit succeeded.
                _falconSessionState.downloadSessionComplete();
            }
            finally
            {
                // Metrics are sent whether the version check, transaction or download succeeded or
                // threw.
                sendCommunicationMetrics();
            }
            
            // Indexes are rebuilt after the commit, and only for the refreshed tables on the
            // chosen database.
            _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.INDEXING);
            _schemaManager.recreateIndexes(tablesToRefresh, db, isMainDB);
            _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.FINAL_CLEANUP);
            // Only a full refresh records its date; updateRSLInfo later reports it as
            // LASTFULLREFRESHDATE.
            if( fullRefresh ) {
                Settings.DB_LASTFULLREFRESHDATE.setValue( HDateTime.DateFormat_YMD_HMS.format( new HDateTime() ) );
            }
            
            _communicationSessionSuccessful = true;
        }
        catch (Exception e)
        {
            // Exceptions are not rethrown on the thread; propagateBackgroundException receives
            // them instead.
            propagateBackgroundException(e);                
        }
        finally
        {
            // endSession always runs, even after a failure; constraints come back only if the
            // enforce setting is on.
            endSession();
            
            if (Settings.ENFORCE_SQLITE_CHECK_CONSTRAINTS.getValueAsBoolean())
            {
                db.enableCheckConstraints();
            }
        }
    }
    
    /**
     * Create a Renew Falcon Thread.
     */
    public void startRenew()
    {
        // Throws before any state changes if a session thread is already set.
        if (_falconThread != null)
        {
            throw new FalconException("FalconThread is not null.  Cannot start another thread.");
        }
        
        // A running calendar sync is stopped, and the RENEW status stays true until executeRenew's
        // finally block clears it.
        if(SyncingType.CALENDAR.getStatus()){
            BusinessApplication.getApplication().CalendarSyncUtilsAPI().stopSync();
        }
        
        SyncingType.RENEW.setStatus(true); 
        _falconThread = new Thread() {
            public void run() {
                executeRenew();
            }
        };
        
        _falconThread.setDaemon(true);
        _falconThread.setName("Renew Thread");
        _falconThread.start();
    }

    /**
     * Returns true as soon as one upload-sync table yields rows selected for upload. HmacsInfo and
     * tables missing from the database are skipped. Any exception makes the answer false.
     */
    private boolean hasUnsyncedData(IDatabase db)
    {
        try
        {
           RslSyncHelper syncHelper = new RslSyncHelper(db);
            
            List<ITableInfo> allRSLTables = BusinessApplication.getApplication().getSchema().getUploadSyncTables();
            
            for (ITableInfo table : allRSLTables)
            {
                if (table.getTableName().equalsIgnoreCase("HmacsInfo")) { continue; }
                
                if (!db.tableExists(table.getTableName())) { continue; }
                
                IQueryResult result = syncHelper.selectRowsForUpload(table);
                // The result is closed on both branches before the method returns or moves to the
                // next table.
                if (result.hasRows())
                {
                    result.close();
                    return true;
                }
                else
                {
                    result.close();
                }
            }
        }
        catch (Exception e)
        {
            // Errors are treated as no unsynced data
        }
        
        return false;
    }
    
    /**
     * Detaches ICD from _db, closes it and attaches it again; executeRenew calls this after the
     * download and before rebuilding indexes.
     */
    private void reAttachICD()
    {
        ICD.detachICDDatabase(_db);
        ICD.close();
        ICD.attachICDDatabase(_db);
    }
    
    /**
     * Upload local data, then rebuild the database from the server.
     */
    private void executeRenew()
    {
        // Constraints are off for the whole renew and are re-enabled in the outer finally only
        // when the enforce setting is on.
        _db.disableCheckConstraints();
        
        try
        {
            try
            {
                List<ITableInfo> externalTables = new ArrayList<ITableInfo>();
                ArrayList<ITableInfo> tablesNotExisting;
                ITableInfo physicianOfficesContacts = null, facilitiesContacts = null;

                try 
                {
                    int schemaVersion = _schema.getSchemaVersion();   
                    // Renew is refused when renewless mode is off, the local DB version differs
                    // from the app schema, and rows are waiting to upload. For example, DB 40
                    // against schema 41 with one pending row aborts; with no pending rows the
                    // renew goes on and rebuilds.
                    if(!Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean() && _schemaDbVersion != _schema.getSchemaVersion() && this.hasUnsyncedData(_db))
                    {
                        _schemaVersionMismatchAndUnsyncedData=true;
                        throw new FalconEndUserException("Schema version mismatch. Please run Valet to get the latest version of RSL.");
                    }
                    
                    // Probes the CALLS table and rebuilds the database if the probe fails, so that
                    // the upload has tables to read.
                    createDB();

                    startCommunication(FalconCommunicationType.Renew);

                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.COMPATIBILITY);

                    // update variable with server-provided schema version.
                    _schemaServerVersion = _falconSessionState.checkVersion(_schema.getSchemaVersion())._schemaVersion;
                    

                    // Marked as failed before anything is uploaded; it is set back to "N" only at
                    // the very end, so any exception leaves "Y".
                    Settings.DB_RENEWFAILURE.setValue("Y");
                    // Pending calls are updated and RSLInfo and HmacsInfo are rewritten before the
                    // upload, so this session uploads them.
                    updateCallsStatus();
                    updateRSLInfo();

                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOADING);
                    
                    List<ITableInfo> uploadSyncTables = _schema.getUploadSyncTables();
                    tablesNotExisting = new ArrayList<ITableInfo>();
                    
                    // One pass finds the two contacts tables and collects the tables missing from
                    // the database, which are then removed from the upload list.
                    for ( ITableInfo tblInfo : uploadSyncTables ) 
                    {
                        if( tblInfo.getTableName().equalsIgnoreCase( "PhysicianOfficesContacts" ) ) 
                        {
                            physicianOfficesContacts = tblInfo;
                        }
                        else if( tblInfo.getTableName().equalsIgnoreCase( "FacilitiesContacts" ) ) 
                        {
                            facilitiesContacts = tblInfo;
                        }
                        
                        if(!_db.tableExists(tblInfo.getTableName())) 
                        {
                            tablesNotExisting.add(tblInfo);
                        }
                    }
                    
                    for ( ITableInfo tblInfo : tablesNotExisting ) 
                    {
                        uploadSyncTables.remove(tblInfo);
                    }
                    
                    // the contacts tables are uploaded first
                    uploadSyncTables.remove(facilitiesContacts);
                    // After both inserts at index 0 the order is FacilitiesContacts,
                    // PhysicianOfficesContacts, then the other tables in schema order.
                    uploadSyncTables.remove(physicianOfficesContacts);
                    uploadSyncTables.add(0, physicianOfficesContacts);
                    uploadSyncTables.add(0, facilitiesContacts);
                    
                    RslSyncHelper syncHelper = new RslSyncHelper(_db);
                    // The upload reads local rows through syncHelper and sends them table by table
                    // in the order built above.
                    FalconSessionUpload session = new FalconSessionUpload(_falconSessionState, _db, _callerInterface, syncHelper, schemaVersion, uploadSyncTables);
                    session.executeUploadSession();

                    // The two task changes follow each other directly; they only update the
                    // progress shown by the caller.
                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOAD_CLEANUP); 

                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOADING);    

                    // recreate the tables locally
                    recreateDatabase();
                    
                    // Don't forget to update this to reflect our current state
                    _schemaDbVersion = _schema.getSchemaVersion();

                    // Disabled again because recreateDatabase just closed and reopened _db, or
                    // replaced it.
                    _db.disableCheckConstraints();       
                    // Checked again after the upload with the download flag set. SERVER and
                    // DB_MISSING skip the download and throw after metrics are sent. DB_INCORRECT
                    // throws at once.
                    SchemaMismatchType schemaMismatch = isSchemaMismatch(true, true,  Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean());

                    // see if we got an error before acting on results
                    switch (schemaMismatch){  // Clean Up & Issue Notifications, if necessary.
                        case NONE:
                            // No setup error
                            break;
                        case VERSION_MISMATCH_SERVER:
                        case VERSION_MISMATCH_DB_MISSING:
                            _schemaVersionMismatch = true;
                            break;
                        case VERSION_MISMATCH_DB_INCORRECT:
                            throw new FalconEndUserException("Schema version mismatch. All eligible data is uploaded. Please upgrade to latest version to download new data.");
                        default:
                            break;
                    }

                    this.cacheFalconValetMessage();
                    
                    // On a mismatch only the progress tasks are set; no table is downloaded.
                    if (_schemaVersionMismatch)
                    {
                        _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOAD_DELETE); 
                        _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOADING);
                    }
                    else
                    {
                        // Resume point: the saved DB_LASTRENEWTABLE is used only if it matches a
                        // renew table name, ignoring case.
                        String lastRenewTableSetting = Settings.DB_LASTRENEWTABLE.getValue();
                        String lastRenewTable = null;
                        
                        // get the list of renew tables
                        List<ITableInfo> renewTableList = _schema.getRenewTables();
                        
                        //get the list of download tables
                        List<ITableInfo> downloadTableList = _schema.getDownloadSyncTables();
                        
                        // get the reduced size list of tables to renew
                        List<String> filteredRenewTables = new ArrayList<String>(renewTableList.size() + downloadTableList.size());
                        
                        // get the external DB table list
                        externalTables = _schema.getExternalDBTables();
                         
                        for (ITableInfo table: renewTableList)
                        {
                            filteredRenewTables.add(table.getTableName());
                            // Check for the last renewed table
                            if (lastRenewTableSetting != null && lastRenewTableSetting.equalsIgnoreCase(table.getTableName()))
                            {
                                lastRenewTable = lastRenewTableSetting;
                            }
                        }
                        
                        for(ITableInfo table: downloadTableList)
                        {
                            if(table.getTableSync() == ITableInfo.SyncType.Both || table.getTableSync() == ITableInfo.SyncType.Recieve){
                                if(table.getTableName().compareToIgnoreCase("RSLINFO") == 0)
                                {
                                    Logger.info("Arg", "a");
                                }
                                filteredRenewTables.add(table.getTableName());
                            }
                        }
                        
                        // if the last renewed table is no longer in the list,
                        // resume after the last renew table.
                        if (lastRenewTable == null && lastRenewTableSetting != null)
                        {
                            // A saved table that is no longer in the list resumes after the final
                            // renew table: with renew tables [A, B, C] and a saved "X", the resume
                            // name becomes "C".
                            lastRenewTable = renewTableList.get(renewTableList.size() - 1).getTableName();
                        }

                        // A fresh renew stores the current program version in DB_LASTRENEWVERSION;
                        // a resumed one only logs the table name.
                        if (lastRenewTable == null)
                        {
                            Logger.info("Renew", "Starting renew from beginning");
                            String programVersion = _system.Application().getProgramVersion();
                            Settings.DB_LASTRENEWVERSION.setValue(programVersion);
                            // save this for later so we know what version we were when we last ran the renew
                        }
                        else
                        {
                            Logger.info("Renew", "Resuming renew after table " + lastRenewTable);
                        }

                        // The renew data handler writes into _db, and the download session
                        // receives the resume table, or null for a fresh start.
                        RslRenewTableDataHandler dataHandler = new RslRenewTableDataHandler(_db, _schemaManager);
                        FalconSessionDownload falconSession = new FalconSessionDownload(_falconSessionState, _callerInterface, _schema, schemaVersion, dataHandler, filteredRenewTables, lastRenewTable, false);

                        falconSession.executeDownloadSession();

                        // ICD tables are fetched after the main download and before the session is
                        // marked complete.
                        downloadExternalTables(externalTables);
                        
                        _falconSessionState.downloadSessionComplete();
                        _communicationSessionSuccessful = true;
                        
                        // reload settings so that they will be persisted.
                        Settings.reloadSettings();
                    }
                }
                finally
                {
                    // Metrics are skipped only when the renew was refused for unsynced data; every
                    // other outcome, including exceptions, sends them.
                    if (!_schemaVersionMismatchAndUnsyncedData)
                    {
                        sendCommunicationMetrics();
                    }
                }
                
                // Thrown after metrics so the caller sees the message; by now the non-persistent
                // tables have been dropped and recreated but not downloaded.
                if (_schemaVersionMismatch)
                {
                    // Throw here to show properly on view.
                    throw new FalconEndUserException("Schema version mismatch. All eligible data is uploaded. Please upgrade to latest version to download new data.");
                }
                
                _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.INDEXING);
                
                // ICD is attached again before its indexes are rebuilt.
                reAttachICD();
                
                _schemaManager.recreateIndexes(null, _db, true);
                createExternalTablesIndexes(externalTables);
                

                // If the session state no longer allows running, the FalconAbortedException
                // reaches the catch below. DB_RENEWFAILURE stays "Y" and onSessionSuccessful is
                // not called.
                if (!_falconSessionState.get_allowedToRun())
                {
                    throw new FalconAbortedException();
                }

                _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.COMPACTING);
                
                // Any log upload error is swallowed inside, so it cannot fail the renew.
                uploadLogFileIfNecessary();
                
                _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.FINAL_CLEANUP);

                // Elapsed milliseconds; updateDBStatisticsForRenew converts them to seconds and
                // also stores schema version, date and size.
                long timeToRenew = this.getElapsedTime();
                updateDBStatisticsForRenew(timeToRenew);                    
                
                // Reached only after every step succeeded: the failure flag is cleared and the
                // resume table is removed, so the next renew starts from the beginning.
                Settings.DB_RENEWFAILURE.setValue("N");
                Settings.DB_LASTRENEWTABLE.setValue(null);

                _callerInterface.onSessionSuccessful();      // Inform about success.
            }
            catch (Exception e)
            {
                // Any open transaction is rolled back before the exception goes to
                // propagateBackgroundException.
                rollbackAnyTransaction();
                propagateBackgroundException(e);
            }
        }
        finally
        {
            // RENEW status is cleared on every path, including failures.
            SyncingType.RENEW.setStatus(false);
            endSession();
            
            if (Settings.ENFORCE_SQLITE_CHECK_CONSTRAINTS.getValueAsBoolean())
            {
                _db.enableCheckConstraints();
            }
        }
    }
    
    /**
     * Upload log file if necessary.
     */
    private void uploadLogFileIfNecessary()
    {
        // Runs only when auto log upload was enabled and a WTF error existed at construction time.
        if (_autoLogFileUpload)  // Log file upload enable & encounter exception. 
        {
            try
            {
                this.uploadLogFile();
            }
            catch (Exception e)
            {
                Logger.error("Falcon", e);        // Ignore any exception
            }
        }
    }

    /**
     * Syncs down the tables of the external db.
     * @param externalTables - list of tables in external databases that sync down.
     * @throws Exception
     */
    private void downloadExternalTables(List<ITableInfo> externalTables) throws Exception 
    {
        // Each table resolves to its database (only ICD is supported) and is downloaded in its own
        // transaction.
        IDatabase db;
        
        boolean needsICD = false;
        for (ITableInfo tableInfo : externalTables)
        {
            switch(tableInfo.getTableDB())
            {
                case ICD:
                    db = ICD.getICD();
                    break;
                    
                default:
                    throw new UnsupportedValueException(String.format(Locale.US, "Unknown external DB! - %s", tableInfo.getTableDB()));
            }
            
            HDateTime icdDate = ICD.getICDDatabaseCreationDate();
            // External tables are downloaded only when the ICD database has no creation date; once
            // a missing date is seen, all following tables in the same list are downloaded too.
            if (icdDate == null)
            {
                // needsICD never goes back to false. For [T1, T2] with no creation date, T1
                // inserts the date while downloading, and T2 sees a date but is still downloaded.
                needsICD = true;
            }
            
            if (needsICD)
            {
                try
                {
                    // A separate transaction per table means a failure leaves the earlier tables
                    // committed.
                    db.beginTransaction();
                    
                    switch(tableInfo.getTableDB())
                    {
                        case ICD:                       
                            if (icdDate == null)
                            {
                                ICD.insertICDDatabaseCreationDate();
                            }
                            break;
                            
                        default:
                            throw new UnsupportedValueException(String.format(Locale.US, UNKNOWN_EXTERNAL_DB_FORMAT, tableInfo.getTableDB()));
                    }
                    
                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOAD_DELETE);
                    // The table is dropped and recreated empty before its rows arrive.
                    db.execRawMultiple("DROP TABLE IF EXISTS " + tableInfo.getTableName() + ";" + _schemaManager.createTableStatement(tableInfo.getTableName())); 
                    
                    // A single-table download with no resume point, using the current schema
                    // version.
                    FalconSessionDownload falconSession = new FalconSessionDownload(_falconSessionState, _callerInterface, _schema, _schema.getSchemaVersion(), new RslFalconTableDataHandler(db, _schemaManager), Collections.singletonList(tableInfo.getTableName()), null, false);

                    falconSession.executeDownloadSession();
                    
                    db.commitTransaction();
                }
                catch (Exception e)
                {
                    // The rethrow stops the remaining tables; executeRenew's catch then handles
                    // the error.
                    db.rollbackTransaction();
                    throw e;
                }
            }
        }
    }
    
    /**
     * Resolves each table's database as downloadExternalTables does and rebuilds indexes one table
     * at a time. isMainDB is false, and tables are indexed only from the first one where the ICD
     * creation date is missing.
     */
    private void createExternalTablesIndexes(List<ITableInfo> tables)
    {
        IDatabase db;
        boolean needsICD = false;
        
        for (ITableInfo table : tables)
        {
            switch(table.getTableDB())
            {
                case ICD:
                    db = ICD.getICD();
                    break;
                    
                default:
                    throw new UnsupportedValueException(String.format(Locale.US, UNKNOWN_EXTERNAL_DB_FORMAT, table.getTableDB()));
            }
            
            // once a missing creation date is seen, all following tables are indexed
            HDateTime icdDate = ICD.getICDDatabaseCreationDate();
            if (icdDate == null)
            {
                needsICD = true;
            }
            
            if(needsICD)
            {
                _schemaManager.recreateIndexes(Collections.singletonList(table.getTableName()), db, false);
            }
        }
    }
    
    /**
     * Applies CallsQuery.updatePendingCalls to _db; the renew runs it before the upload so the
     * changes are sent.
     */
    private void updateCallsStatus()
    {
        CallsQuery.updatePendingCalls(_db);
    }
    
    /**
     * Create a Falcon Test Thread.
     */
    public void startSyncTest(final List<List<Object>> downloadedRowsWithNulls, final int testBitMask)
    {
        // Same one-thread rule as the other start methods, then runs executeSyncTest on a daemon
        // thread.
        if (_falconThread != null)
        {
            throw new FalconException("RSLFalconThread is not null.  Cannot start another thread.");
        }
        
        _falconThread = new Thread() {
            public void run() {
                executeSyncTest(downloadedRowsWithNulls, testBitMask);
            }
        };
        
        _falconThread.setDaemon(true);
        _falconThread.setName("Sync Test Thread");
        _falconThread.start();
    }
    
    /**
     * Setup to run Sync Test.
     * 
     * @param downloadedRowsWithNulls Cached rows with null values from server.
     * @param testBitMask Bit mask indicates which tests to run and how.
     */
    private void executeSyncTest(final List<List<Object>> downloadedRowsWithNulls, final int testBitMask)
    {
        // Decodes the mask: 1 turns on the upload and 2 the local table recreation; a mask of 3
        // does both, and 0 only downloads.
        boolean uploadTestData =  0 != (testBitMask & TEST_ROUND_TRIP);
        boolean recreateServerData = 0 != (testBitMask & TEST_DB_INSERT);
        List<String> tablesToRefresh = new ArrayList<String>(1);
        tablesToRefresh.add(TEST_TABLE_NAME_WITH_NULLS);
        
        try
        {
            int schemaVersion = _schema.getSchemaVersion();

            Logger.info("Beg_SyncTest", "Start Sync Test");
            startCommunication(FalconCommunicationType.SyncTest);

            _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.COMPATIBILITY);
            
            // update variable with server-provided schema version.
            _schemaServerVersion = _falconSessionState.checkVersion(_schema.getSchemaVersion())._schemaVersion;
            
            // As in a refresh, any mismatch aborts before any data moves.
            SchemaMismatchType schemaMismatch = isSchemaMismatch(true, false, Settings.RENEWLESS_RSL_ENABLED.getValueAsBoolean());

            switch (schemaMismatch){  // Clean Up & Issue Notifications, if necessary.
                case NONE:
                    // No setup error
                    break;
                case VERSION_MISMATCH_SERVER:
                case VERSION_MISMATCH_DB_INCORRECT:
                case VERSION_MISMATCH_DB_MISSING:
                default:
                    throw new FalconEndUserException("Schema version mismatch!");
            }
            
            // Perform upload if request
            if (uploadTestData)
            {
                // Uploads every row that UnitTestDataWithNullsQuery selects for upload from the
                // test table.
                this.uploadSyncTestData(TEST_TABLE_NAME_WITH_NULLS, new UnitTestDataWithNullsQuery(_db).selectRowsForUpload());
            }

            try
            {          
                // A transaction is begun only in recreate mode. The plain DROP TABLE requires the
                // test table to exist, otherwise the catch below runs.
                if ( recreateServerData )
                {
                    _db.beginTransaction();
                    _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.DOWNLOAD_DELETE);
                    
                    String createStatement = _schemaManager.createTableStatement(TEST_TABLE_NAME_WITH_NULLS);
                    _db.execNonQueryRaw("DROP TABLE " + TEST_TABLE_NAME_WITH_NULLS);
                    _db.execNonQueryRaw(createStatement);
                }
                
                // The test data handler receives the cached rows with nulls from the server and
                // the recreate flag.
                FalconTableTestDataHandler dataHandler = new FalconTableTestDataHandler(_db, _schemaManager, downloadedRowsWithNulls, recreateServerData);
                FalconSessionDownload falconSession = new FalconSessionDownload(_falconSessionState, _callerInterface, _schema, schemaVersion, dataHandler, tablesToRefresh, null, false);
            
                falconSession.executeDownloadSession();               
            
                if ( recreateServerData )
                {
                    _db.commitTransaction();
                }            
            }
            catch (Exception e)
            {
                _db.rollbackTransaction();
                throw e;
            }
            
            // Completion and the success flag are set only after the download, and the commit when
            // one was needed, succeeded.
            _falconSessionState.downloadSessionComplete();
            _communicationSessionSuccessful = true;
        }
        catch (Exception e)
        {
            // Errors roll back any open transaction and go to propagateBackgroundException;
            // endSession always follows.
            rollbackAnyTransaction();
            propagateBackgroundException(e);                
        }
        finally
        {
            endSession();
        }
    }
    
    /**
     * Uploads the given rows of the sync test table.
     * @param tableName name of the table the rows belong to
     * @param rows rows to upload
     */
    private void uploadSyncTestData(String tableName, IQueryResult rows) throws FalconEndUserException
    {
        // Builds column types from the result's column names and the table schema, copies each row
        // into a FalconRow and uploads the list.
        Logger.info("Sync", "Uploading");
        _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOADING);

        ITableInfo table = this._schema.getTable(tableName);
        List<CommunicationColumn> communicationColumns = FalconSessionUpload.getColumnTypes(rows.getColumnNames(), table);
        List<FalconRow> falconRows;
        try
        {
            falconRows = new ArrayList<FalconRow>(rows.getRowCount());
            while (rows.moveNext())
            {
                falconRows.add(new FalconRow(communicationColumns, table, rows, true));
            }            
        }
        finally
        {
            // The result is closed even if building a FalconRow throws.
            rows.close();
        }            

        // Upload the data (the answer from the server is ignored).
        this._falconSessionState.uploadData(communicationColumns, falconRows, tableName, this._schemaDbVersion);
        
        // The rows are uploaded with the local database schema version, not the app's version, and
        // the list is cleared afterwards.
        falconRows.clear();        
    }
    
    /**
     * Method to handle dialog display per schema mismatch type.
     * @param downloadSession Download session or not.
     * @param type Type of mismatch.
     */
    @Override
    protected void onShowSchemaMismatch(boolean downloadSession, SchemaMismatchType type)
    {
        // DB_INCORRECT shows a message with the DB and server versions during a download session,
        // and a login message otherwise. DB_MISSING shows the file and server versions, SERVER
        // shows the DB and server versions, and other types show nothing.
        switch ( type )
        {
            case VERSION_MISMATCH_DB_INCORRECT:         // Mismatch on server and DB version.
                if ( downloadSession ) 
                {
                    _callerInterface.showMessageBox(String.format(ResourceString.MX_SchemaMismatchDatabaseIncorrect.toString(), _schemaDbVersion, _schemaServerVersion), IBaseView.IconType.ERROR, IBaseView.FalconResponseType.UNDEFINED);
                }
                else
                {
                    _callerInterface.showMessageBox(ResourceString.MX_SchemaMismatchLogin.toString(), IBaseView.IconType.ERROR, IBaseView.FalconResponseType.UNDEFINED);
                }
                
                break;
            
            case VERSION_MISMATCH_DB_MISSING:         // Mismatch on server and File version.
                _callerInterface.showMessageBox(String.format(ResourceString.MX_SchemaMismatchDatabaseMissing.toString(), _schemaFileVersion, _schemaServerVersion), IBaseView.IconType.ERROR, IBaseView.FalconResponseType.UNDEFINED);
                
                break;
            
            case VERSION_MISMATCH_SERVER:         // Mismatch on server and DB version.
                _callerInterface.showMessageBox(String.format(ResourceString.MX_SchemaMismatchDatabaseIncorrectSync.toString(), _schemaDbVersion, _schemaServerVersion), IBaseView.IconType.ERROR, IBaseView.FalconResponseType.UNDEFINED);
                
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Method to save server schema version in the settings.
     */
    @Override
    protected void onSaveServerSchemaVersion()
    {
        try
        {
             // Errors while saving are swallowed, so a settings failure never stops the session.
             Settings.DB_SCHEMA_VERSION_SERVER.setValue(String.valueOf(_schemaServerVersion));
        }
        catch (Exception e)
        {
        }    
    }
    
    /**
     * Checks if the database has been created if not creates.
     */
    private void createDB()
    {
        IQuery query;
        
        try
        {
            // Any exception from the probe, such as a missing table or unreadable file, rebuilds
            // the database. IOExceptions from the rebuild are only logged, so the renew goes on.
            query = _db.createQuery("SELECT 1 FROM CALLS");
            _db.execIntScalar(query);
        }
        catch(Exception e)
        {
            // If something goes wrong, assume a bad db.  Recreate the db.
            try
            {
                recreateDatabase();
            }
            catch (IOException e1)
            {
                Logger.error("Error creating database.", e1);
            }
        }
    }
    
    /**
     * Opens a transaction, deletes all RSLInfo rows, inserts the key/value statistics, saves the
     * HmacsInfo entry and commits. If anything throws in between, the commit is skipped and
     * executeRenew's catch rolls the transaction back.
     */
    private void updateRSLInfo()
    {
        _db.beginTransaction();
        
        // The install time is the last-modified time of the application file.
        HDateTime appInstallDate = new HDateTime(new File(_system.Application().getApplicationPathname()).lastModified() );
        
        RSLInfoQuery rslInfo = new RSLInfoQuery(_db);
        HmacsInfo entry = new HmacsInfo();
                            
        rslInfo.deleteAll();     // delete existing rows from RSLInfo
        
        // Byte counts become megabytes by dividing by 1024 twice; 17,179,869,184 bytes gives
        // "16384.00".
        IStorageAPI.StorageProperties devStorage = _system.Storage().getOnboardStorageProperties();
        IStorageAPI.StorageProperties sdStorage = _system.Storage().getExternalStorageProperties();
        
        /*
         * Save new set of rows into RSLInfo
         */
        addRSLInfoEntry(rslInfo, "DEVCAPACITY", String.format(Locale.US, CAPACITY_FORMAT, ((float)devStorage.capacityInBytes / (1024F * 1024F)))); // Megabytes
        addRSLInfoEntry(rslInfo, "DEVFREE", String.format(Locale.US, CAPACITY_FORMAT, ((float)devStorage.freeSpaceInBytes / (1024F * 1024F)))); // Megabytes
       
        // SD card entries are written only when external storage is available.
        if (sdStorage.isAvailable)
        {
            addRSLInfoEntry(rslInfo, "SDCAPACITY", String.format(Locale.US, CAPACITY_FORMAT, ((float)sdStorage.capacityInBytes / (1024F * 1024F))));
            addRSLInfoEntry(rslInfo, "SDFREE", String.format(Locale.US, CAPACITY_FORMAT, ((float)sdStorage.freeSpaceInBytes / (1024F * 1024F))));
        }
                
        /*
         * Fill in the HmacsInfo entry
         */
        entry.setacid(_acid);
        entry.setappinstalltime(appInstallDate);
        // HmacsInfo keeps at most 32 characters of the version; the RSLInfo row keeps the full
        // string up to the column length.
        entry.setappversion(Utilities.trimAndTruncate(_system.Application().getProgramVersion(), 32));
        // Integer division happens before the cast, so a 6,186,598-byte file gives 5, not 5.9.
        entry.setdbsize((double)(new File(_db.getDatabasePath()).length() / (1024 * 1024)));
        entry.setdevicemodel(_system.Device().getModel());
                
        // **** Save entries to new RSLInfo table *********
        addRSLInfoEntry(rslInfo, "AGENTID", String.valueOf(_acid));
        addRSLInfoEntry(rslInfo, "APPDATE", HDateTime.DateFormat_MDY_HMS.format(appInstallDate));
        addRSLInfoEntry(rslInfo, "APPVERSION", _system.Application().getProgramVersion());
        addRSLInfoEntry(rslInfo, "DBSIZE", String.valueOf(new File(_db.getDatabasePath()).length()/(1024 * 1024)));
        addRSLInfoEntry(rslInfo, "DEVICEMODEL", _system.Device().getModel());
        addRSLInfoEntry(rslInfo, "MEMFREE", String.format(Locale.US, CAPACITY_FORMAT, (float)_system.Memory().getFreeMemory() / (1024F * 1024F)));
        // Produces text of the form "AOS-" followed by the OS release, then " SDK-" followed by
        // the SDK version.
        addRSLInfoEntry(rslInfo, "OSVERSION", "AOS-" + _system.Device().getOSRelease() + " SDK-" + _system.Device().getSDKVersion());
        addRSLInfoEntry(rslInfo, "DBDEVICE","Device");
        
        // Both tables record the schema version from Settings, which differs from the file schema
        // version recorded next whenever the two disagree.
        entry.setschemaversion(Settings.DB_SCHEMA_VERSION.getValue());
        addRSLInfoEntry(rslInfo, "DBINSTANCESCHEMA", Settings.DB_SCHEMA_VERSION.getValue());
        addRSLInfoEntry(rslInfo, "SCHEMAFILESCHEMA", Integer.toString(_schema.getSchemaVersion()));
        addRSLInfoEntry(rslInfo, "ENCRYPTEDDB", _db.isEncrypted() ? "ON" : "OFF");
        addRSLInfoEntry(rslInfo, "RENEWTIMEINSECONDS", Settings.DB_RENEWTIMEINSECONDS.getValue());
        addRSLInfoEntry(rslInfo, "DBSIZEAFTERRENEWINMB", Settings.DB_SIZEAFTERRENEWINMB.getValue());
        addRSLInfoEntry(rslInfo, "DBSIZEAFTERLASTSYNCINMB", Settings.DB_SIZEAFTERLASTSYNCINMB.getValue());
        addRSLInfoEntry(rslInfo, "LASTSYNCDURATION", Settings.DB_LASTSYNCDURATIONINSECONDS.getValue());
        addRSLInfoEntry(rslInfo, "LASTSYNCTIME", Settings.DB_LASTSYNCTIME.getValue());
        addRSLInfoEntry(rslInfo, "LASTRENEWDATE", Settings.DB_LASTRENEWDATE.getValue());
        addRSLInfoEntry(rslInfo, "LASTFULLREFRESHDATE", Settings.DB_LASTFULLREFRESHDATE.getValue());
        addRSLInfoEntry(rslInfo, "SERVERCODE", Settings.SERVER_CODE.getValue());
        addRSLInfoEntry(rslInfo, "FALCONVERSION", Integer.toString(_falconSessionState.getFalconVersion()));
        addRSLInfoEntry(rslInfo, "GooglePlayServicesVersion", Long.toString(_system.Device().getGooglePlayServicesVersion()));
       
        HDateTime icdDate = ICD.getICDDatabaseCreationDate();
        addRSLInfoEntry(rslInfo, "ICDDATE", HDateTime.DateFormat_MDY_HMS.format(icdDate));
        addRSLInfoEntry(rslInfo, "CHANNEL", getChannelName());
        
        // The operator name is preferred; when it is null or empty, the operator code is used
        // instead.
        String netOp = _system.Telephony().getNetworkOperatorName();
        if(Utilities.isNullOrEmpty(netOp)){
            netOp = _system.Telephony().getNetworkOperator();
        }
        
        entry.setconnection(netOp);
        addRSLInfoEntry(rslInfo, "NETWORKOPERATOR", netOp);
        // The clock offset is written only when a clock discrepancy has been recorded.
        if(_clockDiscrepancy != null){
            addRSLInfoEntry(rslInfo, "RTC_OFFSET_MS", String.valueOf(_clockDiscrepancy.MillisecondsAheadOfServer));
        }
        
        // Log the last WTF error string, if any.
        addRSLInfoEntry(rslInfo, "ERRORLOGGED", Logger.getLastWtfError());
        
        // Saved inside the same transaction as the RSLInfo rows, so both are committed together.
        HmacsInfoQuery.saveLW(_db, entry);
        
        _db.commitTransaction();
    }
    
    /**
     * Counts the newline characters in the given value.
     */
    private int countNewlines(final String value)
    {
        // Counts occurrences of the newline character: "a\nb\n" gives 2, and a string without
        // newlines gives 0.
        final Pattern p = Pattern.compile("\n");
        int  count=0;
        
        Matcher m = p.matcher(value); 
        
        while (m.find()) {
          count++;
        }
        
        return count;
    }
    
    /**
     * This function adds entries into RSLInfo table.
     * @param rslInfo
     * @param key
     * @param value
     */
    private void addRSLInfoEntry(RSLInfoQuery rslInfo, String key, String value)
    {
        // Null or empty values insert no row at all. Longer values are cut to the column length
        // and then shortened by one character per newline in the kept part.
        if (!Utilities.isNullOrEmpty(value))
        {
            if (value.length() > _rslInfoMaxLength)
            {
                value = value.substring(0, _rslInfoMaxLength);
                
                // shorten further by one character per newline
                int newlineCount = countNewlines(value);
                if (newlineCount > 0)
                {
                    // With a length of 10, "ab\ncd\nefghijk" (13 chars) is first cut to
                    // "ab\ncd\nefgh", which has 2 newlines, so it becomes "ab\ncd\nef". A value at
                    // or under the limit is never shortened, whatever its newlines.
                    value = value.substring(0, _rslInfoMaxLength - newlineCount);
                }
            }
            
            rslInfo.insertEntry(key, value);
        }
    }
    
    /**
     * Method to save our falcon server returned (and tested) FALCON_SERVER setting.
     */
    @Override 
    protected void onFalconServerSuccessfullyContacted(String falconUrl)
    {
        // The URL is written only when it differs, ignoring case, from the saved one; getFalconUrl
        // returns it for later sessions.
        String s = Settings.FALCON_SERVER.getValue();
        if ( (s == null) || (! s.equalsIgnoreCase(falconUrl)) ) // Settings DB.FALCONSERVER does not match the last saved falcon url.
        {
            Settings.FALCON_SERVER.setValue(falconUrl);
        }
    }
    
    @Override
    protected void updateLastCheckIn()
    {  //record last time checked in to server successfully
        // Stores the current HDateTime getTime() value as a decimal string.
        long checkinTime = (new HDateTime()).getTime();
        Settings.CONFIG_LAST_CHECK_IN.setValue(Long.toString(checkinTime));
    }

    private void cacheFalconValetMessage() throws FalconEndUserException
    {
        // Asks the server for its valet status using the app schema version and caches the message
        // in Settings. A FalconEndUserException from the server propagates and aborts the calling
        // session.
        ValetRequestResultBase falconReturnStatus = _falconSessionState.checkValet(_schema.getSchemaVersion());        
        Settings.DB_VALET_MESSAGE_FROM_FALCON.setValue(falconReturnStatus._valetMessage);
    }

    /**
     * The acid given to the constructor, or 0 when it was null; it is sent in the session state,
     * HmacsInfo and the AGENTID row.
     */
    private final Integer _acid;
    /**
     * Created in the constructor on the _db of that moment together with the app schema; it
     * supplies every create, drop and index statement used here.
     */
    private final SchemaManager _schemaManager;
}
