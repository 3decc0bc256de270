package com.zenlano.android.communications;

/**
 * Outcome of a device or user authentication exchange with the server.
 */
public enum AuthenticationStatus
{
    /**
     * BAD_AGENCY is a separate outcome from UNAUTHORIZED and INCORRECT_SIGNATURE.
     */
    AUTHENTICATED,
    AUTHORIZED_DEVICE_COMMAND,
    SUCCESS,
    UNAUTHORIZED,
    UNAUTHENTICATED,
    INCORRECT_SIGNATURE,
    BAD_AGENCY
}
