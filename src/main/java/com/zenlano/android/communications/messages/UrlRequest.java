package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UrlRequest extends BaseMessage
{
    /**
     * This is the URL request.  It sends the servercode, and then stores the group id and the URL
     * returned by the server for this dataset.
     */
    public boolean requestURL(String falconServer, String servercode)
    {
        boolean success = false;

        try
        {
            do
            {
            byte[] codeBytes;

            //
            // PointCare and RSL use distinct suffixes on the servercode for this request.
            //
            if(Client.Client_2 == Client.ClientType.Pointcare)
            {
                // The servercode suffix depends on the client type, and other clients send the
                // code unchanged.
                codeBytes = (servercode + "_A").getBytes("ASCII");
            }
            else
            {
                if(Client.Client_2 == Client.ClientType.RSL)
                {
                    codeBytes = (servercode + "_RSL_A").getBytes("ASCII");
                }
                else
                {
                    codeBytes = servercode.getBytes("ASCII");
                }
            }

            // The payload is just the ASCII code bytes, with no length prefix.
            ByteBuffer bb = ByteBuffer.allocate(codeBytes.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(codeBytes);

            Messages m;
            if (Client.Client_2 == Client.ClientType.Pointcare)
            {
                m = Messages.UrlRequest;
            }
            else
            {
                m = Messages.RslUrlRequest;
            }

            FilePacket request = FilePacket.Create(LEGACY_REQUEST_ID, 0, 0, m,
                                                   (byte) 0, bb.array(), "packet.pck");
            // Send and receive the response.
   			_response = request.send(falconServer);

   			// If we could not parse the message back, or it wasn't valid...
   			if (!_response.isValid())
   			    break;

            _response.parse();

            // if the messages is back as an error
            if(_response.getMessageType() == Messages.Error)
            {
                _response.setErrorMsg(_response.getErrorMessageFromServer());
                Logger.warning("Falcon", String.format("urlRequest: failed - error returned from server: fs=%1$s servCode=%2$s", falconServer, servercode));
                break;
            }

            // Essentially take the payload byte array and put into a buffer, fetching the two-byte groupID
            // from the beginning, and then constructing the string from the bytes remaining in the buffer.
            ByteBuffer returnBuffer = ByteBuffer.wrap(_response.getPayload());
        	// The group id is read as a signed short, so values over 32767 come back negative.
        	_groupID = returnBuffer.getShort();

        	// The rest of the payload is the URL text.
        	byte[] stringBytes = new byte[returnBuffer.remaining()];
        	returnBuffer.get(stringBytes);
        	_url = new String(stringBytes, "ASCII");

            // The group id and URL are stored before the type check, so they may be set even when
            // this returns false.
            success = Messages.IsURLResponse(_response.getMessageType());

            if (success)
            {
                Logger.info("Falcon", String.format("urlRequest: success fs=%1$s servCode=%2$s", falconServer, servercode));
        	}
            else
            {
                Logger.warning("Falcon", String.format("urlRequest: failed - error returned from server: fs=%1$s servCode=%2$s", falconServer, servercode));
        	}

            } while (false);
        }
        catch (UnsupportedEncodingException e)
        {
            // ASCII is a standard charset, so this is not expected to be thrown.
            throw new RuntimeException(e);
        }

        return success;
    }

    public String getURL()
    {
        return _url;
    }

    public int getGroupID()
    {
        return _groupID;
    }

    private int _groupID;
    private String _url;
}
