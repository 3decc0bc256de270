/*
 * Checks a device in with the server. Device id, device token and persistent info are serialized
 * as auth factors into a DeviceCheckInRequest payload with flags 2. An AuthorizedCommandResponse
 * goes to the base authorized-command handling. A DeviceCheckInResponse reads keys from the
 * payload and marks success, and any other reply type is thrown as UnsupportedValueException.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.interfaces.constants.AuthenticationFactorType;

public final class DeviceCheckInV19 extends BaseMessageV19<FalconSessionMessageHelperV19.DeviceCheckInResultV19> {

  public DeviceCheckInV19(final IFalconSessionState sessionState,
                          final FalconSessionMessageHelperV19.DeviceCheckInParamsV19 parameters) {
    super(sessionState, parameters);
  }

  @Override
  public FalconSessionMessageHelperV19.DeviceCheckInResultV19 sendMessage()
          throws FalconEndUserException {
    final Messages requestMessageType = Messages.DeviceCheckInRequest;

    MobileAuthFactorsCollection authFactorsCollection = new MobileAuthFactorsCollection();
    final FalconSessionMessageHelperV19.DeviceCheckInParamsV19 parameters =
            (FalconSessionMessageHelperV19.DeviceCheckInParamsV19) getParams();
    // Only the three device factors are sent, with no username or password, each encoded by
    // getBytes in the platform default charset.
    authFactorsCollection.put(AuthenticationFactorType.DeviceId, parameters._deviceId.getBytes());
    authFactorsCollection.put(AuthenticationFactorType.DeviceToken, parameters._deviceToken.getBytes());
    authFactorsCollection.put(AuthenticationFactorType.DevicePersistentInfo, parameters._devicePersistentInfo.getBytes());

    final byte[] payload = authFactorsCollection.serializeCollection();

    _response = super.sendMessage(
            requestMessageType,
            (byte) 2,
            payload);

    // A single result instance serves both branches, so the authorized-command path fills this
    // same object.
    final FalconSessionMessageHelperV19.DeviceCheckInResultV19 result = new FalconSessionMessageHelperV19.DeviceCheckInResultV19();

    switch (_response.getMessageType()) {
      case AuthorizedCommandResponse: {
        return handleAuthorizedCommand(result);
      }
      case DeviceCheckInResponse: {
        // readPayloadKeys returns null for an empty payload, so _keys can be null even on a
        // successful check-in.
        result._keys = this.readPayloadKeys();
        result._success = true;
        result._result = AuthenticationStatus.SUCCESS;
        return result;
      }
      default: {
        throw handleUnexpectedResponseType(requestMessageType, _response.getMessageType());
      }
    }
  }
}
