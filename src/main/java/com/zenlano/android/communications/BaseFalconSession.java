/*
 * Runs client/server sessions against a Falcon server and applies their results on the device.
 * Each operation (check-in, log upload, password change, password reset, registration) calls
 * startCommunication first and endSession last, always from a finally block or after a try/catch.
 * startCommunication cancels the check-in service, finds a reachable server, probes agency
 * information and swaps in a new session state when the server's best protocol differs. It then
 * loads device and user keys into the encryption factory, checks registration and clock drift, and
 * authenticates where the operation needs it. endSession sends metrics if they are still pending,
 * reports success to the caller and restarts the check-in service. Check-in and log upload run on
 * the one daemon thread held in _falconThread, which stop, stopWithoutWait and
 * waitForSessionToComplete act on; a verified device command in any response is executed in place
 * of the normal result.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.result.AgencyInformationResultBase;
import com.zenlano.android.communications.messages.result.AuthenticateResultBase;
import com.zenlano.android.communications.messages.result.ChangePasswordResultBase;
import com.zenlano.android.communications.messages.result.DeviceCheckInResultBase;
import com.zenlano.android.communications.messages.result.RTCRequestResultBase;
import com.zenlano.android.communications.messages.result.RegisterDeviceResultBase;
import com.zenlano.android.communications.messages.result.RegisterUserResultBase;
import com.zenlano.android.communications.messages.result.ResetPasswordResultBase;
import com.zenlano.android.communications.messages.result.UploadLogFileResultBase;
import com.zenlano.business.helpers.DeviceManagementHelper;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Client;
import com.zenlano.core.FileUtils;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.UserCredentials;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.DeviceCommand;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IDeviceManagementHelper;
import com.zenlano.interfaces.ILog;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.interfaces.constants.EncryptionKeyType;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.io.IOException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lib.core.crypto.AuthorizedCommand;
import lib.core.crypto.LegacyDBKey;

/**
 * Basic implementation for client/server communication.
 */
public abstract class BaseFalconSession implements IFalconSession
{
    /**
     * Keys for device and session information values; this class declares them but reads and
     * writes none of them, and they are protected so subclasses can use them.
     */
    protected static final String SI_LASTRENEWDATE = "LASTRENEWDATE";
    protected static final String SI_DBSIZE = "DBSIZE";
    protected static final String SI_DBDEVICE = "DBDEVICE";
    protected static final String SI_AGENTID = "AGENTID";
    protected static final String SI_DEVCAPACITY = "DEVCAPACITY";
    protected static final String SI_SDCAPACITY = "SDCAPACITY";
    protected static final String SI_DEVFREE = "DEVFREE";
    protected static final String SI_SDFREE = "SDFREE";
    protected static final String SI_MEMFREE = "MEMFREE";
    protected static final String SI_APPDATE = "APPDATE";
    protected static final String SI_LASTFULLREFRESHDATE = "LASTFULLREFRESHDATE";
    protected static final String SI_SERVERCODE = "SERVERCODE";
    protected static final String SI_APPVERSION = "APPVERSION";
    protected static final String SI_OSVERSION = "OSVERSION";
    protected static final String SI_ICDDATE = "ICDDATE";
    protected static final String SI_NETWORKOPERATOR = "NETWORKOPERATOR";
    protected static final String SI_NETWORKSTATE = "SI_NETWORKSTATE";
    protected static final String SI_ERRORLOGGED = "ERRORLOGGED";
    protected static final String SI_CHANNEL = "CHANNEL";
    protected static final String SI_SCHEMAFILESCHEMA = "SCHEMAFILESCHEMA";
    protected static final String SI_DBINSTANCESCHEMA = "DBINSTANCESCHEMA";
    protected static final String SI_DBSIZEAFTERRENEWINMB = "DBSIZEAFTERRENEWINMB";
    protected static final String SI_DBSIZEAFTERLASTSYNCINMB = "DBSIZEAFTERLASTSYNCINMB";
    protected static final String SI_LASTSYNCDURATION = "LASTSYNCDURATION";
    protected static final String SI_LASTSYNCTIME = "LASTSYNCTIME";
    protected static final String SI_ENCRYPTEDDB = "ENCRYPTEDDB";
    protected static final String SI_FALCONVERSION = "FALCONVERSION";
    protected static final String SI_RENEWTIMEINSECONDS = "RENEWTIMEINSECONDS";
    //Crypto support keys:
    protected static final String SI_CRYPTO_RSA_SUPPORT="CRYPTO_RSA_SUPPORT";
    protected static final String SI_CRYPTO_AES_SUPPORT="CRYPTO_AES_SUPPORT";
    protected static final String SI_CRYPTO_SIGNATURE_SUPPORT="CRYPTO_SIGNATURE_SUPPORT";
    protected static final String SI_CRYPTO_DIGEST_SUPPORT="CRYPTO_DIGEST_SUPPORT";
    protected static final String SI_CRYPTO_MAC_SUPPORT="CRYPTO_MAC_SUPPORT";
    // RTC offset difference between time on device and time on Falcon server
    protected static final String SI_RTC_OFFSET_MS="RTC_OFFSET_MS";
    // History of abnormal RTC offsets
    protected static final String SI_RTC_DISCREPANCIES="RTC_DISCREPANCIES";
    protected static final String SI_LAST_SYNC_OR_RENEW_READONLY_ENABLED="LAST_SYNC_OR_RENEW_READONLY_ENABLED";
    // Google Play services version
    protected static final String SI_GOOGLE_PLAY_SERVICES_VERSION="GooglePlayServicesVersion";
    protected static final String SI_DEVICEROOTED="IsRooted";
    protected static final String SI_DEVICEMODEL="DEVICEMODEL";

    /**
     * Called before every schema comparison in the two schema checks, so the version fields it may
     * refresh are current when compared.
     */
    protected abstract void onSaveServerSchemaVersion();
    /**
     * Called by recreateDatabase after the old database file was closed and, if it had a path,
     * deleted.
     */
    protected abstract void onRecreateDatabase() throws IOException;
    /**
     * Called after successful authentication, after a successful device check-in and during
     * registration.
     */
    protected abstract void updateLastCheckIn();
    /**
     * Called after the caller has already been sent the abort or warning, with the mismatch kind
     * just found.
     */
    protected abstract void onShowSchemaMismatch(boolean isRenew, SchemaMismatchType type);
    /**
     * Called only with a non-empty server address, just before the registration check in
     * startCommunication.
     */
    protected abstract void onFalconServerSuccessfullyContacted(String falconServer);

    /**
     * Outcome of the schema checks: NONE when no check fails, otherwise which comparison failed;
     * the same value is passed to onShowSchemaMismatch.
     */
    public enum SchemaMismatchType
    {
        VERSION_MISMATCH_DB_MISSING,
        VERSION_MISMATCH_DB_INCORRECT,
        VERSION_MISMATCH_SERVER,
        NONE
    }
    
