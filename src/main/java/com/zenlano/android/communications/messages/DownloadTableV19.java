/*
 * Downloads one table's data packet from the server and either queues it on the parse thread or
 * discards it, depending on the row count the server reports. The table name comes from the
 * request header, and the request code depends on whether the client is Pointcare or RSL.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadTableParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadTableResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.android.communications.ParseThread;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class DownloadTableV19 extends BaseMessageV19<FalconSessionMessageHelperV19.DownloadTableResultV19> {

    /**
     * Supplied through the params; it receives packets that contain at least one row.
     */
    private final ParseThread _parseThread;
    public DownloadTableV19(final IFalconSessionState sessionState,
                            final DownloadTableParamsV19 params){
        super(sessionState, params);
        _parseThread = params._parseThread;
    }

    public DownloadTableResultV19 sendMessage() throws FalconEndUserException
    {
        String tableName = getRequestHeader("TableName");
        _response = sendMessage(
                Client.Client == HCHBApplications.Pointcare ?
                        Messages.DownloadDataRequest :
                        Messages.RslDownloadDataRequest,
                (byte) 0,
                null,
                tableName + ".pck");

        DownloadTableResultV19 result = new DownloadTableResultV19();
        // A null or invalid response fails quietly. Either data-response code,
        // DownloadDataResponse or RslDownloadDataResponse, counts as a match.
        if (_response == null || !_response.isValid()) {
            result._success = false;
        } else {
            if (Messages.IsDownloadDataResponse(_response.getMessageType()))
            {
                // A missing or non-numeric RowCount header makes Integer.parseInt throw
                // NumberFormatException. With RowCount "12" the packet is queued. With "0" the
                // packet file is deleted, as there is nothing to parse, and success is still true.
                String rowCountStr = _response.getHttpHeader("RowCount");
                int rowCount = Integer.parseInt(rowCountStr);
                if (rowCount > 0)
                    _parseThread.addToPacketQueue(_response);
                else
                    _response.deletePacketFile();

                result._success = true;
            } else {
                result._success = false;
            }
        }

        return result;
    }

}
