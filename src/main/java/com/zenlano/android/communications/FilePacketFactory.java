package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.Messages;

import lib.core.crypto.IFalconEncryptionHandler;

/**
 * Creates FilePacketBase instances.
 */
public class FilePacketFactory<T extends FilePacketBase>
{
    private final Class<T> _type;
    private final IFalconSessionState _sessionState;

    /**
     * Constructs a factory for the passed type.
     * @param sessionState      A sessionState.   The generic parameters shall have a public default constructor.
     *                          The IFalconSessionState of the type will be set.
     * @param type              FilePacketBase type.
     */
    private FilePacketFactory(final IFalconSessionState sessionState,
    final Class<T> type)
    {
        // Checked here so failures surface when the factory is built rather than at packet
        // creation.
        if (type == null)
            throw new NullPointerException("type cannot be null");

        if (sessionState == null)
            throw new NullPointerException("sessionState cannot be null");

        _type = type;
        _sessionState = sessionState;
    }

    public static <T extends FilePacketBase> FilePacketFactory<T> CreateFactory(final IFalconSessionState sessionState,
                                                                 final Class<T> type)
    {
        return new FilePacketFactory<>(sessionState, type);
    }

    /**
     * Creates a new instance of the packet type.
     */
    private T getInstance()
    {
        try
        {
            // Requires a public no-argument constructor; any failure is wrapped with the type
            // name.
            T instance = _type.newInstance();
            instance.setSessionState(_sessionState);
            return instance;
        }
        catch (final Exception ex)
        {
            throw new FalconException(
            "Type '" + _type.getName() + "' must have a default constructor.  Unable to create an instance.", ex);
        }
    }

    /**
     * Creates a packet.
     *
     * @param messageType   The packet's type.
     * @param options       Options for the packet (bit 1: compressed, bit 2: encrypted).
     * @param payloadBuffer Packet payload, or null if none is required.
     * @param filename      The name of the packet file.
     */
    public T create(final Messages messageType, final byte options, final byte[] payloadBuffer, final String filename)
    {
        // Validate options
        final boolean compressed = (options & 1) != 0;
        // Bit 1 requests compression and bit 2 requests encryption, and the same byte is sent as
        // the Content-Encoding header.
        final boolean encrypted = (options & 2) != 0;

        // Compression and encryption require a payload to operate on.
        if (payloadBuffer == null && (compressed || encrypted))
            throw new UnsupportedOperationException("Packet options are not allowed unless a payload is present.");

        final T packet = getInstance();

        // The session directory is used; setFilePath throws if the packet already has a file.
        packet.setFilePath(_sessionState.getFilePacketDirectory(), filename);
        packet._messageTypeRequest = messageType;
        packet._outgoingPacketOptions = options;

        // compress if requested
        byte[] outBuffer;
        // Compression happens before encryption, so the receiver must decrypt first and then
        // decompress.
        if (compressed)
            outBuffer = Compression.compress(payloadBuffer);
        else
            outBuffer = payloadBuffer;

        final IFalconEncryptionHandler encryptionHandler = _sessionState.getEncryptionFactory().getInstance(
        messageType);
        // The encrypted flag must match the factory: it must be set exactly when a handler exists
        // for the message type.
        if ((encryptionHandler == null && encrypted) || (encryptionHandler != null && !encrypted))
            throw new IllegalArgumentException(messageType.name() +
            ": Encryption argument/flag/packet option disagrees with the encryption factory.");

        // encrypt if there is an algorithm and we're supposed to encrypt
        if (encrypted)
            outBuffer = encryptionHandler.encryptRequest(outBuffer);

        packet.setOutgoingPayload(outBuffer);

        return packet;
    }
}
