/*
 * Reads the device location through Android's LocationManager, either blocking the caller until a
 * fix or timeout, or asynchronously with the result handed to a listener on the business context.
 * Each reading is a LocationReadingRequest that registers for updates on the UI thread and keeps
 * the most accurate fix that meets the required accuracy. It finishes when the desired accuracy is
 * reached, when its timer fires, or when it is stopped. Asynchronous requests are kept in a shared
 * list, which stopAllAsync and the isTakingGPSReading queries walk, and each stopped request
 * removes itself from it. The class also measures distances between two locations.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IGPSLocation;
import com.zenlano.interfaces.ILocationAPI;
import com.zenlano.interfaces.ILocationReadingListener;
import com.zenlano.interfaces.ILocationReadingRequest;
import com.zenlano.interfaces.LocationReading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationAPI
    implements ILocationAPI
{
    /**
     * Floor on the required accuracy: a positive requirement tighter than this is loosened to it,
     * so 5 m becomes 10 m.
     */
    final private static float MINIMUM_ALLOWBLE_REQUIRED_ACCURACY = 10;
    /**
     * Factor for converting meters to miles: 1609 m gives about 1.0 mile.
     */
    private final static double METERS_TO_MILES = 0.000621371;

    final LocationManager _locationManager;
    /**
     * Active asynchronous requests. The list is synchronized, but iteration and multi-step changes
     * also lock on it explicitly so that each sequence runs as one unit.
     */
    final List<LocationReadingRequest> _asyncRequests = Collections.synchronizedList(new ArrayList<LocationReadingRequest>());
    final BaseApplication _app;

    public LocationAPI(BaseApplication app)
    {
        _app = app;
        _locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void stopAllAsync()
    {
        synchronized (_asyncRequests)
        {
            if (!_asyncRequests.isEmpty())
            {
                Logger.info("LocationAPI", "Stopping " + _asyncRequests.size() + " Location requests.");
                while(!_asyncRequests.isEmpty())
                {
                    // stop() removes the request from the list itself; the lock is re-entrant on
                    // this thread, so that call can proceed.
                    LocationReadingRequest lrr = _asyncRequests.get(0);
                    lrr.stop();
                    // The entry is removed here only if the same request is still at the front, so
                    // an entry is never dropped twice and the loop still ends.
                    if (!_asyncRequests.isEmpty() && lrr == _asyncRequests.get(0))
                        _asyncRequests.remove(0);
                }
            }
        }
    }

    /**
     * Maps the provider enum to LocationManager's provider name; any other value yields null.
     */
    private static String getProviderString(LocationProviderType providerType)
    {
        switch (providerType)
        {
            case GPS:
                return LocationManager.GPS_PROVIDER;
            case NETWORK:
                return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }


    @Override
    public ILocationAPI.LocationProviderStatus getProviderStatus (LocationProviderType provider)
    {
        final String p = getProviderString(provider);

        final List<String> allProviders = _locationManager.getAllProviders();
        final List<String> enabledProviders = _locationManager.getProviders(true);
        // Presence is checked before enablement: a provider the device lacks is NOT_ALLOWED, and
        // one that exists but is switched off is NOT_ENABLED. A null name from an unmapped type is
        // in neither list, so it gives NOT_ALLOWED.
        if (!allProviders.contains(p))
            return LocationProviderStatus.NOT_ALLOWED;

        if (!enabledProviders.contains(p))
            return LocationProviderStatus.NOT_ENABLED;

        return LocationProviderStatus.ENABLED;
    }

    @Override
    public ILocationReadingRequest startAsyncLocationReading(long timeoutMS, float desiredAccuracyMeters, float accuracyRequirementMeters, LocationProviderType providerType, ILocationReadingListener readingListener, Object tag)
    {
        final LocationReadingRequest readingRequest = new LocationReadingRequest(timeoutMS, desiredAccuracyMeters, accuracyRequirementMeters, providerType, readingListener, tag);
        synchronized (_asyncRequests)
        {
            // The request is listed before its start is posted, so stopAllAsync can stop it even
            // before start() runs, and start() then returns early.
            _asyncRequests.add(readingRequest);
        }
        // Registration happens on the UI thread because LocationManager delivers updates through
        // the registering thread's Looper, and stop() posts its removal to the same thread.
        _app.postToUI(new Runnable(){
            @Override
            public void run() {
                readingRequest.start();
            }
        });

        return readingRequest;
    }

    @Override
    public LocationReading getLocationReading(long timeoutMS, float desiredAccuracyMeters, float accuracyRequirementMeters, LocationProviderType providerType)
    {
        //Create a wait lock and request an early abort on failure
        final Object waitLock = new Object();
        // The blocking path uses the wait-lock constructor, so it has no listener and signals
        // completion by notifying waitLock. It is never added to _asyncRequests, so stopAllAsync
        // and isTakingGPSReading do not see it.
        final LocationReadingRequest readingRequest = new LocationReadingRequest(timeoutMS, desiredAccuracyMeters, accuracyRequirementMeters, providerType, waitLock);
        // The caller holds waitLock until wait() releases it, so a notify from a quick completion
        // blocks until the caller is waiting and is not lost.
        synchronized (waitLock)
        {
            //Start the location reading
            _app.postToUI(new Runnable(){
                @Override
                public void run() {
                    readingRequest.start();
                }
            });

            //Now wait for it to complete passing in a timeout of 1 second longer then the requested timeout
            long waitTimeoutMS = timeoutMS + 1000;
            try
            {
                // The wait can end on notify, on timeout or on a spurious wakeup. In every case
                // the current reading is returned.
                waitLock.wait(waitTimeoutMS);
            }
            catch (InterruptedException ie)
            {
                //Discard this
            }
            catch (Exception ex)
            {
                Logger.error("Location", ex);
            }
        }

        // The result is null if neither an accepted fix nor the timer had produced a reading
        // before the wait ended. Otherwise it is a fix or a Timeout reading.
        return readingRequest.getReading();
    }

    @Override
    public boolean isTakingGPSReading()
    {
        synchronized (_asyncRequests)
        {
            for(LocationReadingRequest reading : _asyncRequests)
            {
                // Only asynchronous requests are counted. One whose timeout is zero or negative
                // always counts as active.
                if(reading.isWithinTimeLimit())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isTakingGPSReading(Object tag)
    {
        synchronized (_asyncRequests)
        {
            for(LocationReadingRequest reading : _asyncRequests)
            {
                // A null tag matches every request; otherwise only requests with an equal tag are
                // considered.
                if( tag != null && !tag.equals(reading._tag))
                    continue;

                if(reading.isWithinTimeLimit())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public double getDistanceInMiles(IGPSLocation a, IGPSLocation b)
    {
        return getDistanceInMeters(a,b)*METERS_TO_MILES;
    }

    /*
     *
     * @return Distance between two valid GPS locations in meters.  if either location is invalid than zero is returned.
     */
    @Override
    public double getDistanceInMeters(IGPSLocation location1, IGPSLocation location2)
    {
        if ( !location1.isValid() || !location2.isValid())
        {
            Logger.info("LocationAPI", "Invalid gps coordinates passed to get distance.");
            return 0.0;
        }

        // distanceBetween writes the distance in meters to results[0] and bearings to the other
        // entries; only the distance is used.
        float results[] = new float[3];
        Location.distanceBetween(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude(),results);

        return (double)results[0];
    }

    /**
     * One location reading. It registers itself as the LocationListener and owns a one-shot
     * timeout timer. Its best fix is guarded by _readingLock and it completes at most once, after
     * which _stopped blocks further updates.
     */
    public class LocationReadingRequest implements ILocationReadingRequest, LocationListener
    {
        final private long _timeoutMS;
        final private float _requiredAccuracyMeters;
        final private float _desiredAccuracyMeters;
        /**
         * Volatile because stop() sets it from other threads while start() and the callbacks read
         * it.
         */
        volatile private boolean _stopped = false;
        /**
         * Set when start() registers for updates; isWithinTimeLimit treats null as not started.
         */
        private HDateTime _requestStart;
        final private ILocationReadingListener _locationListener;
        final private Object _waitLock;
        private LocationReading _reading = null;
        private final Object _readingLock = new Object();
        private final LocationProviderType _provider;
        /**
         * One timer per request. Once stop() cancels it, it cannot be scheduled again.
         */
        private final Timer _timeoutTimer = new Timer();
        private final Object _tag;

        public LocationReadingRequest(long timeoutMS, float desiredAccuracyMeters, float requiredAccuracyMeters, LocationProviderType providerType, ILocationReadingListener readingListener, Object tag)
        {
            _timeoutMS = timeoutMS;
            _provider = providerType;
            _locationListener = readingListener;
            _waitLock = null;
            _tag = tag;
            
            // A positive requirement is raised to at least 10 m, so 5 becomes 10 and 25 stays 25.
            // Zero or a negative value means any accuracy is accepted.
            if(requiredAccuracyMeters>0)
                _requiredAccuracyMeters = Math.max(requiredAccuracyMeters, MINIMUM_ALLOWBLE_REQUIRED_ACCURACY);
            else
                _requiredAccuracyMeters = Float.MAX_VALUE;

            // The desired accuracy is never looser than the required one: desired 50 with required
            // 25 gives 25. Zero or a negative value makes the first acceptable fix complete the
            // request.
            if(desiredAccuracyMeters>0)
                _desiredAccuracyMeters = Math.min(desiredAccuracyMeters, _requiredAccuracyMeters);
            else
                _desiredAccuracyMeters = _requiredAccuracyMeters;
        }

        /**
         * Blocking variant: applies the same accuracy normalization, with no listener and no tag;
         * waitLock is notified on completion.
         */
        public LocationReadingRequest(long timeoutMS, float desiredAccuracyMeters, float requiredAccuracyMeters, LocationProviderType providerType, Object waitLock)
        {
            _timeoutMS = timeoutMS;
            _provider = providerType;
            _locationListener = null;
            _waitLock = waitLock;
            _tag = null;

            if(requiredAccuracyMeters>0)
                _requiredAccuracyMeters = Math.max(requiredAccuracyMeters, MINIMUM_ALLOWBLE_REQUIRED_ACCURACY);
            else
                _requiredAccuracyMeters = Float.MAX_VALUE;

            if(desiredAccuracyMeters>0)
                _desiredAccuracyMeters = Math.min(desiredAccuracyMeters, _requiredAccuracyMeters);
            else
                _desiredAccuracyMeters = _requiredAccuracyMeters;
        }

        public LocationReading getReading()
        {
            // Locked because the timer thread and the UI thread write _reading under the same
            // lock.
            synchronized (_readingLock)
            {
                return _reading;
            }
        }

        public void start()
        {
            // A request stopped before its posted start ran has a cancelled timer and must not begin.
            if (_stopped)
                return;
            StringBuilder message = new StringBuilder("Starting ");
            message.append(_provider.toString());
            message.append(" reading");
            if(_tag!=null)
            {
                message.append(" (");
                message.append(_tag.toString());
                message.append(")");
            }
            Logger.info("Location", message.toString());
            switch (_provider)
            {
                case GPS:
                    // A minimum time and distance of 0 ask for every update the provider produces.
                    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    break;
                case NETWORK:
                    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported "+ILocationAPI.LocationProviderType.class.getSimpleName()+": " + _provider.toString());
            }

            // The timeout timer starts after registration and delivers null to onLocationChanged
            // when it fires.
            _requestStart = new HDateTime();
            _timeoutTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    // The cast makes the null argument resolve to the single-Location overload,
                    // which treats null as a timeout.
                    onLocationChanged((Location) null);
                }
            }, _timeoutMS);
        }

        @Override
        public void stop()
        {
            //First set the stopped flag and make sure this thing can not complete
            _stopped = true;

            //Make sure the timer instance stops
            _timeoutTimer.cancel();

            //Remove from the list of active requests
            synchronized (_asyncRequests)
            {
                // For blocking requests this removal has no effect, since they were never listed.
                _asyncRequests.remove(this);
            }

            //Buffer from the primary UI thread.
            _app.postToUI(new Runnable(){
                @Override
                public void run() {
                    // Unregisters on the UI thread, the same thread that registered in start().
                    _locationManager.removeUpdates(LocationReadingRequest.this);
                }
            });            
        }

        @Override
        public void abort()
        {
            //Requests a stop
            stop();

            //Unlock the wait lock (if it exists)
            if(_waitLock!=null)
            {
                // Wakes a blocked getLocationReading so it returns early with whatever reading
                // exists.
                synchronized (_waitLock)
                {
                    _waitLock.notify();
                }
            }
        }



        @Override
        public void onLocationChanged(Location location)
        {
            // The whole callback runs under _readingLock, so timer timeouts and provider updates
            // cannot interleave their changes to _reading.
            synchronized (_readingLock)
            {
                // After a stop, late updates and timer firings are ignored.
                if (_stopped)
                {
                    Logger.info("Location", "onLocationChanged() called after reading stopped");
                    return;
                }
                else if (location == null)
                {
                    //Occurs when there is a timeout related to the timer
                    if (_reading == null)
                        _reading = new LocationReading("Timeout", _requestStart);
                }
                else
                {
                    //This reading does not meet at least the minimum requirements
                    if(location.hasAccuracy() && location.getAccuracy()>_requiredAccuracyMeters)
                    {
                        float accuracy = location.hasAccuracy() ? location.getAccuracy() : 0.0f;
                        Logger.verbose("Location", "Ignored unacceptable reading (accuracy=" + accuracy + "m)");
                        return;
                    }

                    //Otherwise, this reading it at least in the minimum range.
                    float accuracy = location.hasAccuracy() ? location.getAccuracy() : 0.0f;
                    // A fix replaces the stored one only if it is strictly more accurate: with 18
                    // m stored, a 12 m fix replaces it and another 18 m fix does not.
                    if (_reading == null || accuracy < _reading.Accuracy)
                        _reading = new LocationReading(_provider, location.getLatitude(), location.getLongitude(),
                                accuracy, _requestStart,  new HDateTime(location.getTime()));
                    else
                        Logger.verbose("Location", "Ignored inferior reading (accuracy=" + accuracy + "m)");

                    //Only proceed when the required desired accuracy is hit
                    if (_reading.Accuracy > _desiredAccuracyMeters)
                        return;

                }

                // Reached on timeout or once the desired accuracy is met; it cancels the timer,
                // delists the request and posts removal of the updates.
                stop();

                //Must have a null locationListener passed in, so we better have an abort signal
                if(_locationListener == null)
                {
                    // Guarantees the blocking caller a non-null result before it is woken.
                    if (_reading == null)
                         _reading = new LocationReading("Timeout", _requestStart);

                    Logger.verbose("Location", _reading.toString());
                    if ( _waitLock != null)
                        synchronized (_waitLock)
                        { _waitLock.notify(); }
                }
                else if (_reading == null)
                {
                    Logger.warning("Location", "Discarding null reading.");
                }
                else
                {
                    // Asynchronous completion hands over the final reading and the request's tag.
                    postOnLocationReadingComplete(_reading, _tag);
                }
            }
        }

        private void postOnLocationReadingComplete(final LocationReading reading, final Object tag)
        {
            //Everything that ends up here is routed back through the app onto the Business layer UI context
            _app.postBusiness(new Runnable(){
                @Override
                public void run() {
                    if (_locationListener != null)
                        _locationListener.onLocationReadingComplete( reading, tag);
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String s) {}

        @Override
        public void onProviderDisabled(String s) {
            /*
             * Abort any reading, and provide an error message
             */
            String message = "Location provider disabled: "+s;
            Logger.warning("Location", message);
            // abort() stops the request and wakes any blocked caller first. The error reading then
            // replaces any stored fix and is posted to a listener, if there is one.
            abort();
            _reading = new LocationReading(message, _requestStart);
            postOnLocationReadingComplete(_reading, _tag);
        }

        public boolean isWithinTimeLimit()
        {
            HDateTime now = new HDateTime();
            // A timeout of zero or less has no limit, so the request always counts as active.
            if(_timeoutMS <= 0)
            {
                return true;
            }
            if(_requestStart == null)
            {
                return false;
            }
            // A clock set back before the start counts as expired.
            if(_requestStart.after(now))
            {
                Logger.warning("LocationAPI", "Time has moved backwards. Start=" + HDateTime.DateFormat_MDYYYY_HMS.format(_requestStart) +
                ", Now=" + HDateTime.DateFormat_MDYYYY_HMS.format(now));
                return false;
            }
            // The limit uses whole seconds of the timeout: 30500 ms becomes 30 s after the start.
            HDateTime requestStartTime = _requestStart.add(Calendar.SECOND, (int)_timeoutMS/1000);
            return now.before(requestStartTime);
        }
    };
};
