/*
 * Opens an upload session by sending the list of table names. The names are encoded by
 * CreateFalconTableBase.CreateTableNameList, written into a byte stream and sent under packet.pck.
 * The message type is chosen by the running client, and success means an acknowledgment reply.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.CreateFalconTableBase;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionRequestResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class UploadSessionRequestV19 extends BaseMessageV19<UploadSessionRequestResultV19>
{

    /**
     * FIELDS
     */
    private final List<String> _tableNameList;


    /**
     * CTOR
     */
    public UploadSessionRequestV19(IFalconSessionState state, UploadSessionRequestParamsV19 params)
    {
       super(state, params);
       this._tableNameList = params._tableNames;
    }


    @Override
	public UploadSessionRequestResultV19 sendMessage() throws FalconEndUserException
    {
        final UploadSessionRequestResultV19 result = new UploadSessionRequestResultV19();
        final ByteArrayOutputStream byteStream      = new ByteArrayOutputStream();

        try
        {
            byteStream.write(CreateFalconTableBase.CreateTableNameList(this._tableNameList));

            // Pointcare clients send UploadSessionRequest and all others send
            // RslUploadSessionRequest.
            this._response = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.UploadSessionRequest : Messages.RslUploadSessionRequest,
                                              (byte) 1,
                                              byteStream.toByteArray(),
                                              "packet.pck");
            result._success         = Messages.IsAcknowledgmentResponse(this._response.getMessageType());
            return result;
        }
        catch (IOException e)
        {
            // Any IOException raised inside the try block becomes a false result instead of
            // propagating, while FalconEndUserException from the send still propagates.
            result._success = false;
        }
        return result;
    }



}
