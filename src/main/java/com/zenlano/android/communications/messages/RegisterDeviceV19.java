/*
 * Registers the device with the server by sending a serialized set of authentication factors. The
 * reply either returns device keys, asks for an authorized command, or is rejected. The Pointcare
 * or RSL message code is chosen by client type, and the secret factor bytes are wiped once the
 * request has been sent.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RegisterDeviceParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RegisterDeviceResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.android.communications.messages.result.RegisterDeviceResultBase;
import com.zenlano.core.Client;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.constants.AuthenticationFactorType;
import com.zenlano.interfaces.constants.EncryptionKeyType;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.util.Arrays;

public final class RegisterDeviceV19 extends BaseMessageV19<FalconSessionMessageHelperV19.RegisterDeviceResultV19> {

    public RegisterDeviceV19(IFalconSessionState _state, FalconSessionMessageHelperV19.RegisterDeviceParamsV19 _params) {
        super(_state, _params);
    }

    public RegisterDeviceResultV19 sendMessage() throws FalconEndUserException {

        // A Pointcare client sends RegisterDevice, and every other client sends RslRegisterDevice.
        Messages messageType = Client.Client == HCHBApplications.Pointcare ?
                    Messages.RegisterDevice :
                    Messages.RslRegisterDevice;

        // The constructor only accepts RegisterDeviceParamsV19, so this cast matches what was
        // passed in.
        RegisterDeviceParamsV19 params= (RegisterDeviceParamsV19)getParams();

        // The registration code goes as the one-time-password factor. getBytes uses the platform
        // default charset, and a null field here throws NullPointerException.
        MobileAuthFactorsCollection mobileAuthFactorList = new MobileAuthFactorsCollection();
        mobileAuthFactorList.put(AuthenticationFactorType.OneTimePassword, params.registrationCode.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.DevicePersistentInfo, params.devicePersistentInfo.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.DeviceNonPersistentInfo, params.deviceExtraInfo.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.Username, params.authorizedUsername.getBytes());

        // The token and the ID are sent together or not at all; if either is null or empty,
        // neither factor is added.
        if (!Utilities.isNullOrEmpty(params.deviceToken) && !Utilities.isNullOrEmpty(params.deviceID)){
            mobileAuthFactorList.put(AuthenticationFactorType.DeviceToken, params.deviceToken.getBytes());
            mobileAuthFactorList.put(AuthenticationFactorType.DeviceId, params.deviceID.getBytes());
        }

        byte[] payload = mobileAuthFactorList.serializeCollection();

        // Sent with flag byte 2 and the serialized factors as payload.
        _response = super.sendMessage(messageType, (byte) 2, payload);

        // The factors are cleared and the payload bytes zeroed before the reply is examined. This
        // runs for every reply type that comes back, so the secrets are not kept in memory.
        mobileAuthFactorList.clear();
        Arrays.fill(payload, (byte)0);

        // Either registration-response code yields keys. AuthorizedCommandResponse is passed to
        // handleAuthorizedCommand with a fresh result. Any other type throws the exception built
        // by handleUnexpectedResponseType.
        switch (_response.getMessageType())
        {
            case RegisterDeviceResponse:
            case RslRegisterDeviceResponse:
                return this.handleRegisterDeviceResponse();
            case AuthorizedCommandResponse:
                return handleAuthorizedCommand(new RegisterDeviceResultV19());
            default:
                throw handleUnexpectedResponseType(messageType, _response.getMessageType());
        }
    }

    private RegisterDeviceResultV19 handleRegisterDeviceResponse(){

        RegisterDeviceResultV19 result = new RegisterDeviceResultV19();

        // The DeviceID key check runs only when readPayloadKeys returns a collection. In both
        // cases the result is marked SUCCESS.
        result._keys = this.readPayloadKeys();

        if(result._keys!=null)
            MobileKeysCollection.checkForRequiredkeys(result, result._keys, EncryptionKeyType.DeviceID);

        result._success = true;

        result._registrationResult = RegisterDeviceResultBase.RegisterDeviceAction.SUCCESS;
        return result;
    }
}
