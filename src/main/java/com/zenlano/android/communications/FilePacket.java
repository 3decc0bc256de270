package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.Messages;
import com.zenlano.core.Logger;
import com.zenlano.core.TypeUtilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class FilePacket {
    private static final String LOGTAG = "FilePacket";

    /**
     * The number of times to try to send a packet whose message type can be
     * retried.
     */
    public static final int TRY_LIMIT_DOWNLOAD = 3;

    /**
     * The number of times to try to send a packet whose message type cannot be
     * retried.
     */
    public static final int TRY_LIMIT_UPLOAD = 1;

    /**
     * Errors that can occur when attempting to send a packet.
     */
    public enum ErrorTypes {
        None,
        /**
         * The operation timed out.
         */
        Timeout,
        /**
         * An error occurred attempting to communicate with the server.
         */
        CannotConnect,
        InvalidPacket,
        /**
         * The Falcon server returned an error instead of the expected result.
         */
        ErrorFromServer,
    }

    /**
     * Factory for creating a new FilePacket that represents a new upload.
     */
    public static FilePacket Create(int requestNumber, int groupid, int agentid, Messages messageType, byte packetOptions, byte[] data, String fileName) {
        FilePacket p = new FilePacket();
        p.setFilePath(fileName);
        p._valid = true;

        byte[] tmp = null;
        byte[] tmp1 = null;

        // bit 0: compressed
        if ((packetOptions & 1) == 1) {
            tmp = Compression.compress(data);
        }
        // bit 1: encrypted
        if ((packetOptions & 2) == 2) {
            // When both bits are set the compressed bytes are the ones encrypted. A receiver must
            // therefore decrypt before it inflates, which is the order parse() follows.
            if (tmp != null) {
                tmp = Encrypt.encryptData(tmp);
            }
            else {
                tmp1 = Encrypt.encryptData(data);
            }
        }

        // The payload is the output of the last transform that ran, or the raw data if neither bit
        // is set.
        if (tmp != null) {
            p.setPayload(tmp);
        }
        else if (tmp1 != null) {
            p.setPayload(tmp1);
        }
        else {
            p.setPayload(data);
        }

        // Writes straight into this packet's 20-byte header array, because wrap shares the backing
        // array.
        ByteBuffer bb = ByteBuffer.wrap(p.getHeader());
        bb.order(ByteOrder.BIG_ENDIAN);

        // The start flag depends on the client type, and parseHeader checks the same rule, so
        // sender and receiver must agree on it.
        bb.put(0, (Client.Client_2 == Client.ClientType.Pointcare) ? Packet.PACKET_START_FLAG : Packet.PACKET_START_FLAG_RSL);

        // Header layout: byte 0 start flag, 1 fixed 16, 2-5 request number, 6-7 fixed 1, 8-9
        // group, 10-11 agent, 12-13 message id, 14 options, 15-18 payload length, 19 filler.
        bb.put(1, (byte) 16);
        bb.putInt(2, requestNumber);

        bb.putShort(6, (short) 1);

        bb.putShort(8, TypeUtilities.toUnsignedShort(groupid));
        bb.putShort(10, TypeUtilities.toUnsignedShort(agentid));

        short msgid = messageType.GetCodeAsShort();
        bb.putShort(12, msgid);
        bb.put(14, packetOptions);

        // The length is taken after compression and encryption, so it counts the bytes actually
        // sent.
        bb.putInt(15, p.getPayLoadLength());

        // With a 20-byte header this loop fills only byte 19.
        for (int i = 19; i < bb.capacity(); i++) {
            bb.put(i, Packet.FILLER);
        }

        return p;
    }

    /**
     * The file that holds the packet's payload.
     */
    protected File _packetFile = null;
    FileOutputStream _packetFileStream = null;
    /**
     * The payload of the packet is marked as being compressed.
     */
    private boolean _compressed = false;

    /**
     * The payload of the packet is marked as being encrypted.
     */
    private boolean _encrypted = false;

    protected int _currentIndex;

    /**
     * The message type embedded in the packet.
     */
    private Messages _messageType;

    /**
     * The fixed-length header of the packet.
     */
    private final byte[] _header = new byte[20];

    /**
     * Whether or not the packet is valid.
     * A packet is valid if the header can immediately be determined to be
     * proper (that is, the start flag is correct).
     */
    private boolean _valid = true;

    /**
     * The payload of the packet.
     */
    protected byte[] _payload;

    /**
     * The length of the payload of the packet.
     */
    protected int _payloadLength;

    /**
     * Whether decryption a packet payload failed for whatever reason.
     */
    private boolean _failure;

    /**
     * A description of the errant condition that was encountered when the most
     * recent operation failed on this packet.
     */
    protected String _errorMsg;
    private byte _flags;

    /**
     * The type of error encountered when the most recent operation failed on
     * this packet.
     */
    protected ErrorTypes _errorType;

    /**
     * Creates a new FilePacket.
     */
    private FilePacket() {
        super();
    }

    /**
     * Total bytes received from server.
     */
    private static int _rxByteCount = 0;

    /**
     * Total bytes sent to server.
     */
    private static int _txByteCount = 0;

    /**
     * How many times we had to retry (success or fail).
     */
    private static int _retryCount = 0;

    public static void clearMetrics() {
        // The counters are static and shared by every packet.
        _rxByteCount = _txByteCount = _retryCount = 0;
    }

    public static int getRxByteCount() {
        return _rxByteCount;
    }

    public static int getTxByteCount() { return _txByteCount; }

    public static int getRetryCount() { return _retryCount; }

    /**
     * Performs cleanup on the FilePacket and its related resources.
     */
    @Override
    protected void finalize() throws Throwable {
        closePacketFile();  // this will safely close the stream, if open
    }

    /**
     * Closes the packet file stream if it is open.
     */
    private void closePacketFile() {
        if (_packetFileStream != null) {
            try {
                _packetFileStream.close();
                // The field is cleared only when close succeeds. A failed close leaves it set, and
                // the error is swallowed.
                _packetFileStream = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Gets whether or not the data in the header was valid.
     *
     * @return Whether or not the header was valid.
     */
    public boolean isValid() {
        return _valid;
    }

    public Messages getMessageType() {
        return _messageType;
    }

    /**
     * Deletes the physical file that represents the packet, if any.
     */
    public void deletePacketFile() {
        if (_packetFile != null) {
            // The stream is closed before deleting. _packetFile is cleared only after a successful
            // delete, and it is kept if the file never existed.
            closePacketFile();
            if (_packetFile.exists()) {
                if (_packetFile.delete())
                    _packetFile = null;
                else
                    Logger.warning(LOGTAG, "Failed to delete packet file: " + _packetFile.getName());
            }
        }
    }

    public void setFilePath(String filename) {
        // The base path is read when the path is built, so a later change does not move packets
        // that already exist.
        _packetFile = new File(get_packetBasePath() + File.separator + filename);
    }

    /**
     * Parses through the packet payload and the packet header in an attempt to
     * get the payload into the state referred to by the header.
     * This method does nothing if the packet is not in a valid state.
     */
    public void parse() {
        if (!_valid) {
            Logger.warning(LOGTAG, "Attempted to parse an invalid packet.");
            return;
        }

        if (!_encrypted) {
            // The unencrypted payload is the whole packet file. That file holds only the body,
            // because connect reads the 20-byte header into a separate array.
            int size = (int) _packetFile.length();

            _payload = new byte[size];
            InputStream stream = null;
            try {
                stream = new FileInputStream(_packetFile);
                new DataInputStream(stream).readFully(_payload);
            } catch (IOException e) {
                setErrorMsg(e.getMessage());
                _errorType = ErrorTypes.InvalidPacket;
                return;
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.wtf(LOGTAG, e);
                    }
            }
        } else {
            // decryptData fills _payload itself and sets _failure on any error.
            if (!decryptData()) {
                _errorType = ErrorTypes.InvalidPacket;
                return;
            }
        }

        if (_compressed) {
            uncompress();
        } else {
            // Setting the payload again refreshes _payloadLength to match the array just read.
            setPayload(_payload);
        }
    }
    /**
     * Inspects the corrupted header bytes of a response for diagnostics purposes.
     * @param header The header that was received (which should comprise 20 bytes)
     * @param reader The input stream following the header.
     */
    private void inspectCorruptedHeader(byte[] header, InputStream reader)
    {
        String strHeader = new String(header);
        String strPayload = "";

        try {
            // Read up to 256 bytes following the header.
            byte[] buffer = new byte[256];
            // This is a single read, so fewer than 256 bytes may be logged even when more follow.
            int readBytes = reader.read(buffer);
            if (readBytes < 0) // end of stream, nothing follows the header
                readBytes = 0;

            if(readBytes < 256) // Extract filled bytes leaving the remaining unfilled outside
            {
                byte[] newBuffer = new byte[readBytes];
                System.arraycopy(buffer, 0, newBuffer, 0, readBytes);
                buffer = newBuffer;
            }

            strPayload = new String(buffer);

        } catch (IOException e) {
            // Ignore. We cannot get the payload.
        }

        Logger.info(LOGTAG, "Invalid packet: " + strHeader + strPayload);
    }

    /**
     * Attempts to parse the given fixed-length header data.
     *
     * @param header The header, which must be exactly 20 bytes long.
     */
    public void parseHeader(byte[] header) {
        // Every rejection goes through setErrorMsg, which also clears _valid. connect relies on
        // that to treat the response as malformed.
        if (header.length != 20) {
            Logger.warning(LOGTAG, "Invalid header length. Header was " + header.length + " bytes");
            setErrorMsg("Error communicating with server");
            return;
        }

        ByteBuffer bb = ByteBuffer.wrap(header);
        // the header is big-endian
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.position(0);
        byte entityType = bb.get();
        byte startFlagExpected = (Client.Client_2 == Client.ClientType.Pointcare) ? Packet.PACKET_START_FLAG : Packet.PACKET_START_FLAG_RSL;
        if (entityType != startFlagExpected) {
            Logger.warning(LOGTAG, "Invalid packet start flag. Start flag was " + Byte.toString(entityType) + " but was expecting " + startFlagExpected);
            setErrorMsg("Error communicating with server");
            return;
        }

        // skip to the message id
        bb.position(12);

        // An unknown message id leaves _messageType as it was, which is null on a new packet.
        short msgShort = bb.getShort();
        for (Messages msg : Messages.values()) {
            if (msg.GetCodeAsShort() == msgShort) {
                _messageType = msg;
                break;
            }
        }

        bb.position(14);
        _flags = bb.get();
        // The bits mean the same as in Create: bit 1 is encrypted and bit 0 is compressed.
        _encrypted = (_flags & 2) == 2;
        _compressed = (_flags & 1) == 1;
    }

    /**
     * Gets whether or not an operation being performed on the packet failed.
     *
     * @return Whether or not an operation being performed on the packet failed.
     */
    public boolean hasFailed() {
        return _failure;
    }

    byte[] getHeader() {
        return _header;
    }

    void setPayload(byte[] payload) {
        _payload = payload;
        // A null payload is allowed and gives a length of 0.
        _payloadLength = (_payload == null) ? 0 : _payload.length;
    }

    public int getPayLoadLength() {
        // Reads the array directly, so unlike _payloadLength it needs a non-null payload.
        return _payload.length;
    }

    public String getErrorMessageFromServer() {
        String errorText = "";
        // parse() runs only for Error responses. An empty string is returned for other types or
        // when decryption failed.
        if (_messageType == Messages.Error) {
            // only do this if there was an actual error, and return the message as a string
            parse();
            if (hasFailed())
                return errorText;
            try {
                errorText = new String(_payload, "ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return errorText;
    }

    private void closeStream(HHttpClient client) {
        closeStream(client, null);
    }

    private void closeStream(HHttpClient client, HttpPost request) {
        if (client != null) {
            try {
                client.close();
            } catch (Exception ex) {
                Logger.warning("closeStream", ex);
            }
        }
        if (request != null) {
            // cancel the request in case it is still pending
            request.abort();
        }
    }

    private static String _packetBasePath;
    private static Object __packetBasePathLock = new Object();

    protected String buildFalconURL(String falconServer) {
        String url;
        final String mobilePart = "/Falcon/MobileDeviceHandler.fal";
        String value = falconServer.trim();
        String lowercase = value.toLowerCase();

        if (lowercase.startsWith("http:")) {
            value = String.format("%s%s", value.replaceFirst("[Hh][Tt][Tt][Pp]:", "https:"), mobilePart);
        } else if (lowercase.startsWith("https:")) {
            value = String.format("%s%s", value, mobilePart);
        } else {
            value = String.format("%s%s%s", "https://", value, mobilePart);
        }
        url = value;
        return url;
    }

    private FilePacket createErrorResponse(Exception ex) {
        FilePacket response = new FilePacket();
        response.setFilePath(_packetFile.getName());
        if (ex != null)
            response.setErrorMsg(ex.getMessage());
        // Always reports CannotConnect, whatever the exception. With _valid false and _failure
        // true, hasFailed() returns true.
        response._valid = false;
        response._failure = true;
        response._errorType = ErrorTypes.CannotConnect;

        return response;
    }

    /**
     * Sends this packet to the Falcon server as specified in the host and port
     * string. This method should be invoked on a non-UI thread.
     *
     * @param falconServer The host and port (e.g., "203.0.113.10:9999") that
     *                     the Falcon server is expected to be listening on.
     * @return The response from the Falcon server. The object returned will not
     * be null, but it may contain an error. (i.e.,
     * <code>this.hasFailed()</code> or {@link #hasFailed}).
     */
    public FilePacket send(String falconServer) {
        Exception lastException = null;
        FilePacket result;
        int retrycount = -1;

        //attempt to resend this message TRY_LIMIT number of times (if failures restart).
        final boolean canRetry = Messages.canRetry(_messageType);
        // Only message types that Messages.canRetry allows get 3 attempts; all others get one.
        final int tryLimit = (canRetry) ? TRY_LIMIT_DOWNLOAD : TRY_LIMIT_UPLOAD;

        // The session check runs before the first attempt and after every failure. An abort is
        // thrown, not returned as an error response.
        if (!FalconSessionInfo.isAllowedToRun())
            throw new FalconAbortedException();

        while (++retrycount < tryLimit) {
            try {
                result = connect(falconServer, canRetry);
                // _retryCount counts only sends that succeed after at least one retry. Sends that
                // use up all their tries are not counted.
                if (retrycount > 0)
                    _retryCount++;
                return result;
            } catch (Exception ex) {
                if (!FalconSessionInfo.isAllowedToRun())
                    throw new FalconAbortedException();

                Logger.warning(LOGTAG, ex.getMessage());
                lastException = ex;
                // connect wraps every non-SSL failure while sending the request in this exception,
                // so those failures are never retried.
                if ((ex instanceof FalconFailedToConnectException)) {
                    result = createErrorResponse(ex);
                    return result;
                } else if ((ex instanceof SSLException) ||
                        (ex instanceof FalconMalformedException) ||
                        (ex instanceof IOException)) {
                    // SSL errors, malformed headers and I/O errors while reading the response each
                    // use up another attempt.
                    continue;
                }
                // Any other exception fails at once. That includes the RuntimeException thrown
                // when the stream ends inside the header.
                Logger.error(LOGTAG, ex);
                result = createErrorResponse(ex);
                return result;
            }
        }

        // Reached only after every try failed with a retryable error.
        Logger.warning(LOGTAG, lastException);
        result = createErrorResponse(lastException);
        return result;
    }

    private FilePacket connect(String falconServer, boolean retry) throws IOException, FalconFailedToConnectException, FalconMalformedException {
        String urlString = buildFalconURL(falconServer);
        HHttpClient.logConnection(urlString);

        HHttpClient client = null;
        HttpPost request = null;
        InputStream reader;
        try {
            client = HHttpClient.getClient();
            request = new HttpPost(urlString);
            HHttpClient.setHCHBParams(request.getParams());

            // combine the header and payload into one array
            byte[] totalMsg = new byte[_header.length + _payload.length];
            ByteBuffer bb = ByteBuffer.wrap(totalMsg);
            bb.put(_header);
            bb.put(_payload);

            ByteArrayEntity arrayEntity = new ByteArrayEntity(totalMsg);
            request.setEntity(arrayEntity);
            _txByteCount += _header.length + _payload.length;

            reader = client.execute(request, retry).getEntity().getContent();
        } catch (SSLException ex) {
            // Kept apart from the wrapping catch below so that send can retry it.
            closeStream(client, request);
            throw ex;
        } catch (Exception ex) {
            closeStream(client, request);
            // Wrapping marks the failure as not retryable for send.
            throw new FalconFailedToConnectException(ex);
        }

        FilePacket response = new FilePacket();
        // The response gets the same file name, so under the same base path it reads the body that
        // is written below to this packet's file.
        response.setFilePath(_packetFile.getName());
        byte[] header = new byte[20];

        int readPos = 0;
        int trailLength = 0;
        try {
            // read may return fewer bytes than asked for, so reading continues until all 20 header
            // bytes have arrived.
            while (readPos < header.length) {
                trailLength = reader.read(header, readPos, header.length - readPos);

                // Socket closed
                if (trailLength == -1) {
                    // This is not an IOException, so send does not retry it.
                    throw new RuntimeException("Could not connect to server");
                } else if (trailLength > 0) {
                    readPos += trailLength;
                }
            }
            response.parseHeader(header);
        } catch (IOException ex) {
            closeStream(client, request);
            throw ex;
        }

        // parseHeader clears _valid on a bad length or start flag. Up to 256 following bytes are
        // logged, and the malformed exception lets send retry.
        if (!response._valid) {
            inspectCorruptedHeader(header, reader);
            closeStream(client, request);
            throw new FalconMalformedException(response.getErrorMsg());
        }

        try {
            // Any old file is removed first because createNewFile returns false while the file
            // exists.
            if (_packetFile.exists()) {
                if (!_packetFile.delete())
                    Logger.warning(LOGTAG, "Failed to delete packet file: " + _packetFile.getPath());
            }

            if (!_packetFile.createNewFile()) {
                Logger.warning(LOGTAG, "Packet file not created!");
                reader.close();
                response._valid = false;
                return response;
            }

            _packetFileStream = new FileOutputStream(_packetFile);

            int totalRead = 0;
            byte[] tmp = new byte[2048];
            int r = reader.read(tmp);
            while (r > 0) {
                totalRead += r;
                _packetFileStream.write(tmp, 0, r);
                _packetFileStream.flush();
                r = reader.read(tmp);
            }

            // Counts the 20 header bytes as well as the body.
            _rxByteCount += (totalRead + 20);
        } catch (IOException ex) {
            deletePacketFile();
            throw ex;
        } finally {
            // Only the client is closed here; the request is aborted only on the error paths.
            closeStream(client);
        }
        // The stream is closed after the copy so that response.parse reads a complete file.
        closePacketFile();

        // now check if server sent back an error message response
        if (response._messageType == Messages.Error) {
            // An Error message still comes back as a normal response, so callers check
            // getErrorType or getErrorMessageFromServer.
            response.setErrorType(ErrorTypes.ErrorFromServer);
        }

        return response;
    }

    public boolean getEncrypted() {
        return _encrypted;
    }

    /**
     * Decrypts the payload.
     *
     * @return Success.
     */
    public boolean decryptData() {
        // Every exception is caught here. The method reports failure by returning false and
        // setting _failure, and also _errorMsg except on a signature mismatch.
        boolean result = true;
        KeyFactory factory;
        RandomAccessFile raFile = null;
        FileChannel fChannel = null;
        MappedByteBuffer mbb = null;

        try {
            int totalNumberRead = 0;
            int bytesNeeded = 0;
            // map the packet file into memory
            raFile = new RandomAccessFile(_packetFile, "r");
            fChannel = raFile.getChannel();
            int dataLength = (int) (_packetFile.length());

            // The whole file is mapped read-only. A file shorter than 64 bytes makes the reads
            // below throw, and the final catch turns that into a false result.
            mbb = fChannel.map(FileChannel.MapMode.READ_ONLY, 0, dataLength);

            //get the private key
            BigInteger privateKeyBytes = MobileKey.GetMobileKeyPrivateExponent();
            BigInteger privateKeyMod = MobileKey.GetMobileKeyModulus();

            RSAPrivateKeySpec prikey = new RSAPrivateKeySpec(privateKeyMod, privateKeyBytes);
            factory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privKey = (RSAPrivateKey) factory.generatePrivate(prikey);
            //load the public key
            BigInteger falconKeyBytes = FalconKey.GetFalconKeyExponent();
            BigInteger falconKeyMod = FalconKey.GetFalconKeyModulus();

            RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(falconKeyMod, falconKeyBytes);
            RSAPublicKey publicKey = (RSAPublicKey) factory.generatePublic(publicSpec);

            //we now have our keys
            Signature sig = Signature.getInstance("MD5withRSA");
            sig.initVerify(publicKey);

            // the encrypted AES key is at the start of the file
            byte[] theKey = new byte[64];
            // File layout: the 64-byte RSA-encrypted AES key comes first and the 64-byte signature
            // comes last.
            mbb.get(theKey, 0, 64);
            byte[] theSignature = new byte[64];
            // the signature is in the last 64 bytes
            mbb.position(dataLength - 64);
            mbb.get(theSignature, 0, 64);
            // Rewinds so the signature check below starts at byte 0 and so also covers the
            // encrypted key.
            mbb.position(0);

            int tempLength = 256;
            int bufferSize = tempLength;
            byte[] buffer = new byte[bufferSize];
            int stop = (dataLength - 64); // everything before the signature is signed
            totalNumberRead = 0;
            // Feeds the signature in 256-byte chunks with a shorter last chunk. For a 600-byte
            // file stop is 536, read as 256, 256 and 24.
            while ((totalNumberRead != -1) && (stop > totalNumberRead)) {
                //if we are at the end of stream read remaining bytes only
                if ((bufferSize + totalNumberRead) <= stop) {
                    bytesNeeded = tempLength;
                } else//read all we can
                {
                    bytesNeeded = stop - totalNumberRead;
                }
                totalNumberRead += bytesNeeded;
                mbb.get(buffer, 0, bytesNeeded);

                sig.update(buffer, 0, bytesNeeded);
            }

            // Decrypt the key
            if (!(sig.verify(theSignature))) {
                // Nothing is decrypted unless the signature checks out against the Falcon public
                // key. A mismatch sets _failure and returns false without setting _errorMsg.
                _failure = true;
                result = false;
            } else {
                Cipher decipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                decipher.init(Cipher.DECRYPT_MODE, privKey, decipher.getParameters());
                _currentIndex = 20 /*headerSize*/;
                byte[] dkey = decipher.doFinal(theKey);
                SecretKeySpec skeySpec = new SecretKeySpec(dkey, "AES");

                Cipher aesCipher = Cipher.getInstance("AES/ECB/NoPadding");
                aesCipher.init(Cipher.DECRYPT_MODE, skeySpec);

                buffer = new byte[256];
                byte[] updatedBuff = null;

                // Decrypted data is read from offset 72, past the 64-byte encrypted key and 8 more
                // bytes. The payload buffer is dataLength - 120 bytes, so a 1000-byte file gives
                // an 880-byte payload.
                mbb.position(72);
                stop = (dataLength - 64 - 64 + 4 + 4);
                _payload = new byte[dataLength - 64 - 64 + 4 + 4];

                int decrytbyteCount = 0;
                totalNumberRead = 0;
                while (stop > totalNumberRead) {
                    //if we are at the tail of the stream read remaining bytes only
                    if ((bufferSize + totalNumberRead) <= stop) {
                        bytesNeeded = tempLength;
                    } else //read all we can
                    {
                        bytesNeeded = stop - totalNumberRead;
                    }
                    totalNumberRead += bytesNeeded;
                    mbb.get(buffer, 0, bytesNeeded);

                    updatedBuff = aesCipher.update(buffer, 0, bytesNeeded);
                    System.arraycopy(updatedBuff, 0, _payload, decrytbyteCount, bytesNeeded);
                    decrytbyteCount = totalNumberRead;
                }
            }

        } catch (NoSuchAlgorithmException nsae) {
            _errorMsg = nsae.getMessage();
            nsae.printStackTrace();
            _failure = true;
            result = false;
        } catch (InvalidKeySpecException ikse) {
            _errorMsg = ikse.getMessage();
            ikse.printStackTrace();
            _failure = true;
            result = false;
        } catch (InvalidKeyException ike) {
            _errorMsg = ike.getMessage();
            ike.printStackTrace();
            _failure = true;
            result = false;
        } catch (NoSuchPaddingException nspe) {
            _errorMsg = nspe.getMessage();
            nspe.printStackTrace();
            _failure = true;
            result = false;
        } catch (IllegalBlockSizeException ibse) {
            _errorMsg = ibse.getMessage();
            ibse.printStackTrace();
            _failure = true;
            result = false;
        } catch (BadPaddingException bpe) {
            _errorMsg = bpe.getMessage();
            bpe.printStackTrace();
            _failure = true;
            result = false;
        } catch (InvalidAlgorithmParameterException iape) {
            _errorMsg = iape.getMessage();
            iape.printStackTrace();
            _failure = true;
            result = false;
        } catch (IOException ex) {
            _errorMsg = ex.getMessage();
            ex.printStackTrace();
            _failure = true;
            result = false;
        } catch (SignatureException ex) {
            _errorMsg = ex.getMessage();
            ex.printStackTrace();
            _failure = true;
            result = false;
        } catch (Exception ex) {
            _errorMsg = ex.getMessage();
            ex.printStackTrace();
            _failure = true;
            result = false;
        } finally {
            if (fChannel != null) {
                try {
                    fChannel.close();
                } catch (IOException ioe2) {
                    Logger.warning(LOGTAG, ioe2);
                }
            }

            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException ioe3) {
                    Logger.warning(LOGTAG, ioe3);
                }
            }
        }

        return result;
    }

    /**
     * Uncompresses the payload. This assumes the payload is compressed and
     * stores the decompressed payload as the payload.
     *
     * @return Whether or not the uncompressing succeeded.
     */
    private boolean uncompress() {
        boolean result = true;

        ByteBuffer bb = ByteBuffer.wrap(_payload);

        // A compressed payload starts with two big-endian ints (wrap defaults to big-endian): the
        // compressed length, then the uncompressed length. The data follows at offset 8, so 00 00
        // 00 64 00 00 01 00 means 100 compressed bytes that inflate to 256.
        int compressedLength = bb.getInt();
        int uncompressedLength = bb.getInt();
        int dataOffset = bb.position();

        Inflater decompresser = null;
        try {
            // Passing false means the input must carry a zlib header and checksum.
            decompresser = new Inflater(false);
            decompresser.setInput(_payload, dataOffset, compressedLength);
            _payload = new byte[uncompressedLength];
            int actualUncompressedBytes = decompresser.inflate(_payload);
            if (_payload.length != uncompressedLength ||
                    actualUncompressedBytes != uncompressedLength) {
                result = false;
                Logger.error(LOGTAG, "Uncompressed length mismatch: packet-specified=" + _payload.length + ", actual=" + actualUncompressedBytes);
            }
        } catch (DataFormatException ex) {
            setErrorMsg(ex.getMessage());
            result = false;
        } finally {
            if (decompresser != null)
                decompresser.end();
        }

        return result;
    }

    public byte[] getPayload() {
        return _payload;
    }

    public String getErrorMsg() {
        return _errorMsg;
    }

    public void setErrorMsg(String msg) {
        // Setting any error message also marks the packet invalid, after which parse() does
        // nothing.
        _errorMsg = msg;
        _valid = false;
    }

    public ErrorTypes getErrorType() {
        return _errorType;
    }

    public void setErrorType(ErrorTypes eType) {
        _errorType = eType;
    }

    public static void set_packetBasePath(String _packetBasePath) {
        synchronized (__packetBasePathLock) {
            FilePacket._packetBasePath = _packetBasePath;
        }
    }

    public static String get_packetBasePath() {
        synchronized (__packetBasePathLock) {
            return _packetBasePath;
        }
    }
}
