package com.zenlano.interfaces;

/**
 * Told on the business thread when a watched time event happens.
 */
public interface IAlarmNotificationListener
{
	/**
	 * A single type; a switch over it should keep a default branch so added constants are still
	 * handled.
	 */
	public enum AlarmType
	{
		/** The local date has changed, e.g. at midnight or after a clock change. */
		LOCALDATE_CHANGED
	}

	/**
	 * @param time
	 *            when the event was noticed.
	 */
	public void onAlarmNotification(AlarmType type, HDateTime time);
}
