package com.zenlano.interfaces;

/**
 * Facts about the device and its operating system.
 */
public interface IDeviceAPI
{
	/**
	 * Whether the device runs at least the given SDK level.
	 */
	boolean isDeviceCompatible(int OS);
	long getGooglePlayServicesVersion();
	String getID();
	String getModel();
	String getOSVersion();
	String getOSRelease();
	/**
	 * An integer level, on the same scale as the argument of isDeviceCompatible.
	 */
	int getSDKVersion();
	String getBrand();
	String getDisplayType();
	String getRuntimeName();
	String getRuntimeVersion();
	void log();
}
