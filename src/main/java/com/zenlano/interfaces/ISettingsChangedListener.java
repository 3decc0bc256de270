package com.zenlano.interfaces;

/**
 * Told when the settings have been reloaded.
 */
public interface ISettingsChangedListener
{
	/**
	 * Called after the reload, so settings read here already have the new values.
	 */
	public void onSettingsChanged();
}
