/*
 * Reports memory figures for the app's Java heap from Runtime and for the whole device from
 * ActivityManager, and logs a summary in megabytes. Each ActivityManager figure comes from a fresh
 * MemoryInfo snapshot, so values read in separate calls may differ slightly.
 */
package com.zenlano.android.core.android;

import android.app.ActivityManager;
import android.content.Context;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IMemoryAPI;

import java.util.HashMap;
import java.util.Map;

public class MemoryAPI
    implements IMemoryAPI
{
    private final Context _context;

    public MemoryAPI(Context context)
    {
        _context = context;
    }

    private ActivityManager.MemoryInfo getMemInfo()
    {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager mgr = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        mgr.getMemoryInfo(mi);

        return mi;
    }

    public long getFreeMemory()
    {
        // Free space within the heap allocated so far, not within the maximum heap.
        return Runtime.getRuntime().freeMemory();
    }
    public long getUsedMemory()
    {
        // Allocated heap minus its free part: 64 MB allocated with 20 MB free gives 44 MB used.
        return getAllocatedMemory() - getFreeMemory();
    }

    private long getSystemAvailableMemory()
    {
        return getMemInfo().availMem;
    }
    public boolean getLowMemoryFlag()
    {
        return getMemInfo().lowMemory;
    }

    public long getLowMemoryThreshold()
    {
        return getMemInfo().threshold;
    }

    public long getPerApplicationMemoryLimit()
    {
        final ActivityManager mgr = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, and 1024L keeps the product in long arithmetic: 192
        // becomes 201326592 bytes. The smaller of this and the runtime maximum is returned.
        final long systemLimit = mgr.getMemoryClass() * 1024L*1024;
        final long javaLimit = getMaxMemory();
        return systemLimit < javaLimit ? systemLimit : javaLimit;
    }

    public long getAllocatedMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }
    private long getMaxMemory()
    {
        return Runtime.getRuntime().maxMemory();
    }

    private static String bytesToMB(long bytes)
    {
        // Formats with one decimal place: 3145728 bytes gives "3.0", using the default locale's
        // decimal separator.
        return String.format("%.1f", (double)bytes / (1024*1024));
    }

    public void log()
    {
        final Map<String, String> results = new HashMap<String, String>();
        results.put("Max", bytesToMB(getMaxMemory()));
        results.put("Allocated", bytesToMB(getAllocatedMemory()));
        results.put("Used", bytesToMB(getUsedMemory()));
        // Device-level figures are added only when the system reports low memory.
        if(getLowMemoryFlag())
        {
            results.put("lowMemThreshold", bytesToMB(getLowMemoryThreshold()));
            results.put("SystemFree", bytesToMB(getSystemAvailableMemory()));
            results.put("lowMemFlag", getLowMemoryFlag() ? "1" : "0");
        }
        // Keys come from a HashMap, so their logged order is unspecified.
        Logger.info("Mem", results);
    }
}
