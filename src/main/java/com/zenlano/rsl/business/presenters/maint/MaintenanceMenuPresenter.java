/*
 * Drives the maintenance menu screen. It builds an expandable list of menu groups and items once
 * at construction, serves them to the view through the list callbacks, and routes each clicked
 * item ID to an action method. The actions cover syncing (renew), selective refresh, database
 * backup, restore, delete, compact, index rebuild and repair, settings toggles, diagnostics and
 * log sending. Most actions confirm through message boxes on the view, then either start a child
 * presenter or work in place on the shared _db. childFinished reacts to returning children by
 * updating the result code, the database handle and calendar sync.
 */
package com.zenlano.rsl.business.presenters.maint;

import android.os.Environment;
import android.util.Log;

import com.zenlano.android.communications.ValetUpdateThread;
import com.zenlano.android.communications.backups.BackupAndRestoreFunctionsKt;
import com.zenlano.android.communications.backups.BackupOperation;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.MobileException;
import com.zenlano.business.SchemaManager;
import com.zenlano.business.presenters.MemTestPresenter;
import com.zenlano.business.presenters.PingPresenter;
import com.zenlano.business.presenters.TraceRoutePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ILocationAPI;
import com.zenlano.interfaces.ILog;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.IStorageAPI;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.LibViewTypes;
import com.zenlano.interfaces.LocationReading;
import com.zenlano.rsl.business.BackupUserInterface;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.GPSEventsHelper;
import com.zenlano.rsl.business.ICD;
import com.zenlano.rsl.business.MenuGroup;
import com.zenlano.rsl.business.MenuItem;
import com.zenlano.rsl.business.RefreshDatabaseWorker;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RestoreUserInterface;
import com.zenlano.rsl.business.RslSchemaManager;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.LogFileUploadPresenter;
import com.zenlano.rsl.business.presenters.RSLValetPresenter;
import com.zenlano.rsl.business.presenters.RenewPresenter;
import com.zenlano.rsl.business.presenters.SelectiveRefreshPresenter;
import com.zenlano.rsl.business.presenters.SyncTestPresenter;
import com.zenlano.rsl.business.presenters.alerts.AlertSubscriptionsPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.noncall.NonCallTimeEditPresenter;
import com.zenlano.rsl.db.query.NonVisitTimeQuery;
import com.zenlano.rsl.interfaces.constants.GPSReadingType;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import lib.core.crypto.HKeyFactory;
import lib.core.crypto.PreAuthenticationEncryption;

import org.xml.sax.SAXException;

/**
 * Uses _view, _db, _system, _rslstate and _resultCode from RSLBasePresenter. _db is reassigned
 * here after restore, delete and a saved renew, so later actions work on the new handle.
 */
public class MaintenanceMenuPresenter extends RSLBasePresenter
{
    /**
     * List resource ID handed to the view when expanding, collapsing, stopping or starting the
     * adapter of the one expandable list this presenter fills.
     */
    public static final int MAINTENANCE_LISTVIEW = 1;

    /**
     * Group IDs are compared with MenuGroup.ID() to find groups, and item IDs are matched in
     * onListItemClick's switch, so every item ID must stay distinct across all groups.
     */
    public static final int COMMUNICATIONS_GROUP = 1;
    private static final int SYNC_MENUITEM = 101;
    private static final int REFRESH_MENUITEM = 103;
    private static final int SQL_RUNNER_MENUITEM = 1202;
    private static final int DIAGNOSESUPDATE_MENUITEM = 104;
    private static final int UPLOADLOGFILE_MENUITEM = 501;
    private static final int MEM_TEST_MENUITEM = 1207;
    private static final int RESET_SYNC_SERVER = 106;

    private static final int DATABASE_GROUP = 2;
    private static final int DBBACKUP_MENUITEM = 201;
    private static final int DBCOMPACT_MENUITEM = 202;
    private static final int DBREPAIR_MENUITEM = 203;
    private static final int DBRESTORE_MENUITEM = 204;
    private static final int DBDELETE_MENUITEM = 205;
    private static final int DBREPAIRKEYS_MENUITEM = 206;

    private static final int SETTINGS_GROUP = 3;
    private static final int SETTING_AUTOLOGFILEUPLOAD_MENUITEM = 301;
    private static final int SETTING_SYNC_NATIVE_CALENDAR_MENUITEM = 302;
    /**
     * This group gets no items; onListItemGroupExpand intercepts its expansion and opens a
     * separate view instead.
     */
    private static final int ALERT_SUBSCRIPTIONS_GROUP = 4;

    private static final int DIAGNOSTICS_GROUP = 5;
    private static final int PING_MENUITEM = 401;
    private static final int TRACEROUTE_MENUITEM = 402;
    private static final int SEND_LOG_FILE = 504;

    private static final int DEBUG_GROUP = 6;
    private static final int FALCONTEST_MENUITEM = 601;

    private static final int GPS_READING_MENUITEM = 1204;

    private static final int UNREGISTER_DEVICE = 1208;
    private static final int DEVICE_REGISTRATION_INFORMATION = 1209;
    private static final int USER_REGISTRATION_INFORMATION = 1210;
    private static final int VALET = 105;

    /**
     * Local tables whose rows a refresh cannot bring back. isTableRecoverable compares names
     * against these ignoring case, and a failed copy of one of them stops the repair loop.
     */
    private final String[] unrecoverableLocalTables = new String[]{"DBVariables", "RestoreTable"};

    /**
     * Menu groups in display order. Positions passed in by the view index straight into this list,
     * so the order of adds in createMenu is the order shown.
     */
    private final ArrayList<MenuGroup> _menu = new ArrayList<MenuGroup>();
    private static final String CUSTOMER_SERVICE_EMAIL = "support@mobile-vendor.example";
    /**
     * RSA public key in XML form with modulus and exponent elements, parsed by instantiateRSAKey
     * and used by sendLogFile to encrypt the combined log before it is attached.
     */
    private static final String CUSTOMER_SERVICE_EMAIL_RSA_KEY = "<RSAKeyValue><Modulus>pehpPVF1gfHS63IH5WNossRJ5uBpSR+O/mL5HE0ErlwP8BS6iDJA2Cz0RzvS4CTLPrySnxq9KjuHFP43qPkU+b5mMluUdQXj9ur9oeqoGl8SnyYNr6UUsXY/6/mfaUHEd2q8UQp50FlSV+TbmKxUbQj6pcGwYkSSm3J11oi38lmK3tM47kIlKjmAS+QcFTCEkcwFpe+i/QL8Os9K/JX7mCJh3pwcij5n+wR5od3SYlo1B25MaPXlxbaucJMMEUbq6wJ1bVVIHHh9EbAWMlUpL/u+Wm/4voaZl1Fe/qTfRN0jslFWXnZlAp2tY3c1B5C9l3/Z5b9xzBpfNLBKA5Rxxw==</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";
    /**
     * Holds a group ID rather than a list position; onCreated converts it with
     * getMenuGroupPosition.
     */
    private Integer _menuGroupToExpand = null; //Group to expand when the view is created
    /**
     * Assigned only in performRenew when check-in is required. childFinished and
     * startAnIncompleteNVT dereference it, so those paths depend on performRenew having created it
     * first.
     */
    private GPSEventsHelper _gpsEventsHelper = null;

    /**
     * Sets the result code before building the menu. A screen closed straight away then reports
     * Cancel when it was opened in database failure mode and Save otherwise.
     */
    public MaintenanceMenuPresenter(final RslState rslstate,
                                    final boolean databaseFailureMode)
    {
        super(rslstate);

        setDatabaseFailureMode(databaseFailureMode);
        createMenu();
    }

    /**
     * Same as the two-argument constructor, but it also remembers which group ID to open. The
     * expansion itself waits until onCreated, where _view is used.
     */
    public MaintenanceMenuPresenter(final RslState rslstate,
                                    final boolean databaseFailureMode,
                                    final int menuGroupToExpand)
    {
        super(rslstate);

        _menuGroupToExpand = menuGroupToExpand;

        setDatabaseFailureMode(databaseFailureMode);
        createMenu();
    }

