/*
 * Decides whether to prompt the user about a newer program version. Version strings are split on
 * dots into integers and compared part by part from the left, either over every part or, for the
 * schema check, over the first three only; mismatched part counts give false. canWeNagAgent
 * combines the enabled flag, a check that the stored DB and server schema versions agree, and the
 * time since the last prompt stored in DB settings.
 */
package com.zenlano.business.presenters;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISystemAPI;

import java.util.List;

/**
 * <pre>
 * Rules for nagging:
 *  (1)  Based on nag-minutes setting
 *  (2)  Do not nag unless DB and Falcon schema are in agreement.
 * </pre>
 */
public class ValetNagHelper
{
    /**
     * Names of DB-type settings; the schema and last-asked keys are read by the checks below.
     */
    public static final String DB_VALET_MESSAGE_FROM_FALCON = "ValetMesssageFromFalcon";
    public static final String DB_SCHEMA_VERSION = "DBVersion";
    public static final String DB_SCHEMA_VERSION_SERVER = "ServerSchemaVersion";
    public static final String DB_LAST_TIME_ASKED_ABOUT_UPGRADE = "LastTimeAskedAboutUpgrade";
    /**
     * Fixed at construction; when false, canWeNagAgent always returns false.
     */
    private final boolean _nagEnabled;
    private final String _latestVersion;
    private final ISystemAPI _system;
    private final ISettings _settings;
    private static final String LOGTAG = "ValetNagHelper";

    public ValetNagHelper(ISystemAPI sys, ISettings settings, boolean nagEnabled, String latestVersion)
    {
        _system = sys;
        _settings = settings;
        _nagEnabled = nagEnabled;
        _latestVersion = latestVersion;
    }

    /**
     * Is latest version above current version?
     * <p/>
     * This is not just a string compare.  Instead it is comparing numerical
     * values in the version string.  Major version numbers rule, of course.
     * For example:
     * 0.9.1.1 is less than 1.0.0.0
     * 0.8.4.57 is less than 0.9.1.1
     * 0.9.1.35 is greater than 0.9.0.12
     * 0.9.2.3 is greater than 0.9.1.987
     */
    public boolean areWeBelowLatestVersion()
    {
        // A missing latest or current version gives false, so no upgrade is reported when either
        // is unknown.
        if (Utilities.isNullOrEmpty(_latestVersion))
        {
            Logger.info(LOGTAG, "Could not get latest version number.");
            return false;
        }

        String currentVersion = _system.Application().getProgramVersion();
        if (currentVersion == null || currentVersion.equals(""))
        {
            Logger.info(LOGTAG, "Could not get current version number.");
            return false;
        }

        return isCurrentVersionLessThanLatestVersion(currentVersion, _latestVersion);
    }

    private static boolean isCurrentVersionLessThanLatestVersion(String currentVersion, String latestVersion)
    {
        List<Integer> latestVersionParts = Utilities.splitToIntegers(latestVersion, ".", true);
        List<Integer> currentVersionParts = Utilities.splitToIntegers(currentVersion, ".", true);

        // Different part counts, such as 1.2 against 1.2.0, are logged and treated as not below.
        if (latestVersionParts.size() != currentVersionParts.size())
        {
            Logger.error(LOGTAG, "Error comparing this version '" + currentVersion + "' and latest version '" + latestVersion + "'");
            return false;
        }

        int count = currentVersionParts.size();
        for (int i = 0; i < count; i++)
        {
            int valid = currentVersionParts.get(i);
            int latest = latestVersionParts.get(i);
            if (valid == latest)
            {
                continue;
            }
            else if (valid < latest)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    /***
     * The latest version will cause a schema-upgrade if we see a difference
     * between major, minor, and bug number. The build number is left out
     * of the comparison.
     */
    public boolean willLatestVersionUpgradeSchema()
    {
        if (Utilities.isNullOrEmpty(_latestVersion))
        {
            Logger.info(LOGTAG, "Could not get latest version number.");
            return false;
        }

        String currentVersion = _system.Application().getProgramVersion();
        if (Utilities.isNullOrEmpty(currentVersion))
        {
            Logger.info(LOGTAG, "Could not get current version number.");
            return false;
        }

        return checkIfLatestVersionWillUpgradeSchema(currentVersion, _latestVersion);
    }

    private static boolean checkIfLatestVersionWillUpgradeSchema(String currentVersion, String latestVersion)
    {
        List<Integer> latestVersionParts = Utilities.splitToIntegers(latestVersion, ".", true);
        List<Integer> currentVersionParts = Utilities.splitToIntegers(currentVersion, ".", true);

        if (latestVersionParts.size() != currentVersionParts.size())
        {
            Logger.error(LOGTAG, "Error comparing this version '" + currentVersion + "' and latest version '" + latestVersion + "'");
            return false;
        }

        int count = currentVersionParts.size();
        if (count > 3)
        {
            count = 3;
        }

        for (int i = 0; i < count; i++)
        {
            int valid = currentVersionParts.get(i);
            int latest = latestVersionParts.get(i);
            if (valid == latest)
            {
                continue;
            }
            else if (valid < latest)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return false;
    }

    /***
     * This checks that the schema version in the DB is the same as the schema
     * version on Falcon.  Unknown (non-positive) versions count as the same.
     */
    public static boolean schemaIsSameBetweenDBAndServer(ISettings settingsAPI)
    {
        // Only two positive values that differ give false: server 5 with local 0 gives true,
        // server 5 with local 4 gives false.
        int serverSchemaVersion = settingsAPI.getValueAsInt(DB_SCHEMA_VERSION_SERVER, ISettings.SettingType.DB);
        if (serverSchemaVersion > 0)
        {
            int localDbVersion = settingsAPI.getValueAsInt(DB_SCHEMA_VERSION, ISettings.SettingType.DB);
            if (localDbVersion > 0)
            {
                if (serverSchemaVersion != localDbVersion)
                {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean canWeNagAgent(boolean ignoreDBAndServerSchema, int nagMinutes)
    {
        if (!_nagEnabled)
        {
            return false;
        }

        // Callers can skip the schema agreement check.
        if (!ignoreDBAndServerSchema)
        {
            if (!schemaIsSameBetweenDBAndServer(_settings))
            {
                Logger.info(LOGTAG, "Not asking user to update due to DB and Falcon schema mismatch");
                return false;
            }
        }

        // The long literal makes the multiplication long, so large minute counts do not overflow
        // int; 60 minutes gives 3,600,000.
        long nagTimeMinutesInMilliseconds = nagMinutes * 60000L;

        String lastAskedString = _settings.getValue(DB_LAST_TIME_ASKED_ABOUT_UPGRADE, ISettings.SettingType.DB);
        HDateTime nowDateTime = new HDateTime();

        // A prompt never recorded means the user can be asked now.
        if (lastAskedString == null || lastAskedString.length() <= 0)
        {
            return true;
        }

        HDateTime lastAskedDateTime = HDateTime.valueOf(lastAskedString);
        long difference = nowDateTime.getTime() - lastAskedDateTime.getTime();

        // The gap is checked in both directions, so a stored time further in the future than the
        // window also allows a prompt; with 60 minutes, a prompt 30 minutes ago (1,800,000)
        // blocks, and exactly 60 minutes still blocks because the test is strict.
        if (difference > nagTimeMinutesInMilliseconds || difference < -nagTimeMinutesInMilliseconds)
        {
            // more than nagMinutes since we last asked
            return true;
        }
        else
        {
            Logger.info(LOGTAG, "Not nagging agent because we asked within the last " + nagMinutes + " minutes.");
            return false;
        }
    }

}
