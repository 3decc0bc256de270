package com.zenlano.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Central access point for application-wide services, storage paths, credentials, check-in
 * scheduling, shutdown and data wiping.
 */
public interface IApplication
{
	public ISystemAPI getSystem();
	public ISettings getSettings();
	/**
	 * Can throw IOException, so callers must handle a failure to open or reach the database.
	 */
	public IDatabase getDatabase() throws IOException;
	public Context getGlobalContext();
	public String getBasePath();
	public String getDatabasePath();
	public String getDBPassword();
	public Uri getFileProviderUri(File file);
	public boolean isTablet();
	public boolean isPlayStoreVersion();
	public PackageManager getPackageManager();
	public Class<?>  getStartupClass();
	public void setUserCredentialCache(IUserCredentials credentialCache);
	public IUserCredentials getUserCredentialCache();
	
	public void startCheckInService(String serverCode);
	/**
	 * The lastCheckInMillis and checkInIntervalHours overload lets a caller set the check-in timing;
	 * the serverCode-only overload takes no such values.
	 */
	public void startCheckInService(String serverCode, long lastCheckInMillis, int checkInIntervalHours);
	public void cancelCheckInService();
	public void broadCastDeviceRegistration(String serverCode, String deviceId, String deviceToken, String deviceKey, String deviceEncKey, String deviceSigKey);
	
	public void prepareApplicationForShutdown();
	/**
	 * The no-argument overload takes no showMessage flag; this one lets the caller choose whether
	 * a message is shown.
	 */
	public void prepareApplicationForShutdown(boolean showMessage);
	public void restartApplication(long msDelay, Map<String, String> options);
	public void showErrorMessage(String message, boolean fatal);
	public void showUnCaughtExceptionErrorMessage(Throwable t);
	
	public void checkIfDBIOisAllowed();
	public boolean isDatabasePopulated();
	
	public boolean getCurrentUserIsDeleted();  
	public void setCurrentUserIsDeleted(boolean value); 

	public String getInactiveUsersMessage();	 
	public void setActiveUserAfterCurrentUserIsDeleted();
	public void wipeApplicationDataForInactiveUsers();
	/**
	 * Takes the server code, username and account id of the user whose data is wiped, so the data of
	 * a user other than the current one can be wiped.
	 */
	public void wipeApplicationDataForUser(String serverCode, String username, String accountId);
	public void wipeAllApplicationData();
	public void setLastCheckIn(long nextCheckIn);
	/**
	 * Hands the Runnable to the business layer instead of running it on the caller's thread.
	 */
	public void postBusiness(Runnable todo);	
		
	public Intent generateInstallIntent(Uri fileUri);
}
