/*
 * Tells the server an upload session is complete and reads two things from the reply: whether it
 * was an acknowledgment, and whether the ReadOnlyEnabled HTTP header is set to 1.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionCompleteParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionCompleteResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.constants.HCHBApplications;

public class UploadSessionCompleteV19 extends BaseMessageV19<UploadSessionCompleteResultV19>
{

    /**
     * CTOR
     */
    public UploadSessionCompleteV19(IFalconSessionState state, UploadSessionCompleteParamsV19 params)
    {
       super(state, params);
    }


    @Override
	public UploadSessionCompleteResultV19 sendMessage() throws FalconEndUserException
    {
        this._response               = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.UploadSessionComplete : Messages.RslUploadSessionComplete);
        final UploadSessionCompleteResultV19  result = new UploadSessionCompleteResultV19();
        // Both acknowledgment types count as success whichever client is running, and every other
        // type gives false without an exception.
        switch(this._response.getMessageType()) {
            case AcknowledgmentResponse:
            case RslAcknowledgmentResponse:
                result._success = true;
                break;
            default:
                result._success = false;
        }
        final String readOnlyEnabled = this._response.getHttpHeader("ReadOnlyEnabled");
        // Only the exact string "1" sets the flag, so a missing or empty header, "0" or "true" all
        // give false. The empty check keeps equals from running on null. The header is read even
        // when _success is false.
        final boolean flag = (!Utilities.isNullOrEmpty(readOnlyEnabled) && readOnlyEnabled.equals("1"));
        result.setReadOnlyEnabled(flag);
        return result;
    }
}
