package com.zenlano.android.db;

/**
 * This class can be used to deal with any trace if its useful to trace
 * debugging information, otherwise of interactions with the database
 *
 */
public interface Trace {
	/**
	 * Receives one message per call; the interface says nothing about ordering, threading or null
	 * messages.
	 */
	public void trace(String message);
}
