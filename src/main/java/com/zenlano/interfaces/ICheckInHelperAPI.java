package com.zenlano.interfaces;

/**
 * Periodic device check-ins with the server.
 */
public interface ICheckInHelperAPI
{
	/**
	 * The last check-in is in milliseconds, but the interval is in hours.
	 */
	void startCheckInService(String serverCode, long lastCheckInInMilli, int checkInIntervalHours);
	void cancel();
	void setLastCheckIn(long lastCheckInMillis);

	/**
	 * Runs one check-in now.
	 */
	void checkIn();
}
