package com.zenlano.android.communications.messages.result;

import com.zenlano.core.MobileKeysCollection;

/**
 * Result of a device check-in.
 */
public class DeviceCheckInResultBase extends AuthenticatedDeviceResultBase
{
    /** Device keys the server re-issued; null for an empty reply. */
    public MobileKeysCollection _keys;
}
