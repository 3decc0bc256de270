package com.zenlano.android.rsl.framework;

import android.content.Context;

import com.zenlano.android.core.android.BaseSettingsConfig;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.StringPool;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISettings;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.Settings;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the settings, backed by the config store and the
 * settings tables of the database.
 * @see BusinessApplication 
 */

public class RslSettings implements ISettings
{  
    public static final String LOGTAG = "Settings";
    
    /**
     * Column positions match the SELECT variableName,value order in loadTableBasedSettings.
     */
    private static final int VALUE = 1; //Settings table: settting value field index
    private static final int NAME = 0;  //Settings table: setting variable name field index

    private IDatabase _db = null;
    /**
     * When false, the next non-CONFIG read or write reloads all three setting tables into
     * _settingsMap.
     */
    private boolean _nontriggersLoadedFromTable = false;
    private final BaseSettingsConfig _config = new BaseSettingsConfig();
    private final Map<String, String> _settingsMap = new HashMap<String, String>();
    private final Context _context;
    
    public RslSettings(Context context)
    {
    	super();
    	_context = context;
    }

    /**
     * Reopens through the application when the cached handle is missing or closed; an IOException
     * becomes IllegalStateException.
     */
    private IDatabase getDB()
    {
    	if (_db == null || !_db.isOpen())
    	{
    		try 
    		{    			
    			_db = BusinessApplication.getApplication().getDatabase();
			} 
    		catch (IOException e) 
			{
    			throw new IllegalStateException("PCSettings - Database not available.", e);
			}
    	}
    	
    	return _db;
    }

    /**
     * Forces a reload on next access but keeps cached values, so keys that no longer exist in the
     * tables stay in the map.
     */
    public void refreshSettings()
    {
    	_nontriggersLoadedFromTable = false;
    }
    
    @Override
    public void setValue(String name, String value, SettingType type)
    {
    	setValue(name, value, type, true);
    }
    
    /**
     * Loads the tables first so a later lazy load cannot overwrite this value with the stored one.
     */
    public synchronized void setValue(String name, String value, SettingType type, boolean refresh)
    {
    	//let's make sure we load the class level stuff up properly, so
    	//we don't lose it being overwritten.
		loadTableBasedSettings(type);    	
    	
    	switch (type)
    	{
    	// Falls through to CONFIG, so per-account values go to the same config store.
    	case CONFIGPERACCOUNT:
    		
    	case CONFIG:
    		_config.putString(name, value);
    		_config.commit();
    		// Config values return without entering _settingsMap, since getValue reads them
    		// straight from the config.
    		return;
    		
    	case DB:
    		// Writes to the DBVariables table, then falls out to update the cache too.
    		setDBVar(name, value);
    		break;
    		
    	case ENV:
			// This should be considered a programming error!
    		throw new InvalidParameterException("Attempted to set a read-only PCEnvironment variable.");
    		
    	case TRIGGER:
			// This should be considered a programming error!
    		throw new InvalidParameterException("Attempted to set a Trigger variable without a pcstate.");

    	default:
    		break;
    	}
    	// Types other than CONFIG, DB, ENV and TRIGGER are cached in memory only and not
    	// persisted.
    	_settingsMap.put(name, value);
    }
    
    /**
     * Set a DB variable
     * @param name Name of variable to set
     * @param value New value.
     */
    private void setDBVar(String name, String value)
    {
    	//Get the setting:
    	IQuery query = getDB().createQuery("SELECT 1 FROM DBVariables WHERE variablename=@name");
    	query.addParameter("@name", name);
    	IQueryResult result = getDB().execSingleResult(query);
    	boolean variableFound = result.hasRows();
    	
    	result.close();

    	if (variableFound)
    	{
    		//We need to update the setting:
        	query = getDB().createQuery("UPDATE DBVariables SET value=@val WHERE variablename=@name");
        	query.addParameter("@val", value);
        	query.addParameter("@name", name);
    	}
    	else
    	{
    		//Insert the base setting in the DBVariables table:
        	query = getDB().createQuery("INSERT INTO DBVariables (variablename,value) VALUES (@name,@val)");
        	query.addParameter("@val", value);
        	query.addParameter("@name", name);
    	}

    	getDB().execNonQuery(query);
    }
    
    
    /**
     * Get the value for the specified name, falling back to the setting's default value.
     * @param name Name of the setting to read.
     * @param type The type of the setting.
     * @return The value of the setting.
     */
    @Override
	public synchronized String getValue(String name, SettingType type)
    {
    	//let's make sure we load the class level stuff up properly, so
    	//we don't lose it being overwritten.
    	loadTableBasedSettings(type);

    	String value = null;

    	// CONFIG and CONFIGPERACCOUNT come from the config store; all other types come from the
    	// in-memory table cache.
    	switch (type)
    	{
    	case CONFIGPERACCOUNT:
    		
    	case CONFIG:
    		value = _config.getString(name);
    		break;
    		
    	default:
    		value = _settingsMap.get(name);
    		break;
    	}
    	
    	if (value != null) 
    		return value;
    	
		// The fallback matches names without regard to case, though the cache lookup above is case
		// sensitive.
		for (Settings pcSetting : Settings.values())
		{
			if (pcSetting.Name.equalsIgnoreCase(name))
			{
				String defaultValue = pcSetting.DefaultValue;
				if (defaultValue != null)
				{
					// The default is cached, so later reads skip the scan; a null default is not
					// cached and is scanned again on every read.
					_settingsMap.put(name,defaultValue);
				}
				return defaultValue;
			}
		}
		return null;
    }

