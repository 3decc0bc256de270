/*
 * Sends a valet request and returns the reply payload as text. The reply goes through checks in
 * order. An invalid reply gives a false result. So does a type that IsValetResponse rejects, with
 * a warning logged when that type is Error. Only a valet reply has its payload read.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ValetRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ValetRequestResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.constants.HCHBApplications;

public final class ValetRequestV19 extends BaseMessageV19<ValetRequestResultV19>
{
       /**
        * CTOR
        */
        public ValetRequestV19(IFalconSessionState state, ValetRequestParamsV19 params)
        {
            super(state, params);
        }



        @Override
		public ValetRequestResultV19 sendMessage() throws FalconEndUserException
        {
            // Pointcare clients send ValetRequest and all others send RslValetRequest.
            this._response = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.ValetRequest : Messages.RslValetRequest);
            final ValetRequestResultV19 result = new ValetRequestResultV19();

            if (!this._response.isValid())
            {
                result._success = false;
                return result;
            }

            if (!Messages.IsValetResponse(this._response.getMessageType()))
            {
                // See if we got an error back.
                if (this._response.getMessageType() == Messages.Error)
                {
                    this._response.setErrorMsg(this._response.getErrorMsg());
                    Logger.warning("Falcon",this.getClass().getSimpleName() + ": failed.  Error error returned from server: fs=" + this._sessionState.get_falconServer());
                }

                // A non-valet reply that is not an Error fails without any log line.
                result._success = false;
                return result;
            }

            result._valetMessage = null;
            result._success     = false;

            // _success turns true only after the payload has been read and the response closed.
            // Any failure in between is rethrown as a FalconException, so no partly filled result
            // is returned.
            try
            {
                result._valetMessage  = this._response.openPayloadForReading().readAllAsString();
                this._response.close();
                result._success = true;
            }
            catch (Exception e)
            {
                throw new FalconException(e);
            }
            return result;
        }

}
