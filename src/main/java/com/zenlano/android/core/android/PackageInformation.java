package com.zenlano.android.core.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zenlano.core.Logger;

/**
 * Reads the installed package's version from the package manager.
 */
public final class PackageInformation
{
    /**
     * Static helpers only, so no instances.
     */
    private PackageInformation()
    {
    }

    /**
     * @param caller The class asking, named in the log if the package cannot be read
     * @return The versionName of the package, or "" if it cannot be read
     */
    public static String getVersionName(final Context context, final Class<?> caller)
    {
        final PackageInfo info = getPackageInfo(context, caller);
        // versionName can be null in the package info, so both a missing package and a missing
        // name give "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * @param caller The class asking, named in the log if the package cannot be read
     * @return The versionCode of the package, or 0 if it cannot be read
     */
    public static int getVersionCode(final Context context, final Class<?> caller)
    {
        final PackageInfo info = getPackageInfo(context, caller);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(final Context context, final Class<?> caller)
    {
        try
        {
            // Flags 0 ask only for the basic package info, which already holds both version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The caller's simple name tags the log entry, so the log shows which caller failed.
            Logger.error(caller.getSimpleName(), e);
            return null;
        }
    }
}
