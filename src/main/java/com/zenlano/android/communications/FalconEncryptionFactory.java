package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.Messages;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import lib.core.crypto.IFalconEncryptionHandler;
import lib.core.crypto.PreAuthenticationEncryption;
import lib.core.crypto.SessionEncryption;

/**
 * Chooses the encryption handler for each message type and holds the state needed to decrypt a
 * reply with the same pre-authentication instance that encrypted its request.
 */
public final class FalconEncryptionFactory
{
    private PublicKey deviceEncryptionKey;
    private PublicKey deviceSignatureKey;
    private PublicKey userEncryptionKey;
    private PublicKey userSignatureKey;
    private byte[] sessionKey;

    // The most recent pre-authentication instance is kept so the matching
    // response can be decrypted with it.
    private PreAuthenticationEncryption mostRecentPreAuthEncryptionInstance;

    /**
     * Any key may be passed as null; getInstance checks the needed pair only when a message that
     * uses it is requested.
     */
    public void initialize(final PublicKey deviceEncryptionKey,
                           final PublicKey deviceSignatureKey,
                           final PublicKey userEncryptionKey,
                           final PublicKey userSignatureKey)
    {
        this.deviceEncryptionKey = deviceEncryptionKey;
        this.deviceSignatureKey = deviceSignatureKey;
        this.userEncryptionKey = userEncryptionKey;
        this.userSignatureKey = userSignatureKey;
    }

    /**
     * Set the session key after authentication.  Set null to clear.
     * @param sessionKey the AES symmetric key
     */
    public void setSessionKey(final byte[] sessionKey)
    {
        if (null == sessionKey)
        {
            this.sessionKey = null;
            return;
        }

        // Only a 32-byte (256-bit) key is accepted, so a 16-byte key fails here rather than when a
        // message is encrypted. The array is kept as given, without a copy.
        if (sessionKey.length != 32)
            throw new IllegalArgumentException("AES key size must be 256 bits");

        this.sessionKey = sessionKey;
    }

    /**
     * Wraps the checked GeneralSecurityException in the unchecked FalconException so getInstance
     * needs no throws clause.
     */
    private IFalconEncryptionHandler getSessionEncryptionHandler()
    {
        try
        {
            return new SessionEncryption(sessionKey);
        }
        catch (GeneralSecurityException e)
        {
            throw new FalconException(e);
        }
    }

    /**
     * Request cases build a new PreAuthenticationEncryption and store it. Response cases hand that
     * stored instance back once and clear it, so each request allows exactly one response. Two
     * requests in a row without a response leave only the second instance. Returns null for
     * message types that are not encrypted.
     */
    public IFalconEncryptionHandler getInstance(final Messages message)
    {
        switch (message)
        {
            case DownloadAttachment:
            case DownloadAttachmentResponse:
            case DownloadDataResponse:
            case RslDownloadDataResponse:
            case DownloadRestoreDataResponse:
            case UploadData:
            case UploadFile:
            case RslUploadData:
            case UploadLogFile:
            case RslUploadLogFile:
            case ChangePasswordRequest:
            case ChangePasswordResponse:
                // Session messages are only valid after setSessionKey has been given a non-null
                // key.
                if (sessionKey == null)
                    throw new IllegalStateException("Session key not initialized.");
                return getSessionEncryptionHandler();

            // AuthenticateRequest uses the user key pair.
            case AuthenticateRequest:
                if (userEncryptionKey == null || userSignatureKey == null)
                    throw new IllegalStateException("User registration keys are missing.");

                mostRecentPreAuthEncryptionInstance =
                        new PreAuthenticationEncryption(userEncryptionKey, userSignatureKey);
                return mostRecentPreAuthEncryptionInstance;

            // The remaining device type messages use the device key pair.
            case DeviceCheckInRequest:
            case RegisterUserRequest:
            case ResetPasswordRequest:
                if (deviceEncryptionKey == null || deviceSignatureKey == null)
                    throw new IllegalStateException("Device registration keys are missing.");

                mostRecentPreAuthEncryptionInstance =
                        new PreAuthenticationEncryption(deviceEncryptionKey, deviceSignatureKey);
                return mostRecentPreAuthEncryptionInstance;

            // Registration (and RSL registration) messages don't use the device keys but instead use
            // the registration keys, so we don't need to check the device keys.
            case RslRegisterDevice:
            case RegisterDevice:
                // These keys come from RegistrationKeys, so this case works even before initialize
                // has been called.
                mostRecentPreAuthEncryptionInstance =
                        new PreAuthenticationEncryption(
                                RegistrationKeys.getEncryptionKey(),
                                RegistrationKeys.getSignatureVerificationKey());
                return mostRecentPreAuthEncryptionInstance;

            // A response with no pending request, or a second response to the same request, throws
            // instead of decrypting with a stale instance.
            case RslRegisterDeviceResponse:
            case RegisterDeviceResponse:
            case AuthenticateResponse:
            case DeviceCheckInResponse:
            case AuthorizedCommandResponse:
            case RegisterUserResponse:
            case ResetPasswordResponse:

                // Here we send back the PreAuthenticationEncryption instance to decrypt it.
                PreAuthenticationEncryption ret = mostRecentPreAuthEncryptionInstance;
                if (ret == null)
                    throw new IllegalStateException("PreAuthentication object must be initialized " +
                            "and cannot be reused.");

                // set to null to ensure we don't reuse it.
                mostRecentPreAuthEncryptionInstance = null;

                return ret;

            // Messages without encryption.
            default:
                return null;
        }
    }
}
