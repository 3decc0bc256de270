/*
 * Reports device and runtime details, mostly taken straight from android.os.Build fields and the
 * java.vm system properties, and logs them together as one map. Only getGooglePlayServicesVersion
 * needs a Context, so an instance built with the no-argument constructor cannot use it.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IDeviceAPI;
import com.zenlano.interfaces.exceptions.MobileException;

import java.util.HashMap;
import java.util.Map;

public class DeviceAPI implements IDeviceAPI
{
    private Context ctx;

    public DeviceAPI()
    {
        super();
    }

    public DeviceAPI(Context uiCtx)
    {
        // Null is rejected here because getGooglePlayServicesVersion dereferences ctx.
        if (uiCtx == null)
        {
            throw new MobileException("ctx cannot be null");
        }
        ctx = uiCtx;
    }

    /**
     * True when the running platform level is at least OS; for example, 11 on a device at level 33
     * gives true.
     */
    public static boolean isDeviceCompatibleStatic(int OS)
    {
        return Build.VERSION.SDK_INT >= OS;
    }

    @Override
    public boolean isDeviceCompatible(int OS)
    {
        return isDeviceCompatibleStatic(OS);
    }

    @Override
    public long getGooglePlayServicesVersion(){
        long result;
        try {
            // The Play services package is looked up by name, and -1 means it is not installed.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            // PackageInfoCompat gives the full long version code on every platform level.
            result = PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (PackageManager.NameNotFoundException e) {
            result = -1;
        }
        return result;
    }


    @Override
    public String getID()
    {
        return android.os.Build.ID;
    }

    @Override
    public String getModel()
    {
        return android.os.Build.MODEL;
    }

    @Override
    public String getOSVersion()
    {
        return android.os.Build.PRODUCT;
    }

    @Override
    public String getOSRelease()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    @Override
    public int getSDKVersion()
    {

        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public String getBrand()
    {
        return android.os.Build.BRAND;
    }

    @Override
    public String getDisplayType()
    {
        return android.os.Build.DISPLAY;
    }

    @Override
    public String getRuntimeName()
    {
        return System.getProperty("java.vm.name");
    }

    @Override
    public String getRuntimeVersion()
    {
        return System.getProperty("java.vm.version");
    }

    @Override
    public void log()
    {
        // Each value is collected under a fixed key and written in one Logger.info call tagged
        // "Device".
        Map<String, String> details = new HashMap<String, String>();
        details.put("ID", getID());
        details.put("Model", getModel());
        details.put("Brand", getBrand());
        details.put("OSVersion", getOSVersion());
        details.put("OSRelease", getOSRelease());
        details.put("Runtime", getRuntimeName() + "/" + getRuntimeVersion());
        details.put("SDKVersion", Integer.toString(getSDKVersion()));
        details.put("BuildFingerprint", Build.FINGERPRINT);
        Logger.info("Device", details);
    }

}
