/*
 * Asks the server for agency information and turns the reply into an AgencyInformationResultV19.
 * sendMessage picks a request type from the running client and sends it with no payload. It then
 * checks the reply in order: an invalid packet, then a reply that is not an agency response, then
 * success. On success it closes the packet and reads the agency code and supported protocols from
 * the response headers.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class AgencyInformationV19
        extends BaseMessageV19<FalconSessionMessageHelperV19.AgencyInformationResultV19> {
    public AgencyInformationV19(final IFalconSessionState sessionState,
                                final FalconSessionMessageHelperV19.AgencyInformationParamsV19 parameters) {
        super(sessionState, parameters);
    }

    @Override
    public FalconSessionMessageHelperV19.AgencyInformationResultV19 sendMessage() throws FalconEndUserException {
        // When Client.Client equals the constant checked here the plain AgencyInformation request
        // is sent, otherwise the Rsl variant; isAgencyInformationResponse accepts either reply
        // type.
        final Messages requestMessageType =
                (Client.Client == HCHBApplications.Pointcare)
                        ? Messages.AgencyInformation
                        : Messages.RslAgencyInformation;
        // The payload-less base overload sends flags 0, a null payload and the name packet.pck,
        // and stores the reply in _response for the header reads below.
        _response = sendMessage(requestMessageType);

        final FalconSessionMessageHelperV19.AgencyInformationResultV19 result = new FalconSessionMessageHelperV19.AgencyInformationResultV19();

        // An invalid packet yields an unsuccessful result with no error message rather than an
        // exception.
        if (!_response.isValid()) {
            result._success = false;
            return result;
        }

        if (!isAgencyInformationResponse(_response.getMessageType())) {

            if (_response.getMessageType() == Messages.Error) {
                _response.setErrorMsg(_response.getErrorMsg());
                Logger.warning("Falcon", getClass().getSimpleName() + ": failed.  Error error returned from server: fs=" + _sessionState.get_falconServer());
            }
            // Any reply type other than the two agency responses fails the result and copies the
            // packet's error text into _errorMessage.
            result._success = false;
            result._errorMessage = _response.getErrorMsg();
            return result;
        }

        // A failure while closing is rethrown as FalconException, so the caller gets an exception
        // instead of a result.
        try {
            _response.close();
        } catch (final Exception closeException) {
            throw new FalconException(closeException);
        }

        result._success = true;
        // getResponseHeader is a plain map lookup by exact name, so a header the server omits
        // comes back as the map's value for an absent key.
        result.set_agencyCode(getResponseHeader("AgencyEnvironmentCode"));
        result.set_protocolsSupported(getResponseHeader("FalconProtocols"));
        return result;
    }

    /**
     * Accepts both the plain and the Rsl agency response, regardless of which request type was
     * sent.
     */
    private static boolean isAgencyInformationResponse(final Messages requestMessageType) {
        return (requestMessageType == Messages.AgencyInformationResponse) ||
                (requestMessageType == Messages.RslAgencyInformationResponse);
    }
}
