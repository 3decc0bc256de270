/*
 * Tracks battery level and charge state from system battery broadcasts and turns the app's power
 * requirement flags into one Android wake lock. The constructor registers the object as a
 * receiver, so onReceive keeps _level and _status current and getLevel, getStatus and log read
 * those cached values. setPowerRequirements passes the flags to setWakeLocks, which swaps in a new
 * timed wake lock or none, and reports failure for bits no wake lock can express.
 */
package com.zenlano.android.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IPowerAPI;

import java.util.HashMap;

public class PowerAPI extends BroadcastReceiver implements IPowerAPI
{
    /**
     * Flags that setWakeLocks can express as a wake lock; any other bit makes setPowerRequirements
     * return false.
     */
    private final static int WAKELOCK_MASK = (IPowerAPI.SCREEN_BRIGHT
                                              | IPowerAPI.SCREEN_DIM
                                              | IPowerAPI.KEYBOARD_LIGHT
                                              | IPowerAPI.CPU);
    /**
     * Passed to acquire, so the system releases each lock after 30 minutes even if
     * setPowerRequirements is never called again.
     */
    private final static int WAKELOCK_TIMEOUT_MS = (30 * 60 * 1000); // 30 minutes

    private final PowerManager _powerManager;
    /**
     * Stays -1 until a battery broadcast with a positive level and scale arrives; log writes
     * nothing while it is -1.
     */
    private int _level = -1;
    private String _status = "UNKNOWN";
    /**
     * At most one wake lock is held at a time; setWakeLocks replaces it on each call.
     */
    private PowerManager.WakeLock _wakeLock = null;

    public PowerAPI(Context context)
    {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state
        // straight away instead of waiting for the next change.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        _powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public int getLevel()
    {
        return _level;
    }

    @Override
    public String getStatus()
    {
        return _status;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        int rawlevel = extras.getInt(BatteryManager.EXTRA_LEVEL, -1);
        int scale = extras.getInt(BatteryManager.EXTRA_SCALE, -1);
        int status = extras.getInt(BatteryManager.EXTRA_STATUS, -1);

        // Both values must be positive, otherwise the previous level is kept. Integer division
        // truncates: 37 on a scale of 50 gives 74, and 2 of 3 gives 66.
        if (rawlevel > 0 && scale > 0)
        {
            _level = rawlevel * 100 / scale;
        }

        // Unrecognised codes, including the -1 default for a missing extra, map to "UNKNOWN".
        switch (status)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                _status = "CHARGING";
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                _status = "FULL";
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                _status = "DISCHARGING";
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                _status = "NOT_CHARGING";
                break;

            default:
                _status = "UNKNOWN";
        }
    }

    @Override
    public void log()
    {
        int level = getLevel();
        if (level != -1)
        {
            HashMap<String,String> kv_pairs = new HashMap<String,String>();
            kv_pairs.put("Pct", Integer.toString(level));
            kv_pairs.put("Charge", getStatus());
            Logger.info("Power", kv_pairs);
        }
    }

    /**
     * Each name is prefixed with a space and the result trimmed, so CPU|NETWORK gives "CPU
     * NETWORK"; SCREEN_BRIGHT hides SCREEN_DIM when both are set, as in setWakeLocks, and no
     * recognised bit gives "NONE".
     */
    private String powerRequirementFlagsToString(int flags)
    {
        StringBuilder sb = new StringBuilder();

        if ((flags & IPowerAPI.CPU) != 0)
        {
            sb.append(" CPU");
        }

        if ((flags & (IPowerAPI.SCREEN_BRIGHT | IPowerAPI.SCREEN_DIM)) != 0)
        {
            if ((flags & IPowerAPI.SCREEN_BRIGHT) == 0)
            {
                sb.append(" SCREEN_DIM");
            }
            else
            {
                sb.append(" SCREEN_BRIGHT");
            }
        }

        if ((flags & IPowerAPI.KEYBOARD_LIGHT) != 0)
        {
            sb.append(" KEYBOARD_LIGHT");
        }

        if ((flags & IPowerAPI.NETWORK) != 0)
        {
            sb.append(" NETWORK");
        }

        if ((flags & IPowerAPI.STORAGE_CARD) != 0)
        {
            // No android flags for storage card
            sb.append(" STORAGE_CARD");
        }

        if (sb.length() == 0)
        {
            return "NONE";
        }

        return sb.toString().trim();
    }

