package com.zenlano.interfaces;

/**
 * Small interface to control a background service
 */
public interface IBackgroundServiceAPI  {
	/**
	 * Starts the service; requestBatch is passed on with the options and broadcast listener name.
	 */
	public void startup(String context, Object options, int requestBatch, Class<?> intentServiceType, String broadcastListenerName);
	public void shutdown();
	public void setBusyNotification(String label);
	public void setIdleNotification(String label);
	public void setIsIdle();
}
