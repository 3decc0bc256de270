package com.zenlano.interfaces;

/**
 * A running asynchronous location reading.
 */
public interface ILocationReadingRequest
{
	/**
	 * Ends the reading; no result follows.
	 */
	public void stop();

	/**
	 * Ends the reading and releases a caller waiting for it.
	 */
	public void abort();
}
