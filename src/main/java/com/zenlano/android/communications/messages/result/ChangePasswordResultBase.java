package com.zenlano.android.communications.messages.result;

/**
 * Result of a password change.
 */
public class ChangePasswordResultBase extends AuthenticatedDeviceResultBase
{
}
