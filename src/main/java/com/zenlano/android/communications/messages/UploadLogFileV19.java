/*
 * Uploads log text. The constructor encodes the log contents as UTF-8 once, and sendMessage posts
 * those bytes under packet.pck with a message type chosen by the running client.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadLogFileParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadLogFileResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.io.UnsupportedEncodingException;

public final class UploadLogFileV19 extends BaseMessageV19<UploadLogFileResultV19>
{

    /**
     * FIELDS
     */
    private final byte[] _contents;

    /**
     * CTOR
     */
    public UploadLogFileV19(IFalconSessionState state, UploadLogFileParamsV19 params)
    {
        super(state, params);
        try
        {
            // Every Java platform supports UTF-8, so the catch below exists because
            // getBytes(String) declares the checked exception. FalconException must be unchecked,
            // since the constructor declares none.
            _contents  = params._logFileContents.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new FalconException(e);
        }
    }

    /**
     * Send the log file contents
     * @throws FalconEndUserException
     */
    @Override
	public UploadLogFileResultV19 sendMessage() throws FalconEndUserException
    {
        // Pointcare clients send UploadLogFile and all others send RslUploadLogFile.
        this._response = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.UploadLogFile : Messages.RslUploadLogFile,
                                          (byte) 3,
                                          _contents,
                                          "packet.pck");
        UploadLogFileResultV19 result = new UploadLogFileResultV19();
        // A null reply counts as failure here instead of causing a NullPointerException.
        result._success = this._response != null && Messages.IsAcknowledgmentResponse(this._response.getMessageType());
        return result;
    }
}
