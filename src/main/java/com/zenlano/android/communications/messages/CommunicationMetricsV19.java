/*
 * Sends a payload-less communications-metrics request, choosing the plain or Rsl type by the
 * running client. Success means only that the server acknowledged it; no reply data is read.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class CommunicationMetricsV19
        extends BaseMessageV19<FalconSessionMessageHelperV19.CommunicationMetricsRequestResultV19> {

    public CommunicationMetricsV19(final IFalconSessionState sessionState,
                                   final FalconSessionMessageHelperV19.CommunicationMetricsRequestParamsV19 parameters) {
        super(sessionState, parameters);
    }

    @Override
    public FalconSessionMessageHelperV19.CommunicationMetricsRequestResultV19 sendMessage() throws FalconEndUserException {

        // When Client.Client equals the checked constant the plain CommunicationsMetrics type is
        // used, otherwise the Rsl variant.
        final Messages requestMessageType =
            (Client.Client == HCHBApplications.Pointcare)
                ? Messages.CommunicationsMetrics
                : Messages.RslCommunicationsMetrics;

        _response = sendMessage(requestMessageType);

        final FalconSessionMessageHelperV19.CommunicationMetricsRequestResultV19 result =
            new FalconSessionMessageHelperV19.CommunicationMetricsRequestResultV19();
        // A reply that is not an acknowledgment, and not an Error, gives an unsuccessful result
        // rather than an exception.
        result._success = Messages.IsAcknowledgmentResponse(_response.getMessageType());
        return result;
    }
}
