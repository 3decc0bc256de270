/*
 * Declares how the rest of the app reads application configuration and build information: a
 * Properties object of settings, program version and package code, last update time and path,
 * environment checks, and server host names. The string constants hold fixed key names.
 */
package com.zenlano.interfaces;

import java.util.Properties;

public interface IApplicationAPI {

	/**
	 * Each constant's value differs from its name: CONFIG_IDP_TOKEN_URL holds IDP_SERVER_URL and
	 * CONFIG_VERSION_ZONE holds ZONE.
	 */
	public static final String CONFIG_IDP_TOKEN_URL = "IDP_SERVER_URL";

	public static final String CONFIG_VALET_URL = "VALET_URL";

	public static final String CONFIG_FALCON_URL = "FALCON_URL";
	
	public static final String CONFIG_VERSION_ZONE = "ZONE";
	
	public static final String CONFIG_VERSION_TAG = "VERSION_TAG";
	
	public static final String APIM_DOMAIN = "APIM_DOMAIN";
	
	public Properties getApplicationConfig();
	
	public String getProgramVersion();
	
	public String getProgramVersionWithEnvironment();
	
	public int getPackageVersionCode();

	public Long getApplicationLastUpdated();

	public String getApplicationPathname();

	boolean isDevEnvironment();
	boolean isQAEnvironment();
	boolean isDevQAorStagingEnvironment();
	boolean isStagingEnvironment();
	
	public void log();
	
	public String getEnvironmentName();
	
	public String getEnvironmentZone();
	
	public String getApimDomain();
	
	public String getIDPServiceHostURL();
	
	public String[] getDefaultFalconHosts();
	
	public String[] getValetServers();
}
