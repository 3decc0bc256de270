package com.zenlano.interfaces;

/**
 * Screens that the shared library presenters start, as opposed to the application's own view
 * types.
 */
public enum LibViewTypes implements IViewType
{
	/**
	 * Implements IViewType, so it can go wherever the application's view types go.
	 */
	MemTest,
	SQLQueryResults
}
