/*
 * Pings the configured server to start a session and, on success, captures the protocol version,
 * session id and session token from the response headers. The request code is chosen by client
 * type. An Error response is raised to the user as an exception, while any other unexpected reply
 * is logged and reported as a failure.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.PingFalconServerParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.PingFalconServerResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.constants.HCHBApplications;

public class PingV19  extends BaseMessageV19<FalconSessionMessageHelperV19.PingFalconServerResultV19> {

    public PingV19(final IFalconSessionState sessionState,
                   final PingFalconServerParamsV19 params){
        super(sessionState, params);
    }


    public PingFalconServerResultV19 sendMessage() throws FalconEndUserException
    {
        // A Pointcare client sends PingRequest, and every other client sends RslPingRequest.
        _response = sendMessage(Client.Client == HCHBApplications.Pointcare ?
                Messages.PingRequest :
                Messages.RslPingRequest);

        PingFalconServerResultV19 result = new PingFalconServerResultV19();

        if (Messages.IsPingResponse(_response.getMessageType()))
        {
            result.logInfo(String.format("Success: %1$s", _sessionState.get_falconServer()));
            result._success = true;
            // The three headers are copied as raw strings so the caller can carry the session
            // forward.
            result._protocolVersion = getResponseHeader("SwitchToProtocolVersion");
            result._sessionId = getResponseHeader("SessionId");
            result._sessionToken = getResponseHeader("SessionToken");
        } else if (_response.getMessageType() == Messages.Error)
            throw new FalconEndUserException(_response.getErrorMsg());
        else {
            // Non-ping, non-error replies only log a warning, naming the server, and return
            // success false.
            Logger.warning("Falcon", String.format("PingFalconServer failed: %1$s", _sessionState.get_falconServer()));
            result._success = false;
        }
        return result;
    }
}