    @Override
    public boolean getValueAsBoolean(String name, SettingType type)
	{
		String value = getValue(name, type);
		return Utilities.toBoolean(value);
	}

    @Override
    public int getValueAsInt(String name, SettingType type)
	{
		String value = getValue(name, type);
		// Null or empty gives 0; any other non-numeric text throws NumberFormatException.
		if (value == null || value.length() == 0)
			return 0;
		return Integer.parseInt(value);
	}

    @Override
    public String getValue(int bctid, String name)
	{
    	return null;
	}

    @Override
    public void reloadSettings()
	{
    	// Clearing the map also drops cached defaults and values set only in memory.
    	_settingsMap.clear();
    	_nontriggersLoadedFromTable = false;
    }
    
    public void logSettings(Map<String, String> map)
	{
    	Logger.verbose("Beg_Settings", "Dumping cached settings ...");
    	for (String key : map.keySet())
        {
        	// Values are read from _settingsMap whatever map is passed in.
        	Logger.verbose(LOGTAG, key + "=" + _settingsMap.get(key));
        }
    	Logger.verbose("End_Settings", "End of dump");
	}
    
    /**
     * Take all the settings from tables and cache them in memory
     * 
     * @param type
     */
    private void loadTableBasedSettings(SettingType type)
    {
    	// CONFIG types are skipped because they never read the table cache.
    	if (_nontriggersLoadedFromTable == false && 
    		type != SettingType.CONFIG)    	
    	{
	    	StringPool pool = new StringPool();
	    	
	    	// First load from RSLEnvironmentBase then RSLEnvironment to get all the general settings
	    	// then load from DBVariables
	    	String[] _sources  = new String[3];
	    	_sources[0] = "RSLEnvironmentBase";
	    	_sources[1] = "RSLEnvironment";
	    	_sources[2] = "DBVariables";
	    	IDatabase db = getDB();
	    	
	    	if (db != null && db.isOpen())
	    	{
            	String query;
            	IQueryResult queryResult;
	
				try
				{
			    	// Order matters: later tables overwrite earlier keys, so RSLEnvironment
			    	// overrides RSLEnvironmentBase and DBVariables overrides both.
			    	for (int i = 0; i < _sources.length; i++)
			    	{
				    	query = "SELECT variableName,value FROM " + _sources[i];
				    	queryResult = db.execRawQuery(query);
				    	while (queryResult.moveNext())
				    	{
				    		String key = queryResult.getStringAt(NAME);
				    		// Values are interned through a pool shared across this load, so
				    		// duplicate values share one string.
				    		String value = pool.getStringFromPool(queryResult.getStringAt(VALUE));
				    		_settingsMap.put(key,value);
				    	}
				    	queryResult.close();
			    	}
	
			    	// Set only after all three tables load; on an exception the flag stays false
			    	// and the next access retries, keeping any rows already loaded.
			    	_nontriggersLoadedFromTable = true;
	
			    	// hook for extra processing once the table settings are loaded
			    	onLoadTableBasedSettings();
				}
				catch (Exception e) 
				{
					Logger.warning(getClass().getSimpleName(), e);
				}
				
				// Logs the whole cache each time a load is attempted.
				logSettings(_settingsMap);
	    	}
    	}
	}
    
 
    
    public void setSharedConfig(String username)
    {
    	_config.setDatabase(_context,username);
    }
    
    @Override
    public void moveSettingsToUser()
    {
    }
    
    @Override
    public long getValueAsLong(String name, SettingType type)
    {
    	String value = getValue(name,type);
    	if (value == null || value.length() == 0)
    		return 0L;
       	// Null or empty gives 0; bad text throws NumberFormatException.
       	return Long.parseLong(value);
    }

	public void onLoadTableBasedSettings()
	{
		(BusinessApplication.getApplication()).onLoadTableBasedSettings();
	}

	@Override
	public double getValueAsDouble(String name, SettingType type)
	{
		String value = getValue(name,type);
    	if (value == null || value.length() == 0)
    		return 0.0d;
       	// Null or empty gives 0.0; bad text throws NumberFormatException.
       	return Double.parseDouble(value);
	}
	
	/**
	 * This will delete the account settings file.
	 */
	public void deleteAccount(String accountName, String username, int accountId)
	{
		// Builds the account's shared preferences file path; for account "a" and id 5 the file is
		// "AccountSettings_a+5.xml".
		String file = generateAccountSettingsFileName(accountName, accountId) + ".xml";
		String parentDir = _context.getCacheDir().getParent();
		try
		{
			// A delete failure is logged and not rethrown.
			FileUtils.delete(FileUtils.buildPath(parentDir + "/shared_prefs/",file));
		}
		catch (IOException e)
		{
			Logger.warning(LOGTAG, e);
		}
	}
	
	private String generateAccountSettingsFileName(String account,int accountId)
    {
    	return "AccountSettings_" + account + "+" + accountId;
    }

	@Override
	public void setAccount(String accountName, String username, int accountId)
	{
	}
	
	@Override
	public void setValue(int bctid, char recordDomain, int unitType,
			String value, String name)
	{
		// Not implemented
	}


}
