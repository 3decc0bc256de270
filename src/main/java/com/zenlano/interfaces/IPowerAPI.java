package com.zenlano.interfaces;

/**
 * Battery state and the power requirements (flags below, or-ed together) the app holds.
 */
public interface IPowerAPI
{
	/**
	 * Each flag is a distinct bit, so flags combine with | and are tested with &, e.g. CPU |
	 * NETWORK = 17.
	 */
	int CPU = 1;
	int SCREEN_DIM = 2;
	int SCREEN_BRIGHT = 4;
	int KEYBOARD_LIGHT = 8;
	int NETWORK = 16;
	int STORAGE_CARD = 32;

	/**
	 * Battery level in percent, -1 when unknown.
	 */
	int getLevel();
	String getStatus();
	void log();

	/**
	 * Replaces the current requirements; 0 releases them. Returns false when a flag could not be
	 * honoured.
	 */
	boolean setPowerRequirements(int flags);
}