    /**
     * May be null; most UI calls check for that first, but uploadLogFile and the schema checks
     * call it directly and so assume a caller is present.
     */
    protected final IFalconSessionCaller _callerInterface;
    protected IDatabase _db;
    /**
     * Not set by the constructor, so it must be assigned before any session method runs;
     * switchProtocol replaces it with a new object when the protocol changes, so references to the
     * old state go stale.
     */
    protected IFalconSessionState _falconSessionState;
    /**
     * Together with the server code, selects the KeyStorageMulti entries; registration overwrites
     * it with the registered user's agent ID before any keys are written.
     */
    protected Integer _agentId;
    protected final ISystemAPI _system;

    /**
     * The context
     */
    protected final IApplication _application;

    /**
     * Captured once from the credential cache at construction (null when no cache exists) and used
     * by changePassword, so a later cache change does not affect it.
     */
    private final String _username;

    private final IDeviceManagementHelper _deviceManagementHelper;
    protected ISchema _schema;
    /**
     * The database and file schema versions are compared with each other and with
     * _schemaServerVersion in the schema checks; a database version of 0 counts as "no version" in
     * the renew check.
     */
    protected int _schemaDbVersion;
    protected int _schemaFileVersion;
    
    protected boolean _autoLogFileUpload;

    /**
     * True means endSession will not send metrics: set true while startCommunication is still
     * choosing a server and protocol, false once that is settled, and true again after a
     * successful send.
     */
    private boolean _communicationMetricsSent;
    /**
     * Decides in endSession whether onSessionSuccessful fires and whether a metrics failure is
     * logged; propagateBackgroundException clears it.
     */
    protected boolean _communicationSessionSuccessful;
    /**
     * Long.MIN_VALUE until startCommunication records the session start; getElapsedTime measures
     * from it.
     */
    private long _startTime;

    /**
     * Starts at 0 and is compared with the database and file versions in the schema checks.
     */
    protected int _schemaServerVersion;
    protected boolean _schemaVersionMismatch;

    //Caches registration information
    private RegisterUserResultBase _userRegistrationResult;

    /**
     * Set only when a caller exists and the server sent an information message during
     * authentication; otherwise stays null.
     */
    private String _authenticationInfoMessage;

    /**
     * Known significant time discrepancy of this device relative to the cloud,
     * or null if none was detected.
     */
    protected FalconClockDiscrepancy _clockDiscrepancy = null;

    /**
     * Thread used to run Falcon sessions in the background.
     */
    protected Thread _falconThread = null;
    /**
     * Lock guarding waits on the background Falcon thread.
     */
    private final Object _falconThreadLock = new Object();

    /**
     * Creates a new instance of the class.
     */
    protected BaseFalconSession(IDatabase db, IFalconSessionCaller callerInterface, int agentId, IApplication application)
    {
        // The constructor leaves _falconSessionState unset; everything else gets a starting value
        // here.
        _startTime = Long.MIN_VALUE;

        _schemaServerVersion = 0;
        _schemaVersionMismatch = false;
        _communicationMetricsSent = false;
        _communicationSessionSuccessful = false;
        _authenticationInfoMessage = null;
        _application = application;
        
        // The cache may be null before any user has logged in; then _username stays null.
        final IUserCredentials cred = application.getUserCredentialCache();

        _db = db;
        _callerInterface = callerInterface;
        _username = cred == null ? null : cred.getUsername();
        _agentId = agentId;
        _system = application.getSystem();

        // One helper, taken from the system API, serves device registration, device IDs and device
        // keys for every agency code used below.
        _deviceManagementHelper = DeviceManagementHelper.getInstance(_system);

        _userRegistrationResult = null;
    }

    /**
     * Stop the communications immediately
     */
    public void stop() {
        // Requires both the session state and a started thread; clearing allowedToRun signals the
        // session to stop, the interrupt breaks any blocking wait, and the join then waits for
        // endSession to finish.
        this._falconSessionState.set_allowedToRun(false);
        this._falconThread.interrupt();
        waitForSessionToComplete();
    }

    /**
     * Stop the communications immediately, without waiting for it to complete.
     * If you need to wait for the task to complete, call "waitForSessionToComplete".
     */
    public void stopWithoutWait() {
        // Unlike stop, this aborts the state and returns at once, so the thread may still be
        // running; pair it with waitForSessionToComplete if the caller must outlast it.
        this._falconSessionState.abort();
        this._falconThread.interrupt();
    }

    /**
     * Waits for the background falcon thread to complete.
     * If you don't call this, you should not exit the application until
     * the session completes (or else the session might get killed if the OS kills
     * this application prematurely).
     */
    public void waitForSessionToComplete() {
        // No thread exists until startCheckIn or startLogFileUploadSession runs.
        if (this._falconThread == null) {
            // No background session was started
            return;
        }
        // The lock serializes concurrent waiters, and a thread that has already finished is not
        // joined.
        synchronized (_falconThreadLock) {
            if (!_falconThread.isAlive()) {
                return;
            }
            try {
                this._falconThread.join();                
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for the caller to see.
                Thread.currentThread().interrupt();
            }

            return;
        }
    }

    /**
     * Gathers up to four public keys for the encryption factory; any key that is not available is
     * passed as null rather than omitted.
     */
    private void initializeEncryptionFactory() {
        // may be not null for agency specific registrations only
        PublicKey devicePublicEncryptionKey = null; 
        PublicKey devicePublicSignatureKey = null; 
        
        // Device keys exist only when the device is registered for the session's agency code.
        final boolean isDeviceRegisteredForAgency = _deviceManagementHelper.isDeviceRegisteredFor(this._falconSessionState.getAgencyCode());
        if (isDeviceRegisteredForAgency) {
            devicePublicEncryptionKey = _deviceManagementHelper.getDevicePublicEncryptionKey(this._falconSessionState.getAgencyCode());
            devicePublicSignatureKey = _deviceManagementHelper.getDevicePublicSignatureKey(this._falconSessionState.getAgencyCode());
        }        
        final IUserCredentials cred = _application.getUserCredentialCache();
        PublicKey userEncryptionKey = null;
        PublicKey userSignatureKey = null;
        // may be not-null for user login username/password only
        if (cred != null && cred.getUserEncryptionKey() != null && cred.getUserSignatureKey() != null) {
            userEncryptionKey = _application.getUserCredentialCache().getUserEncryptionKey();
            userSignatureKey = _application.getUserCredentialCache().getUserSignatureKey();            
        }

        // Runs after the device ID is set in startCommunication; registerDeviceAndUser calls it
        // again once new device keys are stored.
        this._falconSessionState.getEncryptionFactory().initialize(devicePublicEncryptionKey, devicePublicSignatureKey, userEncryptionKey, userSignatureKey);
        
    }
    
