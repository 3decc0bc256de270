package com.zenlano.interfaces;

/**
 * Small interface to control a background service
 */
public interface IBackgroundServiceAPI  {
	/**
	 * Starts the service; the notification class, icon, app name and default idle notification are
	 * set on the service first, and contextObject must be a Context.
	 */
	public void startup(String appName, Object contextObject, int notificationIconResource, Class<?> notificationClass, String defaultIdleNotification);
	public void shutdown();
	public void setBusyNotification(String label);
	public void setIdleNotification(String label);
	public void setIsIdle();
}
