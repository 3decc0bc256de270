package com.zenlano.android.ui.base;

import android.view.View;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IResourceLookup;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * The control mapping of a child view (one table row): presenter control keys to Android
 * resource ids, and the presenter that drives the row.
 */
public class ControlMap implements IResourceLookup
{
    private final HashMap<Integer,Integer> _map = new HashMap<Integer,Integer>();
    private IBasePresenter _presenter;

    public void setPresenter(final IBasePresenter presenter)
    {
        _presenter = presenter;
    }

    public IBasePresenter getPresenter()
    {
        return _presenter;
    }

    public void addMapping(final int controlID, final int resourceID)
    {
        // A later mapping for the same control key replaces the earlier one.
        _map.put(controlID, resourceID);
    }

    public HashMap<Integer,Integer> getMap()
    {
        return _map;
    }

    /**
     * Maps an Android resource id back to the presenter control key.
     */
    @Override
    public int getIdFromResourceID(final int resourceID)
    {
        // NO_ID (-1) passes through unchanged and never throws.
        if (resourceID == View.NO_ID)
            return View.NO_ID;

        // This is a linear scan. If two keys map to the same resource id, which key is returned
        // depends on HashMap order.
        for (Entry<Integer,Integer> entry : _map.entrySet())
        {
            // resourceID is an int, so the Integer is unboxed and the values are compared, not the
            // references.
            if (entry.getValue() == resourceID)
                return entry.getKey();
        }
        // An unmapped id throws rather than returning a default.
        throw new IllegalArgumentException("Invalid resource ID=" + resourceID);
    }
}
