package com.zenlano.rsl.db.lw;

/**
 * A lightweight holder for an alert's label and description.
 */

public final class AlertDetails 
{
	private final String _label;
	private final String _description;
	
	/**
	 * Both values are stored as given, and null is not rejected.
	 */
	public AlertDetails(String label, String description)
	{
		_label = label;
		_description = description;
	}
	
	public String getLabel()
	{
		return _label;
	}
	
	public String getDescription()
	{
		return _description;
	}
}
