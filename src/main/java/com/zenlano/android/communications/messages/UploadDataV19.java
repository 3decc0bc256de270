/*
 * Uploads table rows. The column list and rows from the parameters are turned into one byte
 * payload by CreateFalconTableV19 and sent under the file name packet.pck. The message type
 * depends on the running client, and the result reports success only for an acknowledgment reply.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.CommunicationColumn;
import com.zenlano.android.communications.CreateFalconTableV19;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconRow;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadDataParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadDataResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.util.List;

public final class UploadDataV19 extends BaseMessageV19<UploadDataResultV19>
{

    /**
     * FIELDS
     */
    private final List<CommunicationColumn> _columnMap;
    private final List<FalconRow> _rows;


    /**
     * CTOR
     */
    public UploadDataV19(IFalconSessionState state, UploadDataParamsV19 params) {
       super(state, params);
       // The lists are kept as references, not copied here, so changes the caller makes before
       // sendMessage end up in the payload.
       this._columnMap  = params._columnMap;
       this._rows       = params._rows;
    }

    /**
     * Send the ORDERED columns and rows
     * @throws FalconEndUserException
     */
    @Override
	public UploadDataResultV19 sendMessage() throws FalconEndUserException
    {
        CreateFalconTableV19 createFalconTable     = new CreateFalconTableV19();
        byte[] rawPayload                           = createFalconTable.createBytes(_columnMap, _rows);
        // When Client.Client equals Pointcare the message is UploadData; every other client sends
        // RslUploadData with the same payload.
        this._response                              = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.UploadData : Messages.RslUploadData,
                                                                        (byte) 3,
                                                                        rawPayload,
                                                                        "packet.pck");
        UploadDataResultV19 result = new UploadDataResultV19();
        // Any reply type that IsAcknowledgmentResponse rejects gives _success false rather than an
        // exception.
        result._success = Messages.IsAcknowledgmentResponse(this._response.getMessageType());
        return result;
    }
}
