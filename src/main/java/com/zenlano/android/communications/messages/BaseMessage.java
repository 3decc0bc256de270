/*
 * Shared base for the request messages, keeping the last reply packet so callers can inspect it
 * after a call.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FilePacket;

public class BaseMessage
{
	public static final String UTF8_ENCODING = "UTF-8";
    public static final int LEGACY_REQUEST_ID = -1;


    public FilePacket getResponse()
	{
		return _response;
	}

	public FilePacket.ErrorTypes getErrorType()
	{
		return _response.getErrorType();
	}

    protected FilePacket _response;
}
