/*
 * Gathers the platform services behind one entry point, with one accessor per area such as
 * network, storage or location. It also declares how to set up, start, reset and cancel a timeout
 * service.
 */
package com.zenlano.interfaces;

public interface ISystemAPI
{
	IApplication RunningApplication();
	IApplicationAPI Application();
	boolean isRooted();
	
	ITelephonyAPI Telephony();
	IDeviceAPI Device();
	INetworkAPI Network();
	IPowerAPI Power();
	ILocationAPI Location();
	IServicesAPI Services(); 
	IClipboardAPI Clipboard();
	IInputMethodsAPI InputMethods();
	IStorageAPI Storage();
	IBackgroundServiceAPI BackgroundService();
	IResourcesAPI Resources();
	IMemoryAPI Memory();
	
	void showLockScreen();
	
	/**
	 * The timeout is given in minutes, as it is in resetTimeoutValue.
	 */
	void initializeTimeoutService(String username, String serverCode, int timeoutMinutes);
	void createTimeoutService(IApplication application, int requestId, String timeoutAction, String timeoutLoginAction);
	void startTimeoutService();
	void resetTimeoutValue(int timeoutMinutes);
	void resetTimeoutService();
	void cancelTimeoutService();
	String getTimeoutLoginIntent();
}
