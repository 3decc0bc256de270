package com.zenlano.interfaces;

/**
 * A point given by GPS coordinates in degrees.
 */
public interface IGPSLocation
{
	/**
	 * Whether the coordinates hold a real position.
	 */
	public boolean isValid();

	/**
	 * The coordinates mean something only when isValid() is true.
	 */
	public double getLatitude();

	public double getLongitude();
}
