package com.zenlano.business.presenters;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISystemAPI;

import java.util.List;

/**
 * Contains helper methods for performing automatic upgrades.
 *
 * areWeBelowMinVersion() tells whether the running version is below the enforced minimum version,
 * getMinVersionUpgradeMessage() gives the prompt to show the user, and canWeAskAgent() tells whether
 * enough time has passed since the user was last asked.
 *
 * It depends on DB settings with name DB_LAST_MIN_VERSION, DB_SCHEMA_VERSION and DB_SCHEMA_VERSION_SERVER.
 */
public class AutomaticUpgradeHelper
{
    private final String _ENFORCE_MINVERSION, _MINIMUM_VERSION;
    private final static String DefaultUpgradeMessage = "A recommended version of Pointcare is available. Would you like to update now?";
    private final ISystemAPI _system;
    private final ISettings _settings;

    public final static String DB_LAST_MIN_VERSION = "LastMinVersion";
    public final static String DB_SCHEMA_VERSION = "DBVersion";
    public final static String DB_SCHEMA_VERSION_SERVER = "ServerSchemaVersion";
    
    public final static String DB_LAST_TIME_ASKED_ABOUT_UPGRADE = "LastTimeAskedAboutUpgrade";

    /**
     * @param enforce_name - the name of the setting with values "TRUE" or "FALSE"
     * @param min_name - the name of the setting holding the minimum version allowed.
     *                  The value is a comma separated list, e.g. "1.0.0.0, \"prompt text\"". Only the first unquoted token
     *                  is used for checking; the text in quotes is a user oriented prompt for this upgrade.
     */
    public AutomaticUpgradeHelper(ISystemAPI system, ISettings settings, String enforce_name, String min_name)
    {
        this._system = system;
        this._ENFORCE_MINVERSION = enforce_name;
        this._MINIMUM_VERSION = min_name;
        this._settings = settings;
    }

    /**
     * Check if we are below the minimum version set in the Settings (env)
     *
     * @return true if we are below the minimum version and we should present an alert to the user, false otherwise
     *
     */
    public boolean areWeBelowMinVersion()
    {
        final String ENFORCE = _ENFORCE_MINVERSION;
        final String MINVERSION = _MINIMUM_VERSION;

        // Enforcement is off unless the ENV setting reads true. In that case no other check runs.
        if (!_settings.getValueAsBoolean(ENFORCE, ISettings.SettingType.ENV))
            return false;
        
        final String minVersionRaw = _settings.getValue(MINVERSION, ISettings.SettingType.ENV);
        if (minVersionRaw == null || minVersionRaw.equals(""))
            return false;

        final String thisVersion = this._system.Application().getProgramVersion(); // get our version of software
        if (thisVersion == null || thisVersion.equals(""))
            return false;

        // A schema mismatch, or an unknown schema version, suppresses the prompt.
        if(hasSchemaMismatchBetweenDBAndServer()){
        	Logger.info("MinVersionCheck", "Not asking user to update due to DB and Falcon schema mismatch"); 
        	return false;
        }

        // If user has successfully updated, then skip the upgrade process
        final String lastMinVersionOnSuccessfulUpdate = _settings.getValue(DB_LAST_MIN_VERSION, ISettings.SettingType.DB);
        // The whole raw string is compared, so any change to the prompt text re-arms the check
        // even when the version is the same.
        if (lastMinVersionOnSuccessfulUpdate != null && lastMinVersionOnSuccessfulUpdate.equals(minVersionRaw)){
        	Logger.info("MinVersionCheck",  "Not asking user to update because user has already updated.");
            return false;
        }

        final String minVersion = getMinVersion(minVersionRaw); //TODO: it probably only makes sense to check the first one, but if considered otherwise, rewrite this piece

        //check as long as min version is not null
        if (minVersion != null)
            return isCurrentVersionLessThanMinVersion(thisVersion, minVersion);

        return false;
    }

    // Attempts to get a user friendly upgrade message out of the minversion text.
    // If none found return the default message.
    public String getMinVersionUpgradeMessage ()
    {
    	final String minVersionRaw = _settings.getValue(_MINIMUM_VERSION, ISettings.SettingType.ENV);
    	String upgradeMsg = DefaultUpgradeMessage;

    	if (minVersionRaw != null && !minVersionRaw.equals(""))
        {  
    		
    		 final int len = minVersionRaw.length();
             int idx1 = minVersionRaw.indexOf('\"');
             // A quote in the last position has nothing after it, so no message is searched for.
             if (idx1 > -1 && idx1 + 1 < len){
                 int idx2 = minVersionRaw.indexOf('\"', idx1 + 1);
                 if (idx2 > -1)
                	 upgradeMsg = minVersionRaw.substring(idx1 + 1, idx2);
             }
        }
    	
    	return upgradeMsg;
    }

