package com.zenlano.core;

import com.zenlano.interfaces.constants.HCHBApplications;

/**
 * The application this process runs as; the Application class sets it at start-up.
 */
public class Client {
	/**
	 * The field has the class's name, so it is read as Client.Client.
	 */
	public static HCHBApplications Client = HCHBApplications.Unknown;
}
