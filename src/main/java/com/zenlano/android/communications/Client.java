/*
 * Holds one static, process-wide client type setting, starting as Unknown.
 */
package com.zenlano.android.communications;

public class Client {

	public static enum ClientType 
	{
		Unknown,
		Pointcare,
		RSL
	}


	public static ClientType Client = ClientType.Unknown;
}
