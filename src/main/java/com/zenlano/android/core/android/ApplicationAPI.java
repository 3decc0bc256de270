/*
 * Supplies the application version, package details and environment settings from the Android
 * context and a properties asset. getApplicationConfig loads the asset named by
 * Client.Client.configFileName once, validates it, and caches the parsed hosts, zone, tag and APIM
 * domain in fields. The plain getters only return those fields, so they give null until
 * getApplicationConfig has run, and the environment checks throw NullPointerException before then.
 * Missing Falcon hosts, a blank Falcon entry or a missing APIM domain raise
 * ConfigurationException.
 */
package com.zenlano.android.core.android;

import android.content.Context;

import com.zenlano.core.Client;
import com.zenlano.core.ConfigurationException;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IApplicationAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationAPI implements IApplicationAPI {

	private final Context _context;	
	private Properties _configFile;
	private String mIDPServerHost;
	private String mApimDomain;
	private String _environmentZone;
	private String _environmentName;
	private String[] _defaultFalconHosts;
	private String[] _defaultValetServers;
	private static final String DEFAULT_SERVER_URLS = "valet1,valet2";
	
	public ApplicationAPI(Context context)
	{
		_context = context;		
	}
	
	@Override
	public String getProgramVersion() 
	{
		return PackageInformation.getVersionName( _context, _context.getClass());
	}

    @Override
    public String getProgramVersionWithEnvironment() {
        String version = getProgramVersion();

        if (Utilities.isNullOrEmpty(version)) {
            return "";
        }

        // Rewrites release-candidate versions: "1.2.3-rc.4" becomes "1.2.3-4", while any other
        // form, such as "1.2.3", is kept as is. With VERSION_TAG "QA" the result is "QA -
        // 1.2.3-4".
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+)-rc\\.(\\d+)");
        Matcher matcher = pattern.matcher(version);
        if (matcher.matches()) {
            version = matcher.group(1) + "-" + matcher.group(2);
        }

        // On the first load this may throw ConfigurationException from the validation in
        // getApplicationConfig.
        Properties applicationConfig = getApplicationConfig();

        if (applicationConfig == null) {
            return version;
        }

        String zone = applicationConfig.getProperty("VERSION_TAG", "");
        if (Utilities.isNullOrEmpty(zone)) {
            return version;
        }

        return String.format("%s - %s", zone, version);
    }

	@Override
	public int getPackageVersionCode() {
		return PackageInformation.getVersionCode( _context, _context.getClass());
	}

	@Override
	public String getApplicationPathname() {
		return _context.getPackageCodePath();
	}

	@Override
	public Long getApplicationLastUpdated() 
	{
		try {
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).lastUpdateTime;
		} 
		catch (Exception e) { }
		
		// Prefer null over exception
		return null;
	}
	
	@Override
	public void log() 
	{			
		Map<String, String> logParams = new HashMap<String, String>();				
		logParams.put("ProgramVersion", getProgramVersion());
    	Logger.info("App", logParams);	
	}
	
	@Override
	public Properties getApplicationConfig()
	{
		if(null != _configFile)
			return _configFile;
		
		String filename = Client.Client.configFileName;
		// A missing asset yields empty Properties, so the FALCON_URL check below then fails with
		// ConfigurationException.
		_configFile = loadApplicationConfig(filename);
		mIDPServerHost = _configFile.getProperty("IDP_SERVER_URL", "");
		_environmentZone = _configFile.getProperty("ZONE", "");
		_environmentName = _configFile.getProperty("VERSION_TAG", "");
		
		String urlString = _configFile.getProperty("FALCON_URL", "");
		if(Utilities.isNullOrEmpty(urlString))
        {
            throw new ConfigurationException(String.format(Locale.US, "Error parsing %s. No Falcon urls found.", filename));
        }
		
		// split drops trailing empty strings, so "a," yields one host and passes, while "a,,b"
		// yields an empty middle entry and throws.
		_defaultFalconHosts = urlString.split(",");
		for (String host : _defaultFalconHosts) {
			if (Utilities.isNullOrEmpty(host)) {
                throw new ConfigurationException(String.format(Locale.US, "Error parsing %s. Blank Falcon url encountered.", filename));
			}
			else {
				Logger.verbose("Falcon", String.format(Locale.US, "Found Falcon host in %s: %s", filename, host));
			}
		}

		// Both a missing key and an empty value fall back to "valet1,valet2".
		urlString = _configFile.getProperty("VALET_URL", DEFAULT_SERVER_URLS);
		if (Utilities.isNullOrEmpty(urlString)) {
		    urlString = DEFAULT_SERVER_URLS;
        }

		_defaultValetServers = urlString.split(",");
		// Blank entries are replaced in place, so "v1,,v2" becomes v1, valet1, v2.
		for (int i = 0; i < _defaultValetServers.length; i++) {
			String serverUrl = _defaultValetServers[i];
			if (Utilities.isNullOrEmpty(serverUrl)) {
				// Set to default as client app may not handle this case correctly
				_defaultValetServers[i] = "valet1";
				Logger.verbose("Valet", String.format(Locale.US, "Blank Valet url encountered in %s. Defaulting to 'valet1'.", filename));
			}
			Logger.verbose("Valet", String.format(Locale.US, "Found Valet server in %s: %s", filename, serverUrl));
		}

		mApimDomain = _configFile.getProperty("APIM_DOMAIN", "");
		if (Utilities.isNullOrEmpty(mApimDomain)) {
			throw new ConfigurationException(String.format(Locale.US, "Error parsing %s.  No APIM domain name found.", filename));
		}

		return _configFile;
	}
	
	private Properties loadApplicationConfig(String filename)
	{
		InputStream buffer = null;
		Properties config = new Properties();
		try
        {			
			// The stream is closed in finally whether or not load succeeds, and any failure to
			// close is ignored.
			buffer = _context.getResources().getAssets().open(filename);
			config.load(buffer);
        }
		catch(IOException e)
		{
			//No app.config found
			Logger.warning("Start", "No app.config found in assets");
		}
		finally
		{
			try { 
				if(null != buffer)
					buffer.close(); 
			} 
			catch (IOException e) { }
		}
		
		return config;
	}
	
	@Override
	public String getEnvironmentName()
	{
		return _environmentName;
	}
	
	@Override
	public String getEnvironmentZone()
	{
		return _environmentZone;
	}

	@Override
	public String getApimDomain() {
		return mApimDomain;
	}

	@Override
	public String getIDPServiceHostURL() {
		// Appends the token path to the configured host, so a host value H gives "H/connect/token"
		// and an empty host gives "/connect/token".
		return String.format("%s/%s", mIDPServerHost, "connect/token");
	}

	@Override
	public String[] getDefaultFalconHosts()
	{
		return _defaultFalconHosts;
	}

	@Override
	public String[] getValetServers() {
		return _defaultValetServers;
	}

	@Override
	public boolean isDevEnvironment()
	{
		return false;  //for Android, we do not differentiate
	}
	
	@Override
	public boolean isQAEnvironment()
	{
		// Zone comparisons ignore case, so "qa" and "Qa" both count.
		return _environmentZone.equalsIgnoreCase("QA") || 
				_environmentZone.equalsIgnoreCase("QAPLTHF") ||
				_environmentZone.equalsIgnoreCase("QAHF");
	}
	
	@Override
	public boolean isStagingEnvironment()
	{
		return _environmentZone.equalsIgnoreCase("STAGING") || _environmentZone.equalsIgnoreCase("PLTSTG");
	}
	
	@Override
	public boolean isDevQAorStagingEnvironment() {
		// Because isDevEnvironment is always false, this is true only for the QA or staging zones
		// listed above.
		return isDevEnvironment() || isQAEnvironment() || isStagingEnvironment();
	}
	
	
}
