package com.zenlano.android.communications.messages.result;

import com.zenlano.core.MobileKeysCollection;

/**
 * Result of a password reset.
 */
public class ResetPasswordResultBase extends AuthenticatedDeviceResultBase
{
    /** User keys (and re-issued device keys) from the server. */
    public MobileKeysCollection _keys;
}
