/*
 * Looks up string and color resources by name in the app's own package. getIdentifier returns 0
 * for an unknown name, which yields null for a string and 0 for a color, the same value as a fully
 * transparent color.
 */
package com.zenlano.android.core.android;

import android.content.Context;

import com.zenlano.interfaces.IResourcesAPI;

public class ResourcesAPI implements IResourcesAPI
{
    private Context _context;

    public ResourcesAPI(Context context)
    {
        _context = context;
    }

    @Override
    public String getResourceString(String name)
    {
        int id = _context.getResources().getIdentifier(name, "string", _context.getPackageName());

        if (id != 0) { return _context.getString(id); }

        return null;
    }

    @Override
    public int getResourceColor(String name)
    {
        int id = _context.getResources().getIdentifier(name, "color", _context.getPackageName());

        if (id != 0) { return _context.getResources().getColor(id); }

        return 0;
    }
}
