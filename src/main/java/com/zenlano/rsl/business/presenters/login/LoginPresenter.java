/*
 * Drives the login screen. On show, it fills in the stored account and server. On login, it checks
 * the entered password against stored credentials through a password policy that counts failures
 * and can lock out or wipe data. It then opens the database, checks the schema stamp, unsynced
 * rows and diagnoses data, and opens the dashboard. Any failure after a correct password leads to
 * the maintenance screen with a message. Child screens report back through childFinished, which
 * finishes the login, clears the password field or refreshes the screen. _loginErrorMessage is set
 * by onLoginSuccessful and read by onClickLoginButton after that method returns false.
 */
package com.zenlano.rsl.business.presenters.login;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.MobileException;
import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.DateUtils;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.core.NoTableException;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ICD;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslSchemaManager;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.DashboardPresenter;
import com.zenlano.rsl.business.presenters.ResetPasswordPresenter;
import com.zenlano.rsl.business.presenters.RslRegistrationPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.maint.MaintenanceMenuPresenter;
import com.zenlano.rsl.db.lw.RslSyncHelper;
import com.zenlano.rsl.interfaces.IRSLApplication;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import lib.core.crypto.LegacyDBKey;

public final class LoginPresenter extends RSLBasePresenter
{
    /**
     * Overwritten from the ACCOUNT_ID setting on every login attempt. It is the text that
     * parseAccountId converts and that the credential lookup receives.
     */
    private String            _accountID        = "";
    private String            _server           = "";
    /**
     * Empty means no specific reason. onLoginSuccessful sets it for a schema mismatch or missing
     * diagnoses data. When a login fails on a populated database, it is shown instead of the
     * generic maintenance message. Once set, it stays for later attempts in this presenter.
     */
    private String            _loginErrorMessage="";

    /**
     * Control IDs given to the view. The menu IDs below are a separate numbering handled only by
     * onOptionsItemSelected, so LOGIN_MENU_ACCOUNT sharing the value 3 with LOGIN_PASSWORD does
     * not clash.
     */
    public static final int   LOGIN_ACCOUNT_ID  = 5;
    public static final int   LOGIN_SERVER      = 6;
    public static final int   LOGIN_PASSWORD    = 3;
    public static final int   LOGIN_VERSION     = 7;
    public static final int   LOGIN_BUTTON      = 4;
    private static final int  LOGIN_MENU_ACCOUNT= 3;
    private static final int  LOGIN_MENU_REGISTER_DEVICE = 4;

    private static final int  LOGIN_MENU_PASSWORD = 1;
    private static final int  LOGIN_MENU_RESET_PASSWORD = 2;

    private final static String LOG_TAG = "Login";
    private static boolean _startupValidationsPerformed = false;

    /**
     * Sets up the screen, fills it through onShow, and warns about memory when the platform
     * reports a per-application limit below the required value.
     */
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Control 3 is LOGIN_PASSWORD, so this limits how long the typed password can be.
        _view.setMaxLength(3, 16);
        performStartupValidations();

