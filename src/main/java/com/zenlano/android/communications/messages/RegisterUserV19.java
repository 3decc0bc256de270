/*
 * Registers a user account by sending registration code, password, device identity and username as
 * serialized authentication factors. It accepts only a RegisterUserResponse, from which it reads
 * the user's keys, agent id and the account flags. The same shared authentication code is used for
 * Pointcare and RSL.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RegisterUserParamsV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.android.communications.messages.result.RegisterUserResultBase;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.interfaces.constants.AuthenticationFactorType;
import com.zenlano.interfaces.constants.EncryptionKeyType;

import java.util.Arrays;

public class RegisterUserV19 extends BaseMessageV19<FalconSessionMessageHelperV19.RegisterUserResultV19> {

    public RegisterUserV19(IFalconSessionState _state, FalconSessionMessageHelperV19.RegisterUserParamsV19 _params) {
        super(_state, _params);
    }

    public FalconSessionMessageHelperV19.RegisterUserResultV19 sendMessage() throws FalconEndUserException{

        // The constructor only accepts RegisterUserParamsV19, so the cast holds.
        RegisterUserParamsV19 params = (RegisterUserParamsV19)getParams();

        // All six factors are always sent, and the password is included. Any null field throws
        // NullPointerException at getBytes.
        MobileAuthFactorsCollection mobileAuthFactorList = new MobileAuthFactorsCollection();
        mobileAuthFactorList.put(AuthenticationFactorType.OneTimePassword, params.registrationCode.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.Password, params.password.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.DeviceId, params.deviceId.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.DeviceToken, params.deviceToken.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.DevicePersistentInfo, params.devicePersistentInfo.getBytes());
        mobileAuthFactorList.put(AuthenticationFactorType.Username, params.authorizedUsername.getBytes());

        byte[] payload = mobileAuthFactorList.serializeCollection();

        // Sent with flag byte 2. Registration uses the shared RegisterUserRequest code, so there
        // is no client-type choice.
        _response = super.sendMessage(Messages.RegisterUserRequest, (byte) 2, payload);

        // Secret bytes are wiped right after the send and before the reply type is checked, so
        // this runs for every reply that returns.
        mobileAuthFactorList.clear();
        Arrays.fill(payload, (byte)0);

        // Any other type, Error included, throws FalconException naming the received constant.
        if (_response.getMessageType() != Messages.RegisterUserResponse)
            throw new FalconException("Unexpected Response Type: " + _response.getMessageType().name());

        return handleRegisterUserResponse();
    }

    private FalconSessionMessageHelperV19.RegisterUserResultV19 handleRegisterUserResponse(){

        FalconSessionMessageHelperV19.RegisterUserResultV19 result = new FalconSessionMessageHelperV19.RegisterUserResultV19();

        result._keys = this.readPayloadKeys();

        // All three user keys, encryption, signature and database, must be present in the payload.
        MobileKeysCollection.checkForRequiredkeys(result, result._keys, EncryptionKeyType.UserEncryptionKey, EncryptionKeyType.UserSignatureKey, EncryptionKeyType.UserDatabaseKey);

        // A missing or non-numeric UserId header throws NumberFormatException. The two flag
        // headers are passed to their setters as raw strings.
        result._agentId = Integer.parseInt(this.getResponseHeader("UserId"));
        result.setPasswordForceChangeFlag(this.getResponseHeader("PWForceChange"));
        result.setTroubleshootingModeFlag(this.getResponseHeader("TroubleshootingMode"));

        result._result = RegisterUserResultBase.RegistrationOutcome.SUCCESS;

        return result;
    }

}
