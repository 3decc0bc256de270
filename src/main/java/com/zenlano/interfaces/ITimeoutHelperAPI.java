package com.zenlano.interfaces;

/**
 * The inactivity timeout that locks the app.
 */
public interface ITimeoutHelperAPI
{
	void start();
	void cancel();
	void reset();
	String getTimeoutLoginIntent();
	/**
	 * In minutes, like initializeTimeoutService.
	 */
	void resetTimeoutValue(int timeoutInMinutes);
	void initializeTimeoutService(String username, String serverCode, int timeoutInMinutes);
	void showLockScreen();
}
