package com.zenlano.android.ui.base;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Presenter control key to Android resource id map, carried between a view and the view that
 * starts it in a Bundle (each key is written as its decimal string).
 */
public class ViewHashMap
{
    private final HashMap<Integer,Integer> _map = new HashMap<Integer,Integer>();

    public void put(final int key, final int resourceID)
    {
        _map.put(key, resourceID);
    }

    public HashMap<Integer,Integer> getMap()
    {
        return _map;
    }

    public Bundle getBundle()
    {
        final Bundle bundle = new Bundle();
        for (Entry<Integer,Integer> entry : _map.entrySet())
            bundle.putInt(Integer.toString(entry.getKey()), entry.getValue());
        return bundle;
    }

    /**
     * Adds every entry of a Bundle made by {@link #getBundle()}; a null Bundle adds nothing.
     */
    public void parseBundle(final Bundle bundle)
    {
        if (bundle == null)
            return;

        // Integer.valueOf throws NumberFormatException on a non-decimal key. An entry whose key is
        // already in the map replaces the old value.
        for (String key : bundle.keySet())
            _map.put(Integer.valueOf(key), bundle.getInt(key));
    }
}
