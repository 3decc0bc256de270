/*
 * Names the keys under which settings are stored and declares how settings are read and written.
 * Each name-based read or write pairs a key with a SettingType, and the typed getters return the
 * value as a boolean, double, int or long instead of a String. Three setValue overloads differ:
 * one without a save flag, one with a saveNow flag, and one addressed by agent ID, a type char and
 * an active flag.
 */
package com.zenlano.interfaces;

public interface ISettings
{
	public static final String VISIT_SCHEDULED_ALERTS = "VisitScheduledAlerts";
	public static final String APP_CRASHED_SETTING = "RSLCrashed";
    public static final String DB_CORRUPTION_SETTING = "DBCorrupted";
    public static final String LAST_WTF_ERROR_SETTING = "TF_ERROR";
	public static final String CONFIG_LAST_CHECK_IN = "ConfigLastCheckIn";
	public static final String CONFIG_CHECK_IN_INTERVAL = "ConfigMobileDeviceCheckInIntervalHours";
	public static final String CONFIG_ENABLE_DEVICE_CHECKIN_FEATURE = "ConfigEnableMobileManagerMenuInHCHB";
	public static final String CONFIG_MIN_ALLOWABLE_CHECKIN_INTERVAL = "ConfigMinAllowableMobileDeviceCheckInIntervalHours";
    /**
     * The stored key strings differ from the constant names, so code reading the store raw must
     * use the values; for example, CPA_MIN_LENGTH is stored as MinimumCharacterRequirements.
     */
    public static final String CPA_MIN_LOWER_ALPHA  = "MinLowerAlphaChars";
    public static final String CPA_MIN_UPPER_ALPHA  = "MinUpperAlphaChars";
    public static final String CPA_MIN_NUMERIC      = "MinNumericChars";
    public static final String CPA_MIN_LENGTH       = "MinimumCharacterRequirements";
    public static final String CPA_MIN_COMPLEX      = "ComplexCharacterRequirements";

    /**
     * Lockout keys follow the same pattern; for example, CPA_LOCKOUT_EPOCH_TIME is stored as
     * LockoutTime and CPA_FAILED_ALLOWED as AttemptsBeforeLockout.
     */
    public static final String CPA_LOCKOUT_DURATION     = "LockoutRestrictionInMinutes";
    public static final String CPA_LOCKOUT              = "LockoutFeature";
    public static final String CPA_FAILED_ALLOWED       = "AttemptsBeforeLockout";
    public static final String CPA_CURRENT_INVALID_ATTEMPTS= "CurrentInvalidAttempts";
    public static final String CPA_LOCKOUT_EPOCH_TIME   = "LockoutTime";
    public static final String CPA_WIPE_DATA_ON_LOCKOUT = "LockoutWipeData";

    public static final String NEW_ADMISSION_ALERTS         = "NewAdmissionAlerts";
    public static final String NEW_REFERRAL_ALERTS          = "NewReferralAlerts";
    public static final String ALL_ADMISSION_ALERTS        = "AllAdmissionAlerts";
    public static final String ALL_REFERRAL_ALERTS          = "AllReferralAlerts";
    public static final String NONADMIT_ALERTS              = "NonAdmitAlerts";
	public static final String RTC_DISCREPANCIES            = "RTCDiscrepancies";
	public static final String PW_FORCE_CHANGE              = "pwForceChange";
	
	/**
	 * Every name-based getter, and the three- and four-argument setValue overloads, take one of
	 * these values with the key.
	 */
	public static enum SettingType
	{
		ENV,
		DB,
		CONFIG,
		CONFIGPERACCOUNT,
		TRIGGER
	}

	void moveSettingsToUser();
    void setAccount(String name, String value, int accountID);
    String getValue(String name, SettingType type);
    /**
     * Addresses a setting by agent ID and name with no SettingType, like the five-argument
     * setValue below.
     */
    String getValue(int agentID, String name);
    boolean getValueAsBoolean(String name, SettingType type);
    double getValueAsDouble(String name, SettingType type);
    int getValueAsInt(String name, SettingType type);
    long getValueAsLong(String name, SettingType type);
    void setValue(String name, String value, SettingType type);
    /**
     * Same as the three-argument form, plus a saveNow flag passed by the caller.
     */
    void setValue(String name, String value, SettingType type,boolean saveNow);
    void setValue(int agentID, char type, int activeFlag, String name, String value);
    void reloadSettings();
}
