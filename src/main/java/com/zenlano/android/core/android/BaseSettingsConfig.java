/*
 * Settings storage backed by a private SharedPreferences file chosen in setDatabase, which must be
 * called first because every other method uses the preferences or their editor. Writes are staged
 * on one shared editor and persisted only by commit. Stored strings are escaped with
 * protectSpecialCharacters, so getString returns the escaped form.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlano.interfaces.ISettingsConfig;

import java.util.Map;

public class BaseSettingsConfig implements ISettingsConfig
{
	private SharedPreferences _sp;
	private SharedPreferences.Editor _e;
	
	public void setDatabase(Context ctx, String databaseName)
	{      
	    _sp = ctx.getSharedPreferences(databaseName, Context.MODE_PRIVATE);
	    _e = _sp.edit();
	}
	
	/**
	 * True once setDatabase has bound a preferences file.
	 */
	public boolean isValid()
	{
		return _sp != null;
	}

	@Override
	public String getString(String key)
	{
		return _sp.getString(key, null);
	}

	public Map<String, ?> getAllStrings()
	{
		return _sp.getAll();
	}

	@Override
	public void putString(String key, String settingsValue)
	{
		// Recreates the editor only if none exists; setDatabase normally provides one.
		if (_e == null) _e = _sp.edit();
		
		String cleansedValue = protectSpecialCharacters(settingsValue);
				
		_e.putString(key, cleansedValue);
	}
	
	public void removeString(String key)
	{
		if (_e == null) _e = _sp.edit();
		
		_e.remove(key);
	}
	
	@Override
	public void commit()
	{
        // Writes the staged changes synchronously, and its success result is not passed back to
        // callers.
        _e.commit();
	}

    /**
     * Replaces <, &, >, control characters below 32 and any character above '~' with a decimal
     * entity, e.g. "a<b" becomes "a&#60;b". The input string is returned unchanged if nothing
     * needs escaping.
     */
    public static String protectSpecialCharacters(String value)
    {
        if (value == null) return null;

        StringBuffer sb = null;
        
        final int numChars = value.length();
        
        for (int x = 0; x < numChars; x++)
        {
            final char c = value.charAt(x);
            
            final boolean isKey = c == '<' || c == '&' || c == '>';            
            final boolean isHigh = (c > '~');
            final boolean isLow = (c < ((char)32));
            
            if (isKey || isHigh || isLow)
            {
                // The buffer is created only at the first character that needs escaping, and the
                // unchanged prefix is copied into it, so strings that need no escaping cause no
                // allocation.
                if (sb == null)
                {
                    sb = new StringBuffer();
                    
                    // copy what we already have into the string buffer
                    for (int y = 0 ; y < x; y++)
                        sb.append(value.charAt(y));
                }
                
                // Escapes one UTF-16 code unit at a time: tab (9) becomes "&#9;" and 'é' becomes
                // "&#233;", while a character outside the BMP becomes two entities, one per
                // surrogate.
                sb.append("&#" + (int)c + ";");                
            }
            else if (sb != null)
            {
                sb.append(c);
            }                                            
        }
        
        if (sb != null)        
            return sb.toString();
        else
            return value;
    }
}
