package com.zenlano.interfaces;

/**
 * Input methods and the soft keyboard ("SIP").
 */
public interface IInputMethodsAPI
{
	void log();

	/**
	 * The view is the platform view that holds the focus.
	 */
	boolean hideSip(Object view);
	/**
	 * Takes the same focused platform view as hideSip.
	 */
	boolean showSip(Object view);
}
