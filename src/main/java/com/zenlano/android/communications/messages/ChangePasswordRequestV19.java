/*
 * Requests a password change. It serializes the new password and the username as auth factors into
 * a ChangePasswordRequest payload with flags 2, and wipes the collection and the payload bytes
 * after the send returns. A ChangePasswordResponse yields a successful result with status SUCCESS.
 * AuthorizedCommandResponse goes to the base authorized-command handling, and any other type is
 * thrown as UnsupportedValueException.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.MobileAuthFactorsCollection;
import com.zenlano.interfaces.constants.AuthenticationFactorType;

import java.util.Arrays;

public class ChangePasswordRequestV19
    extends BaseMessageV19<FalconSessionMessageHelperV19.ChangePasswordResultV19> {

  public ChangePasswordRequestV19(final IFalconSessionState sessionState,
                                  final FalconSessionMessageHelperV19.ChangePasswordParamsV19 parameters) {
    super(sessionState, parameters);
  }

  @Override
  public FalconSessionMessageHelperV19.ChangePasswordResultV19 sendMessage() throws FalconEndUserException {

    final Messages requestMessageType = Messages.ChangePasswordRequest;

    // This instance is used only on the ChangePasswordResponse path; the authorized-command path
    // builds its own fresh result.
    final FalconSessionMessageHelperV19.ChangePasswordResultV19 result = new FalconSessionMessageHelperV19.ChangePasswordResultV19();

    final FalconSessionMessageHelperV19.ChangePasswordParamsV19 parameters = (FalconSessionMessageHelperV19.ChangePasswordParamsV19) getParams();
    final MobileAuthFactorsCollection authFactorsCollection = new MobileAuthFactorsCollection();
    // The new password is stored as given; the username is encoded with getBytes in the platform
    // default charset.
    authFactorsCollection.put(AuthenticationFactorType.NewPassword, parameters.newPassword);
    authFactorsCollection.put(AuthenticationFactorType.Username, parameters.username.getBytes());

    final byte[] payload = authFactorsCollection.serializeCollection();
    _response = super.sendMessage(Messages.ChangePasswordRequest,
        (byte) 2,
        payload);

    // The collection and the payload are cleared only once the send has completed, and before the
    // reply is examined.
    authFactorsCollection.clear();

    // clear the byte array so the authentication info doesn't stay in memory
    Arrays.fill(payload, (byte) 0);

    final Messages responseType = _response.getMessageType();
    // A null or Error type never reaches this switch, because the base send throws for both.
    switch (responseType) {
      case ChangePasswordResponse: {
        result._success = true;
        result._result = AuthenticationStatus.SUCCESS;
        return result;
      }
      case AuthorizedCommandResponse: {
        return handleAuthorizedCommand(new FalconSessionMessageHelperV19.ChangePasswordResultV19());
      }
      default: {
        throw handleUnexpectedResponseType(requestMessageType, responseType);
      }
    }
  }
}