        onShow();
        long rslMemoryRequired = 8;
        long maxMemoryAvail = _system.Memory().getPerApplicationMemoryLimit();
        // A limit of 0 or less is taken as not reported, so no warning is shown.
        if (maxMemoryAvail > 0 && maxMemoryAvail < rslMemoryRequired) {
            _view.showMessageBox("This device may not be able to run RSL " +
            		"reliably due to low memory.", IBaseView.IconType.WARNING);
        }

    }

    /**
     * Handles setup of the options menu.
     */
    @Override
    public void onMenuSetup() {
        setUpOptionsMenu();
    }

    /**
     * Set-up the options menu for the login module.
     */
    private void setUpOptionsMenu() {

        // These item IDs must match the cases in onOptionsItemSelected, or the menu entry does
        // nothing here.
        _view.setupMenuItem(0, LOGIN_MENU_PASSWORD,   0,
                ResourceString.MENU_CHANGE_PASSWORD.toString(), -1);
        _view.setupMenuItem(0, LOGIN_MENU_RESET_PASSWORD,   0,
               LibraryResourceString.MENU_RESET_PASSWORD.toString(), -1);
        _view.setupMenuItem(0, LOGIN_MENU_ACCOUNT,   0,
                ResourceString.MENU_CHANGE_ACCOUNTID.toString(), -1);
        _view.setupMenuItem(0, LOGIN_MENU_REGISTER_DEVICE,   0,
                LibraryResourceString.MENU_REGISTER.toString(), -1);
    }

    /**
     * Fills the login screen with the stored user, server and program version,
     * and opens the account screen when no current user is set up.
     */
    private void onShow()
    {
        // The account field shows the USERNAME setting. onClickLoginButton reads the ACCOUNT_ID
        // setting, not this field.
        String acid = Settings.USERNAME.getValue();
        _server = Settings.SERVER_CODE.getValue();

        _view.setText(LOGIN_ACCOUNT_ID, acid);
        _view.setText(LOGIN_SERVER, _server);

        String version = _system.Application().getProgramVersionWithEnvironment();
        // A null or empty version is shown as an empty field.
        _view.setText(LOGIN_VERSION, Utilities.isNullOrEmpty(version) ? "" : version);

        // onShow runs again after every child screen closes. So the account screen keeps reopening
        // until both a username and a server code are stored, and it opens every time while the
        // register-user flag is on.
        if (showAddAccountScreen())
        {
            startMenuChangeAccount();
        }

    }

    /**
     * True when the register-user flag is on, or when the username or the server code setting is
     * null or empty.
     */
    private boolean showAddAccountScreen()
    {
        return Settings.VALET_SHOWREGISTERUSER.getValueAsBoolean() || !hasCurrentUser();
    }

    private boolean hasCurrentUser()
    {
        return !Utilities.isNullOrEmpty(Settings.USERNAME.getValue()) && !Utilities.isNullOrEmpty(Settings.SERVER_CODE.getValue());
    }

    /**
     * 
     * @param presenter the child presenter that finished.
     */
    @Override
    public void childFinished(IBasePresenter presenter)
    {
        // For a maintenance result: a saved password change only clears the password field; any
        // other save retries the steps after authentication; anything else, including a failed
        // retry, starts application shutdown.
        if (presenter instanceof MaintenanceMenuPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code)
            {
            	// Checked before the login retry, so a password change made in maintenance does
            	// not log the user in. The flag is then cleared so it applies only once.
            	if (PasswordPolicyBase.getPasswordChanged())
            	{
            		// hide the old password prompt
            		_view.setText(LOGIN_PASSWORD, "");
                    PasswordPolicyBase.setPasswordChanged(false);

            		return;
            	}
                if (onLoginSuccessful())
                    return;
            }

            // If we get here, there was a problem logging them in
            BusinessApplication.getApplication().prepareApplicationForShutdown();
            return;
        }
        else if (presenter instanceof ChangePasswordPresenter)
        {
        	// After a forced change the typed password is stale, so it is cleared. In every case
        	// the screen is refreshed, which may reopen the account screen.
        	if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code)
        	{
        		ChangePasswordPresenter pres = (ChangePasswordPresenter)presenter;
        		if (pres.getMode() == ChangePasswordPresenter.Mode.FORCE_CHANGE)
        		{
        			_view.setText(LOGIN_PASSWORD, "");
        		}
        	}
            onShow();
            return;
        }
        else
        {
            onShow();
        }
    }

    /**
     * Any keyboard action submits the login; the source and text are ignored.
     */
    @Override
    public void onIMEAction(int source, String text)
    {
        onClickLoginButton();
    }

    @Override
    public boolean onButtonPressed(int controlID)
    {
        switch (controlID)
        {
            case LOGIN_BUTTON:
                onClickLoginButton();
                return true;
        }
        return super.onButtonPressed(controlID);
    }

    /**
     * Identify menu item, and then start the matching screen.
     */
    @Override
    public boolean onOptionsItemSelected(int menuitem) {

        switch (menuitem) {
          case LOGIN_MENU_RESET_PASSWORD:
              startResetPassword();
              return true;
            case LOGIN_MENU_PASSWORD:
                startChangePassword(ChangePasswordPresenter.Mode.NORMAL);
                return true;
            case LOGIN_MENU_REGISTER_DEVICE:
                startRegistration();
                return true;
            case LOGIN_MENU_ACCOUNT:
                startMenuChangeAccount();
                return true;

            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }
    
    /**
     * Starts the logger engine and opens the log file.
     */
    private void startEncryptedLogging()
    {
        // make sure a valid logging key is present in the settings
        String key = Settings.LOGGING_KEY.getValue();
        // A null key, or one without a comma, is replaced with the logger's key before logging
        // starts.
        if (key == null || !key.contains(","))
            // if not resave the key
            Settings.LOGGING_KEY.setValue(Logger.getLoggerKey());
        
        Logger.startLogging(Settings.LOGGING_KEY.getValue());
    }

    /**
     * Throws instead of returning a default. This makes an empty or non-numeric ACCOUNT_ID stop
     * the login after the lockout check and before the password is checked.
     */
    private int parseAccountId()
    {
        try
        {
            return Integer.parseInt(_accountID);
        }
        catch (NumberFormatException e)
        {
            throw new MobileException("Non-numeric agent ID: " + _accountID);
        }
    }

    /**
     * This method is used to authenticate the user.  If authentication is
     * successful, the database is opened and the user is allowed into the
     * application.  If authentication is unsuccessful, the failed attempt is
     * handled by the password policy.
     * <P>
     * If the login cannot be completed, the maintenance screen is shown.
     */
    private void onClickLoginButton()
    {
        // retrieve the data from the UI
        String password = _view.getEditText(LOGIN_PASSWORD);
        // Both the local acid and the field get the ACCOUNT_ID setting. The password is the only
        // value taken from the screen.
        String acid = _accountID = Settings.ACCOUNT_ID.getValue();
        _server = Settings.SERVER_CODE.getValue();

        // A new policy object is built on each attempt, from the application settings, this view,
        // the change-password view type and a forced-change presenter.
        PasswordPolicyRSL policy = new PasswordPolicyRSL(BusinessApplication.getApplication().getSettings(),
                _view, RslViewType.LoginChangePassword,
                new ChangePasswordPresenter(ChangePasswordPresenter.Mode.FORCE_CHANGE));

        // check if the user is locked out of the device
        if(isLockedOut(policy))
            return;

        // check the validity of the provided user credentials
        int accountId = parseAccountId();
        // For an empty or wrong password, verifyPassword has already told the user. So the
        // maintenance path below is reached only after authentication succeeds.
        if (!verifyPassword(policy, _server, _accountID, accountId, password))
            return;

        boolean success;
        // success, assign user
        try
        {
            // Logging starts and the database opens only after authentication. An IOException or
            // NoTableException from this block marks the login as failed instead of escaping.
            startEncryptedLogging();
            openDatabaseWithWaitDialog(BusinessApplication.getApplication().getDatabase());

            // Create the new state instance
            _rslstate = RslState.clearInstance();
            _rslstate.Agent.setAcidOnly(accountId);
            _rslstate.Info.setAcid(accountId);

            final HashMap<String, String> info = new HashMap<String, String>();
            info.put("Server", _server);
            info.put("User", acid);
            info.put("WorkerID", _accountID);
            Logger.info(LOG_TAG, "Successful Login", info);

            // Do stuff when version is changed:
            String programVersion = _system.Application().getProgramVersionWithEnvironment();
            // A null version, or one that differs from the last stored version, clears the cached
            // server setting. Storing the new version afterwards means a later login with the same
            // version keeps the cache.
            if (programVersion == null || !programVersion.equals(Settings.LAST_PROGRAMVERSION.getValue()))
            {
                Logger.info(logTag(), "Falcon server url reset. " +
                        "Previous version used was '" + Settings.LAST_PROGRAMVERSION.getValue() + "'");
                Settings.FALCON_SERVER.setValue(null);
            }
            Settings.LAST_PROGRAMVERSION.setValue(programVersion);

            //Check if cached Falcon host must be cleared
            if(Settings.VALET_CLEARFALCONHOSTCACHE.getValueAsBoolean())
            {
                // This flag forces the same clearing whatever the version.
                Settings.FALCON_SERVER.setValue(null);
            }

            // setup the supporting application object
            _rslstate.Agent.setAcid(accountId);
            success = onLoginSuccessful();
        }
        catch (IOException e)
        {
            Logger.error(LOG_TAG, e);
            success = false;
        }
        catch (NoTableException e)
        {
            Logger.info(LOG_TAG, e.getMessage());
            success = false;
        }
        
        // An unpopulated database always gets the generic maintenance message, even when a
        // specific reason was recorded. Otherwise a recorded reason is shown, or the generic
        // message if there is none. Each branch opens the maintenance database screen, whose
        // result comes back through childFinished.
        if (!success)
        {
            if (!getApplication().isDatabasePopulated())
            {
                _view.showMessageBox(ResourceString.MX_ProblemRequiresMaint.toString(), IBaseView.IconType.ERROR);
                MaintenanceMenuPresenter mprx = new MaintenanceMenuPresenter(_rslstate, true, 1);
                _view.startView(RslViewType.MaintenanceDatabase, mprx);
            }
            else if(!_loginErrorMessage.contentEquals(""))
            {
                _view.showMessageBox(_loginErrorMessage, IBaseView.IconType.ERROR);
                MaintenanceMenuPresenter mprx = new MaintenanceMenuPresenter(_rslstate, true, 1);
                _view.startView(RslViewType.MaintenanceDatabase, mprx);
            }
            else
            {
                _view.showMessageBox(ResourceString.MX_ProblemRequiresMaint.toString(), IBaseView.IconType.ERROR);
                MaintenanceMenuPresenter rslPresenter = new MaintenanceMenuPresenter(_rslstate, true, 1);
                _view.startView(RslViewType.MaintenanceDatabase, rslPresenter);
            }
        }
    }
    
    /**
     * The wait dialog is closed in finally, so a failed open still clears the progress display
     * while the exception goes up to onClickLoginButton.
     */
    private void openDatabaseWithWaitDialog(IDatabase rslDatabase)
    {
        _view.startWorkInProgress("Login", "Opening database.");

        try
        {
            // open the database
            rslDatabase.open();
        }
        finally
        {
            _view.finishWorkInProgress();
        }
    }

    /**
     * Verify the given password matches stored credentials
     * @param _policy password policy that records failed attempts
     * @param serverCode server code of the account
     * @param agentId account id as text
     * @param agentIntegerId account id as a number
     * @param password entered password
     * @return true if the credentials are valid
     */
    private boolean verifyPassword(PasswordPolicyRSL _policy, String serverCode, String agentId, int agentIntegerId,
            String password)
    {
        // An empty password is rejected without counting as a failed attempt.
        if (password.length() < 1)
        {
            _view.showNotification(ResourceString.PASSWORD_EMPTY.toString());
            return false;
        }

        // The lookup also receives a legacy database password, which LegacyDBKey computes from the
        // _server and _accountID fields. From onClickLoginButton these fields hold the same values
        // as serverCode and agentId, and parseAccountId has already checked that _accountID is
        // numeric. A null result means no stored account matched.
        IUserCredentials user =  KeyStorageMulti.accountIsValid(serverCode, agentId, agentIntegerId, password,LegacyDBKey.getLegacyDBPassword(_server, Integer.valueOf(_accountID)));

		if (user == null)
		{
			// Only a mismatch is passed to the policy, which may answer with a warning, a lockout
			// or a data wipe.
			handleWrongPassword(_policy);
			return false;
		}

		// The matched credentials are cached on the application for later use.
		BusinessApplication.getApplication().setUserCredentialCache(user);

        return true;
    }
    
    /**
     * Runs the steps after authentication. It returns true only when the dashboard or a forced
     * password change screen was opened. False makes the caller show maintenance, using
     * _loginErrorMessage when that is set. childFinished also calls this after a maintenance save.
     */
    private boolean onLoginSuccessful()
    {
        final IRSLApplication app = BusinessApplication.getApplication();
        final IDatabase db;

        try
        {
            // Need to get the database connection from the application
            db = app.getDatabase();
            // A missing database, or any exception while reading the constraint setting, ends the
            // login as failed.
            if (db == null)
                return false;

            boolean enforceCheckConstraints = Settings.ENFORCE_SQLITE_CHECK_CONSTRAINTS.getValueAsBoolean();
            // Check constraints are switched off unless the setting enables them.
            if (!enforceCheckConstraints) db.disableCheckConstraints();
        }
        catch (Exception e)
        {
        	Logger.error(logTag(), e);

        	return false;
        }

        // notice the sales programs create statement has been fixed.  This will update this locally to make sales programs
        // work.
        fixSalesProgramsSchemaChange(db);

        // A recorded database renew failure stops the login without a specific message, so the
        // generic maintenance message appears.
        if (Settings.DB_RENEWFAILURE.getValueAsBoolean())
        {
            return false;
        }

        Logger.info("TZ", "Device default time zone: " + TimeZone.getDefault().getID());
        final String sDbTz = Settings.DB_TIME_ZONE.getValue();
        // The application time zone comes from the database setting, not from the device zone
        // logged just above.
        DateUtils.setApplicationTimeZone(sDbTz);

        // On a mismatch, the message depends on whether rows are waiting for upload.
        // isSchemaMismatch may already have shown a read-error box when a stamp is 0.
        if (isSchemaMismatch())
		{
    		if (hasUnsyncedData(db))
    		{
				_loginErrorMessage = ResourceString.MX_UnsyncedDataRenew.toString()+
										"\n\n" + ResourceString.MX_SchemaMismatchLogin.toString();
			} else {
				_loginErrorMessage = ResourceString.MX_UpdateProcessNotComplete.toString();
			}
            //there has been a mismatch.  Display error to customer
			return false;
		}

		// Settings are reloaded only after the schema is confirmed to match.
		Settings.reloadSettings();

        // The check-in service starts even if the diagnoses check below then fails the login.
        app.startCheckInService(_server);
        // Attach the ICD database
        _view.startWorkInProgress("Loading");

        ICD.attachICDDatabase(db);
        // A null creation date means no usable diagnoses data; this closes the "Loading"
        // progress and returns.
        if (ICD.getICDDatabaseCreationDate() == null) {
        	_loginErrorMessage = ResourceString.MX_DiagnosesUpdateRequired.toString();
        	_view.finishWorkInProgress();
       	 	return false;
        }

        _view.finishWorkInProgress();

        return startInitialPresenter(db);
    }

	/**
	 * Returns true at the first upload-sync table that exists and has rows selected for upload;
	 * tables that do not exist are skipped. Any exception gives false, so an error while reading
	 * leads to the update-not-complete message.
	 */
	private boolean hasUnsyncedData(IDatabase db)
	{
        try
        {
            RslSyncHelper helper = new RslSyncHelper(db);

            for (ITableInfo t : BusinessApplication.getApplication().getSchema().getUploadSyncTables())
            {
                if (db.tableExists(t.getTableName()))
                {
                    IQueryResult result = helper.selectRowsForUpload(t);
                    if (result.hasRows())
                    {
                        // The result is closed on both paths so no query is left open.
                        result.close();
                        return true;
                    }
                    result.close();
                }
            }
        }
        catch (Exception e)
        {
            //ignore
        }
		
		return false;
	}


    /**
     * A stamp of 0 from either the database setting or the schema file counts as unreadable: an
     * error box is shown and true is returned. Otherwise, for example, a database stamp of 12 and
     * a schema stamp of 13 give a mismatch, and equal stamps give none.
     */
    private boolean isSchemaMismatch()
    {
    	int dbStamp = Settings.DB_SCHEMA_VERSION.getValueAsInt();
    	
    	if (dbStamp == 0)
    	{
            _view.showMessageBox(ResourceString.MX_ErrorReadingSchemaDatabase.toString(), IBaseView.IconType.ERROR);
    		return true;
    	}
    	
    	int schemaStamp = BusinessApplication.getApplication().getSchema().getSchemaVersion();
    	
    	if (schemaStamp == 0)
    	{
            _view.showMessageBox(ResourceString.MX_ErrorReadingSchemaFile.toString(), IBaseView.IconType.ERROR);
    		return true;
    	}
    	
    	return (schemaStamp != dbStamp);
    }

    /**
     * A successful login first resets the failed-attempt count. A password that fails the current
     * rules still counts as success: the field is cleared and a forced change screen opens, and
     * its result comes back through childFinished.
     */
    private boolean startInitialPresenter(IDatabase rslDb)
    {
        try
        {
            String password = _view.getEditText(LOGIN_PASSWORD);
            PasswordPolicyRSL pwd = new PasswordPolicyRSL(BusinessApplication.getApplication().getSettings());
            pwd.resetCurrentAttempts();

            if (!pwd.isPasswordCompliant(password, false))
            {
            	// hide the old password prompt
            	_view.setText(LOGIN_PASSWORD, "");
                _view.showMessageBox(pwd.getErrorMessage(), IBaseView.IconType.ERROR);
                startChangePassword(ChangePasswordPresenter.Mode.FORCE_CHANGE);
                return true;
            }
            _view.startWorkInProgress("Starting RSL");

            // start up the calendar sync thread
            BusinessApplication.getApplication().initCalendarSyncUtils(rslDb);
            // The calendar sync helpers are always set up, but the service and the first sync run
            // only when native calendar sync is enabled.
            if (Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean())
            {
                BusinessApplication.getApplication().startCalendarSyncService();

                // initiate first calendar sync after login
                BusinessApplication.getApplication().postBusiness(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean firstSyncCompleted = Settings.FIRSTSYNC_COMPLETED.getValueAsBoolean();
                        BusinessApplication.getApplication().CalendarSyncUtilsAPI().startCalendarSync(!firstSyncCompleted);
                        if(!firstSyncCompleted)
                            Settings.FIRSTSYNC_COMPLETED.setValue("Y");
                    }
                });
            }
            
            DashboardPresenter dashboard = new DashboardPresenter(_rslstate);

            _view.finishWorkInProgress();

            // An invalid dashboard is removed from the presenter engine by its hash code and the
            // login reports failure. The login view closes only when the dashboard opens.
            if (dashboard.isValid())
            {
                _view.startView(RslViewType.Dashboard, dashboard);
                _view.close();
                return true;
            }
            else
            {
                PresenterEngine.removePresenter(dashboard.hashCode());
                return false;
            }
        }
        finally
        {
            // Repeats the close so an exception in the block still ends the progress display. On
            // normal paths it has already been called.
            _view.finishWorkInProgress();
        }

    }


    /**
     * Runs only when ACSalesPrograms still has a starttime column and the schema gives a create
     * statement for it. In one transaction it renames the table, recreates it from that statement,
     * copies the rows across and drops the old copy. On any error it rolls back and rethrows as
     * MobileException.
     */
    private void fixSalesProgramsSchemaChange(IDatabase rslDB)
    {
        if (! rslDB.columnExists("ACSalesPrograms", "starttime")) return;
        ISchema schema = BusinessApplication.getApplication().getSchema();
        RslSchemaManager schemaManager = new RslSchemaManager(rslDB, schema);
        Map<?, ?> tableDefsFromFile = schemaManager.createTableStatements();
        String tableDefString = (String) tableDefsFromFile.get("ACSalesPrograms");
        if (Utilities.isNullOrEmpty(tableDefString)) return;

        try
        {
            Logger.info(logTag(), "Applying schema update to ACSalesPrograms table.");
            rslDB.beginTransaction();
            rslDB.execNonQueryRaw("ALTER TABLE ACSalesPrograms RENAME TO ACSalesProgramsOrg");
            rslDB.execNonQueryRaw(tableDefString);
            // The two column lists match by position; starttime in the old table fills startdate
            // in the new one.
            rslDB.execNonQueryRaw("INSERT INTO ACSalesPrograms (recordActive,acid,acspid,closed,closeddate,enddate," +
                    "introduced,introductiondate,officeid,officetype,spid,startdate,transType) " +
                    "SELECT recordActive,acid,acspid,closed,closeddate,enddate," +
                    "introduced,introductiondate,officeid,officetype,spid,starttime,transType " +
                    "FROM ACSalesProgramsOrg");
            rslDB.execNonQueryRaw("DROP TABLE ACSalesProgramsOrg");
            rslDB.commitTransaction();
        }
        catch (Exception e)
        {
            rslDB.rollbackTransaction();
            throw new MobileException(e);
        }
    }

    /**
     * Uses the stored server code, username and numeric account id, not what the screen shows.
     */
    private void startResetPassword() {
        ResetPasswordPresenter passwordReset = 
                new ResetPasswordPresenter(Settings.SERVER_CODE.getValue(), 
                                           Settings.USERNAME.getValue(), 
                                           Settings.ACCOUNT_ID.getValueAsInt());
        _view.startView(RslViewType.ResetPassword, passwordReset);
    }
    
    private void startChangePassword(ChangePasswordPresenter.Mode mode) {
        ChangePasswordPresenter changepwd = new ChangePasswordPresenter(mode);
        _view.startView(RslViewType.LoginChangePassword, changepwd);
    }

    /**
     * With the register-user flag on, the account screen is prefilled from the VALET server code
     * and username settings.
     */
    private void startMenuChangeAccount() {
        ChangeAccountPresenter accountpwd = Settings.VALET_SHOWREGISTERUSER.getValueAsBoolean() ?
                new ChangeAccountPresenter(Settings.VALET_SERVERCODE.getValue(), Settings.VALET_USERNAME.getValue()) :
                new ChangeAccountPresenter();
        _view.startView(RslViewType.LoginChangeAccount, accountpwd);
    }

    /**
     * Back button specific functionality.
     */

    @Override
    public void onBackRequested()
    {
        // Back ends the application instead of returning to an earlier screen.
        BusinessApplication.getApplication().prepareApplicationForShutdown();
    }

    /**
     * Check to make sure that the current user has not been blocked
     * from the application.
     * @return boolean showing whether the user is blocked.
     */
    private boolean isLockedOut(PasswordPolicyBase policy)
    {
        // While locked, the password field is cleared and disabled and the button is relabelled
        // Refresh. Pressing it runs this check again, which re-enables the field once the policy
        // no longer reports a lockout.
        if(policy.isInLockedMode())
        {
            long minutes = policy.getLockoutDuration();

            // notify the user that they are locked out
            _view.showNotification("The maximum number of failed attempts allowed has been reached. " +
                    "The application has been locked out for " + minutes + " minutes.");

            // disable all UI elements to further lockout the user
            _view.setEnabled(LOGIN_PASSWORD, false);
            _view.setText(LOGIN_PASSWORD, "");
            _view.setText(LOGIN_BUTTON, ResourceString.ACTION_REFRESH.toString());

            return true;
        }
        else {
            _view.setEnabled(LOGIN_PASSWORD, true);
            _view.setText(LOGIN_BUTTON, ResourceString.ACTION_LOGIN.toString());
            return false;
        }
    }


    private void performStartupValidations() {
    }

    /**
     * Nothing and Lockout both show the incorrect-password notice; a new lockout is enforced by
     * isLockedOut on the next press. An action not listed throws UnsupportedValueException.
     */
    private void handleWrongPassword(PasswordPolicyBase policy)
    {
        PasswordPolicyBase.LockoutAction action = policy.logInvalidAttempts();

        switch (action)
        {
            case Nothing:
                // Fall through

            case Lockout:
                _view.showNotification(ResourceString.PASSWORD_CURRENT_INCORRECT.toString());
                break;

            case WarnLastChanceBeforeWipe:
                _view.showMessageBox(LibraryResourceString.Password_HardLockoutWarning.toString(), IBaseView.IconType.WARNING);
                break;

            case WipeData:
                wipeDataForUserLockout();
                break;

            default:
                throw new UnsupportedValueException(action);
        }
    }

    /**
     * The data is wiped before the message is shown, and shutdown starts after the message.
     */
    private void wipeDataForUserLockout()
    {
        BusinessApplication.getApplication().wipeAllApplicationData();
        _view.showMessageBox(LibraryResourceString.Password_HardLockoutApplicationWipe.toString(), IBaseView.IconType.WARNING);
        BusinessApplication.getApplication().prepareApplicationForShutdown();
    }

    private void startRegistration() {
        // A null or empty username becomes an empty string; the server code is passed as stored.
        String userName = !Utilities.isNullOrEmpty(Settings.USERNAME.getValue()) ? Settings.USERNAME.getValue()  : "";
        String serverCode  =  Settings.SERVER_CODE.getValue();
        _view.startView(RslViewType.Registration, new RslRegistrationPresenter(serverCode, userName));
    }
}
