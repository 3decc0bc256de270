package com.zenlano.interfaces.constants;

/**
 * The connection the device has for talking to the server.
 */
public enum NetworkState
{
	WIFI_CONNECTION_AVAILABLE,
	MOBILE_CONNECTION_AVAILABLE,
	NO_CONNECTIONS_AVAILABLE,
	/**
	 * Kept apart from NO_CONNECTIONS_AVAILABLE, so callers can tell the two cases apart.
	 */
	AIRPLANE_MODE_ENABLED
}
