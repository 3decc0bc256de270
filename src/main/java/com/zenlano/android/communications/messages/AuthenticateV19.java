/*
 * Authenticates a user and device. Password, device id, token, persistent info and username go
 * into a MobileAuthFactorsCollection, which is serialized as the payload of an AuthenticateRequest
 * with flags 2. The collection and the payload bytes are wiped once the send returns. The reply
 * type decides the outcome: AuthorizedCommandResponse goes to the base class's authorized-command
 * handling, AuthenticateResponse reads session keys and user headers, and any other type is thrown
 * as UnsupportedValueException.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.interfaces.constants.AuthenticationFactorType;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.util.Arrays;

public class AuthenticateV19
        extends BaseMessageV19<FalconSessionMessageHelperV19.AuthenticateResultV19> {

    public AuthenticateV19(final IFalconSessionState sessionState,
                                          final FalconSessionMessageHelperV19.AuthenticateParamsV19 parameters) {
        super(sessionState, parameters);
    }

    @Override
    public FalconSessionMessageHelperV19.AuthenticateResultV19 sendMessage() throws FalconEndUserException {
        final Messages requestMessageType = Messages.AuthenticateRequest;

        final FalconSessionMessageHelperV19.AuthenticateParamsV19 parameters = (FalconSessionMessageHelperV19.AuthenticateParamsV19) getParams();
        MobileAuthFactorsCollection authFactorsCollection = new MobileAuthFactorsCollection();

        // The password is stored unchanged, while the other factors are converted with getBytes,
        // which uses the platform default charset.
        authFactorsCollection.put(AuthenticationFactorType.Password, parameters.password);
        authFactorsCollection.put(AuthenticationFactorType.DeviceId, parameters.deviceId.getBytes());
        authFactorsCollection.put(AuthenticationFactorType.DeviceToken, parameters.deviceToken.getBytes());
        authFactorsCollection.put(AuthenticationFactorType.DevicePersistentInfo, parameters.devicePersistentInfo.getBytes());
        authFactorsCollection.put(AuthenticationFactorType.Username, parameters.username.getBytes());

        final byte[] payload = authFactorsCollection.serializeCollection();
        _response = super.sendMessage(
                requestMessageType,
                (byte) 2,
                payload);

        // The wipe happens only after the send has returned, so the outgoing packet is already
        // built and sent from these bytes.
        authFactorsCollection.clear();

        // clear the byte array so the authentication info doesn't stay in memory
        Arrays.fill(payload, (byte) 0);

        // The base send has already thrown for a null or Error type, so this switch only sees real
        // reply types.
        switch (_response.getMessageType()) {
            case AuthorizedCommandResponse: {
                return handleAuthorizedCommand(new FalconSessionMessageHelperV19.AuthenticateResultV19());
            }
            case AuthenticateResponse: {
                return handleAuthentication();
            }
            default: {
                throw handleUnexpectedResponseType(requestMessageType, _response.getMessageType());
            }
        }
    }

    /**
     * Reading the keys consumes the payload and closes the response. The UserMessage and
     * PWForceChange headers are read after that from the stored header map.
     */
    private FalconSessionMessageHelperV19.AuthenticateResultV19 handleAuthentication() {
        FalconSessionMessageHelperV19.AuthenticateResultV19 authenticateResult =
                new FalconSessionMessageHelperV19.AuthenticateResultV19();
        // readPayloadKeys returns null for an empty payload; that null is passed on to
        // checkForRequiredkeys together with SessionKey.
        authenticateResult._keys = this.readPayloadKeys();
        MobileKeysCollection.checkForRequiredkeys(
                authenticateResult,
                authenticateResult._keys,
                EncryptionKeyType.SessionKey);
        authenticateResult._success = true;
        authenticateResult._result = AuthenticationStatus.AUTHENTICATED;
        authenticateResult.setUserInformationMessage(getResponseHeader("UserMessage"));

        // The force-change flag is passed on as the raw header string, which is absent if the
        // server does not send the header.
        authenticateResult.setPasswordForceChangeFlag(getResponseHeader("PWForceChange"));

        return authenticateResult;
    }
}
