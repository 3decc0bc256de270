/*
 * Asks the server for a URL. requestURL sends a UrlRequest, or its Rsl variant for clients other
 * than Pointcare, reads the reply payload as a string into _url, and logs the outcome with the
 * current server and the ServerCode request header. sendMessage copies the returned boolean and
 * _url into the result as its success flag and falcon server.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RedirectFalconServerParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RedirectFalconServerResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class UrlRequestV19 extends BaseMessageV19<RedirectFalconServerResultV19>
{
       /**
        * FIELDS
        */
        private String _url;

       /**
        * CTOR
        */
        public UrlRequestV19(IFalconSessionState state, RedirectFalconServerParamsV19 params)
        {
            super(state, params);
        }

        /**
         * Requests the server URL
         * @throws FalconEndUserException
         */
        private boolean requestURL() throws FalconEndUserException
        {
            String serverCode = this.getRequestHeader("ServerCode");
            try
            {
                this._response = this.sendMessage(Client.Client == HCHBApplications.Pointcare ? Messages.UrlRequest : Messages.RslUrlRequest);
                // An invalid reply returns false before anything is read or logged.
                if (!this._response.isValid())
                    return false;
                else if (this._response.getMessageType() == Messages.Error) {
                    this._response.setErrorMsg(this._response.getErrorMsg());
                    Logger.warning("Falcon",
                                   String.format("urlRequest: failed - error returned from server: URL=%1$s serverCode=%2$s",_sessionState.get_falconServer(), serverCode));
                    return false;
                }
                // The payload is read before the type is checked. A valid non-error reply of
                // another type still fills _url with its text, even though the call then returns
                // false.
                this._url = this._response.openPayloadForReading().readAllAsString();
            }
            catch (UnsupportedEncodingException e)
            {
                // Both encoding and I/O failures while reading become a FalconException rather
                // than a false result.
                throw new FalconException(e);
            }
            catch (IOException e)
            {
                throw new FalconException(e);
            }

            if (Messages.IsURLResponse(this._response.getMessageType()))
            {
                Logger.info("Falcon",String.format("%s: success URL=%s serverCode=%s",this.getClass().getSimpleName(), _sessionState.get_falconServer(), serverCode));
                return true;
            }
            else
            {
                Logger.warning("Falcon",String.format("%s: failed - error returned from server: URL=%s serverCode=%s",this.getClass().getSimpleName(), _sessionState.get_falconServer(), serverCode));
                return false;
            }
        }


        @Override
		public RedirectFalconServerResultV19 sendMessage() throws FalconEndUserException
        {
            final RedirectFalconServerResultV19 result = new RedirectFalconServerResultV19();
            // requestURL must run before _url is read. On failure _url keeps whatever it held
            // before, which is null on a fresh instance.
            result._success         = this.requestURL();
            result._falconServer   = this._url;
            return result;
        }

}