    // Do not call this! Instead call the general function, setPowerRequirements()
    private boolean setWakeLocks(int flags)
    {
        boolean success = true;
        int wakelockType = 0;
        PowerManager.WakeLock newWakeLock = null;
        
        // Bits outside WAKELOCK_MASK are dropped here; setPowerRequirements checks them
        // separately.
        flags &= WAKELOCK_MASK;

        if (flags == 0)
        {
            // no flags, new wakelock stays null.
        }
        else
        {
            boolean screenBright = (flags & IPowerAPI.SCREEN_BRIGHT) != 0;
            // SCREEN_BRIGHT wins when both screen flags are set, so screenDim is true only for dim
            // alone.
            boolean screenDim = (flags & IPowerAPI.SCREEN_DIM) != 0 && !screenBright;
            boolean keyboard = (flags & IPowerAPI.KEYBOARD_LIGHT) != 0;

            // With no screen or keyboard flag only CPU can remain, which maps to a partial lock
            // that keeps the CPU running while the screen may turn off.
            if (!screenBright && !screenDim && !keyboard)
            {
                wakelockType = PowerManager.PARTIAL_WAKE_LOCK;
            }
            else if (screenBright && !keyboard)
            {
                wakelockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            }
            else if (screenBright && keyboard)
            {
                wakelockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK;
            }
            else if (screenDim && keyboard)
            {
                // SCREEN_DIM combined with KEYBOARD_LIGHT is mapped to SCREEN_BRIGHT
                wakelockType = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
            }
            else if (screenDim && !keyboard)
            {
                wakelockType = PowerManager.SCREEN_DIM_WAKE_LOCK;
            }
            else
            {
                // KEYBOARD_LIGHT without a screen flag has no matching wakelock type.
                Logger.warning("Power", "Unsupported combination of PowerRequirement flags: " + powerRequirementFlagsToString(flags));
                // No new lock is created, but the old one is still released below, so a failed
                // call leaves no lock held.
                success = false;
            }

            if (success)
            {
                // The new lock is acquired before the old one is released, so there is no gap
                // where neither is held; the class's simple name serves as the lock tag.
                newWakeLock = _powerManager.newWakeLock(wakelockType, this.getClass().getSimpleName());
                newWakeLock.acquire(WAKELOCK_TIMEOUT_MS);
            }
        }

        // Make sure to always release all current wakelock(s) before
        // setting the new one (or setting it to null).
        if (_wakeLock != null && _wakeLock.isHeld())
        {
            // Reached only for a lock still held; one whose 30-minute timeout already ran out is
            // simply replaced.
            _wakeLock.release();
            _wakeLock.setReferenceCounted(false);
        }

        _wakeLock = newWakeLock;

        return success;
    }

    @Override
    public boolean setPowerRequirements(int flags)
    {
        boolean success;
        int leftoverFlags = 0;

        // The wake lock is changed before the leftover check, so a call with unsupported bits
        // still applies the supported ones: CPU|NETWORK takes a partial wake lock yet returns
        // false.
        success = setWakeLocks(flags);

        leftoverFlags = flags & ~WAKELOCK_MASK;

        if (leftoverFlags != 0)
        {
            success = false;
        }

        // Logs the unmasked flags, so rejected bits still appear in the message.
        Logger.info("Power", "Setting power requirements to: " + powerRequirementFlagsToString(flags));

        return success;
    }
}
