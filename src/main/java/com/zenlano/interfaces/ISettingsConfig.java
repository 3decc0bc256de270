package com.zenlano.interfaces;

/**
 * A store of string settings on the device; writes are kept until commit().
 */
public interface ISettingsConfig
{
	/**
	 * Returns null when the key has no value.
	 */
	public String getString(String key);

	/**
	 * Held back until commit(); call it after the last put.
	 */
	public void putString(String key, String settingsValue);

	public void commit();
}
