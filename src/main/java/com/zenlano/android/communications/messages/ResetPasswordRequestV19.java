/*
 * Sends a password reset request that carries the registration code, the new password, the device
 * identity values and the authorized username as authentication factors. The factors are packed
 * into a MobileAuthFactorsCollection, serialized, sent as a ResetPasswordRequest and then wiped.
 * The response type picks the result. A ResetPasswordResponse yields the returned keys. An
 * AuthorizedCommandResponse yields the raw payload with the session token as nonce. Any other type
 * ends in an exception.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ResetPasswordParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ResetPasswordResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.interfaces.constants.AuthenticationFactorType;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.util.Arrays;

public class ResetPasswordRequestV19 extends BaseMessageV19<ResetPasswordResultV19>
{
    public ResetPasswordRequestV19(IFalconSessionState state, ResetPasswordParamsV19 resetPasswordParams) {
        super(state, resetPasswordParams);
    }
    
    @Override
	public ResetPasswordResultV19 sendMessage() throws FalconEndUserException
    {
        Messages message                            = Messages.ResetPasswordRequest;
        ResetPasswordParamsV19 resetPasswordParams  = (ResetPasswordParamsV19)getParams();
        MobileAuthFactorsCollection authFactors     = new MobileAuthFactorsCollection();
        byte[] authFactorsAsBytes                   = null;

        // Registration Code
        authFactors.put(AuthenticationFactorType.OneTimePassword, resetPasswordParams.registrationCode.getBytes());

        // New Password to assign
        authFactors.put(AuthenticationFactorType.NewPassword, resetPasswordParams.password.getBytes());

        // Device Id
        authFactors.put(AuthenticationFactorType.DeviceId, resetPasswordParams.deviceId.getBytes());

        // Device Token
        authFactors.put(AuthenticationFactorType.DeviceToken, resetPasswordParams.deviceToken.getBytes());

        // Device Persistent Information.
        authFactors.put(AuthenticationFactorType.DevicePersistentInfo, resetPasswordParams.devicePersistentInfo.getBytes());
        
        // Username
        authFactors.put(AuthenticationFactorType.Username, resetPasswordParams.authorizedUsername.getBytes());

        // Serialize these to a byte stream
        authFactorsAsBytes = authFactors.serializeCollection();

        // The reply is stored in the inherited _response field, and its message type drives the
        // switch below.
        _response = super.sendMessage(message, (byte) 2, authFactorsAsBytes);
        
        // Clean up resources
        authFactors.clear();
        // Zeroing the serialized array after the send keeps the password and code bytes from
        // staying in that buffer; the source strings are not touched.
        Arrays.fill(authFactorsAsBytes, (byte)0);

        switch (_response.getMessageType()){
            case ResetPasswordResponse :
                return handleResetPasswordResponse();
            case AuthorizedCommandResponse:
                return handleAuthorizedCommand();
            default:
                    // handleUnexpectedResponseType returns an exception that is thrown here, so
                    // other response types never produce a result.
                    throw this.handleUnexpectedResponseType(message, _response.getMessageType());
        }
    }

    /**
     * Reads the keys from the response and requires the user encryption, signature and database
     * keys. _success and SUCCESS are set only after checkForRequiredkeys returns.
     */
    private ResetPasswordResultV19 handleResetPasswordResponse()    
    {
        ResetPasswordResultV19 result = new ResetPasswordResultV19();
        result._keys  = readPayloadKeys();

        // Verify that we received all keys that we need to be successful for this operation
        MobileKeysCollection.checkForRequiredkeys(result, result._keys,
                EncryptionKeyType.UserEncryptionKey,
                EncryptionKeyType.UserSignatureKey,
                EncryptionKeyType.UserDatabaseKey);

        result._success = true;
        result._result  = AuthenticationStatus.SUCCESS;
        return result;
    }
    /**
     * Used when the server answers with an authorized device command instead of a reset. The whole
     * payload is handed back unparsed, the SessionToken response header becomes the nonce, and the
     * call still counts as successful.
     */
    private ResetPasswordResultV19 handleAuthorizedCommand()    
    {
        ResetPasswordResultV19 result = new ResetPasswordResultV19();
        result._result  = AuthenticationStatus.AUTHORIZED_DEVICE_COMMAND;
        result.setPayload(readEntirePayload());
        result.setNonce(this.getResponseHeader("SessionToken"));
        result._success = true;
        return result;
    }
    

    
}
