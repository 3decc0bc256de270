/*
 * Opens a download session with the server and reports success only when the reply is an
 * acknowledgment. The Pointcare or RSL form of the request is chosen from the running client.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionRequestResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class DownloadSessionRequestV19 extends BaseMessageV19<FalconSessionMessageHelperV19.DownloadSessionRequestResultV19> {

    public DownloadSessionRequestV19(final IFalconSessionState sessionState,
                                     final DownloadSessionRequestParamsV19 params){
        super(sessionState, params);
    }

    public DownloadSessionRequestResultV19 sendMessage() throws FalconEndUserException
    {
        // A Pointcare client sends DownloadSessionRequest (16384), and every other client sends
        // RslDownloadSession (32912).
        _response = sendMessage(Client.Client == HCHBApplications.Pointcare ?
                Messages.DownloadSessionRequest :
                Messages.RslDownloadSession);

        DownloadSessionRequestResultV19 result = new DownloadSessionRequestResultV19();
        // Success depends only on the reply type. The reply carries no other data that is read
        // here.
        result._success = Messages.IsAcknowledgmentResponse(_response.getMessageType());
        return result;
    }


}
