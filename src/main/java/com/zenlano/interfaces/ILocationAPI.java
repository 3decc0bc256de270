/*
 * Declares location services: distances between two IGPSLocation points in miles or meters, the
 * status of the GPS or network provider, and readings taken either by a blocking call or by an
 * asynchronous call. The asynchronous call returns an ILocationReadingRequest and reports through
 * a listener.
 */
package com.zenlano.interfaces;

public interface ILocationAPI {


    public static double NO_READING = 0.0;

    public static enum LocationProviderType {
        UNDEFINED,
        GPS,
        NETWORK
    };

    /**
     * The first three statuses separate a provider that is absent, not allowed or not enabled from
     * an ENABLED one.
     */
    public static enum LocationProviderStatus {
        NOT_PRESENT,
        NOT_ALLOWED,
        NOT_ENABLED,
        ENABLED
    }


    public double getDistanceInMiles(IGPSLocation from, IGPSLocation to);
    public double getDistanceInMeters(IGPSLocation from, IGPSLocation to);

    LocationProviderStatus getProviderStatus(LocationProviderType type);
    public boolean isTakingGPSReading();
    /**
     * This overload takes one asynchronous request object, while the no-argument form takes none.
     */
    public boolean isTakingGPSReading(Object asyncRequest);
    
    /**
     * Blocks for up to timeoutMS; the async form reports to callbackListener along with
     * tag.
     */
    public LocationReading getLocationReading(long timeoutMS, float desiredAccuracyMeters, float accuracyRequirementMeters, LocationProviderType provider);

    public ILocationReadingRequest startAsyncLocationReading(long timeoutMS, float desiredAccuracyMeters, float accuracyRequirementMeters, LocationProviderType provider, ILocationReadingListener callbackListener, Object tag);

    public void stopAllAsync();
}
