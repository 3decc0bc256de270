/*
 * Sets HDateTime's time zone from an id read from the database. A blank id leaves the zone
 * unchanged, and any exception is logged as a warning instead of propagating.
 */
package com.zenlano.core;

import com.zenlano.interfaces.HDateTime;

import java.util.TimeZone;

public class DateUtils
{
    public static void setApplicationTimeZone(final String timeZoneFromDb)
    {
        try
        {
            if (Utilities.isNullOrEmpty(timeZoneFromDb))
            {
                Logger.info("TZ", "Application time zone not changed");
            }
            else
            {
                TimeZone tz = TimeZone.getTimeZone(timeZoneFromDb);
                // TimeZone.getTimeZone returns GMT for an unrecognised id, so a GMT result is
                // treated as invalid; this also rejects an explicit "GMT".
                if (tz == null || tz.equals(TimeZone.getTimeZone("GMT")))
                {
                    Logger.error("TZ", "Application time zone (from DB) is invalid: " + timeZoneFromDb);
                }
                else
                {
                    HDateTime.setTimeZone(tz);
                    Logger.info("TZ", "Application time zone (from DB): " + timeZoneFromDb);
                }
            }
        }
        catch (Exception ex)
        {
            Logger.warning("TZ", "Failed to set application time zone");
        }
    }
}