    /**
     * Expands the remembered group only after the base class has handled the new view.
     */
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);

        _view.setTitle(ResourceString.APP_NAME_SHORT.toString() + " - Maintenance Menu");

        if (_menuGroupToExpand != null)
        {
            // getMenuGroupPosition returns -1 when no group has that ID, and that value is passed
            // to the view unchanged.
            _view.expandListViewGroup(MAINTENANCE_LISTVIEW, getMenuGroupPosition(_menuGroupToExpand));
        }
    }

    /**
     * Linear search that turns a group ID into its index in _menu. For example, DIAGNOSTICS_GROUP
     * (5) is at position 4, because the five groups are added in ID order 1 to 5.
     */
    private int getMenuGroupPosition(Integer menuGroupToExpand)
    {
        int pos = 0;
        for (MenuGroup group : _menu)
        {
            if (group.ID() == menuGroupToExpand)
            {
                return pos;
            }
            pos += 1;
        }

        return -1;
    }

    /**
     * Builds every group and item once. Later changes only swap icons (performToggleFlagSetting),
     * so an item left out by a condition here stays absent for this presenter's lifetime. What is
     * shown depends on the dev/QA/staging environment check, whether the network layer can ping,
     * isPlayStoreVersion, and the calendar integration setting at build time.
     */
    @SuppressWarnings("InstanceofConcreteClass")
    private void createMenu()
    {
        boolean isDebugBuild = _system.Application().isDevQAorStagingEnvironment();
        final boolean canPing = _system.Network().canPing();
        MenuGroup mg;

        mg = new MenuGroup(COMMUNICATIONS_GROUP, "Communications");
        // Items without a check icon pass -1 as the last argument; settings items pass an icon ID
        // from getCheckIcon instead.
        mg.add(MenuItem.createMenuItem(SYNC_MENUITEM, "Synchronize", -1));
        mg.add(MenuItem.createMenuItem(REFRESH_MENUITEM, "Selective Refresh", ResourceString.MX_SelectiveRefreshDesc.toString(), -1));
        mg.add(MenuItem.createMenuItem(DIAGNOSESUPDATE_MENUITEM, ResourceString.MX_DiagnosesUpdate.toString(), ResourceString.MX_DiagnosesUpdateDesc.toString(), -1));
        // The valet item is added only when isPlayStoreVersion reports false.
        if (!_system.RunningApplication().isPlayStoreVersion()) {
            mg.add(MenuItem.createMenuItem(VALET, ResourceString.ACTION_VALET.toString(), ResourceString.MX_ValetUpdateDesc.toString(), -1));
        }
        _menu.add(mg);

        // The third argument gives the database group a disclaimer text taken from
        // ResourceString.MX_Disclaimer.
        mg = new MenuGroup(DATABASE_GROUP, "Database", ResourceString.MX_Disclaimer.toString());
        mg.add(MenuItem.createMenuItem(DBBACKUP_MENUITEM, "Backup Database", -1));
        mg.add(MenuItem.createMenuItem(DBCOMPACT_MENUITEM, "Compact Database", ResourceString.MX_CompactDBDesc.toString(), -1));
        mg.add(MenuItem.createMenuItem(DBRESTORE_MENUITEM, "Restore Database", ResourceString.MX_RestoreDBDesc.toString(), -1));
        mg.add(MenuItem.createMenuItem(DBREPAIRKEYS_MENUITEM, "Rebuild Indexes", -1));
        mg.add(MenuItem.createMenuItem(DBDELETE_MENUITEM, "Delete Database", ResourceString.MX_DeleteDBDesc.toString(), -1));
        _menu.add(mg);

        mg = new MenuGroup(SETTINGS_GROUP, "Settings");
        // Settings items show a checked or unchecked icon that matches the current flag; a click
        // flips the flag and the icon together.
        mg.add(MenuItem.createMenuItem(SETTING_AUTOLOGFILEUPLOAD_MENUITEM, "Automatic log file upload", getCheckIcon(Settings.AUTOLOGFILEUPLOAD_ENABLE)));
        // The device calendar sync item exists only if calendar integration was enabled when the
        // menu was built.
        if (Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean()) {
            mg.add(MenuItem.createMenuItem(SETTING_SYNC_NATIVE_CALENDAR_MENUITEM, ResourceString.MX_SyncWithDeviceCalendar.toString(), getCheckIcon(Settings.SYNCNATIVECALENDAR_ENABLE)));
        }
        _menu.add(mg);

        // Added with no items; onListItemGroupExpand turns its expansion into a view launch.
        mg = new MenuGroup(ALERT_SUBSCRIPTIONS_GROUP, "Alert Subscriptions");
        _menu.add(mg);

        mg = new MenuGroup(DIAGNOSTICS_GROUP, "Diagnostics");
        // Ping and trace route are offered only when the network layer reports it can ping; both
        // later target the current FALCON_SERVER value.
        if (canPing) {
            mg.add(MenuItem.createMenuItem(PING_MENUITEM, "Ping", -1));
            mg.add(MenuItem.createMenuItem(TRACEROUTE_MENUITEM, "Trace Route", -1));
        }
        mg.add(MenuItem.createMenuItem(UPLOADLOGFILE_MENUITEM, "Upload Log File", -1));
        mg.add(MenuItem.createMenuItem(SEND_LOG_FILE, "Send Log File", -1));
        mg.add(MenuItem.createMenuItem(MEM_TEST_MENUITEM, "Memory Test", LibraryResourceString.MX_MemTest_Desc.toString(), -1));
        mg.add(MenuItem.createMenuItem(RESET_SYNC_SERVER, "Reset Sync Server ", ResourceString.MX_ResetSyncServerDesc.toString(), -1));

        // The Falcon Test item appears only in dev, QA or staging environments.
        if(isDebugBuild) {
            mg.add(MenuItem.createMenuItem(FALCONTEST_MENUITEM, "Falcon Test", ResourceString.MX_FalconTestDesc.toString(),-1));
        }
        _menu.add(mg);
    }

    /**
     * Child lookup by position: group indexes _menu and child indexes that group's _menuItems.
     */
    @Override
    public Object getListItemData(int listResourceID, int group, int child)
    {
        return _menu.get(group)._menuItems.get(child);
    }

    /**
     * The groupID parameter is used as a position in _menu, not compared with MenuGroup.ID().
     */
    @Override
    public int getListItemCount(int listResourceID, int groupID)
    {
        return _menu.get(groupID)._menuItems.size();
    }

    /**
     * Group-level overloads: the view asks for the number of groups and for each group object by
     * position.
     */
    @Override
    public Object getListItemData(int listID, int group)
    {
        return _menu.get(group);
    }

    @Override
    public int getListItemCount(int listID)
    {
        return _menu.size();
    }

    /**
     * Turns the item-less alert subscriptions group into a launcher. Expanding it opens the
     * subscriptions view when the database is usable and shows an error otherwise. In both cases
     * the group is collapsed again right away. Other groups expand with no extra work.
     */
    @Override
    public void onListItemGroupExpand(int listID, int groupID)
    {
        final MenuGroup group = _menu.get(groupID);
        if(group.ID() == ALERT_SUBSCRIPTIONS_GROUP)
        {
            // A null or invalid database means the subscription data can't be read.
            final boolean noTables = (_db == null || !_db.isValid());
            if (!noTables)
                _view.startView(RslViewType.AlertSubscriptions, new AlertSubscriptionsPresenter(_rslstate));
            else _view.showMessageBox(ResourceString.MX_AlertTypesUnavailable.toString(), IBaseView.IconType.ERROR);
            
            _view.collapseListViewGroup(MAINTENANCE_LISTVIEW, groupID);
        }
    }

    /**
     * The tag is cast to MenuItem, so the view must pass back the item object it got from
     * getListItemData. Separators are ignored. Any ID without a case falls through to the default,
     * which shows an unimplemented-feature notification.
     */
    @SuppressWarnings("SizeReplaceableByIsEmpty")
    @Override
    public void onListItemClick(int listID, int parentID, int item, Object tag) {
        final MenuItem menuItem = ((MenuItem) tag);
        if (menuItem.itemType() == MenuItem.ItemType.SEPARATOR) {
            return;
        }
        final int menuItemID = menuItem.ID();
        switch (menuItemID)
        {
            case SYNC_MENUITEM:
                performRenew();
                break;
            case REFRESH_MENUITEM:
                // Passing null makes onRefresh open the full selective refresh picker rather than
                // a preset table list.
                onRefresh(null);
                break;
            case DIAGNOSESUPDATE_MENUITEM:
                onDiagnosesUpdate();
                break;

            case DBBACKUP_MENUITEM:
                performBackupDB();
                break;
            case DBCOMPACT_MENUITEM:
                performCompactDatabase();
                break;
            case DBREPAIR_MENUITEM:
                performRepairDB();
                break;
            case DBRESTORE_MENUITEM:
                performRestoreDB();
                break;
            case DBDELETE_MENUITEM:
                performDeleteDB();
                break;
            case DBREPAIRKEYS_MENUITEM:
                performRepairKeys();
                break;
            case SETTING_AUTOLOGFILEUPLOAD_MENUITEM:
                performToggleFlagSetting(menuItem, Settings.AUTOLOGFILEUPLOAD_ENABLE);
                break;
            case SETTING_SYNC_NATIVE_CALENDAR_MENUITEM:
                handleSyncCalendarSetting(menuItem);
                break;
            case PING_MENUITEM:
                // Ping and trace route each get a one-element host array holding the FALCON_SERVER
                // value as read at click time.
                _view.startView(RslViewType.Ping, new PingPresenter(new String[] { Settings.FALCON_SERVER.getValue()}));
                break;
            case TRACEROUTE_MENUITEM:
                _view.startView(RslViewType.TraceRoute, new TraceRoutePresenter(new String[] { Settings.FALCON_SERVER.getValue() }));
                break;
            case RESET_SYNC_SERVER:
                resetSyncServer();
                break;
            case SEND_LOG_FILE:
                sendLogFile();
                break;
            case UPLOADLOGFILE_MENUITEM:
                uploadLogFile();
                break;
            case VALET:
                startValet();
                break;
            case MEM_TEST_MENUITEM:
                _view.startView(LibViewTypes.MemTest, new MemTestPresenter(0));
                break;
            case SQL_RUNNER_MENUITEM:
                _view.startView(RslViewType.SQLRunner, new RSLSQLRunnerPresenter(_db));
                break;
            case FALCONTEST_MENUITEM:
                _view.startView(RslViewType.SyncTestView, new SyncTestPresenter(_rslstate));
                break;
            case UNREGISTER_DEVICE:
                unRegisterDevice();
                break;
            case DEVICE_REGISTRATION_INFORMATION:
                displayDeviceRegistrationInformation();
                break;
            case USER_REGISTRATION_INFORMATION:
                displayUserRegistrationInformation();
                break;
            case GPS_READING_MENUITEM:
                performDiagnosticGPSReading();
                break;

            default:
                _view.showNotification(ResourceString.UNIMPLEMENTED_FEATURE.toString());
                break;
        }
    }

    /**
     * Throws a MobileException every time it is called, so the exception propagates out of
     * onListItemClick.
     */
    private void unRegisterDevice()
    {
        throw new MobileException("This method is allowed to be invoked only for debugging");
    }

    private void displayDeviceRegistrationInformation()
    {
        throw new MobileException("This method is allowed to be invoked only for debugging");
    }

    private void displayUserRegistrationInformation() {
        throw new MobileException("This method may only be invoked for debugging");
    }

    /**
     * Clears the stored FALCON_SERVER value and sets VALET_CLEARFALCONHOSTCACHE to N, then
     * confirms to the user. No connection is made here.
     */
    private void resetSyncServer() {
        Settings.FALCON_SERVER.setValue(null);
        Settings.VALET_CLEARFALCONHOSTCACHE.setValue("N");
        _view.showMessageBox(ResourceString.MX_ResetSyncServerConfirmation.toString(), IBaseView.IconType.INFO);
    }
    
    /**
     * Parses an XML-encoded RSA public key. Any of the four checked parse or key exceptions is
     * rethrown as the unchecked MobileException, so a bad key aborts the caller without a try
     * block there.
     */
    private PublicKey instantiateRSAKey(String str)
    {
        try
        {
            return HKeyFactory.RSA.getPublicKeyFromXMLElement(str);
        }
        catch (InvalidKeyException | IOException | ParserConfigurationException | SAXException e)
        {
            throw new MobileException(e);
        }
    }
    /**
     * Combines all log files into one string, encrypts its UTF-8 bytes with the customer service
     * public key, and writes the ciphertext to log.txt at the external storage root. It then asks
     * the view to email that file. A write failure is only logged, and the email is still
     * requested with the same path.
     */
    private void sendLogFile() {
        String log = Logger.combineLogFiles(new ILog.LogDirectoryInfo());
        File file = new File(Environment.getExternalStorageDirectory(), "/" + "log" + ".txt");
        PublicKey key = instantiateRSAKey(CUSTOMER_SERVICE_EMAIL_RSA_KEY);
        PreAuthenticationEncryption preAuthenticationEncryption = new PreAuthenticationEncryption(key, key);
        try {
            byte[] logEncrypted = preAuthenticationEncryption.encryptRequest(log.getBytes(StandardCharsets.UTF_8));

            // createNewFile returns false when the file already exists. FileOutputStream without
            // append then truncates it, so any earlier log.txt is overwritten.
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(logEncrypted);
            stream.close();
        } catch (IOException e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        String logPath = file.getPath();
        // The subject embeds the server code and the agent ID, formatted with Locale.US so %d uses
        // ASCII digits. For example, server code ABC and agent 42 give "Log File From ABC, ACID
        // 42".
        String subject = String.format(Locale.US, "Log File From %s, ACID %d", Settings.SERVER_CODE.getValue(), _rslstate.Agent.getAgentID());
        _view.sendEmail(CUSTOMER_SERVICE_EMAIL, subject, logPath);
    }

    /**
     * Toggles device calendar sync after a Yes/No question whose wording depends on the current
     * flag. Disabling stops the sync service and, if the database is usable, removes RSL entries
     * from the device calendar and resets FIRSTSYNC_COMPLETED to N. Enabling starts the service
     * and, if the database is usable, posts a job that clears old entries, starts a full sync and
     * sets FIRSTSYNC_COMPLETED to Y. Any answer other than Yes, including null, changes nothing.
     */
    private void handleSyncCalendarSetting(MenuItem menuItem) {
        if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()) {
            //calendar sync is on so ask if user wants to disable
            ResourceString result = _view.showMessageBox(ResourceString.MX_SyncWithDeviceCalendarDisable.toString(),
                    new ResourceString[]{ResourceString.ACTION_YES, ResourceString.ACTION_NO},
                    IBaseView.IconType.QUESTION);
            if (result == ResourceString.ACTION_YES) {
                // The flag and the menu icon flip first, before the service is stopped and the
                // entries are removed.
                performToggleFlagSetting(menuItem, Settings.SYNCNATIVECALENDAR_ENABLE);

                getView().startWorkInProgress("Disabling calendar sync.  Please wait...");
                BusinessApplication.getApplication().stopCalendarSyncService();
                //If the database is available, remove our RSL entries from the device calendar
                if (_db != null && _db.isValid()) {
                    Logger.info(logTag(), "Removing Calendar Entries before we disable native calendar syncing");
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                    Settings.FIRSTSYNC_COMPLETED.setValue("N");
                }
                getView().finishWorkInProgress();
            }
        }
        else {
            //calendar sync is off so ask if user wants to enable
            ResourceString result = _view.showMessageBox("Are you sure you want to enable native calendar sync?  " +
                            "RSL Calendar sync will commence immediately in the background.",
                    new ResourceString[]{ResourceString.ACTION_YES, ResourceString.ACTION_NO},
                    IBaseView.IconType.QUESTION);
            if (result == ResourceString.ACTION_YES) {
                //Set the setting
                performToggleFlagSetting(menuItem, Settings.SYNCNATIVECALENDAR_ENABLE);

                getView().startWorkInProgress("Performing an initial calendar sync.  Please wait...");
                BusinessApplication.getApplication().startCalendarSyncService();

                if (_db != null && _db.isValid()) {
                    // Inside the posted Runnable, entries are cleared before
                    // startCalendarSync(true), so the sync starts from no RSL entries.
                    // FIRSTSYNC_COMPLETED becomes Y only after both calls return.
                    BusinessApplication.getApplication().postBusiness(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(logTag(), "Removing Calendar Entries before we enable native calendar syncing");
                            BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                            BusinessApplication.getApplication().CalendarSyncUtilsAPI().startCalendarSync(true);

                            //Mark initial sync flag to Y
                            Settings.FIRSTSYNC_COMPLETED.setValue("Y");
                        }
                    });
                }
                getView().finishWorkInProgress();
            }
        }
    }

    /**
     * Refuses to start while a renew failure is recorded (DB_RENEWFAILURE) or a GPS reading is
     * running. A null list opens the selective refresh screen so the user picks tables. A non-null
     * list, such as the one performRepairDB builds from corrupted lookup tables, presets those
     * tables against the Main database.
     */
    @SuppressWarnings("SameParameterValue")
    private void onRefresh(String[] selectedLookupTables)
    {
        if (Settings.DB_RENEWFAILURE.getValueAsBoolean())
        {
            _view.showMessageBox(ResourceString.MX_DBLoadProblem.toString(), IBaseView.IconType.ERROR);
            return;
        }

        if(_system.Location().isTakingGPSReading()){
            _view.showMessageBox("RSL Cannot Selective Refresh While GPS Reading is in Progress",
                    IBaseView.IconType.ERROR);
            return;
        }

        SelectiveRefreshPresenter presenter;

        if (selectedLookupTables == null)
        {
            presenter = new SelectiveRefreshPresenter(_rslstate);
        }
        else
        {
            presenter = new SelectiveRefreshPresenter(_rslstate, selectedLookupTables, ITableInfo.TableDB.Main);
        }
        _view.startView(RslViewType.MaintenanceSelectiveRefresh, presenter);
    }

    /**
     * Reuses the selective refresh screen with only the ICD diagnoses table and targets the ICD
     * database instead of Main. Like onRefresh it is blocked by a recorded renew failure, but it
     * does not check for a GPS reading in progress.
     */
    private void onDiagnosesUpdate()
    {
        if (Settings.DB_RENEWFAILURE.getValueAsBoolean())
        {
            _view.showMessageBox(ResourceString.MX_DBLoadProblem.toString(), IBaseView.IconType.ERROR);
            return;
        }

        SelectiveRefreshPresenter presenter = new SelectiveRefreshPresenter(_rslstate, new String[]{ICD.getDiagnosesTableName()}, ITableInfo.TableDB.ICD);
        _view.startView(RslViewType.MaintenanceSelectiveRefresh, presenter);
    }

    /**
     * Runs when a child presenter started from this menu closes, and picks a branch by the child's
     * class. Only a RenewPresenter or SelectiveRefreshPresenter that closed with Save clears
     * failure mode. A saved renew also reopens the database if needed, brings calendar sync in
     * line with the freshly synced integration setting, and closes this menu.
     */
    @Override
    public void childFinished(IBasePresenter peer)
    {
        if (peer instanceof RenewPresenter)
        {
            // The child is the RenewPresenter -- the database has changed if that
            // presenter closed with Save
            //
            if (peer.getResultCode() == BasePresenter.ResultCodes.Save.Code)
            {
                setDatabaseFailureMode(false);
                if (_db == null || !_db.isOpen())
                    try {_db = BusinessApplication.getApplication().getDatabase();} catch (Exception ignore){}
                // Case: the sync turned integration off while the user's own sync flag is still
                // on, so the flag is cleared and the RSL entries are removed.
                // initCalendarSyncUtils(_db) runs first so CalendarSyncUtilsAPI works against the
                // current handle.
                if (!Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() && Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() && _db != null) {
                    //The calendar integration setting was turned off by the sync while the user still has
                    //RSL Calendar Sync turned on in his settings
                    _view.startWorkInProgress("Refreshing RSL .... Please wait");
                    BusinessApplication.getApplication().initCalendarSyncUtils(_db);
                    Settings.SYNCNATIVECALENDAR_ENABLE.setValue("N");
                    //Stop the calendar service before removing the entries
                    BusinessApplication.getApplication().stopCalendarSyncService();
                    Logger.info(logTag(), "Returning to Maintenance Menu - Removing Calendar Entries because our Calendar Integration setting was updated from the Sync to be turned off");
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                    Settings.FIRSTSYNC_COMPLETED.setValue("N");
                    _view.finishWorkInProgress();
                }
                else if (Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() && Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean() && _db != null) {
                    //Calendar integration is on and the user has calendar sync enabled
                    _view.startWorkInProgress("Updating device calendar .... Please wait");
                    BusinessApplication.getApplication().initCalendarSyncUtils(_db);
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().syncCalendarEntries();
                    _view.finishWorkInProgress();
                }
                // Reached only for a renew that closed with Save; a cancelled renew returns to
                // this menu.
                _view.close();
            }
        }
        else if (peer instanceof SelectiveRefreshPresenter)
        {
            if (peer.getResultCode() == BasePresenter.ResultCodes.Save.Code)
                setDatabaseFailureMode(false);
        }
        else if (peer instanceof NonCallTimeEditPresenter) {
            NonVisitTime nvt = ((NonCallTimeEditPresenter) peer).getTime();
            boolean completedCheckout = _gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nvt.getNvtid());
            if (completedCheckout) {
                //If I just completed a check out, try to locate if there are any open NCS to do a checkout for
                startAnIncompleteNVT();
            }
        }
    }

    /**
     * If every entry's check-out is complete, nothing is opened, which ends the chain started from
     * performRenew and continued by childFinished.
     */
    private void startAnIncompleteNVT() { //Loop through the non-visit times and open the first one that still needs a check-out
        List<NonVisitTime> l = new NonVisitTimeQuery(_db).loadNonVisitTimeOrderedByDate();
        for (NonVisitTime nvt:l) {
            boolean completedCheckout = _gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nvt.getNvtid());
            if (!completedCheckout) { //Check to see if this non-visit time still needs a checkout
                _view.startView(RslViewType.NonCallTimeEdit, new NonCallTimeEditPresenter(_rslstate, nvt));
                break; //If it does, start this view for a checkout
            }
        }
    }

    /**
     * Runs three gates before starting a sync. First, when no renew failure is recorded and
     * check-in is required, every non-visit time must have a completed check-out. Second, no GPS
     * reading may be in progress. Third, the user must confirm with Yes. Only then is the renew
     * view started; its close is handled in childFinished.
     */
    private void performRenew() {
        try {
            //if there is no database failure
            if (!Settings.DB_RENEWFAILURE.getValueAsBoolean()) {
                //and checkin is required
                if (Settings.CHECK_IN_REQUIRED.getValueAsBoolean()) {
                    // Kept in the field so childFinished and startAnIncompleteNVT can reuse it for
                    // later check-out checks.
                    _gpsEventsHelper = new GPSEventsHelper(_system, _db, _rslstate, null, GPSReadingType.NonVisitTime);
                    //loop thru the NonVisitTimes and ensure that they are all checked-out
                    List<NonVisitTime> l = new NonVisitTimeQuery(_db).loadNonVisitTimeOrderedByDate();
                    for (NonVisitTime nvt:l) {
                        boolean completedCheckout=_gpsEventsHelper.checkoutIsCompleteForFeature(GPSReadingType.NonVisitTime, nvt.getNvtid());
                        if (!completedCheckout) {
                            //Ask the user to take the missing check-out reading before syncing
                            //TODO: Localize
                            ResourceString[] uiChoices = new ResourceString[]{ResourceString.ACTION_OK, ResourceString.ACTION_CANCEL};
                            ResourceString selChoice = _view.showMessageBox(
                                    "A Check-Out reading must be taken for Non-Call Activity before you can sync. " +
                                    "Would you like to do this now?",
                                    uiChoices, IBaseView.IconType.ERROR);

                            //Start the activity for a checkout if the user chooses OK...else just kickout with message
                            if (selChoice != null && selChoice != ResourceString.ACTION_CANCEL) {
                                startAnIncompleteNVT();
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {Logger.warning(logTag(), ex);}
        if(_system.Location().isTakingGPSReading()){
            _view.showMessageBox("RSL Cannot Sync While GPS Reading is in Progress",
                    IBaseView.IconType.ERROR);
            return;
        }

        ResourceString result = _view.showMessageBox(ResourceString.MX_RenewConfirm.toString(),
                                                     ResourceString.MX_RenewConfirmDesc.toString(),
                                                     new ResourceString[] { ResourceString.ACTION_YES, ResourceString.ACTION_NO },
                                                     IBaseView.IconType.QUESTION);
        // A dismissed dialog gives null, and a switch on a null enum would throw
        // NullPointerException, so the method returns here first.
        if (result == null)
            return;

        switch (result)
        {
            case ACTION_YES:

                final RenewPresenter p = new RenewPresenter(_rslstate);
                _view.startView(RslViewType.MaintenanceRenewView, p);
                break;

            case ACTION_NO:
                break;

            default:
                break;
        }
    }

    /**
     * Opens a text entry screen driven by LogFileUploadPresenter, which receives the state, the
     * database handle and a title string.
     */
    private void uploadLogFile()
    {
        final LogFileUploadPresenter presenter = new LogFileUploadPresenter(_rslstate, _db, "Upload Log File");
        _view.startView(RslViewType.TextEntry, presenter);
    }

    /**
     * Backup is refused in troubleshooting mode and when the database is missing or invalid. After
     * the user picks Backup, backUpDatabase is posted through BaseView.ThreadLock.postToUI instead
     * of being called directly.
     */
    private void performBackupDB()
    {
        if (_system.RunningApplication().getUserCredentialCache().isTroubleshootingMode()) {
            _view.showMessageBox(ResourceString.TROUBLESHOOTING_MODE_DISABLED_FEATURE.toString(), IBaseView.IconType.INFO);
            return;
        } else if (_db == null || !_db.isValid()) {
            _view.showMessageBox(ResourceString.MX_BackupDBFailed.toString(),
                    IBaseView.IconType.ERROR);
            return;
        }
        ResourceString result = _view.showMessageBox(ResourceString.MX_BackupDBConfirm.toString(),
                new ResourceString[]{ResourceString.ACTION_BACKUP, ResourceString.ACTION_CANCEL},
                IBaseView.IconType.QUESTION);
        if (result == ResourceString.ACTION_BACKUP) {
           BaseView.ThreadLock.postToUI(this::backUpDatabase);
        }
    }

    /**
     * Reads the worker ID and treats a NullPointerException, for example when _rslstate.Agent is
     * null, as a state that needs maintenance. The backup then runs as a BackupOperation observed
     * by a BackupUserInterface bound to this presenter.
     */
    private void backUpDatabase() {
        int workerId;
        try {
            workerId = _rslstate.Agent.getWorkerID();
        } catch (NullPointerException npe) {
            _view.showMessageBox(ResourceString.MX_ProblemRequiresMaint.toString(), IBaseView.IconType.INFO);
            return;
        }
        // The third argument is null here, whereas restore passes RefreshDatabaseWorker.class.
        BackupOperation backupOperation = BackupAndRestoreFunctionsKt.startBackup(BusinessApplication.getApplication(), workerId, null);
        backupOperation.observe(this, new BackupUserInterface(this));
    }

    /**
     * The only place this class writes _resultCode. true maps to Cancel and false to Save, so a
     * reader of this presenter's result code can tell whether the database ended up usable.
     */
    private void setDatabaseFailureMode(final boolean databaseFailureMode)
    {
        _resultCode = (databaseFailureMode ? BasePresenter.ResultCodes.Cancel : BasePresenter.ResultCodes.Save).Code;
    }
    
    /**
     * Flips a boolean flag setting and the item's icon together. The change happens between
     * stopAdapter and startAdapter on the list, so the view refreshes around it. For example, a
     * false setting is stored as boolean2DBFlag(true) and the icon becomes 1020.
     */
    private void performToggleFlagSetting(MenuItem menuItem, Settings setting)
    {
        boolean state = !setting.getValueAsBoolean();
        _view.stopAdapter(MAINTENANCE_LISTVIEW);
        setting.setValue(Utilities.boolean2DBFlag(state));
        //Only displaying check each item so need to get associated checkIcon based on new "toggled" value
        menuItem.setIconID(getCheckIcon(state));
        _view.startAdapter(MAINTENANCE_LISTVIEW);
    }

    /**
     * This function was used to check for unsynced data from the inbox;
     * the inbox is no longer used so it always returns false
     * @return false
     */
    private boolean hasUnsynchedData()
    {
        return false;
    }

    /**
     * After the warning is confirmed and a worker ID has been read, starts a restore that uses
     * RefreshDatabaseWorker and posts its observation to the UI thread. When rui.awaitCompletion()
     * reports true, the database handle is fetched again and failure mode is cleared.
     */
    private void performRestoreDB()
    {
        if (hasUnsynchedData())
        {
            IBaseView.IconType icon = IBaseView.IconType.WARNING;
            ResourceString result = _view.showMessageBox(ResourceString.MX_UnsyncedVisitsWarning.toString(),
                                                         new ResourceString[] { ResourceString.ACTION_RESTORE, ResourceString.ACTION_CANCEL },
                                                         icon);
            if (result != ResourceString.ACTION_RESTORE)
                return;
        }

        // Warn the user that option must be chosen.
        ResourceString result = _view.showMessageBox(ResourceString.MX_RestoreDBConfirm.toString(),
                                                     new ResourceString[] { ResourceString.ACTION_RESTORE, ResourceString.ACTION_CANCEL },
                                                     IBaseView.IconType.WARNING);

        if (result != ResourceString.ACTION_RESTORE)
            return;
        int workerId;
        try {
            workerId = _rslstate.Agent.getWorkerID();
        } catch (NullPointerException npe) {
            _view.showMessageBox(ResourceString.MX_ProblemRequiresMaint.toString(), IBaseView.IconType.INFO);
            return;
        }
        BackupOperation backupOperation = BackupAndRestoreFunctionsKt.startRestore(BusinessApplication.getApplication(), workerId, RefreshDatabaseWorker.class);
        RestoreUserInterface rui = new RestoreUserInterface(this);
        BaseView.ThreadLock.postToUI(() -> backupOperation.observe(this, rui));
        // An IOException while fetching the database leaves _db and the result code as they were.
        if (rui.awaitCompletion()) {
            try {
                _db = BusinessApplication.getApplication().getDatabase();
                setDatabaseFailureMode(false);
            } catch (IOException e) {
            }
        }
    }

    /**
     * After a warning, removes calendar entries if needed, closes and deletes the database file,
     * sets failure mode, then gets and opens a fresh handle at the configured path. If _db is
     * already null, the user is only told it was deleted and no file is touched.
     */
    @SuppressWarnings("UnusedReturnValue")
    private void performDeleteDB()
    {
        if (hasUnsynchedData())
        {
            IBaseView.IconType icon = IBaseView.IconType.WARNING;
            ResourceString result = _view.showMessageBox(ResourceString.MX_UnsyncedVisitsWarning.toString(),
                                                         new ResourceString[] { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL },
                                                         icon);
            if (result != ResourceString.ACTION_DELETE)
                return;
        }

        // Warn the user that option must be chosen.
        final ResourceString result = _view.showMessageBox(ResourceString.MX_DeleteDBConfirm.toString(),
                                                           new ResourceString[] {ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL },
                                                           IBaseView.IconType.WARNING);

        if (result != ResourceString.ACTION_DELETE)
            return;

        if(_db == null) {
            Logger.info("Delete Database","Already Deleted");
            _view.showMessageBox("Database deleted.", IBaseView.IconType.INFO);
        } else {
            _view.startWorkInProgress("Deleting Database");
        
            //Remove RSL Cal events from native calendar if necessary - before the close occurs
            try {
                // Calendar entries are removed while the database is still open. Errors here are
                // swallowed, so a calendar failure can't stop the delete.
                if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean()) {
                    Logger.info(logTag(), "Removing Calendar Entries before deleting the DB");
                    BusinessApplication.getApplication().CalendarSyncUtilsAPI().removeRslCalendarEntriesFromNativeCalendar();
                }
            } catch (Exception ex) { }


            //Close the database
            try {
                //A failing close is ignored since the database is deleted anyway.
                _db.close();
            } catch (Exception ex) { }

            //Do the delete operation
            try
            {
                FileUtils.delete(BusinessApplication.getApplication().getDatabasePath());
                _view.showMessageBox("Database deleted.", IBaseView.IconType.INFO);
                // Failure mode is set right after the delete and stays set even when the new
                // handle opens, because nothing below clears it. A later saved renew or refresh
                // clears it in childFinished.
                setDatabaseFailureMode(true);
                // _db is set to null before getDatabase, so if getDatabase throws, the closed
                // handle is not kept.
                _db = null;

                //We try to GetDatabase and Open it here, regardless of the Settings.DB_RENEWFAILURE value
                _db = BusinessApplication.getApplication().getDatabase();
                _db.open();
            }
            catch (IOException e)
            {
                Logger.error(logTag(), Logger.convertExceptionToString(e));
                _view.showMessageBox("Database NOT deleted.", IBaseView.IconType.ERROR);
            }
            _view.finishWorkInProgress();
        }
    }

    /**
     * After confirmation, rebuilds every index through RslSchemaManager. Any exception is logged
     * and turned into the failure message. The progress indicator is closed in finally before
     * either message is shown.
     */
    private void performRepairKeys() {
        // Warn the user that option must be chosen.
        final ResourceString result = _view.showMessageBox(ResourceString.MX_IndexingConfirm.toString(),
                new ResourceString[] {ResourceString.MXACTION_REBUILD_INDEXES, ResourceString.ACTION_CANCEL },
                IBaseView.IconType.QUESTION);
        if (result != ResourceString.MXACTION_REBUILD_INDEXES) return;

        boolean worked = true;
        try {
            _view.startWorkInProgress("Indexing", ResourceString.MX_IndexingInprogress.toString());
            RslSchemaManager manager = new RslSchemaManager(_db, BusinessApplication.getApplication().getSchema());
            //The last parameter of true here forces the indexes to be recreated
            manager.recreateIndexes(null, _db, true);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
            worked = false;
        } finally {
            _view.finishWorkInProgress();
        }
        if (worked) {
            _view.showMessageBox(ResourceString.MX_IndexingSuccess.toString(), IBaseView.IconType.INFO);
        } else {
            _view.showMessageBox(ResourceString.MX_IndexingFailure.toString(), IBaseView.IconType.ERROR);
        }
    }

    /**
     * Runs vacuum on the open database and reports the size drop as a percentage of the file
     * length before and after. A missing or zero-length file ends the operation early, which also
     * avoids dividing by zero below.
     */
    private void performCompactDatabase()
    {
        if (_db == null || !_db.isOpen())
        {
            _view.showMessageBox(ResourceString.MX_CompactDBFailed.toString(), IBaseView.IconType.ERROR);
            return;
        }

        final ResourceString result = _view.showMessageBox(ResourceString.MX_CompactDBConfirm.toString(),
                                                           new ResourceString[]{ResourceString.ACTION_COMPACT , ResourceString.ACTION_CANCEL},
                                                           IBaseView.IconType.QUESTION);

        if (result != ResourceString.ACTION_COMPACT)
            return;

        _view.startWorkInProgress("Compact Database", "Compacting database");

        final String path = _db.getDatabasePath();
        File file = new File(path);
        long beforeSize = 0;
        if (!file.exists())
        {
            _view.finishWorkInProgress();
            _view.showNotification(ResourceString.MX_NoDatabase.toString());
            return;
        }

        beforeSize = file.length();
        if (beforeSize == 0L)
        {
            _view.finishWorkInProgress();
            _view.showNotification(ResourceString.MX_EmptyDatabase.toString());
            return;
        }

        try
        {
            _db.vacuum();
        }
        catch (Exception ex)
        {
            Logger.error("Compact", ex);

            _view.showMessageBox("Database compact failed", IBaseView.IconType.ERROR);
        }

        // Worked example: 10,000,000 bytes before and 7,500,000 after gives 100 × (1 − 0.75) =
        // 25.0, shown as "Database size reduced by 25.0%". A file that grew gives a negative
        // value. When vacuum threw, the same calculation and message still follow the error
        // dialog.
        final float percentChanged = 100.0F * ( 1F - (new File(path).length() / (float)beforeSize) );

        _view.finishWorkInProgress();
        _view.showMessageBox( String.format(Locale.US, "Database size reduced by %1$3.1f%%", percentChanged), IBaseView.IconType.INFO);
    }

    /**
     * Takes one GPS reading and shows its toString on success. On an exception the error message
     * is shown instead. The progress indicator is closed in finally on both paths.
     */
    private void performDiagnosticGPSReading(){
        LocationReading locationReading = null;
        try{
            _view.startWorkInProgress("Obtaining Location Reading");
            //Get Low Accuracy Gps Reading
            locationReading = _system.Location().getLocationReading(90000, 100, 1000, ILocationAPI.LocationProviderType.GPS);
        } catch(Exception ex){
            Logger.error("Location Reading",ex);
            _view.showMessageBox("Error",ex.getMessage(), IBaseView.IconType.ERROR);
        } finally{
            _view.finishWorkInProgress();
        }

        if(locationReading != null){
            _view.showMessageBox("Location Reading\n" + locationReading.toString());
        }

    }

    /**
     * Turns a setting's current boolean value into an icon ID through the boolean overload.
     */
    private int getCheckIcon(Settings setting)
    {
        return getCheckIcon(setting.getValueAsBoolean());
    }
    
    private int getCheckIcon(boolean state)
    {
        return state ? 1020 : 1021; //checked / unchecked icon IDs
    }

    /**
     * Starts the valet view with the DOWNLOAD_APK download type.
     */
    private void startValet(){
        _view.startView(RslViewType.Valet, new RSLValetPresenter(ValetUpdateThread.DownloadType.DOWNLOAD_APK));
    }

    //====================================================== DB stuff ==================================================
    @SuppressWarnings("LocalCanBeFinal")
    private void performRepairDB ()
    {
        // Rebuilds the database by copying every readable table into a fresh encrypted file, then
        // swapping that file in for the original. Tables whose read or copy fails are collected as
        // corrupted. The swap happens only when no table failed or the last failure is
        // recoverable. Afterwards the user can refresh the corrupted lookup tables.
        boolean success = false;
        HDateTime start = new HDateTime();
        //Create corruption list
        List<ITableInfo> corruptedTables = new ArrayList<ITableInfo>();
        IDatabase tempDb = null;

        try
        {
            // With no unsynced data, Renew is offered first; choosing it runs performRenew and
            // skips the repair entirely.
            if(!hasUnsynchedData()) {
                // If there's no unsynched data, then recommend renew rather than repair as this is a cleaner and better solution
                ResourceString result = _view.showMessageBox("It is recommended that you do a renew instead of repair since it would faster and cleaner."
                        , new ResourceString[]{ResourceString.ACTION_RENEW, ResourceString.ACTION_REPAIR}, IBaseView.IconType.QUESTION);
                if(ResourceString.ACTION_RENEW == result) {
                    performRenew();
                    return;
                }
            }
            //Display warning dialog
            ResourceString result = _view.showMessageBox(ResourceString.MX_RepairDBConfirm.toString()
                    , new ResourceString[]{ResourceString.ACTION_REPAIR, ResourceString.ACTION_CANCEL}, IBaseView.IconType.QUESTION);
            if (ResourceString.ACTION_REPAIR != result)
                return;
            _view.startWorkInProgress("Repairing database...");

            //Get handle to the database
            IDatabase failDb = BusinessApplication.getApplication().getDatabase();
            // A null handle or a recorded renew failure refuses the repair and sets failure mode.
            if (failDb == null || Settings.DB_RENEWFAILURE.getValueAsBoolean())
            {
                setDatabaseFailureMode( true );
                _view.showMessageBox(ResourceString.MX_RepairDBFailed.toString(), IBaseView.IconType.ERROR);
                return;
            }

            //Was the database previously flagged as corrupted?
            if (!Settings.DB_CORRUPTED.getValueAsBoolean())
            {
                //Did the integrity check pass?
                if (_db.runDBIntegrityCheck())
                {
                    _view.showMessageBox("Database is ok, there is no need to repair.");
                    return;
                }
            }

            //Scan disk for space. If enough space doesn't exist, show user a message saying there's not enough space
            long fileSize = FileUtils.getFileSize(FileUtils.getDirectory(_db.getDatabasePath()), FileUtils.getFilename(_db.getDatabasePath()));
            long requiredSpaceInBytes = fileSize + (1 * 1024 * 1024); //Padding of 1MB just to be on safe side

            IStorageAPI.StorageProperties storageProps = _system.Storage().getExternalStorageProperties();
            if (storageProps.freeSpaceInBytes < requiredSpaceInBytes){
                storageProps = _system.Storage().getOnboardStorageProperties();
            }
            if (storageProps.freeSpaceInBytes < requiredSpaceInBytes) {
                String log = storageProps.type != null ? storageProps.type.toString() : "null";
                Logger.warning(logTag(), log + " - Not enough space to run DB repair. Space Needed: " +
                        requiredSpaceInBytes + ", Space Available: " + storageProps.freeSpaceInBytes);
                //Is not recoverable, show user a message and return
                _view.showMessageBox("There is not enough space to run the repair process.");
                return;
            }

            //Delete old db file if necessary
            String newDbPath = FileUtils.buildPath(storageProps.dataDir, "pc.db.repair");
            if (FileUtils.fileExists(newDbPath))
                FileUtils.delete(newDbPath);

            //Create Schema manager
            SchemaManager manager = new RslSchemaManager(_db, BusinessApplication.getApplication().getSchema());

            //Get list of Tables in db
            List<ITableInfo> tables = manager.getAllTables();

            //Create new database
            tempDb = BusinessApplication.getApplication().getEncryptedDatabase(newDbPath);

            //Create new db's schema and copy to the new database
            tempDb.beginTransaction();

            //Drop tables from tempDb
            Map<String, String> dropTables_Statements = manager.dropTableStatements();

            //Create tables in tempDb
            List<String> createTables_statements = manager.createTableStatementsForCopy();

            // Drop statements run before create statements, so the new file gets exactly the
            // schema from createTableStatementsForCopy. Both run inside the transaction opened
            // above.
            for (Map.Entry<String, String> dts : dropTables_Statements.entrySet())
            {
                tempDb.execNonQueryRaw(dts.getValue()); // NonQuery because we don't care about the return result
            }
            for (String ts : createTables_statements)
            {
                tempDb.execNonQueryRaw(ts);
            }

            //Loop through tables
            for (ITableInfo t : tables)
            {
                // Builds "SELECT A,B FROM T" from the schema's column list, so columns are read by
                // name in schema order rather than with SELECT *.
                Logger.info("DB", t.getTableName());
                StringBuilder selectQuery = new StringBuilder();
                selectQuery.append("SELECT ");
                boolean isFirst = true;
                //Loop through fields and add them to the select statement being done against the db...not worrying about indexes right now
                for (IColumnInfo col : t.getColumns())
                {
                    if (isFirst)
                    {
                        selectQuery.append(col.getColumnName());
                        isFirst = false;
                    }
                    else
                    {
                        selectQuery.append(",").append(col.getColumnName());
                    }
                }
                selectQuery.append(" FROM ").append(t.getTableName());
                //Select Strings from Table
                try
                {
                    // Reads from the original _db, not failDb. A null result copies nothing, and
                    // the table is not counted as corrupted.
                    IQueryResult queryResult = _db.execRawQuery(selectQuery.toString());
                    if (queryResult != null)
                    {
                        //Write To new Database
                        writeToNewDB(manager, tempDb, t.getTableName(), queryResult, t.getColumns());
                        queryResult.close();
                    }
                }
                catch (Exception e)
                {
                    // A failed read or copy marks the table corrupted. The loop stops at the first
                    // unrecoverable table, so only the last list entry can be unrecoverable.
                    Logger.warning(logTag(), e);
                    corruptedTables.add(t);
                    if (!isTableRecoverable(t)) //If we can't recover the missing records we can't run the repair process
                    {
                        break;
                    }
                }
            }

            // Commits whatever was copied, even if the loop stopped early; whether the new file is
            // used is decided next.
            tempDb.commitTransaction();
            Logger.info("DB", "** " + corruptedTables.size() + " Corrupted Tables **");
            for (ITableInfo info : corruptedTables)
            {
                Logger.verbose("DB", info.getTableName() + " - " + info.getTabletype().toString());
            }

            // Swap condition: either no table failed, or the last failed table is recoverable.
            // Because the loop breaks at the first unrecoverable table, a recoverable last entry
            // implies every earlier entry was recoverable too.
            if (corruptedTables.size() == 0 || isTableRecoverable(corruptedTables.get(corruptedTables.size() - 1)))
            {
                //Close DBS
                tempDb.close();

                //Close original db
                String dbPath = _db.getDatabasePath();
                try
                {
                    _db.close();
                }
                catch (Exception closeEx)
                {
                    //Do nothing
                }
                // The original file is deleted and replaced by a copy of the repair file, and the
                // same _db object reopens at the original path. Settings are then reloaded from
                // the repaired data, and the agent's account ID is refreshed from ACCOUNT_ID.
                FileUtils.delete(dbPath);
                FileUtils.copy(tempDb.getDatabasePath(), dbPath);
                _db.open();
                Settings.reloadSettings();
                _rslstate.Agent.setAcid(Settings.ACCOUNT_ID.getValueAsInt());
                success = true;
            }
        }
        catch (Exception ex)
        {
            Logger.error("DB", ex);
        }
        finally
        {
            // The finally block closes the progress indicator on every exit from the try. Early
            // returns (user choice, refusal, healthy database, low space) skip everything after
            // it, including the temp-file cleanup and the result messages.
            _view.finishWorkInProgress();
        }

        //tempDb will be null if an exception occurred before it was created
        if (tempDb != null && FileUtils.fileExists(tempDb.getDatabasePath()))
        {
            try
            {
                // The repair file is only a staging copy: after a swap the data lives at the
                // original path. It is removed whether or not the repair succeeded, and a failed
                // delete is only logged.
                FileUtils.delete(tempDb.getDatabasePath());
            }
            catch (IOException e)
            {
                Logger.warning("DB", e);
            }
        }

        // Logs the elapsed time as the getTime difference divided by 1000 in integer arithmetic.
        Logger.verbose("DB", "Total Time for DB Repair = " + (((new HDateTime().getTime() - start.getTime()) / 1000) + " seconds"));
        if (success)
        {
            setDatabaseFailureMode(false); // does not set db failure
            // DB_CORRUPTED is reset to 0 on every successful path, so the next repair runs the
            // integrity check instead of assuming corruption.
            if(Settings.DB_CORRUPTED.getValue() != null && Settings.DB_CORRUPTED.getValueAsBoolean())
                    Settings.DB_CORRUPTED.setValue("0");

            //If there were corrupted tables, we will ask the user if he wants to refresh those tables
            if (corruptedTables.size() > 0)
            {
                Settings.DB_CORRUPTED.setValue("0");
                //Ask user if he wants to refresh the db
                StringBuilder sb = new StringBuilder("The following tables must be refreshed to complete the repair process: \n");

                for (ITableInfo t : corruptedTables)
                {
                    sb.append("\n").append(t.getTableName());
                }
                sb.append("\n\nDo you want to refresh now?");
                //Display warning dialog
                ResourceString result = _view.showMessageBox(sb.toString()
                        , new ResourceString[]{ResourceString.ACTION_YES, ResourceString.ACTION_NO}, IBaseView.IconType.QUESTION);
                if (ResourceString.ACTION_YES == result)
                {
                    //Trigger refresh of lookup tables
                    //Loop through tables
                    String[] lookupCorrupted = new String[corruptedTables.size()];
                    int index = 0;
                    for (ITableInfo t : corruptedTables)
                    {
                        if (t.getTabletype() != ITableInfo.TableType.LOOKUP)
                        {
                            continue; // skip table
                        }
                        lookupCorrupted[index] = t.getTableName();
                        index += 1;
                    }

                    onRefresh(Arrays.copyOf(lookupCorrupted, index));
                }
                else
                {
                    _view.showMessageBox("RSL will not run correctly until a successful refresh is completed.", IBaseView.IconType.WARNING);
                }
            }
            else
            {
                Settings.DB_CORRUPTED.setValue("0");
                _view.showMessageBox("Database repair was successful", IBaseView.IconType.INFO);
            }
        }
        else
        {
            // Reached when the loop stopped on an unrecoverable table or an exception was caught.
            // Failure mode is set and the user is told the repair failed.
            setDatabaseFailureMode( true );
            _view.showMessageBox(ResourceString.MX_RepairDBFailed.toString(), IBaseView.IconType.ERROR);
        }
    }

    //Copies the rows into a temp table with batched INSERT statements,
    //then moves them into the real table.
    private void writeToNewDB(SchemaManager manager,
                              IDatabase db, String tableName,
                              IQueryResult queryResult,
                              List<IColumnInfo> columns)
    {
        // Rows go out in batches of 1000 INSERT statements per execRawMultiple call. For example,
        // 2,500 rows give two full batches inside the loop and a final batch of 500 after it.
        int batch = 1000;
        // Rows land first in TEMP_ plus the table name, created by the schema manager, and move to
        // the real table with one INSERT ... SELECT * at the end. SELECT * maps columns by
        // position, so the move works only when the temp table's columns line up with the real
        // table's.
        manager.createTempTable(db, tableName);
        String tempTableName = "TEMP_" + tableName;
        StringBuilder sb = new StringBuilder();

        final StringBuilder insertStatementSB = new StringBuilder();
        // Shared prefix for every row; columns A and B of table T give "INSERT INTO
        // TEMP_T(A,B)VALUES(".
        insertStatementSB.append("INSERT INTO ").append("TEMP_").append(tableName).append('(');

        boolean isFirst = true;
        for (IColumnInfo col : columns)
        {
            if (isFirst)
            {
                insertStatementSB.append(col.getColumnName());
                isFirst = false;
            }
            else
            {
                insertStatementSB.append(',').append(col.getColumnName());
            }
        }

        insertStatementSB.append(')').append("VALUES").append('(');

        // statement keeps the prefix. Each row cuts it back to the prefix length with setLength
        // and appends that row's values, so the prefix is never rebuilt.
        StringBuilder statement = new StringBuilder(8192);

        statement.append(insertStatementSB);

        int batchIndex = 0;
        while (queryResult.moveNext())
        {
            isFirst = true;
            statement.setLength(insertStatementSB.length());

            for (IColumnInfo col : columns)
            {
                IColumnInfo.BaseDataType dataType = col.getColumnType();
                String colName = col.getColumnName();

                String colValue = null;

                // Each value becomes an SQL literal by column type. Strings and chars are quoted
                // with single quotes doubled, so it's becomes 'it''s'. Datetimes are formatted
                // with DateFormat_YMD_HMS_Sync and quoted, ints and doubles use toString, and a
                // null of any type becomes NULL.
                switch (dataType)
                {
                    case String:
                        String stringValue = queryResult.getStringAt(colName);
                        if (stringValue == null)
                        {
                            colValue = "NULL";
                        }
                        else
                        {
                            //Double every single quote
                            colValue = "'" + stringValue.replace("'", "''") + "'";
                        }
                        break;

                    case Char:
                        Character charValue = queryResult.getCharAt(colName);
                        if (charValue == null)
                        {
                            colValue = "NULL";
                        }
                        else
                        {
                            colValue = "'" + charValue.toString().replace("'", "''") + "'";
                        }
                        break;

                    case DateTime:
                        HDateTime dateTimeVal = queryResult.getDateTimeAt(colName);
                        String dateTimeStr = dateTimeVal == null ? null : HDateTime.DateFormat_YMD_HMS_Sync.format(dateTimeVal);
                        if (dateTimeStr == null)
                        {
                            colValue = "NULL";
                        }
                        else
                        {
                            colValue = "'" + dateTimeStr.toString() + "'";
                        }
                        break;

                    case Int:
                        Integer intValue = queryResult.getIntAt(colName);
                        if (intValue == null)
                        {
                            colValue = "NULL";
                        }
                        else
                        {
                            colValue = intValue.toString();
                        }
                        break;

                    case Double:
                    case Numeric:
                        Double doubleVal = queryResult.getDoubleAt(colName);
                        if (doubleVal == null)
                        {
                            colValue = "NULL";
                        }
                        else
                            colValue = doubleVal.toString();
                        break;
                }

                // A type with no case leaves colValue null, which is written as the bare text N/A.
                if (isFirst)
                {
                    statement.append(colValue != null ? colValue.toString() : "N/A");
                    isFirst = false;
                }
                else
                {
                    statement.append(',').append(colValue != null ? colValue.toString() : "N/A");
                }
            }

            // Each row ends with ");" and a newline, so a batch string holds one statement per
            // line for execRawMultiple.
            statement.append(");\n");

            sb.append(statement);
            batchIndex += 1;

            if (batchIndex == batch)
            {
                batchIndex = 0;
                db.execRawMultiple(sb.toString());
                sb.setLength(0);
            }
        }

        // Sends the last partial batch. An empty result set sends nothing here, yet the move and
        // drop below still run.
        if (sb.length() > 0)
        {
            db.execRawMultiple(sb.toString());
        }

        db.execNonQueryRaw("INSERT INTO " + tableName + " SELECT * FROM " + tempTableName);
        db.execNonQueryRaw("DROP TABLE " + tempTableName);
    }

    //Intent is to rule out tables that we can't recover data from
    private boolean isTableRecoverable(ITableInfo t)
    {
        // Lookup tables count as recoverable because repair offers to refresh them afterwards.
        // Local tables are recoverable unless listed in unrecoverableLocalTables, and every other
        // type is unrecoverable. For example, a LOCAL table named dbvariables matches DBVariables
        // ignoring case and returns false.
        if (t.getTabletype() == ITableInfo.TableType.LOOKUP)
        {
            return true;
        }

        if (t.getTabletype() == ITableInfo.TableType.LOCAL)
        {
            for (String name : unrecoverableLocalTables)
            {
                if (name.equalsIgnoreCase(t.getTableName()))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
