/*
 * Shared base for the versioned request messages. A subclass's sendMessage() builds a payload and
 * calls one of the protected sendMessage overloads. The overload builds a FilePacketV19 through
 * FilePacketFactory, copies the request headers from the params, writes the packet header, sends
 * it, and rejects a reply whose type is null or Error. The subclass stores the reply in _response,
 * and the helpers here read from it: headers, the whole payload, a key collection, or an
 * authorized-command result. Every helper that touches _response is valid only after that
 * assignment.
 */
package com.zenlano.android.communications.messages;

import com.zenlano.android.communications.AuthenticationStatus;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.FalconMessageResultBase;
import com.zenlano.android.communications.FalconPayloadStream;
import com.zenlano.android.communications.FalconSessionMessageHelperV19;
import com.zenlano.android.communications.FilePacketFactory;
import com.zenlano.android.communications.FilePacketV19;
import com.zenlano.android.communications.IFalconSessionState;
import com.zenlano.android.communications.messages.result.AuthenticatedDeviceResultBase;
import com.zenlano.core.MobileKeysCollection;
import com.zenlano.core.UnsupportedValueException;

import java.io.IOException;
import java.util.Map;

/**
 * R is the result type each subclass's sendMessage() returns.
 */
public abstract class BaseMessageV19
        <R extends FalconMessageResultBase> {

    /**
     * Returns null until a subclass has stored a reply.
     */
    public FilePacketV19 getResponse() {
        return _response;
    }
    /**
     * Assigned by subclasses from the send result; the header and payload helpers all read it.
     */
    protected FilePacketV19 _response;

    protected final IFalconSessionState _sessionState;

    protected BaseMessageV19(final IFalconSessionState sessionState, final FalconSessionMessageHelperV19.BaseMessageParams parameters) {
        _params = parameters;
        _sessionState = sessionState;
    }

    public abstract R sendMessage() throws FalconEndUserException;

    /**
     * Calling this before _response is set throws NullPointerException. The lookup is by exact
     * key, so header name casing must match the map's keys.
     */
    public String getResponseHeader(final String headerName) {
        Map<String, String> headers = _response.getHttpHeaders();
        return headers.get(headerName);
    }

    /**
     * Reads from the params that will be sent, not from the reply.
     */
    public String getRequestHeader(final String headerName) {
        Map<String, String> headers = _params.getHeaders();
        return headers.get(headerName);
    }

    public FalconSessionMessageHelperV19.BaseMessageParams getParams() {
        return _params;
    }
    private final FalconSessionMessageHelperV19.BaseMessageParams _params;

    /**
     * A new factory is created for each packet. The request headers are attached before
     * createHeader runs, and the finished packet is returned for sending.
     */
    private FilePacketV19 createOutgoingFilePacket(final IFalconSessionState sessionState,
                                                   final Messages messageType,
                                                   final byte flags,
                                                   final byte[] payload,
                                                   final String payloadName
    ) {
        FilePacketFactory<FilePacketV19> factory = FilePacketFactory.CreateFactory(
                sessionState,
                FilePacketV19.class);

        FilePacketV19 file =
                factory.create(messageType, flags, payload, payloadName);
        file.setHttpHeaders(_params.getHeaders());
        file.createHeader();
        return file;
    }

    protected FilePacketV19 sendMessage(final Messages messageType,
                                        final byte flags,
                                        final byte[] payload,
                                        final String payloadName)
            throws FalconEndUserException {
        final FilePacketV19 file =
                createOutgoingFilePacket(_sessionState, messageType, flags, payload, payloadName);

        // send() blocks for the reply; the two checks below turn protocol-level failures into
        // exceptions before any subclass inspects the type.
        final FilePacketV19 response = file.send();

        if (response.getMessageType() == null) {
            // A null type is treated as a protocol failure (FalconException), distinct from a
            // server-reported error.
            throw new FalconException(getClass().getSimpleName() + " received a null response type");
        }

        if (response.getMessageType() == Messages.Error) {
            // An Error reply surfaces as FalconEndUserException carrying the server's message, so
            // subclasses never receive Error packets from this method.
            throw new FalconEndUserException(response.getErrorMsg());
        }

        return response;
    }

    /**
     * Defaults the payload name to packet.pck.
     */
    protected FilePacketV19 sendMessage(final Messages messageType, final byte flags, final byte[] payload) throws FalconEndUserException {
        return sendMessage(messageType, flags, payload, "packet.pck");
    }

    /**
     * Sends a bare request: flags 0, a null payload and the default payload name.
     */
    protected FilePacketV19 sendMessage(final Messages messageType) throws FalconEndUserException {
        return sendMessage(messageType, (byte) 0, null, "packet.pck");
    }

    /**
     * The finally block closes the stream if it was opened and always closes _response, so the
     * payload can be read only once per reply. An IOException is wrapped as FalconException.
     */
    protected byte[] readEntirePayload() {
        FalconPayloadStream payloadStream = null;
        try {
            payloadStream = _response.openPayloadForReading();
            return payloadStream.readAll();
        } catch (final IOException ioException) {
            throw new FalconException(ioException);
        } finally {
            if (payloadStream != null) {
                payloadStream.close();
            }
            _response.close();
        }
    }

    /**
     * Returns null for a null or empty body; otherwise it parses the keys from offset 0 of the
     * body.
     */
    protected MobileKeysCollection readPayloadKeys() {
        final byte[] body = readEntirePayload();
        if (body == null || body.length == 0) {
            return null;
        } else {
            return new MobileKeysCollection(body, 0);
        }
    }

    /**
     * The payload is read, which closes the response, before the SessionToken header is read as
     * the nonce; the header map is still consulted after close.
     */
    protected <T extends AuthenticatedDeviceResultBase> T handleAuthorizedCommand(T result) {
        result._result = AuthenticationStatus.AUTHORIZED_DEVICE_COMMAND;
        result.setPayload(readEntirePayload());
        result.setNonce(getResponseHeader("SessionToken"));
        result._success = true;
        return result;
    }

    /**
     * Only builds the exception; callers must throw it. For example, a DeviceCheckInResponse to an
     * AuthenticateRequest gives "Unexpected response type DeviceCheckInResponse for
     * AuthenticateRequest.", and a null reply type prints as null.
     */
    protected UnsupportedValueException handleUnexpectedResponseType(final Messages requestMessageType, final Messages responseMessageType) {

        final String responseMessageTypeString = (responseMessageType == null) ? "null" : responseMessageType.name();
        return new UnsupportedValueException(String.format("Unexpected response type %s for %s.", responseMessageTypeString, requestMessageType.name()));
    }
}
