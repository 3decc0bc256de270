/*
 * Asks the server for its clock with an empty payload. The reply is a Windows FILETIME count of
 * 100-nanosecond ticks since 1601, which is converted into an HDateTime based on milliseconds
 * since 1970.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.Client;
import com.zenlano.android.communications.FilePacket;
import com.zenlano.core.TypeUtilities;
import com.zenlano.interfaces.HDateTime;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;


public class RTCRequest extends BaseMessage
{



    /**
     * Asks the server for its clock and returns it as an HDateTime, or null if the reply is missing,
     * invalid or of another type.
     */
    public HDateTime getTime(int groupId, int agentId, String falconServer)
    {



        byte[] buffer = new byte[0];

        Messages m;
        if (Client.Client_2 == Client.ClientType.Pointcare)
        {
            m = Messages.RtcRequest;
        }
        else
        {
            m = Messages.RslRtcRequest;
        }

        FilePacket rtcRequest = FilePacket.Create(LEGACY_REQUEST_ID, groupId, agentId,m, (byte) 0,
                buffer, "packet.pck");


        _response = rtcRequest.send(falconServer);

        HDateTime result = null;

        if(_response != null && _response.isValid())
        {
            if(Messages.IsRTCResponse(_response.getMessageType()))
            {
                _response.parse();

                ByteBuffer bb = ByteBuffer.wrap(_response.getPayload());
                // The high 32 bits come before the low 32 bits in the payload.
                long hiDateTime = TypeUtilities.toUnsigned(bb.getInt());
                long loDateTime = TypeUtilities.toUnsigned(bb.getInt());


                result = FileTimeToDate(hiDateTime, loDateTime);
            }

        }


        return result;

    }

    private HDateTime FileTimeToDate(long fileTimeHi, long fileTimeLo)
    {
        // Joins the two halves into one 64-bit tick count and divides by 10000 ticks per
        // millisecond, so 10000 ticks become 1 ms.
        long fileTimeMS = ((fileTimeHi << 32) | fileTimeLo) / 10000;
        long fileTimeEpochOffsetMS = getFileTimeEpochOffsetMS();
        // Subtracting the 1601-to-1970 offset moves the count onto the 1970 epoch.
        return new HDateTime(fileTimeMS - fileTimeEpochOffsetMS);
    }

    /**
     * The difference between Windows FileTime Epoch (January 01, 1601 00:00:00 UTC), and the Milliseconds Epoch
     * (January 01, 1970 00:00:00 UTC).
     *
     */
    private long getFileTimeEpochOffsetMS()
    {
        // Using UTC keeps the device's time zone from shifting the epoch instant.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.set(1601, 0, 1, 0, 0, 0);                               //January 1, 1601 00:00:00
        // set(y, m, d, h, m, s) keeps the milliseconds of the current time, so they are cleared
        // here.
        cal.set(Calendar.MILLISECOND, 0);                                //Starts at zero.
        // 1601 lies before 1970, so the millis value is negative; negating it gives the positive
        // offset of 11644473600000 ms.
        return -cal.getTimeInMillis();
    }

}
