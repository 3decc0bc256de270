package com.zenlano.android.communications.messages.result;

import com.zenlano.core.MobileKeysCollection;

/**
 * Result of a device registration.
 */
public class RegisterDeviceResultBase extends AuthenticatedDeviceResultBase
{
    public static enum RegisterDeviceAction
    {
        SUCCESS
    }

    /** Device keys from the server; null when the device is already registered. */
    public MobileKeysCollection _keys;
    public RegisterDeviceAction _registrationResult;

    /**
     * True when the server answered with a registration response.
     */
    public boolean isValid()
    {
        // Both must hold: a successful reply with a null or other action is not valid.
        return _success && _registrationResult == RegisterDeviceAction.SUCCESS;
    }
}
