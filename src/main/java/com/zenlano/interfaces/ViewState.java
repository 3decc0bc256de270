package com.zenlano.interfaces;

/**
 * Tracks the lifecycle stage of a view.
 */
public enum ViewState
{
	Active,      // View is active
	WithChild,   // The view has started another view (typically a dialog)
	/**
	 * A Closed view may still show until its finishing completes.
	 */
	Closed       // The view has *started* the finish process
}
