/*
 * Declares the calls for checking connectivity, switching Wi-Fi, opening wireless and
 * airplane-mode settings, pinging a host and reading the device's network identifiers.
 */
package com.zenlano.interfaces;

import com.zenlano.interfaces.constants.NetworkState;

/**
 * Network state and control of the radios.
 */
public interface INetworkAPI
{
	boolean areNetworksAvailable();
	void enableWifi(boolean state);
	boolean launchWirelessSettings();
	NetworkState getNetworkState();
	void disableAirplaneMode();
	void launchAirplaneModeSettings();
	/**
	 * Targets the address endIP, with the timeout given in seconds rather than milliseconds.
	 */
	PingResult ping(String endIP, int numTries, int timeoutInSeconds, int ttl);
	boolean canPing();
	boolean isWIFIConnected();
	boolean isCellNetworkConnected();
	String getMacAddress();
	String getWifiState();
}
