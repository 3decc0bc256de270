package com.zenlano.interfaces;

/**
 * Receives the outcome of asking the user for the permissions the app needs.
 */
public interface IAppPermissionsResultCallback
{
	/**
	 * One flag for the whole request, not one per permission.
	 */
	public void onPermissionResult(boolean granted);
}
