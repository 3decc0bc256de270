/*
 * Requests the restore-data packet for the table named in the request header and hands any
 * matching response to the parse thread, which the caller supplies through the params. sendMessage
 * only queues the packet and reports whether the request succeeded; the table rows are parsed
 * elsewhere.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadRestoreDataParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadRestoreDataResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.android.communications.ParseThread;

public final class DownloadRestoreDataV19 extends BaseMessageV19<FalconSessionMessageHelperV19.DownloadRestoreDataResultV19> {

    /**
     * Taken from the params at construction and used only to queue a successful response's packet.
     */
    private final ParseThread _parseThread;
    public DownloadRestoreDataV19(final IFalconSessionState sessionState,
                                  final DownloadRestoreDataParamsV19 params){
        super(sessionState, params);
        _parseThread = params._parseThread;
    }

    public DownloadRestoreDataResultV19 sendMessage() throws FalconEndUserException
    {
        // The table name plus ".pck" goes as the last argument, with flag byte 0 and a null
        // payload.
        String tableName = getRequestHeader("TableName");
        _response = sendMessage(
                Messages.DownloadRestoreDataRequest,
                (byte) 0,
                null,
                tableName + ".pck");

        DownloadRestoreDataResultV19 result = new DownloadRestoreDataResultV19();
        // A null or invalid response gives a failed result instead of an exception. Only
        // DownloadRestoreDataResponse counts as success, and it has no RSL counterpart.
        if (_response == null || !_response.isValid()) {
            result._success = false;
        } else {
            if (Messages.IsDownloadRestoreDataResponse(_response.getMessageType()))
            {
                _parseThread.addToPacketQueue(_response);
                result._success = true;
            } else {
                result._success = false;
            }
        }

        return result;
    }

}
