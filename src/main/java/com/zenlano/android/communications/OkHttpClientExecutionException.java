package com.zenlano.android.communications;

import java.io.IOException;

/**
 * Thrown when an OkHttp call fails to execute (no connection, timeout...); the original
 * IOException is kept as the cause.
 */
public class OkHttpClientExecutionException extends IOException
{
	private static final long serialVersionUID = 4086411327095812643L;

	/**
	 * @param cause the IOException thrown by the call.
	 */
	public OkHttpClientExecutionException(IOException cause)
	{
		// The message becomes the cause's toString, and the cause stays reachable through
		// getCause.
		super(cause);
	}
}
