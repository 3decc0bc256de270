/*
 * Tells the server that the download session is over and reports success only when an
 * acknowledgment comes back. The message code is chosen from the client type the app is running
 * as.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.BaseMessageParams;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionCompleteRequestResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class DownloadSessionCompleteV19 extends BaseMessageV19<FalconSessionMessageHelperV19.DownloadSessionCompleteRequestResultV19> {

    public DownloadSessionCompleteV19(final IFalconSessionState sessionState,
                                      final BaseMessageParams params){
        super(sessionState, params);
    }

    public DownloadSessionCompleteRequestResultV19 sendMessage() throws FalconEndUserException
    {
        // A Pointcare client sends DownloadSessionComplete, and every other client sends
        // RslDownloadSessionComplete.
        _response = sendMessage(Client.Client == HCHBApplications.Pointcare ?
                Messages.DownloadSessionComplete :
                Messages.RslDownloadSessionComplete);

        DownloadSessionCompleteRequestResultV19 result = new DownloadSessionCompleteRequestResultV19();
        // Either acknowledgment code, Pointcare 4096 or RSL 36865, sets success. Any other type,
        // Error included, gives false without throwing.
        result._success = Messages.IsAcknowledgmentResponse(_response.getMessageType());
        return result;
    }
}
