/*
 * Defines each locally stored setting as an enum constant that carries its storage key, a default
 * string and a SettingType, and sends every read and write through the application's ISettings
 * object. Each constant takes that ISettings object when the enum is initialized. The typed
 * getters and setValue pass the key together with the type, so the backing store decides where the
 * value lives. A static listener list is notified after reloadSettings refreshes the store.
 * getSetting finds a constant from its key text, and the Valet helpers write or reset three
 * related constants together.
 */
package com.zenlano.rsl.business;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISettings.SettingType;
import com.zenlano.interfaces.ISettingsChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Enumeration of the local settings.
 * 
 */
public enum Settings
{
	//@formatter:off	
	
	//Config Settings
	SERVER_CODE                        				("server", null, SettingType.CONFIG),
	ACCOUNT_ID                         				("accountID", null, SettingType.CONFIG), 
	USERNAME                           				("username", null, SettingType.CONFIG), 
	FALCON_SERVER                      				("FalconServer", null, SettingType.CONFIG), 
	LOGGING_KEY                        				("LoggingKey", null, SettingType.CONFIG),
	AUTOLOGFILEUPLOAD_ENABLE           				("AutoLogFileUploadEnable", "Y", SettingType.CONFIG),
	ENABLE_AUTO_KEYBOARD               				("EnableAutoKeyboard", null, SettingType.CONFIG),
	RECOVERY_ENABLE                    				("RecoveryEnable", "Y", SettingType.CONFIG),
	SYNCNATIVECALENDAR_ENABLE          				("SyncNativeCalendarEnabled", "N", SettingType.CONFIG),
	FIRSTSYNC_COMPLETED                				("SyncNativeCalendarCompleted", "Y", SettingType.CONFIG),
	DBLOCATION                         				("DBLocation", null, SettingType.CONFIG),

	//Database Settings
	DB_TIME_ZONE                       				("TimeZone", "GMT-5", SettingType.DB), 
	DB_LAST_MIN_VERSION                				("LastMinVersion", null, SettingType.DB), 
	DB_LAST_TIME_ASKED_ABOUT_UPGRADE   				("LastTimeAskedAboutUpgrade", null, SettingType.DB), 
	DB_VALET_LATEST_VERSION            				("ValetLatestVersion", "", SettingType.DB),
	/**
	 * APP_CRASHED and DB_CORRUPTED sit in the database group but are typed CONFIG; the SettingType
	 * argument, not the grouping comment, is what reaches the store.
	 */
	APP_CRASHED											("RSLCrashed", "0", SettingType.CONFIG),
	DB_CORRUPTED										("DBCorrupted", "0", SettingType.CONFIG), 
	VALET_SERVERCODE                   				("ValetServerCode", null, SettingType.CONFIG),
	VALET_USERNAME                     				("ValetUserName", null, SettingType.CONFIG),
	VALET_SHOWREGISTERUSER             				("ValetShowRegisterUser", "N", SettingType.CONFIG),
	VALET_CLEARFALCONHOSTCACHE         				("ValetClearFalconHostCache", "N", SettingType.CONFIG),
	LAST_PROGRAMVERSION                				("LastProgramVersion", "", SettingType.CONFIG),
	CONFIG_LAST_CHECK_IN				 			("ConfigLastCheckIn", "0", SettingType.CONFIG),
	CONFIG_CHECKIN_INTERVAL			 				("ConfigMobileDeviceCheckInIntervalHours", "0", SettingType.CONFIG),
	CONFIG_ENABLE_DEVICE_CHECKIN_FEATURE 			("ConfigEnableMobileManagerMenuInHCHB", "N", SettingType.CONFIG),
	CONFIG_MIN_ALLOWABLE_CHECKIN_INTERVAL 			("ConfigMinAllowableMobileDeviceCheckInIntervalHours", "18", SettingType.CONFIG),
	PW_CHANGE_REQUIRED                				("PWChangeRequired", "N", SettingType.CONFIG),
	
	
	DB_RENEWFAILURE                    				("RenewFailure", "Y", SettingType.DB),
	DB_SCHEMA_VERSION                  				("DBVersion", null, SettingType.DB),
	DB_SCHEMA_VERSION_SERVER                  		("ServerSchemaVersion", null, SettingType.DB),
	DB_LASTSYNCTIME                    				("LastSyncTime", null, SettingType.DB),
	DB_LASTSYNCDURATIONINSECONDS                    ("LastSyncDurationInSeconds",null, SettingType.DB),
	DB_RENEWTIMEINSECONDS                    		("RenewTimeInSeconds",null, SettingType.DB),
	DB_SIZEAFTERRENEWINMB                    		("DbSizeAfterRenewInMb",null, SettingType.DB),
	DB_SIZEAFTERLASTSYNCINMB                    	("DbSizeAfterLastSyncInMb",null, SettingType.DB),
	DB_LASTRENEWDATE                    			("LastRenewDate",null, SettingType.DB),
    DB_LASTFULLREFRESHDATE                    		("LastFullRefreshDate",null, SettingType.DB),
	DB_LASTRENEWTABLE                    			("LastRenewTable",null, SettingType.DB),
	DB_LASTRENEWVERSION                    			("LastRenewVersion",null, SettingType.DB),
	DB_LAST_VACUUM                    				("LastVacuumDate",null, SettingType.DB),
	DB_VALET_MESSAGE_FROM_FALCON					("ValetMesssageFromFalcon",null, SettingType.DB),
		
