package com.zenlano.interfaces;

import java.io.Serializable;

/**
 * A place that can be shown on a map or used for directions. Addresses travel between screens
 * inside Intents, hence Serializable.
 */
public interface IAddress extends Serializable
{
	String getAddressString();

	/**
	 * Whether the coordinates are known, so the place can be put on a map.
	 */
	boolean isMappable();

	/**
	 * Boxed: unboxing a null value throws NullPointerException, so check isMappable before reading
	 * these as double.
	 */
	Double getLatitude();
	Double getLongitude();

	String getStreet();
	String getCity();
	String getState();
	String getZip();

	String getName();
	String getAddressType();
	String getPhone();

	/**
	 * The text to look the place up with when it has no coordinates.
	 */
	String getSearchString();

	/**
	 * Keeps coordinates found for the address, read back by getGeopointValues.
	 */
	void setGeopoint(double latitude, double longitude);

	/**
	 * {latitude, longitude} as set by setGeopoint.
	 */
	Double[] getGeopointValues();
}