    /**
     * Store password force change setting in a local config 
     * @param forceChange
     */
    public void updatePasswordForceChangeSetting(final String forceChange) {
        // A null header is stored as "0", which is also how a successful change or reset clears
        // the flag; the value is kept per account.
        this._system.RunningApplication().getSettings().setValue("pwForceChange", forceChange == null ? "0" : forceChange, ISettings.SettingType.CONFIGPERACCOUNT);
    }
    
    /**
     * Read password force change setting from a local config
     * @return password force change setting 
     */
    private boolean isPasswordForceChangeSet() {
        // Read after authentication to decide whether the caller is asked for a password change.
        return Utilities.toBoolean(this._system.RunningApplication().getSettings().getValue("pwForceChange", ISettings.SettingType.CONFIGPERACCOUNT));
    }


    public IFalconSessionCaller sessionCaller() {
        return this._callerInterface;
    }


    /**
     * Marks the session failed first, so the endSession that follows does not report success, then
     * passes the error to the caller if one exists.
     */
    public void propagateBackgroundException(Throwable t)
    {
        this._communicationSessionSuccessful = false;

        IFalconSessionCaller sessionCaller = this._callerInterface;
        if (sessionCaller != null)
        {
            sessionCaller.onSessionAborted(t);
        }
    }

    private void updateFalconServerURL() {
        final String falconServer = _falconSessionState.get_falconServer();
        // A null or empty server address is not reported to the subclass hook.
        if (!Utilities.isNullOrEmpty(falconServer))
            onFalconServerSuccessfullyContacted(falconServer);
    }

    private void ensureRegistration() throws FalconEndUserException {
        // Registration is checked per server code and agent ID; every operation except
        // RegisterUser fails here with an end-user message when it is missing.
        if (!KeyStorageMulti.isUserRegisteredForV19(_falconSessionState.get_serverCode(), _agentId)) {
            throw new FalconEndUserException("You must register first.");
        }
    }

    /**
     * Starts a communication exchange with the server.
     * @param communicationType - The type of communication.
     * @throws FalconEndUserException
     */
    public void startCommunication(FalconCommunicationType communicationType) throws FalconEndUserException
    {
        // finishConnection restarts the check-in service with the server code, so this pair
        // brackets every session, including one that fails part way.
        _application.cancelCheckInService();
        
        // These are set again on each recursive call, because switchProtocol creates a new state
        // that does not carry them over.
        _falconSessionState.set_environmentName(_system.Application().getEnvironmentName());
        _falconSessionState.setCommunicationType(communicationType);
        //Make sure that we can execute
        _falconSessionState.set_allowedToRun(true);

        Logger.info("Beg_" + communicationType.name(),
                String.format(Locale.US,
                "Starting v%d '%s' session.", _falconSessionState.getFalconVersion(), communicationType.getName()));
        // finishConnection sets the power requirements back to 0.
        _system.Power().setPowerRequirements(19);
        // Metrics stay marked as sent until the server and protocol are settled, so endSession
        // skips them if pinging or probing fails.
        _communicationMetricsSent = true;
        _communicationSessionSuccessful = false;
        _startTime = System.currentTimeMillis();

        if (_callerInterface != null)
            _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.CONNECTING);

        // Leaves the state pointing at the first server that answered, or throws
        // FalconPingException when none does.
        pingFalconServer();

        final AgencyInformationResultBase agencyResult = this._falconSessionState.getAgencyInformation(_deviceManagementHelper);

        // Example: if the current state is version 3 and the probe reports 4, switchProtocol
        // builds a version 4 state and returns true; with equal versions it returns false and
        // setup continues.
        final int bestProtocol = agencyResult.get_bestProtocol();

        // Dynamically switch to appropriate protocol based on agency info returned from probe
        if (this.switchProtocol(_falconSessionState.get_falconServer(), _agentId,
                _falconSessionState.get_serverCode(),
                Integer.toString(bestProtocol),
                agencyResult.get_agencyCode()))
        {
            agencyResult.logInfo("Changed protocol to " + bestProtocol);
            // Falcon session was changed - repeat same session with the new protocol
            Logger.info("End_" + communicationType.name(),
                    String.format(Locale.US,
                    "Switching Protocols v%d '%s' session.", _falconSessionState.getFalconVersion(), communicationType.getName()));
            // The recursive call repeats the whole setup on the new state, including cancelling
            // the check-in service, pinging and probing, and resets the start time.
            startCommunication(communicationType);
            return;
        }

        // The device ID goes into the state only when the device is registered for this agency; an
        // unregistered device keeps whatever the state already held.
        if (_deviceManagementHelper.isDeviceRegisteredFor(_falconSessionState.getAgencyCode())) {
            final String deviceID = _deviceManagementHelper.getDeviceID(_falconSessionState.getAgencyCode());
            _falconSessionState.set_deviceId(deviceID);
        }

        // Runs after the device ID is known and before anything that signs or encrypts, such as
        // authentication.
        initializeEncryptionFactory();

        _falconSessionState.redirectFalconServer();

        // From here on a failure still sends metrics in endSession.
        _communicationMetricsSent = false;

        // User registration skips the server hook and the registration check, because no
        // registration exists yet.
        if (communicationType != FalconCommunicationType.RegisterUser) {
            updateFalconServerURL();
            ensureRegistration();
        }

        // The clock check only logs or records a discrepancy; a failed time request is ignored.
        checkTime();

