package com.zenlano.interfaces;

/**
 * Identifies a kind of screen; implemented by enums, whose name() and ordinal() the view factory
 * logs and uses as the request code.
 */
public interface IViewType
{
	String name();

	/**
	 * Used as a request code, so reordering the enum constants changes the codes.
	 */
	int ordinal();
}
