package com.zenlano.interfaces;

/**
 * Receives the result of an asynchronous location reading.
 */
public interface ILocationReadingListener
{
	/**
	 * Called once per request, with a reading that may be invalid (see LocationReading.isValid)
	 * and the tag the request was started with.
	 */
	public void onLocationReadingComplete(LocationReading reading, Object tag);
}