	//Valet Settings
	VALET_NAG_ENABLED                  				("ValetNagEnabled", "N", SettingType.ENV), 
	VALET_NAG_MESSAGE                  				("ValetNagMessage", "An updated version of the application is available. Would you like to update?", SettingType.ENV),
	VALET_NAG_DELAY_MINUTES            				("ValetNagDelayMinutes", "60", SettingType.ENV), 
	
	HOMEHEALTHACTIVE						  		("HOMEHEALTHACTIVE","Y", SettingType.ENV),
	HOSPICEACTIVE							  		("HOSPICEACTIVE","N", SettingType.ENV),
	
	// User Password SETTINGS
	CPA_MIN_LENGTH                     				("MinimumCharacterRequirements", "4", SettingType.CONFIG),
	CPA_MIN_COMPLEX                    				("ComplexCharacterRequirements", "0", SettingType.CONFIG),
	CPA_MIN_UPPER_ALPHA      	       				("MinUpperAlphaChars", "0", SettingType.CONFIG),
	CPA_MIN_LOWER_ALPHA      	       				("MinLowerAlphaChars", "0", SettingType.CONFIG),
	CPA_MIN_NUMERIC_CHARS              				("MinNumericChars", "0", SettingType.CONFIG),
	CPA_LOCKOUT                        				("LockoutFeature", "N", SettingType.CONFIG),
	CPA_FAILED_ALLOWED                 				("AttemptsBeforeLockout", "2", SettingType.CONFIG),
	CPA_LOCKOUT_DURATION               				("LockoutRestrictionInMinutes", "1", SettingType.CONFIG),
	CPA_WIPE_DATA_ON_LOCKOUT           				("LockoutWipeData", "N", SettingType.CONFIG),
	CPA_LOCKOUT_EPOCH_TIME             				("LockoutTime", "0", SettingType.CONFIG),
	CPA_CURRENT_INVALID_ATTEMPTS       				("CurrentInvalidAttempts", "0", SettingType.CONFIG),
	
	//Sink settings
	ALL_REFERRAL_ALERTS                				("AllReferralAlerts","N", SettingType.CONFIG),
	NEW_REFERRAL_ALERTS                				("NewReferralAlerts","N", SettingType.CONFIG),
	VISIT_SCHEDULED_ALERTS             				("VisitScheduledAlerts","N", SettingType.CONFIG),
	ALL_ADMISSION_ALERTS               				("AllAdmissionAlerts","N", SettingType.CONFIG),
	NEW_ADMISSION_ALERTS               				("NewAdmissionAlerts","N", SettingType.CONFIG),
	NONADMIT_ALERTS                    				("NonAdmitAlerts","Y", SettingType.CONFIG),

	// MILEAGE CALCULATION SETTINGS 
	MAXALLOWABLEODODIFF 							("MaxAllowableDifferenceInOdometerReading","200", SettingType.ENV),
	ENTERMILEAGEFORCOMPANYVEHICLE 					("EnterMileageforCompanyVehicle","N", SettingType.ENV),
	MILEAGECALCULATIONANDANALYSIS					("MileageCalculationAndAnalysis", "N", SettingType.ENV),
	INCLUDE_IN_RSL_DASHBOARD						("RSLDASHBOARD", "", SettingType.ENV),
	VIEWCOMPETITIVEINFO								("VIEWCOMPETITIVEINFO", "N", SettingType.ENV),
	
