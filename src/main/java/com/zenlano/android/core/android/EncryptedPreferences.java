/*
 * Implements both SharedPreferences and its Editor over a private preferences file named by key.
 * Reads go straight to that file. edit() takes a fresh underlying editor and returns this object,
 * so the write methods work only after edit() has been called.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class EncryptedPreferences implements SharedPreferences, SharedPreferences.Editor
{
    private final SharedPreferences _sp;
    private Editor _ed;
    
    public EncryptedPreferences(Context ctx, String key)
    {
        // The key names the preferences file, which is opened in private mode.
        _sp = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
    
    @Override
    public Editor edit()
    {
        // Each call replaces the stored editor, so uncommitted changes on the previous editor can
        // no longer be reached through this object.
        _ed = _sp.edit();
        return this;        
    }

    
    @Override
    public boolean contains(String key)
    {
        return _sp.contains(key);
    }

    @Override
    public Map<String, ?> getAll()
    {
        return _sp.getAll();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
        return _sp.getBoolean(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue)
    {
        return _sp.getFloat(key, defValue);
     }


    @Override
    public int getInt(String key, int defValue)
    {
        return _sp.getInt(key, defValue);
    }
    

    @Override
    public long getLong(String key, long defValue)
    {
        return _sp.getLong(key, defValue);
    }
    

    @Override
    public String getString(String key, String defValue)
    {
        return _sp.getString(key, defValue);
    }


    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        _sp.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        _sp.unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    // editor methods
    
    @Override
    public Editor clear()
    {
        // Write methods return the underlying editor rather than this object, so a chained call
        // continues on that editor directly. Calling commit on it persists the same staged
        // changes.
        return _ed.clear();
    }
    
    @Override
    public boolean commit()
    {
        // Writes the staged changes synchronously and returns whether the write succeeded.
        return _ed.commit();
    }
    
    
    @Override
    public void apply() {
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return null;
    }

    @Override
    public Editor putBoolean(String key, boolean value)
    {
        return _ed.putBoolean(key, value);
    }
    

    @Override
    public Editor putFloat(String key, float value)
    {
        return _ed.putFloat(key, value);
    }

    
    @Override
    public Editor putInt(String key, int value)
    {
        return _ed.putInt(key, value);        
    }
    

    @Override
    public Editor putLong(String key, long value)
    {
        return _ed.putLong(key, value);
    }
    

    @Override
    public Editor putString(String key, String value)
    {
        return _ed.putString(key, value);
    }
    
    @Override
    public Editor putStringSet(String s, Set<String> set)
    {
        return null;
    }

    @Override
    public Editor remove(String key)
    {
        return _ed.remove(key);
    }
    

    
}