        switch (communicationType)
        {
            // These operations make their own server requests afterwards; check-in uses
            // deviceCheckIn rather than a user login.
            case RegisterUser:
            case ResetPassword:
            case CheckIN:
                // Do not authenticate yet.
                break;
            default:
                authenticate();
                //display dialog box in case password needs to be changed
                if (isPasswordForceChangeSet() && this._callerInterface != null) {
                    this._callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.PROMPT_FORCEPASSWORDCHANGE);
                }
                break;
        }
    }

    /**
     * Authenticates with the cached username and password, so a cache must exist; getBytes uses
     * the platform default charset.
     */
    private void authenticate() throws FalconEndUserException {
        IBaseView.FalconResponseType responseType = IBaseView.FalconResponseType.UNDEFINED;

        IUserCredentials userCache = _application.getUserCredentialCache();

        final AuthenticateResultBase authResult = _falconSessionState.authenticate(_deviceManagementHelper, userCache.getUsername(), userCache.getLoginPassword().getBytes());
        switch (authResult._result) {
            case AUTHENTICATED: {
                // The session key from the response is stored before the device registration is
                // updated with the same key set.
                _falconSessionState.getEncryptionFactory().setSessionKey(authResult._keys.get(EncryptionKeyType.SessionKey));
                _deviceManagementHelper.updateDeviceRegistration(_application, _falconSessionState.getAgencyCode(), authResult._keys);
                updatePasswordForceChangeSetting(authResult.getPasswordForceChangeHeader());
                //Handle password force change
                if (isPasswordForceChangeSet()) {
                    responseType = IBaseView.FalconResponseType.FORCEPASSWORDCHANGE;
                }
                // Show Authentication information message from server with appropriate callback if message passed back by Server
                if (_callerInterface != null && authResult.getUserInformationMessage() != null) {
                    _callerInterface.showMessageBox(authResult.getUserInformationMessage(), IBaseView.IconType.INFO, responseType);
                    _authenticationInfoMessage = authResult.getUserInformationMessage();
                }
                authResult.logSuccess();
                updateLastCheckIn();
                break;
            }
            // A device command is executed instead of a login; no exception follows, so
            // startCommunication carries on.
            case AUTHORIZED_DEVICE_COMMAND:
                handleAuthorizedCommand(authResult.getPayload(), authResult.getNonce());
                break;
            case UNAUTHORIZED:
            case UNAUTHENTICATED:
            case INCORRECT_SIGNATURE:
            // Every other status ends the session with the server's error message as an end-user
            // exception.
            default:
                throw new FalconEndUserException(authResult._errorMessage);
        }
    }

    /**
     * Starts the process for the check in in a background thread.
     * Use waitForSessionToComplete to wait for it.
     */
    public void startCheckIn() {
        // Only one background thread per instance: nothing in this class clears _falconThread, so
        // a second start on the same instance throws.
        if (_falconThread != null) {
            throw new FalconException("FalconThread is not null.  Cannot start another thread.");
        }

        _falconThread = new Thread() {
                public void run()
                {
                    executeCheckIn();
                }
            };
        // A daemon thread does not keep the process alive; callers use waitForSessionToComplete
        // when the session must finish.
        _falconThread.setDaemon(true);
        _falconThread.setName("CheckIn Thread");
        _falconThread.start();
    }

    /**
     * @return The Authentication information message from the server or null if no message exists.
     */
    public String getAuthenticationInfoMessage() {
        return _authenticationInfoMessage; 
    }

    /**
     * Success is recorded only after both steps pass; any exception goes to the caller, and
     * endSession runs either way.
     */
    private void executeCheckIn()
    {
        try {
            startCommunication(FalconCommunicationType.CheckIN);
            deviceCheckIn();
            _communicationSessionSuccessful = true;
        }
        catch (Exception ex) {
            propagateBackgroundException(ex);
        }
        finally {
            endSession();
        }
    }

    private void deviceCheckIn() throws FalconEndUserException {
        final DeviceCheckInResultBase registeredResult = _falconSessionState.deviceCheckIn(_deviceManagementHelper);

        // Failure statuses are only logged, so executeCheckIn still marks such a check-in
        // successful.
        switch (registeredResult._result) {
            case AUTHENTICATED:
                // Device check-in uses no user credentials, so an authenticated response is
                // treated as invalid.
                throw new FalconException("Device check-in should never authenticate.");
            case AUTHORIZED_DEVICE_COMMAND:
                handleAuthorizedCommand(registeredResult.getPayload(), registeredResult.getNonce());
                break;
            case SUCCESS:
                updateLastCheckIn();
                registeredResult.logSuccess();
                _deviceManagementHelper.updateDeviceRegistration(_application, _falconSessionState.getAgencyCode(), registeredResult._keys);
                break;
            case INCORRECT_SIGNATURE:
            case UNAUTHENTICATED:
            case BAD_AGENCY:
            case UNAUTHORIZED:
            default: {
                Logger.error("Falcon", registeredResult._errorMessage);
                break;
            }
        }
    }

    /**
     * Verifies a signed command payload against the device ID, the nonce and the device public key
     * for this agency, then executes each command it contains.
     */
    private void handleAuthorizedCommand(final byte[] payload, final String nonce) throws FalconEndUserException {
        final String deviceId = _deviceManagementHelper.getDeviceID(_falconSessionState.getAgencyCode());

        final AuthorizedCommand authorizedCommand;
        try {
            // The stored device key must be an RSA key for the cast; a payload that fails
            // verification becomes a FalconFailedToConnectException.
            authorizedCommand = new AuthorizedCommand(payload, deviceId,  nonce, (RSAPublicKey)_deviceManagementHelper.getDevicePublicKey(_falconSessionState.getAgencyCode()));
        } catch (AuthorizedCommand.AuthorizedCommandException e) {
            throw new FalconFailedToConnectException("Invalid AuthorizedCommand", e);
        }

        // The full command list is logged before any command runs; a null entry or code appears as
        // "<null>".
        final StringBuilder commandString = new StringBuilder("Verified AuthorizedCommand received with commands [");

        for (DeviceCommand command : authorizedCommand.getCommands()) {
            commandString
                    .append(command != null && command.Code != null ? command.Code.name() : "<null>")
                    .append(' ');
        }

        Logger.info("Falcon",  commandString.toString());


        // Commands run in order; an unsupported code throws UnsupportedValueException after the
        // earlier commands have already taken effect.
        for (final DeviceCommand command : authorizedCommand.getCommands()) {
            switch (command.Code) {
                case PURGE_DEVICE_APPLICATION_DATA:
                    handleApplicationDataPurge();
                    break;
                default:
                    throw new UnsupportedValueException(command.Code);
            }
        }
    }

    /**
     * Requires a caller: without one it throws an end-user exception and wipes nothing.
     */
    private void handleApplicationDataPurge() throws FalconEndUserException {
        if (_callerInterface == null) {
            throw new FalconEndUserException();
        }
        else {
            final IApplication application = _callerInterface.getApplication();
            if (application == null) {
                throw new FalconException("getSystemAPI().RunningApplication() is null.");
            }
            // Data is wiped first, then the user is told, then the application prepares to shut
            // down, so the message shows after the wipe.
            application.wipeAllApplicationData();
            _callerInterface.showMessageBox(LibraryResourceString.ApplicationPurgeAllData.toString(), IBaseView.IconType.ERROR, IBaseView.FalconResponseType.UNDEFINED);
            application.prepareApplicationForShutdown();
        }
    }

    /**
     * A positive difference means the device clock is ahead of the server. Example: -1500 ms gives
     * "Device clock is 1.500 sec behind" the server.
     */
    private void checkTime() throws FalconEndUserException {
        RTCRequestResultBase result = _falconSessionState.getServerTime();
        if (result._success) {
            final String diffExplanation;

            if (result._estimatedTimeDiff >= 0) {
                diffExplanation = String.format(Locale.US, "Device clock is %.3f sec ahead of %s", (double)result._estimatedTimeDiff/1000.0, _falconSessionState.get_falconServer());
            } else {
                diffExplanation = String.format(Locale.US, "Device clock is %.3f sec behind %s", (double)-(result._estimatedTimeDiff)/1000.0, _falconSessionState.get_falconServer());
            }

            // Both limits are 120000 ms. Example: a difference of 130000 ms logs a warning and
            // records a discrepancy, while 90000 ms is only logged as info; _clockDiscrepancy is
            // never cleared in this class.
            if (result._estimatedTimeDiff > TIME_DIFF_WARNING_THRESHOLD_PAST_MS
                    || result._estimatedTimeDiff < -TIME_DIFF_WARNING_THRESHOLD_FUTURE_MS) {
                Logger.warning("RTC", diffExplanation);
                _clockDiscrepancy = new FalconClockDiscrepancy(
                        _falconSessionState.get_falconServer(), result._estimatedTimeDiff, result._estimatedDeviceTimeUTC, result._serverTimeUTC);
            } else {
                result.logInfo(diffExplanation);
            }

        }
    }
    
    /**
     * Combines all log files, uploads them, and deletes them only after a successful upload; the
     * last WTF error is cleared only when nothing is left to send.
     */
    protected void uploadLogFile() throws FalconEndUserException
    {
        _callerInterface.setCurrentTask(IFalconSessionCaller.CurrentAction.UPLOADING_LOGFILE);
        ILog.LogDirectoryInfo logDirInfo = new ILog.LogDirectoryInfo();
        final String combinedLog = Logger.combineLogFiles(logDirInfo);
        
        // Null from combining means nothing was prepared; the method returns without clearing the
        // last WTF error.
        if (combinedLog == null) 
            return;
        
        boolean uploadSuccessful = true;
        // An empty combined log uploads nothing but still counts as success.
        if (combinedLog.length() > 0)
        {
            // Upload the log file to the server
            UploadLogFileResultBase logUploadResult = _falconSessionState.uploadLogFile(combinedLog);
            uploadSuccessful = logUploadResult._success;

            // After a failed upload the files stay on the device, so the next upload includes them
            // again.
            if (uploadSuccessful)
            {
                // Delete all log files on the device so that they don't get uploaded again
                Logger.deleteLogFiles(logDirInfo);
                logUploadResult.logSuccess();
            }
        }

        if (uploadSuccessful) {
            Logger.setLastWtfError(null);
        }
    }

    /**
     * Recreates the database file.
     */
    protected void recreateDatabase() throws IOException
    {
        // A close or delete failure is only logged, so onRecreateDatabase still runs afterwards.
        try
        {
            this._db.close();

            // Delete the database
            Logger.info("Renew", "Deleting database");
            // A database without a path has no file to delete.
            if (this._db.getDatabasePath() != null) {
                FileUtils.delete(this._db.getDatabasePath());
            }
        }
        catch (IOException ex)
        {
            Logger.error("Renew", ex);
        }

        onRecreateDatabase();
    }

    /**
     * Returns the elapsed time of the entire Falcon session in milliseconds
     * @return Total elapsed time in milliseconds.
     */
    public long getElapsedTime()
    {
        // Meaningful only after startCommunication; before that _startTime is Long.MIN_VALUE and
        // the subtraction overflows to a negative number.
        return System.currentTimeMillis() - _startTime;
    }

    /**
     * Any exception is swallowed, so the call can be made whether or not a transaction is open.
     */
    protected void rollbackAnyTransaction() {
        try {
            this._db.rollbackTransaction();
        } catch (Exception e) {
            // If there was no transaction.
        }
    }
    
    /**
     * Returns a string that can be passed as a http user agent.
     */
    protected String createUserAgentString()
    {
        // Builds seven comma-separated fields: client, version, model, OS release, database
        // version, network operator and connection type.
        final String temp = _system.Application().getProgramVersion();

        //Get the actual program version.
        String programVersion = ! Utilities.isNullOrEmpty(temp)
           ? sanitizeHttpHeaderValue(temp.replaceFirst("A[.]", ""))
           : temp;

        StringBuilder userAgent = new StringBuilder();
        userAgent.append(Client.Client.toString());
        userAgent.append( ',');
        userAgent.append(programVersion);
        userAgent.append(',');
        userAgent.append(sanitizeHttpHeaderValue(_system.Device().getModel()));
        userAgent.append(',');
        userAgent.append(sanitizeHttpHeaderValue(_system.Device().getOSRelease()));
        userAgent.append(',');

        // Open database gives its version, a closed one "UNKNOWN", and no database "NOT_FOUND".
        if (_db != null && _db.isOpen()) {
            userAgent.append(sanitizeHttpHeaderValue(_db.version()));
        }
        else if (_db != null && ! _db.isOpen()) {
            userAgent.append("UNKNOWN"); 
        }
        else {
            userAgent.append("NOT_FOUND");
        }
        userAgent.append(',');
        final String networkOperatorName = _system.Telephony().getNetworkOperatorName();
        // A null or empty operator name is reported as "UNKNOWN".
        userAgent.append(sanitizeHttpHeaderValue(Utilities.isNullOrEmpty(networkOperatorName) ? "UNKNOWN" : networkOperatorName));
        userAgent.append(',');

        // Wi-Fi is checked first, so it wins when both connections are up.
        if (_system.Network().isWIFIConnected()) {
            userAgent.append("WIFI");
        } else if (_system.Network().isCellNetworkConnected()) {
            userAgent.append("MOBILE");
        } else {
            userAgent.append("UNKNOWN");
        }

        return userAgent.toString();
    }

    private String sanitizeHttpHeaderValue(final String value) {
        // Commas are removed because they separate the user agent fields; control characters 0x00
        // to 0x1F are removed too. The value must be non-null.
        return value.replaceAll("[\\x00-\\x1F,]", ""); // remove all control characters and commas
    }
    
    /**
     * Tries the state's current server first, then each default host in order, leaving the state
     * set to the one that answered.
     */
    private void pingFalconServer() throws FalconEndUserException {
        final List<String> falconServers = getDefaultFalconUrlList();
        falconServers.add(0, _falconSessionState.get_falconServer());

        for ( final String curFalconServer : falconServers) {
            _falconSessionState.set_falconServer(curFalconServer);
            try {
                _falconSessionState.pingFalconServer();
                return;
            }
            catch (FalconPingException ex) { /* Try to connect to the next default Falcon server listed. */ }
        }
        // Reached only when every server failed; the state is then left at the last one tried.
        throw new FalconPingException("Unable to contact server");
    }
    
    protected String getDefaultFalconUrl() 
    {
        String[] hosts = _system.Application().getDefaultFalconHosts();
        // The remainder is always smaller in size than the host count, so its absolute value is a
        // valid index: 3 hosts and -7 give -1, then index 1. An empty host list throws
        // ArithmeticException.
        int i = Math.abs((new Random()).nextInt()  % hosts.length);
        return hosts[i] + ".servers.example";
        
    }

    /**
     * Returns the cached registration results obtained from the server.
     * @return The results from the registration.
     */
    public RegisterUserResultBase getUserRegistrationResult() {
        return this._userRegistrationResult;
    }

    /**
     * One limit applies when the device is ahead of the server (positive difference), the other
     * when it is behind; both are two minutes.
     */
    private static final long TIME_DIFF_WARNING_THRESHOLD_PAST_MS = 120 * 1000; 
    private static final long TIME_DIFF_WARNING_THRESHOLD_FUTURE_MS = 120 * 1000; 

    /**
     * Returns a new, writable list in configured order, so pingFalconServer can insert the current
     * server at the front.
     */
    private List<String> getDefaultFalconUrlList() 
    {
        final String [] hosts = _system.Application().getDefaultFalconHosts();
        List<String> result = new ArrayList<String>();
        for ( final String curHost : hosts) {
            result.add(curHost + ".servers.example");
        }
        return result;
        
    }
    /**
     * Switch the protocol version, if needed.
     * @param protocolText - Protocol text
     * @return True if the protocol needed changing (or false if already using this protocol).
     */
    private boolean switchProtocol(final String falconServer, final int agentId, final String serverCode, final String protocolText, final String agencyCode)
    {
        // If we got a valid protocol, then change it
        if (!Utilities.isNullOrEmpty(protocolText))
        {
            // The only caller passes Integer.toString of an int, so parsing cannot fail there.
            int version = Integer.parseInt(protocolText);

            if (version != _falconSessionState.getFalconVersion())
            {
                // The new state is built from the current server, agent, server code and agency
                // plus a fresh user agent string; other settings are not carried over.
                _falconSessionState = FalconSessionStateFactory.createFactory(version).create(_application, createUserAgentString(), falconServer, agentId, serverCode, agencyCode);

                return true;
            }
        }

        return false;
    }

    /**
     * Ends a session: clears the run flag, resets power requirements, and restarts the check-in
     * service that startCommunication cancelled.
     */
    public void finishConnection()
    {
        // We should be finished with communication by now.
        _falconSessionState.set_allowedToRun(false);
        _system.Power().setPowerRequirements(0);

        Logger.info("Falcon", "Closing Falcon connection.");
        _application.startCheckInService(_falconSessionState.get_serverCode());
    }

    /**
     * Starts the process for the log file upload in a background thread.
     */
    public void startLogFileUploadSession() {
        // Same single-thread rule as startCheckIn; both share _falconThread.
        if (_falconThread != null) {
            throw new FalconException("FalconThread is not null.  Cannot start another thread.");
        }

        _falconThread = new Thread() {
                public void run()
                {
                    executeLogFileUpload();
                }
            };
        _falconThread.setDaemon(true);
        _falconThread.setName("Upload Log Thread");
        _falconThread.start();
    }

    /**
     * Same pattern as executeCheckIn: success only after upload, errors go to the caller, and
     * endSession always runs.
     */
    private void executeLogFileUpload()
    {
        try {
            startCommunication(FalconCommunicationType.LogFile);
            uploadLogFile();
            _communicationSessionSuccessful = true;
        }
        catch (Exception ex) {
            propagateBackgroundException(ex);
        }
        finally {
            endSession();
        }
    }

    /**
     * The flag is set only after the call returns, so a failure leaves metrics pending.
     */
    protected void sendCommunicationMetrics() throws FalconEndUserException {
        _falconSessionState.communicationMetrics();
        this._communicationMetricsSent = true;
    }

    @Override
    public IFalconSessionState sessionState() {
        return this._falconSessionState;
    }

    @Override
    public void endSession(boolean success) {
        // Overrides the success flag before the common teardown.
        _communicationSessionSuccessful = success;
        endSession();
    }

    /**
     * Sends metrics if still pending, reports success, logs timings and always finishes the
     * connection.
     */
    protected void endSession() {
        try {
            if (_communicationMetricsSent == false) {
                sendCommunicationMetrics();
            }
        }
        catch (Exception ex) {
            // Metric errors are logged only for successful sessions; after a failure they are
            // dropped, because the caller has already been told.
            if (_communicationSessionSuccessful) {
                Logger.warning("Falcon", ex);
            }
        } finally {
            if (_communicationSessionSuccessful) {
                if (_callerInterface != null) {
                    _callerInterface.onSessionSuccessful();
                }
            }
            // A null communication type means startCommunication never got far enough to record
            // it.
            if (_falconSessionState.getCommunicationType() != null) {
                final String runningTimeStr = "Elapsed time: "
                        + getElapsedTime()
                        + "ms.  Falcon download time: "
                        + _falconSessionState.getServerDownloadTime() + "ms.";
                Logger.info("End_"
                        + _falconSessionState.getCommunicationType().name(),
                        runningTimeStr);
            } else
                Logger.info("End_", "Session aborted prior to communication.");
            finishConnection();
        }
    }


    /**
     * Returns true only after a successful change. A device command yields false, and any other
     * status throws UnsupportedValueException, which is not caught here, after the finally block
     * runs.
     */
    public boolean changePassword(final IBaseView view, final String oldPassword, final String password) {
        view.startWorkInProgress(LibraryResourceString.Password_Change_Underway.toString());

        try {
            startCommunication(FalconCommunicationType.ChangePassword);

            // Uses the username captured at construction, not the one in the current cache.
            final ChangePasswordResultBase changePasswordResult = _falconSessionState.changePassword(_username, password);

            switch (changePasswordResult._result) {
                case AUTHORIZED_DEVICE_COMMAND: {
                    handleAuthorizedCommand(changePasswordResult.getPayload(), changePasswordResult.getNonce());
                    return false;
                }
                case SUCCESS: {
                    changePasswordResult.logInfo("New password accepted by server.  OK to change password on device.");

                    // The cached password is updated first, then KeyStorageMulti is told of the
                    // change from oldPassword to password for this server code and agent, and the
                    // force-change flag is cleared.
                    _application.getUserCredentialCache().setLoginPassword(password);
                    KeyStorageMulti.changePassword(_falconSessionState.get_serverCode(), _agentId, oldPassword, password);
                    updatePasswordForceChangeSetting(null);
                    _communicationSessionSuccessful = true;

                    view.showMessageBox(LibraryResourceString.Password_Changed_Msg.toString());
                    break;
                }
                default: {
                    throw new UnsupportedValueException(changePasswordResult._result);
                }
            }
        }
        catch (FalconEndUserException ex) {
            // End-user errors become an error box and a false result; the progress view is still
            // closed and the session ended.
            view.showMessageBox(ex.getMessage(), IBaseView.IconType.ERROR);
            return false;
        }
        finally {
            view.finishWorkInProgress();
            endSession();
        }
        return true;
    }

    /**
     * Resets a forgotten password using an access code; errors propagate to the caller after the
     * progress view is closed and the session ended.
     */
    public void resetPassword(final IBaseView view, final String username, final String accessCode, final String password) throws FalconEndUserException {
        view.startWorkInProgress(LibraryResourceString.Password_Change_Underway.toString());

        try {
            startCommunication(FalconCommunicationType.ResetPassword);

            if (!KeyStorageMulti.isUserRegisteredForV19(_falconSessionState.get_serverCode(), _agentId)) {
                throw new FalconEndUserException("User must be registered first before the password can be reset.");
            }

            final ResetPasswordResultBase resetPasswordResult = _falconSessionState.resetPassword(_deviceManagementHelper, username, accessCode, password);

            switch (resetPasswordResult._result) {
                case AUTHORIZED_DEVICE_COMMAND:
                    handleAuthorizedCommand(resetPasswordResult.getPayload(), resetPasswordResult.getNonce());
                    break;
                case SUCCESS:
                    // A device-command response carries no user keys, so only a reset is checked for them.
                    verifyAllUserKeysArePresent(resetPasswordResult._keys);
                    resetPasswordResult.logInfo("New password accepted by server.  OK to reset password on device.");
                    updatePasswordForceChangeSetting(null);
                    _deviceManagementHelper.updateDeviceRegistration(_application, _falconSessionState.getAgencyCode(), resetPasswordResult._keys);
                    // The user's entries are sealed under the forgotten password and can't be read with the new one.
                    KeyStorageMulti.deleteUserKeys(_falconSessionState.get_serverCode(), _agentId);
                    // updateUserKeys writes the new keys under the new password and returns the
                    // credentials whose login password protects the DB key entry.
                    updateLegacyDBKey(updateUserKeys(resetPasswordResult, username, password, resetPasswordResult._keys));
                    break;
                default: {
                    throw new UnsupportedValueException(resetPasswordResult._result);
                }
            }
        }
        finally {
            view.finishWorkInProgress();
            endSession();
        }
    }

    /**
     * Registers the device and, when a password is given, the user; the server code and agent ID
     * decide where user keys are stored.
     */
    public int registerDeviceAndUser(String username, String accessCode, String password) throws FalconEndUserException{
        int agentId = -1;
        // The notice that the device is already registered is shown only for a device-only
        // registration, that is, when no password is given.
        boolean showMessageBox = Utilities.isNullOrEmpty(password);

        try {
            startCommunication(FalconCommunicationType.RegisterUser);

            final RegisterDeviceResultBase registerDeviceResult  = _falconSessionState.registerDevice(username, accessCode, _deviceManagementHelper);

            // A device command replaces registration; the finally block still ends the session.
            if (registerDeviceResult._result == AuthenticationStatus.AUTHORIZED_DEVICE_COMMAND) {
                handleAuthorizedCommand(registerDeviceResult.getPayload(), registerDeviceResult.getNonce());
                return -1;
            }

            if (!registerDeviceResult.isValid()) {
                Logger.error("Falcon", "Response from Falcon for Register Device is invalid");
                throw new FalconEndUserException(registerDeviceResult._errorMessage);
            }

            // A valid response without keys means the device was already registered; the user is
            // told and registration continues.
            if (registerDeviceResult._keys == null) {
                final String agencyName = _falconSessionState.get_serverCode();
                final String errorMessage = String.format(Locale.US, "Registration not necessary.%n%nDevice already registered for %s.", agencyName);
                final IFalconSessionCaller sessionCaller = _callerInterface;
                if (sessionCaller != null && showMessageBox) {
                    sessionCaller.showMessageBox(errorMessage, IBaseView.IconType.INFO, IBaseView.FalconResponseType.UNDEFINED);
                }
                Logger.info("Falcon", errorMessage);
            }
            else {
                _deviceManagementHelper.updateDeviceRegistration(_application, _falconSessionState.getAgencyCode(), registerDeviceResult._keys);
                // Rebuilt so the user registration that follows uses the newly stored device keys.
                initializeEncryptionFactory();
            }

            updateLastCheckIn();

            final String deviceId = _deviceManagementHelper.getDeviceID(_falconSessionState.getAgencyCode());
            _falconSessionState.set_deviceId(deviceId);

            // Without a password only the device is registered.
            if (Utilities.isNullOrEmpty(password)) {
                Logger.info("Falcon", "Password not provided.  User registration skipped.");
            }
            else {
                _userRegistrationResult = _falconSessionState.registerUser(username, accessCode, password, _deviceManagementHelper);

                // One client type takes the agent ID from the server; all others parse it from the
                // username, so a non-numeric username throws NumberFormatException.
                if( Client.Client == HCHBApplications.Pointcare ) {
                    _agentId = _userRegistrationResult._agentId;
                }
                else {
                    _agentId = Integer.parseInt(username);
                }
                
                verifyAllUserKeysArePresent(_userRegistrationResult._keys);
                // _agentId must be set first because the keys are stored under server code and
                // agent ID. Entries sealed under an earlier password can't be read with this one.
                KeyStorageMulti.deleteUserKeys(_falconSessionState.get_serverCode(), _agentId);
                updateUserKeys(_userRegistrationResult, username, password, _userRegistrationResult._keys);
                
                // Written last, under the new password, after the user keys exist.
                updateTroubleshootingModeKey(password, Utilities.toBoolean(_userRegistrationResult.getTroubleshootingModeHeader()));

                _userRegistrationResult.logInfo(String.format(Locale.US, "Success: DeviceID=%s, Username=%s, agentId=%d", deviceId, username, _agentId));
            }
        }
        finally {
            endSession();
        }
        return agentId;
    }

    /**
     * Each password-protected key type must be present; the first missing one throws before
     * callers delete any stored keys.
     */
    private void verifyAllUserKeysArePresent(final MobileKeysCollection keys) {
        for (final EncryptionKeyType ekt : KeyStorageMulti.PASSWORD_PROTECTED_KEYS) {
            if (!keys.containsKey(ekt)) {
                throw new IllegalArgumentException(String.format("Key type %s is missing.", ekt.name()));
            }
        }
    }


    /**
     * Builds credentials for the current agent from the new keys, writes them to storage under the
     * password and resets the legacy DB key.
     */
    private IUserCredentials updateUserKeys(final FalconMessageResultBase result, final String username, final String password, final MobileKeysCollection keys) {
        IUserCredentials userCredentials = _application.getUserCredentialCache();
        // With no cache, fresh credentials are built from scratch; otherwise they are derived from
        // the cached ones and replace them in the cache.
        if (userCredentials == null) {
            userCredentials = new UserCredentials(null, _falconSessionState.get_serverCode(), username, _agentId, password, keys,
                    KeyStorageMulti.readTroubleshootingModeKey(_falconSessionState.get_serverCode(), _agentId, password));
        } else {
            // Stops one user's keys from being merged into another user's cached credentials.
            if (userCredentials.getAgentID() != _agentId) {
                throw new FalconException("The cached credentials are those of a different user!");
            }
            userCredentials = new UserCredentials(userCredentials, _falconSessionState.get_serverCode(), username, _agentId, password,  keys,
                    KeyStorageMulti.readTroubleshootingModeKey(_falconSessionState.get_serverCode(), _agentId, password));
            _application.setUserCredentialCache( userCredentials );
        }

        // Writes the keys held by the new credentials object, not the raw argument.
        KeyStorageMulti.writeKeys(_falconSessionState.get_serverCode(), _agentId, password, userCredentials.getKeys());
        updateLegacyDBKey(userCredentials);
        result.logInfo("User registration updated for agent Id " + _agentId);
        return userCredentials;
    }
    
    /**
     * Stores the troubleshooting flag per server code and agent ID, protected by the given
     * password.
     */
    private void updateTroubleshootingModeKey(final String password, final boolean troubleshootingModeKey) {
        Logger.info("Troubleshooting Mode", "Setting troubleshooting mode " + (troubleshootingModeKey ? "ON" : "OFF") + " for agent Id " + _agentId);
        KeyStorageMulti.writeTroubleshootingModeKey(_falconSessionState.get_serverCode(), _agentId, password, troubleshootingModeKey);
    }

    /**
     * Derives the legacy database password from the server code and agent ID and stores it as the
     * DBKey entry under the current login password.
     */
    private void updateLegacyDBKey(final IUserCredentials userCredentials) {
        final byte[] legacyPassword = LegacyDBKey.getLegacyDBPassword(_falconSessionState.get_serverCode(), _agentId).getBytes();
        KeyStorageMulti.writeEntry(_falconSessionState.get_serverCode(), _agentId, userCredentials.getLoginPassword(), KeyStorageMulti.KeystoreKeys.DBKey, legacyPassword);
        Logger.info("Falcon", "Legacy DBKey reset for agent ID " + _agentId);
    }

    /**
     * The renewless flag chooses between the two check variants; both run the server-version hook
     * first.
     */
    protected SchemaMismatchType isSchemaMismatch(final boolean isRenew, final boolean enhancedSchemaChecks, final boolean useRenewless)
    {
        if (useRenewless) {
            return isSchemaMismatchRenewless(isRenew, enhancedSchemaChecks) ;
        }
        else {
            return isSchemaMismatchRenewlessDisabled(isRenew, enhancedSchemaChecks) ;
        }

    }

    protected String getChannelName() {
        // Returns one of two channel labels, depending on which distribution the running
        // application came from.
        return this._system.RunningApplication().isPlayStoreVersion() ? "PlayStore" : "Valet";
    }

    /**
     * Renewless Mismatch schema check:
     * PointCare has an old database schema that is not compatible with the server (renew needed)
     */
    private SchemaMismatchType isSchemaMismatchRenewless(final boolean isRenew, final boolean enhancedSchemaChecks)
    {
        // In this variant a renew always returns NONE; only a normal session compares database and
        // file versions.
        SchemaMismatchType result = SchemaMismatchType.NONE;

        onSaveServerSchemaVersion();

        if (!isRenew)
        {
            // Do not allow continuing if the schema doesn't match that of the file.  This really shouldn't happen unless the version of PointCare on the device is out of date with the server.
            if (_schemaDbVersion != _schemaFileVersion)
            {
                // The caller gets the abort before the subclass hook shows the mismatch.
                this._callerInterface.onSessionAborted(new FalconEndUserException(SCHEMA_VERSION_MISMATCH_MSG));
                result = SchemaMismatchType.VERSION_MISMATCH_DB_INCORRECT;
                onShowSchemaMismatch(isRenew, result);
            }
        }
        return result;
    }

    private static final String SCHEMA_VERSION_MISMATCH_MSG = "Schema version mismatch!";

    /**
     * Renewless disabled Mismatch schema check:
     * PointCare has an old database schema that is not compatible with the server
     */
    private SchemaMismatchType isSchemaMismatchRenewlessDisabled(final boolean isRenew, final boolean enhancedSchemaChecks)
    {
        // Example for a normal session: database 11, file 11, server 12 gives
        // VERSION_MISMATCH_SERVER; server 10 gives VERSION_MISMATCH_DB_INCORRECT.
        SchemaMismatchType result = SchemaMismatchType.NONE;

        onSaveServerSchemaVersion();

        if (isRenew)
        {
            // If there is no version
            if ((_schemaDbVersion == 0 || enhancedSchemaChecks) && _schemaServerVersion != _schemaFileVersion)
            {
                this._callerInterface.onSessionAborted(new FalconEndUserException(SCHEMA_VERSION_MISMATCH_MSG));
                result = SchemaMismatchType.VERSION_MISMATCH_DB_MISSING;
                onShowSchemaMismatch(isRenew, result);
            }

            // we want that all three versions are same at the end of the Renew 
            else if (_schemaServerVersion != _schemaDbVersion || _schemaServerVersion != _schemaFileVersion)
            {
                this._callerInterface.onSessionAborted(new FalconEndUserException(SCHEMA_VERSION_MISMATCH_MSG));
                result = SchemaMismatchType.VERSION_MISMATCH_DB_INCORRECT;
                onShowSchemaMismatch(isRenew, result);
            }
        }
        else
        {
            // Do not allow continuing if the schema doesn't match that of the file.  This really shouldn't happen unless the version of PointCare on the device is out of date with the server.
            if (_schemaDbVersion != _schemaFileVersion || _schemaServerVersion < _schemaDbVersion)
            {
                this._callerInterface.onSessionAborted(new FalconEndUserException(SCHEMA_VERSION_MISMATCH_MSG));
                result = SchemaMismatchType.VERSION_MISMATCH_DB_INCORRECT;
                onShowSchemaMismatch(isRenew, result);
            }
            else if (_schemaServerVersion > _schemaDbVersion)
            {
                // Warn the user that PointCare must be updated to receive new visits.
                final String errorMessage = String.format(Locale.US, "You are using an old version of PointCare (schema %d). The current schema is %d. Completed visits will be synced, but before you can receive new visits, you must update PointCare.", _schemaDbVersion, _schemaServerVersion);
                // A newer server schema only sends a warning to the caller, so the session is not
                // aborted.
                this._callerInterface.onSessionWarning(new FalconEndUserException(errorMessage));
                result = SchemaMismatchType.VERSION_MISMATCH_SERVER;
                onShowSchemaMismatch(isRenew, result);
            }
        }
        return result;
    }
}