	//Enables mobile calendar integration
	ENABLE_RSL_CALENDAR_INTEGRATION					("EnableMobileCalendarIntegration", "Y", SettingType.ENV),
	ENABLE_RSL_GPS									("EnableRSLGPS", "Y", SettingType.ENV),
	ENABLE_RSL_CAG									("EnableRSLCAG", "N", SettingType.ENV),
	SIGNATURE_ATTESTATION_CLIENT					("SIGNATUREATTESTATIONCLIENT","", SettingType.ENV),
	TIMEOUT_INACTIVITY_DURATION						("TimeoutInactivityDuration","0", SettingType.ENV),
	
	// PW POLICY
	USR_PWD_MIN_LENGTH                 				("MinimumCharacterRequirements", "4", SettingType.ENV),
	USR_PWD_MIN_COMPLEX                				("ComplexCharacterRequirements", "0", SettingType.ENV),
	USR_PWD_UPPER_ALPHA_CHARS      	   				("MinUpperAlphaChars", "0", SettingType.ENV),
	USR_PWD_LOWER_ALPHA_CHARS      	   				("MinLowerAlphaChars", "0", SettingType.ENV),
	USR_PWD_NUMERIC_CHARS       	   				("MinNumericChars", "0", SettingType.ENV),
	USR_PWD_FAILED_ALLOWED             				("AttemptsBeforeLockout", "2", SettingType.ENV),
	USR_PWD_LOCKOUT_DURATION           				("LockoutRestrictionInMinutes", "1", SettingType.ENV),
	
	// SETTINGS FOR MIGRATION TO V1.9
	FALCON_V19_MIGRATION_START_DATE					("FalconV19MigrationStartDate", null, SettingType.ENV),
	FALCON_V19_MIGRATION_DAYS						("FalconV19MigrationDays", "50", SettingType.ENV),
	
	//GPS Specific Settings
	GPSTIMEOUT                                      ("RSLGPSTIMEOUT","90", SettingType.ENV),
	GPS_DESIRED_ACCURACY                            ("RSLGPSDesiredAccuracy", "20", SettingType.ENV),
	GPS_REQUIRED_ACCURACY                           ("RSLGPSRequiredAccuracy", "150", SettingType.ENV),
	CHECK_IN_REQUIRED								("RSLCheckinRequired", "N", SettingType.ENV),
	UPDATE_ACTVITY_WITH_CHECK_IN					("RSLUpdateActivityWithCheckIn", "N", SettingType.ENV),
	CHECK_IN_AND_OUT_ALLOWED_HOURS_BEFORE			("RSLCheckInAllowedHoursBefore","8", SettingType.ENV),
	CHECK_IN_AND_OUT_ALLOWED_HOURS_AFTER			("RSLCheckInAllowedHoursAfter","8", SettingType.ENV),
	ENFORCE_SQLITE_CHECK_CONSTRAINTS				("RSLEnforceSQLiteCheckConstraints","Y", SettingType.ENV),
	
	REQUIRE_CALL_DETAILS                			("AlwaysRequireDetailsSectionforCalls", "N", SettingType.ENV), 
	
	// Device checkin
	CHECKIN_INTERVAL			 				("MobileDeviceCheckInIntervalHours", "0", SettingType.ENV),
	MIN_ALLOWABLE_CHECKIN_INTERVAL 				("MinAllowableMobileDeviceCheckInIntervalHours", "18", SettingType.ENV),
	ENABLE_DEVICE_CHECKIN_FEATURE				("EnableMobileManagerMenuInHCHB", "N", SettingType.ENV),
	
	// Disable google now assist functionality 
	DISABLE_GOOGLE_NOW							("DisableGoogleNowRSL", "Y", SettingType.ENV),
	
	RENEWLESS_RSL_ENABLED                          ("RenewlessRSLEnabled","Y", SettingType.ENV);
	
	
	//@formatter:on

	 /**
	 * List of listeners that the client may register to have be notified of when settings change.
	 */
    public final static List<ISettingsChangedListener> _changeListeners= new ArrayList<ISettingsChangedListener>();

    /**
     * Filled once per constant during enum class initialization, so
     * BusinessApplication.getApplication() must already return a usable application before any
     * Settings constant is first touched.
     */
    private final ISettings _settings=BusinessApplication.getApplication().getSettings();
    
    /**
     * Storage key passed to ISettings and matched, ignoring case, by getSetting; it need not
     * resemble the constant's name.
     */
    public final String Name;
    
    /**
     * Held on the constant for callers to read; the shown getters pass only Name and Type to
     * ISettings.
     */
    public final String DefaultValue;
    
    /**
     * Passed with every read and write, so a key shared by a CONFIG and an ENV constant is looked
     * up under each constant's own type.
     */
    public final SettingType Type;
    
