package com.zenlano.rsl.business;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISettings;
import com.zenlano.interfaces.ISystemAPI;

/**
 * RSL-specific backup file names, built with "rsl" as the prefix.
 */
public class RSLDatabaseFunctions extends com.zenlano.business.DatabaseFunctions
{
    public RSLDatabaseFunctions(IBasePresenter presenter, IDatabase db, ISystemAPI system, ISettings appSettings)
    {
        super(presenter, db, system, appSettings);
    }


    /**
     * Get the backup file for the current agent
     * @return the backup file name
     */
    public static String getBackupFilename()
    {
        // Reads the account id as an int, unlike ICD.getICDFilePath, which uses its string value.
        return getBackupFilename(Settings.SERVER_CODE.getValue(), Settings.ACCOUNT_ID.getValueAsInt());
    }

    /**
     * Get the current agent's inplace backup file name
     */
    public static String getInplaceBackupFilename_CurrentAgent()
    {
        return getInplaceBackupFilename(Settings.SERVER_CODE.getValue(), Settings.ACCOUNT_ID.getValueAsInt());
    }

    /**
     * Get the current agent's legacy inplace backup file name
     */
    public static String getLegacyInplaceBackupFilename_CurrentAgent()
    {
    	return getLegacyInplaceBackupFilename(Settings.SERVER_CODE.getValue(), Settings.ACCOUNT_ID.getValueAsInt());
    }

    
    /**
     * Get the backup file for the supplied server code and account id
     * @return the backup file name
     */
    public static String getBackupFilename(String serverCode, int accountId)
    {
        // The int is turned back into a string, so an account id of 42 is passed as "42".
        return createBackupFilename("rsl", serverCode, Integer.toString(accountId));
    }

    /**
     * Get inplace backup file name for the supplied server code and account id
     */
    public static String getInplaceBackupFilename(String serverCode, int accountId)
    {
        return createInplaceBackupFilename("rsl", serverCode, Integer.toString(accountId));
    }

    /**
     * Get legacy inplace backup file name for the supplied server code and account id
     */
    public static String getLegacyInplaceBackupFilename(String serverCode, int accountId)
    {
    	// Same inputs as getInplaceBackupFilename but a different builder, so the legacy naming
    	// can still be found.
    	return createLegacyInplaceBackupFilename("rsl", serverCode, Integer.toString(accountId));
    }

}
