package com.zenlano.interfaces;

/**
 * The phone network and dialling.
 */
public interface ITelephonyAPI
{
	String getNetworkOperator();
	String getNetworkOperatorName();
	int getNetworkType();
	/**
	 * Returns whether dialling could be started.
	 */
	boolean dialPhoneNumber(String phoneNumber);
	void log();
}