    /**
     * Enum constructors are private and run once per constant, in declaration order, when the enum
     * class loads.
     */
    private Settings(String name, String defaultValue, SettingType type)
    {
    	this.Name=name;
    	this.DefaultValue=defaultValue;
    	Type=type;
    }
    
	/**
	 * Returns whatever string ISettings holds for this key and type, with no local caching, so a
	 * value set elsewhere is seen on the next call.
	 */
	public String getValue()
	{
		return _settings.getValue(this.Name, this.Type);
	}

	/**
	 * Conversion from the stored text to a boolean is done by ISettings, not here, and the same
	 * holds for the int, long and double getters.
	 */
	public boolean getValueAsBoolean()
	{
		return _settings.getValueAsBoolean(this.Name, this.Type);
	}

	public int getValueAsInt()
	{
		return _settings.getValueAsInt(this.Name, this.Type);
	}

	public long getValueAsLong()
	{
		return _settings.getValueAsLong(this.Name, this.Type);
	}

	public double getValueAsDouble()
	{
		return _settings.getValueAsDouble(this.Name, this.Type);
	}

    /**
     * The value is forwarded unchanged, including null, which ClearValetCacheInformation uses to
     * blank the Valet server code and user name.
     */
    public void setValue(String value)
    {
    	_settings.setValue(this.Name, value, this.Type);
    }
    
    /**
     * Trigger all of the provided settings to reload themselves from 
     * the database/system properties into memory
     */
    public static void reloadSettings()
    {
        //reload the settings themselves first
    	BusinessApplication.getApplication().getSettings().reloadSettings();
        // Runs after the store reload so that listeners reading settings inside onSettingsChanged
        // see the refreshed values rather than the stale ones.
        onReloadSettings();
    }

	/**
	 * Public so callers can notify listeners without reloading the store; listeners are called
	 * synchronously in the order they were added.
	 */
	public static void onReloadSettings()
	{
		// Iterates the shared ArrayList directly, so a listener that calls addListener from
		// onSettingsChanged makes the loop throw ConcurrentModificationException.
		for (ISettingsChangedListener listener : _changeListeners)
		{
		    listener.onSettingsChanged();
		}
	}

    /**
     * Add a listener to be notified if the settings are changed
     * @param listener
     */
    public static void addListener(ISettingsChangedListener listener)
    {
        // No duplicate check: adding the same listener twice makes it run twice on each reload.
        _changeListeners.add(listener);
    }

    /**
     * Find settings by name
     * @param settingName
     * @return
     */
    public static Settings getSetting(String settingName)
    {
    	// values() returns constants in declaration order, which decides the winner when two
    	// constants share a key.
    	Settings[] settings= Settings.values();
    	for (Settings setting : settings)
        {
            // The match ignores case, so "timezone" finds DB_TIME_ZONE; for "MinNumericChars",
            // CPA_MIN_NUMERIC_CHARS is reached before USR_PWD_NUMERIC_CHARS and is returned.
            if (setting.Name.equalsIgnoreCase(settingName))
            	return setting;
        }
    	
    	// An unknown key only logs a warning and returns null, so callers must check the result
    	// before using it.
    	Logger.warning("Settings", settingName+"Not found");
    	return null;
    }
    
    /*******************************************
     * Cache information to avoid re-querying Valet
     * 
     */
    public static void SetValetCacheInformation(String serverCode, String userName, boolean showRegisterUser)
    {
    	// Both arguments are checked before anything is written, so a bad argument leaves all
    	// three Valet settings untouched instead of half-updated.
    	if (Utilities.isNullOrEmpty(serverCode))
    		throw new IllegalArgumentException("serverCode");

    	if (Utilities.isNullOrEmpty(userName))
    		throw new IllegalArgumentException("userName");

    	// Each setValue call is a separate write; if a later write throws, the earlier ones in
    	// this method stay stored.
    	VALET_SERVERCODE.setValue(serverCode);
		VALET_USERNAME.setValue(userName);
		// The boolean is stored in the same Y/N form as the "N" default declared for
		// VALET_SHOWREGISTERUSER.
		VALET_SHOWREGISTERUSER.setValue(showRegisterUser ? "Y" : "N");
    }
    
    /*******************************************
     * Clear the cached Valet information
     * 
     */
    public static void ClearValetCacheInformation()
    {    	 
    	// Code and user name are set to null, while the flag goes back to "N", the same as its
    	// declared default, rather than null.
    	VALET_SERVERCODE.setValue(null);
		VALET_USERNAME.setValue(null);
		VALET_SHOWREGISTERUSER.setValue("N");
    }

}
