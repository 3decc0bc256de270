/*
 * Immutable package and activity name pair; IServicesAPI.retrieveIntentHandlers returns a list of
 * these.
 */
package com.zenlano.interfaces;

public class IntentHandler
{
	public final String PackageName;
	public final String ActivityName;
	
	public IntentHandler(String packageName, String activityName)
	{
		PackageName = packageName;
		ActivityName = activityName;
	}
}
