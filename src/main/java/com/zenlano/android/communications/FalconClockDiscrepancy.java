/*
 * An immutable record of one clock comparison: the server URL, the device and server timestamps,
 * and a millisecond offset stored as the device's lead over that server.
 */
package com.zenlano.android.communications;

import com.zenlano.interfaces.HDateTime;

public class FalconClockDiscrepancy
{
	public final String ServerURL;
	public final long MillisecondsAheadOfServer;
	public final HDateTime DeviceTimestamp;
	public final HDateTime ServerTimestamp;

	public FalconClockDiscrepancy(
			String serverURL,
    		long millisecondsAheadOfServer,
    		HDateTime deviceTimestamp,
    		HDateTime serverTimestamp)
	{
		ServerURL = serverURL;
		MillisecondsAheadOfServer = millisecondsAheadOfServer;
		DeviceTimestamp = deviceTimestamp;
		ServerTimestamp = serverTimestamp;
    }
}
