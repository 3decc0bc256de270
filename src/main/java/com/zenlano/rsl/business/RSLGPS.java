/*
 * Receives asynchronous location readings and drops those with no tag or those that lasted longer
 * than the GPS timeout plus ten seconds. The rest are written into the GPSLocations record passed
 * as the tag, saved, and then forwarded to the optional listener. Static helpers read the accuracy
 * and timeout settings.
 */
package com.zenlano.rsl.business;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ILocationAPI;
import com.zenlano.interfaces.ILocationReadingListener;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.LocationReading;
import com.zenlano.rsl.db.lw.GPSLocations;
import com.zenlano.rsl.db.query.GPSLocationsQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

public class RSLGPS implements ILocationReadingListener {
    private IDatabase _db;
    private ILocationReadingListener _locationListener;

    public RSLGPS(IDatabase db, ISystemAPI system, ILocationReadingListener listener) {
        _db = db;
        _locationListener = listener;
    }

    public static float getDesiredAccuracyMeters() {
        return Settings.GPS_DESIRED_ACCURACY.getValueAsInt();
    }

    public static float getRequiredAccuracyMeters() {
        return Settings.GPS_REQUIRED_ACCURACY.getValueAsInt();
    }

    /**
     * The setting is in seconds; for example 30 becomes 30000 ms, multiplied as int before
     * widening to long.
     */
    public static long getTimeoutMS() {
        return Settings.GPSTIMEOUT.getValueAsInt() * 1000;
    }

    /**
     * Always uses the GPS provider.
     */
    public static ILocationAPI.LocationProviderType getLocationProvider() {
        return ILocationAPI.LocationProviderType.GPS;
    }

    public ILocationReadingListener getLocationReadingListener() {
        return this._locationListener;
    }

    @Override
    public void onLocationReadingComplete(LocationReading reading, final Object tag) {
        if (tag == null) {
            Logger.warning("Location", "Tag data is null.  Ignoring asynchronous GPS reading.");
            return;
        }

        // Allow 10 seconds past the timeout before rejecting the reading
        if (reading.Duration > (getTimeoutMS() + 10000)) {
            Logger.info("Location", "Ignoring stale GPS reading ("
                    + (Long.valueOf(reading.Duration / 1000)).toString() + " seconds old)");
            return;
        }

        GPSLocations gPSLocations = null;

        // A tag of another type is not saved, because saveGPSLocations returns on null, but it is
        // still forwarded to the listener.
        if (tag instanceof GPSLocations) {
            gPSLocations = (GPSLocations) tag;
        }

        saveGPSLocations(gPSLocations, reading);

        if (_locationListener != null) {
            _locationListener.onLocationReadingComplete(reading, tag);
        }
    }

    public void saveGPSLocations(GPSLocations gps, LocationReading reading) {
        if (reading == null)
            return;

        if (gps == null)
            return;

        // Truncated to whole seconds, so 2500 ms is stored as 2.
        gps.setElapsedReadingTime((int) (reading.Duration / 1000));
        gps.setErrorMsg(reading.ErrorMessage);
        gps.setTransType(TransactionType.Add.Code);

        if (reading.isValid()) {
            gps.setLatitude(reading.Latitude);
            gps.setLongitude(reading.Longitude);
            gps.setValidReading('Y');
        } else {
            gps.setLongitude(0.0);
            gps.setLatitude(0.0);
            gps.setValidReading('N');
        }

        GPSLocationsQuery.saveLW(_db, gps);
    }
}
