package com.zenlano.interfaces;

/**
 * A listener that can be told to skip the next change event, so code can change a control
 * without the change being reported as the user's.
 */
public interface IIgnoreNext
{
	/**
	 * Set this before changing the control in code; only the next event is skipped.
	 */
	public void ignoreNext(boolean ignore);

	public boolean isNextIgnored();
}
