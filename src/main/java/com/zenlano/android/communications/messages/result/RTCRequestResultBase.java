package com.zenlano.android.communications.messages.result;

import com.zenlano.android.communications.FalconMessageResultBase;
import com.zenlano.interfaces.HDateTime;

/**
 * Result of a real-time-clock request.
 */
public class RTCRequestResultBase extends FalconMessageResultBase
{
    /**
     * Server clock in UTC. With a device estimate of 10:00:02.500 and this at 10:00:00.000,
     * _estimatedTimeDiff is 2500.
     */
    public HDateTime _serverTimeUTC;
    /** Device time at the midpoint of the round trip. */
    public HDateTime _estimatedDeviceTimeUTC;
    /** Device estimate minus server time, in milliseconds; positive when the device is ahead. */
    public long _estimatedTimeDiff;
}
