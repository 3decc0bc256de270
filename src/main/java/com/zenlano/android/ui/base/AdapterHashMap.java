package com.zenlano.android.ui.base;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Presenter list key to adapter class name map, carried to a view in a Bundle (each key is
 * written as its decimal string).
 */
public class AdapterHashMap
{
    private final HashMap<Integer,String> _map = new HashMap<Integer,String>();

    public Bundle getBundle()
    {
        final Bundle bundle = new Bundle();
        // Bundle keys must be strings, so key 12 is stored as "12" and the reader has to parse it
        // back.
        for (Entry<Integer,String> entry : _map.entrySet())
            bundle.putString(Integer.toString(entry.getKey()), entry.getValue());
        return bundle;
    }
}
