/*
 * Asks the server for its clock and estimates how far the device clock is from it. The request is
 * timed, the server's 64-bit tick timestamp is read from the payload, and the device time is
 * estimated at the midpoint of the round trip. fileTimeToDate and getFileTimeEpochOffsetMS turn
 * the ticks into an HDateTime.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconPayloadStream;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RTCRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RTCRequestResultV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.TypeUtilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class RTCRequestV19 extends BaseMessageV19<FalconSessionMessageHelperV19.RTCRequestResultV19> {

    public RTCRequestV19(final IFalconSessionState sessionState,
                         final RTCRequestParamsV19 params)
    {
        super(sessionState, params);
    }

    /**
     * Sends the RtcRequest to the falcon server, receives, parses and interprets the RtcResponse
     * @return An RTCResult object, containing timestamps info
     * @throws FalconEndUserException
     */
    public RTCRequestResultV19 sendMessage() throws FalconEndUserException
    {
        // A Pointcare client sends RtcRequest, and every other client sends RslRtcRequest.
        Messages messageCode = Client.Client == HCHBApplications.Pointcare ?
                Messages.RtcRequest :
                Messages.RslRtcRequest;

        // The timestamps are taken directly around the send, so the trip time covers only the
        // exchange.
        HDateTime preSendTime = new HDateTime();
        _response = sendMessage(messageCode);
        HDateTime postSendTime = new HDateTime();

        // The trip time in ms is basically the difference of these two.
        long tripTime = postSendTime.getTime() - preSendTime.getTime();

        RTCRequestResultV19 result = new RTCRequestResultV19();
        // A null or invalid response returns early with success false. A valid reply of another
        // type is returned without any field set.
        if (_response == null || !_response.isValid())
        {
            result._success = false;
            return result;
        } else
        {
            if (Messages.IsRTCResponse(_response.getMessageType()))
            {
                long highDateTime;
                long lowDateTime;
                try {
                    FalconPayloadStream responseStream = _response.openPayloadForReading();
                    // The payload holds two 32-bit words, high then low. Each is passed through
                    // TypeUtilities.toUnsigned, because the low word is ORed into the 64-bit value
                    // and must not carry sign bits into the high half. Any read failure is
                    // rethrown as FalconException.
                    highDateTime = TypeUtilities.toUnsigned(responseStream.readInt());
                    lowDateTime  = TypeUtilities.toUnsigned(responseStream.readInt());
                    _response.close();
                } catch(Exception e) {
                    throw new FalconException("Invalid ", e);
                }

                result._serverTimeUTC = fileTimeToDate(highDateTime, lowDateTime);
                result._success = true;

                // Device time estimated at the midpoint of the round trip
                result._estimatedDeviceTimeUTC = new HDateTime(preSendTime.getTime() + tripTime / 2);
                // Positive means the device is ahead of the server. Example: pre 1000 ms and post
                // 1400 ms give a trip of 400 ms and an estimate of 1200 ms; against a server time
                // of 1100 ms the difference is 100.
                result._estimatedTimeDiff = result._estimatedDeviceTimeUTC.getTime() - result._serverTimeUTC.getTime();

            }

        }
        return result;
    }

    private static HDateTime fileTimeToDate(long highDateTime, long lowDateTime)
    {
        // The combined value counts 100-nanosecond ticks from 1601-01-01 UTC, and dividing by
        // 10000 gives milliseconds. Example: 116444736000000000 ticks become 11644473600000 ms,
        // and subtracting the offset of 11644473600000 gives 0, which is 1970-01-01 UTC.
        long totalMS = (highDateTime << 32) | lowDateTime;
        totalMS = totalMS/10000L;
        return new HDateTime(totalMS - getFileTimeEpochOffsetMS());
    }

    private static long getFileTimeEpochOffsetMS()
    {
        // The calendar starts at the current time, so the milliseconds field must be zeroed or the
        // current millisecond would leak into the offset. Because 1601 is before 1970,
        // getTimeInMillis is negative, and negating it gives a positive offset.
        GregorianCalendar t = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        t.set(1601,0,1,0,0,0);
        t.set(Calendar.MILLISECOND,0);
        return -t.getTimeInMillis();
    }

}
