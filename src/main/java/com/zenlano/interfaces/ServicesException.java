/*
 * Checked exception thrown by IServicesAPI.openIntentWithData; it carries only a message.
 */
package com.zenlano.interfaces;

public class ServicesException extends Exception 
{
	private static final long serialVersionUID = 9038787250272875220L;
	
    public ServicesException ( String p_message) 
	{
		super(p_message);
	}
}
