package com.zenlano.android.communications;

/**
 * Exception thrown if the calling client requests the sync to abort programatically
 * 
 *
 */
public class FalconAbortedException extends RuntimeException
{
	/**
	 * Unchecked, so an abort can propagate through code that does not declare it.
	 */
	private static final long serialVersionUID = 1609632458202156153L;

	public FalconAbortedException()
	{
		super();
	}

	/**
	 * @param detailMessage the detail message for this exception.
	 */
	public FalconAbortedException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * @param throwable the cause of this exception.
	 */
	public FalconAbortedException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * @param detailMessage the detail message for this exception.
	 * @param throwable the cause of this exception.
	 */
	public FalconAbortedException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
