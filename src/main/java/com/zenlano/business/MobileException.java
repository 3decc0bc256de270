/*
 * Unchecked exception that carries a message, a cause, or both, so callers need not declare it.
 */
package com.zenlano.business;

public class MobileException extends RuntimeException
{
	public MobileException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public MobileException(String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public MobileException(Throwable throwable)
	{
		super(throwable);
	}
}