    /**
     * @param minVersionRaw is a comma separated string, e.g. "1.0.0.0, \"prompt text\""
     * @return the first unquoted token longer than one character, or null if none
     */
    private String getMinVersion(final String minVersionRaw)
    {
    	// Each item is trimmed. An item that starts with a quote or is one character or shorter is
    	// skipped. For example, ", 1.45, \"x\"" returns 1.45.
    	final String[] list = minVersionRaw.split(","); //ex string  "1.45" " version 7" "\"what to do\""

        for (String str : list)
        {
        	if (str != null){
	        	str = str.trim();
	        	final int length = str.length();
	        	if (length > 1 && str.charAt(0) != '\"') //don't return one in quotes;
	        		return str;
	    	}
        }

        //we treat min version as null because we couldn't find anything
        return null;
    }

    private boolean isCurrentVersionLessThanMinVersion(final String thisVersion, final String minVersion)
    {
        // Both versions must split into the same number of integer parts to be compared.
        final List<Integer> minVersionTokenList = Utilities.splitToIntegers(minVersion, ".", true);
        final List<Integer> thisVersionTokenList = Utilities.splitToIntegers(thisVersion, ".", true);

        // if the two are not the same size, let's stop comparison and treat them as equal
        // which means we will NOT enforce the rule that we are below the min version
        // also we should log an error
        if (minVersionTokenList.size() != thisVersionTokenList.size())
        {
            Logger.error("MinVersionCheck", "Error comparing this-'" + thisVersion + "' and min '" + minVersion + "'");
            return false;
        }

        final int size = thisVersionTokenList.size();
        for (int i = 0; i < size; i++)
        {
            final int thisVersionToken = thisVersionTokenList.get(i);
            final int minVersionToken  = minVersionTokenList.get(i);

            if (thisVersionToken == minVersionToken)
            {
                continue; // then this token is equal, so we don't need to do anything, let's go down the line comparing other tokens
            }
            else if (thisVersionToken < minVersionToken)
            {
                return true; // then we know that this token of ours is less than the min token, and the rest we don't care.
            }
            else
            {
                return false; // then we know that this token of ours is greater than min token, and the rest we don't care.
            }
        }
        
        return false; // then the versions are exactly the same
    }

    /**
     * Checks to see if the version of falcon is the same as the version of the database
     * @return returns true if versions do not match or either version is not known
     */
  	private boolean hasSchemaMismatchBetweenDBAndServer()
  	{
  		// A value of 0 or less is treated as unknown, which counts as a mismatch.
  		int serverSchemaVersion = _settings.getValueAsInt(DB_SCHEMA_VERSION_SERVER, ISettings.SettingType.DB);
  		if(serverSchemaVersion > 0){
  			int dbSchemaVersion = _settings.getValueAsInt(DB_SCHEMA_VERSION, ISettings.SettingType.DB);
  			if(dbSchemaVersion > 0){
  				return serverSchemaVersion != dbSchemaVersion;
  			}
  		}
  		return true;
  	}

    /**
     * Allows asking only when the last recorded time is missing or more than one hour away, in
     * either direction. This lets a clock set backwards still block within an hour.
     */
    public boolean canWeAskAgent()
    {
        boolean yes = true;
        String lastTime = _settings.getValue(DB_LAST_TIME_ASKED_ABOUT_UPGRADE, ISettings.SettingType.DB);
        HDateTime dt = new HDateTime();
        if (lastTime != null && lastTime.length() > 0)
        {
            HDateTime lastDate = HDateTime.valueOf(lastTime); 
            long diff = dt.getTime() - lastDate.getTime();
            // The window is plus or minus 3,600,000 ms, and both bounds are inclusive.
            yes = ! ((diff <= 1000L * 60 * 60) && (diff >= -1000L * 60 * 60)); // this means if the diff is less than or equal to 60 minutes, don't Ask
        
            if (!yes)
            {
                final long diffSec = diff / 1000;
                // The minutes value truncates toward zero and can be negative if the stored time
                // is in the future.
                final long diffMin = diffSec / 60;
                Logger.info("MinVersionCheck", "Skipping minimum version check because we asked " + diffMin + " minutes ago.");
            }
        }

        return yes;
    }
}
