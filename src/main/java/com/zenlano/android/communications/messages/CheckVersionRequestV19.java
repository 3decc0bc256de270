/*
 * Checks the client's schema version against the server. The constructor captures the schema
 * number from the params. sendMessage sends it as a 4-byte big-endian payload under a request type
 * chosen by the running client. An invalid reply gives an unsuccessful result. A reply that is not
 * a check-version response throws, and otherwise a single int is read from the payload as the
 * server's schema version.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconPayloadStream;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.core.Client;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CheckVersionRequestV19
        extends BaseMessageV19<FalconSessionMessageHelperV19.CheckVersionRequestResultV19> {

    /**
     * Captured once at construction, so later changes to the params object do not affect what is
     * sent.
     */
    private final int _clientSchemaVersion;

    public CheckVersionRequestV19(final IFalconSessionState sessionState,
                                  final FalconSessionMessageHelperV19.CheckVersionRequestParamsV19 parameters) {
        super(sessionState, parameters);
        _clientSchemaVersion = parameters._schema;
    }

    @Override
    public FalconSessionMessageHelperV19.CheckVersionRequestResultV19 sendMessage() throws FalconEndUserException {

        // Four bytes in big-endian order; for example, schema 7 becomes the bytes 00 00 00 07.
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(_clientSchemaVersion);
        final byte[] schemaBytes = bb.array();
        final String payloadName = "packet.pck";

        // When Client.Client equals the checked constant the plain CheckVersionRequest is sent,
        // otherwise the Rsl variant.
        final Messages requestMessageType =
            (Client.Client == HCHBApplications.Pointcare)
                ? Messages.CheckVersionRequest
                : Messages.RslCheckVersionRequest;

        _response = sendMessage(requestMessageType,
            (byte) 0,
            schemaBytes,
            payloadName);

        final FalconSessionMessageHelperV19.CheckVersionRequestResultV19 result = new FalconSessionMessageHelperV19.CheckVersionRequestResultV19();

        if (!_response.isValid()) {
            result._success = false;
            return result;
        }

        // Messages.IsCheckVersionResponse decides which reply types are accepted; any other type
        // is thrown with that type as the exception's value.
        if (!Messages.IsCheckVersionResponse(_response.getMessageType())) {
            throw new UnsupportedValueException(_response.getMessageType());
        }

        // Only the first int of the payload is read. Any exception during reading or closing is
        // wrapped as FalconException.
        try {
            final FalconPayloadStream stream = _response.openPayloadForReading();
            result._schemaVersion = stream.readInt();
            _response.close();
        } catch (final Exception ex) {
            throw new FalconException(ex);
        }

        result._success = true;
        return result;
    }
}
