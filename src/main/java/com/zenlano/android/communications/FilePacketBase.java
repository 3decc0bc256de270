package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.Messages;
import com.zenlano.core.Client;
import com.zenlano.core.HCHBException;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.core.crypto.IFalconEncryptionHandler;

/**
 * Base for request/response packets: a request carries an outgoing payload and headers; a response
 * holds its payload either in _filePacketBuffer or in _packetFile, never both in use at once.
 */
public abstract class FilePacketBase
{
    private static final String LOG_TAG = "FilePacket";
    /**
     * Retry ceilings for packet sends; an upload is attempted only once.
     */
    static final int TRY_LIMIT_DOWNLOAD = 3;
    static final int TRY_LIMIT_UPLOAD = 1;

    /**
     * Non-null means the response payload is held in memory and _packetFile is not read.
     */
    byte[] _filePacketBuffer = null;
    final HashMap<String, String> _httpHeaders = new HashMap<>();

    Messages _messageTypeRequest;
    Messages _messageTypeResponse;

    byte[] _outgoingPayload;
    int _outgoingPayloadLength;
    byte _outgoingPacketOptions;

    /**
     * Cleared by setErrorMsg and by error responses; a packet starts valid.
     */
    boolean _valid = true;
    File _packetFile = null;
    IFalconSessionState _sessionState;
    private boolean _compressed = false;
    private String _errorMsg;
    private ErrorTypes _errorType;

    /**
     * Arguments are the https base URL, Client.Client and the protocol version.
     */
    private static final String URL_FORMAT = "%s/%s/v%d/MobileDeviceHandler.fal";

    private FalconPayloadStream _payloadStream = null;

    // Allow 60 seconds to establish connection. Connection timeout only measures the time
    // it takes to establish a TCP connection.
    private static final int CONNECT_TIMEOUT_MILLIS    = 60000;

    // once connected, allow up to 10 minutes for the server to respond to an initial request.
    private static final int READ_TIMEOUT_MILLIS       = 10 * 60 * 1000;

    // HTTP field lengths (key, value) + protocol-defined overhead to account for special characters and punctuation.
    // this is used for ensuring we have an accurate account for how much bandwidth falcon is using.
    // 4 subsumes combined accounting for the end of line chars (2 bytes) and colon + space (2 bytes)
    static final int HTTP_HEADER_OVERHEAD_PER_VALUE = 4;

    // ms delay (roundtrip) to qualify as excessive.  excessive delays are logged as warnings.
    private static final int EXCESSIVE_MESSAGE_DELAY = 5000;

    public void setSessionState(final IFalconSessionState sessionState)
    {
        _sessionState = sessionState;
    }

    /**
     * Releases the payload stream if the owner never called close.
     */
    protected void finalize()
    {
        close();
    }

    public void close()
    {
        // Setting the field to null lets a later openPayloadForReading open a fresh stream.
        if (_payloadStream != null)
        {
            _payloadStream.close();
            _payloadStream = null;
        }
    }

    public boolean isValid()
    {
        return _valid;
    }

    public Messages getMessageType()
    {
        return _messageTypeResponse;
    }


    /**
     * true if the content of the packet is cached in memory.
     */
    private boolean isContentCachedInMemory()
    {
        return _filePacketBuffer != null;
    }


    /**
     * Attempt to delete the underlying packet file.
     * If this method fails to delete the _packetFile, it issues a warning to the log, but doesn't throw.
     */
    public void deletePacketFile()
    {
        // content cached in memory has no packet file to delete.
        if (_packetFile != null && !isContentCachedInMemory())
        {
            // The open payload stream must be closed before the file can be deleted.
            close();
            if (_packetFile.exists())
            {
                if (_packetFile.delete())
                {
                    // Cleared only on successful delete, so a failed delete leaves the path set
                    // for another attempt.
                    _packetFile = null;
                }
                else
                {
                    final String fileName = _packetFile.getName();
                    Logger.warning(LOG_TAG, "Failed to delete packet file: " + fileName);
                }
            }
        }
    }

    /**
     * Record the path of the packet file. The only purpose of this method is to prevent accidental reassignment.
     *
     * @param directory The directory holding packet files.
     * @param fileName  A file name, not a path.
     */
    void setFilePath(final String directory,
                                   final String fileName)
    {
        // Throws on a second call, so each packet maps to exactly one file.
        if (_packetFile == null)
            _packetFile = new File(directory + File.separator + fileName);
        else
            throw new FalconException("_packetFile should not be set more than once.");
    }


    /**
     * Indicates what caused a (possibly) failed message.
     */
    public enum ErrorTypes
    {
        None,

        /**
         * Attempts to communicate with the server timed out.
         */
        Timeout,

        /**
         * Cannot connect to the server.
         */
        CannotConnect,

        /**
         * The packet was invalid.
         */
        InvalidPacket,

        /**
         * An error code was received from the server.
         */
        ErrorFromServer
    }

    static String buildFalconURL(final String falconServer, final int version)
    {
        final String trimmedUrl = falconServer.trim();
        final String lowercaseUrl = trimmedUrl.toLowerCase();

        final boolean hasHttps = lowercaseUrl.startsWith("https:");

        final String HTTPS_PREFIX = "https://";

        // Only the scheme is replaced, and it is matched case-insensitively, so the rest of the
        // URL keeps its case.
        if (lowercaseUrl.startsWith("http:"))
        {
            // upgrade http to https.
            String url = trimmedUrl.replaceFirst("[Hh][Tt][Tt][Pp]:", "https:");
            return String.format(Locale.US, URL_FORMAT, url, Client.Client, version);
        }
        else if (hasHttps)
        {
            // already https.

        }
        else
        {
            // prepend https://
            return String.format(Locale.US, URL_FORMAT, HTTPS_PREFIX + trimmedUrl, Client.Client, version);
        }

        // Reached only when the URL already starts with https.
        return String.format(Locale.US, URL_FORMAT, trimmedUrl, Client.Client, version);    // add "MobileDeviceHandler.fal"
    }

    void parseHeaders(final Map<String, String> httpHeaders)
        throws FalconMalformedException
    {
        // A missing MsgId yields null, which is reported as an invalid packet; a non-numeric value
        // throws NumberFormatException instead.
        final String msgIdValue = httpHeaders.get("MsgId");
        _messageTypeResponse = msgIdValue == null ? null : Messages.lookupCode(Integer.valueOf(msgIdValue));
        if (_messageTypeResponse == null)
        {
            setErrorMsg("Invalid response message MSG_ID=" + msgIdValue);
            setErrorType(ErrorTypes.InvalidPacket);
            throw new FalconMalformedException(getErrorMsg());
        }

        // Bit 1 of Content-Encoding marks the payload as compressed; a missing or non-numeric
        // header throws NumberFormatException.
        _compressed = (Byte.parseByte(httpHeaders.get("Content-Encoding")) & 1) == 1;
    }

    void setOutgoingPayload(final byte[] outgoingPayload)
    {
        _outgoingPayload = outgoingPayload;
        // Null is treated as an empty payload, so no upload body is written.
        _outgoingPayloadLength = outgoingPayload == null ? 0 : outgoingPayload.length;
    }

    long getIncomingPayloadLength()
    {
        // When neither in-memory content nor a file is present, the length is 0.
        if (isContentCachedInMemory())
            return _filePacketBuffer.length;
        else
            return _packetFile == null ? 0 : _packetFile.length();
    }

    /**
     * Factory for creating a generic response that indicates an error.
     *
     * @param type              The type of packet to make.
     * @param rootException     A description of the error. The error message will be descended from this exception's
     *                          message, but for user satisfaction, fewer details will be exposed to end users.
     * @param <T>               Type of packet derived from FilePacketBase.
     * @return                  A packet that is not valid and has a description of its failure.
     */
    <T extends FilePacketBase> T createErrorResponse(
            final Class<T> type, final Exception rootException)
    {
        try
        {
            // Requires T to have an accessible no-argument constructor; the new packet has no
            // session state.
            final T packet = type.newInstance();

            if (rootException != null)
            {
                // HCHBException messages are shown as-is, while other exceptions get a generic
                // text and are logged.
                if (rootException instanceof HCHBException)
                {
                    // pass along the message as-is.
                    packet.setErrorMsg(rootException.getMessage());
                }
                else
                {
                    packet.setErrorMsg("Sorry, an error occurred.");
                    Logger.warning("Falcon", rootException);
                }
            }

            // Set explicitly because a null rootException never calls setErrorMsg.
            packet._valid = false;

            return packet;
        }
        catch (final InstantiationException e)
        {
            throw new FalconException("InstantiationException instantiating FilePacketBase type", e);
        }
        catch (final IllegalAccessException e)
        {
            throw new FalconException("IllegalAccessException instantiating FilePacketBase type", e);
        }
    }

    /**
     * Gets the string associated with a failed message.
     *
     * @return The error message, or "" if there is none.
     */
    public String getErrorMsg()
    {
        if (_errorMsg != null)
            return _errorMsg;

        // Only Error responses derive a message from the payload; others report "".
        if (_messageTypeResponse != Messages.Error)
            return "";

        String errorMsg = "";   // the message is the trimmed text of the payload response
        try
        {
            // Reads the whole payload through the shared stream, so a later caller of
            // openPayloadForReading gets an already-consumed stream.
            errorMsg = openPayloadForReading().readAllAsString().trim();
        }
        catch (final IOException e)
        {
            // error attempting to read the content
            Logger.warning("Falcon", e);
        }

        // Cached so the payload is decrypted and read at most once.
        _errorMsg = errorMsg;

        return errorMsg;
    }

    /**
     * Convenience method for initializing an HttpURLConnection with common properties and headers.
     *
     * @param sessionState          Session state that is being sent to the server.
     * @param url                   Location of the request.
     * @param httpHeaderKeyValuePrs HTTP header name/value pairs which will be added to the request header.
     * @return An HttpURLConnection.
     * @throws IOException if the connection cannot be opened.
     */
    public static HttpURLConnection openConnectionWithHeaders(final IFalconSessionState sessionState,
        final URL url, final Map<String, String> httpHeaderKeyValuePrs)
        throws IOException
    {
        final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        urlConnection.setReadTimeout(READ_TIMEOUT_MILLIS);
        urlConnection.setUseCaches(false);
        // A redirect response arrives as a non-200 code instead of being followed.
        urlConnection.setInstanceFollowRedirects(false); // do not follow redirects
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");

        // add request headers from pairs in parms;
        for (Map.Entry<String, String> pair : httpHeaderKeyValuePrs.entrySet())
        {
            final String name = pair.getKey();
            final String value = pair.getValue();
            // Null or empty values are skipped and not counted in the transmit byte total.
            if (!Utilities.isNullOrEmpty(value))
            {
                urlConnection.setRequestProperty(name, value);
                // For example, "MsgId: 12" counts as 5 + 2 + 4 = 11 bytes.
                sessionState.addTxBytes(name.length() + value.length() + HTTP_HEADER_OVERHEAD_PER_VALUE);
            }
            else
            {
                Logger.warning("Falcon", String.format(Locale.US,
                    "Value for %s header is null. Exclude this header.", name));
            }
        }

        return urlConnection;
    }

    /**
     * Opens the payload stream on the first call and returns the same stream on later calls.
     */
    public FalconPayloadStream openPayloadForReading()
            throws IOException
    {
        if (_payloadStream == null)
        {
            // The handler depends on the response message type, so _messageTypeResponse must be
            // set before the first call.
            final IFalconEncryptionHandler encryptionHandler = _sessionState.getEncryptionFactory().getInstance(
                    _messageTypeResponse);

            if (isContentCachedInMemory())
            {
                _payloadStream = new FalconPayloadStream(_filePacketBuffer, encryptionHandler, _compressed);
            }
            else
            {
                _payloadStream = new FalconPayloadStream(_packetFile, encryptionHandler, _compressed);
            }
        }

        return _payloadStream;
    }

    public void setErrorMsg(final String errorMsg)
    {
        this._errorMsg = errorMsg;
        // Setting any error message, even null, marks the packet invalid.
        this._valid = false;
    }

    public ErrorTypes getErrorType()
    {
        return _errorType;
    }

    void setErrorType(final ErrorTypes errorType)
    {
        _errorType = errorType;
    }

    void setHttpHeader(final String name, final String value)
    {
        _httpHeaders.put(name, value);
    }

    /**
     * Returns the default when the header is absent, has no values, or its first value does not
     * parse as an int.
     */
    public static int getHeaderValueAsInt(final Map<String, List<String>> headerFields, final String headerValue, final int parsingDefaultValue)
    {
        if (!headerFields.containsKey(headerValue))
            return parsingDefaultValue;

        final List<String> values = headerFields.get(headerValue);

        if (values.isEmpty())
            return parsingDefaultValue;

        final Integer parsedValue = Utilities.parseInt(values.get(0));

        return parsedValue != null ? parsedValue : parsingDefaultValue;
    }

    public static int readFullBuffer(final InputStream inputStream, final byte[] buffer)
        throws IOException
    {
        int totalBytesRead = 0;
        // A single read may return fewer bytes than requested, so this loops until the buffer is
        // full or the stream ends.
        while (totalBytesRead < buffer.length)
        {
            final int bytesRead = inputStream.read(buffer, totalBytesRead, buffer.length - totalBytesRead);

            if (bytesRead == -1)
                break;

            totalBytesRead += bytesRead;
        }

        // Returns less than buffer.length only at end of stream.
        return totalBytesRead;
    }

    /**
     * Logs only round trips of 5000 ms or more, so the verbose branch below is never reached.
     */
    public static void logMessageStatistics(final String txMessage, final String rxMessage, final String tableName,
                                            final String payloadLocation, final long payloadLen,
                                            final long elapsedTimeMillis)
    {
        final boolean excessiveTime = elapsedTimeMillis >= EXCESSIVE_MESSAGE_DELAY;

        if (!excessiveTime)
            return;

        final StringBuilder sb = new StringBuilder();
        sb.append(txMessage);

        final boolean gotTableName = !Utilities.isNullOrEmpty(tableName);
        if (gotTableName)
        {
            sb.append('-');
            sb.append(tableName);
        }

        sb.append(" ---> ");

        sb.append(rxMessage);

        // The parenthesised detail is omitted only when there is neither a location nor a positive
        // length.
        final boolean skipAdditionalDetails = payloadLen <= 0 && Utilities.isNullOrEmpty(payloadLocation);
        if (!skipAdditionalDetails)
        {
            sb.append('(');

            if (!Utilities.isNullOrEmpty(payloadLocation))
            {
                sb.append(payloadLocation);
                sb.append(' ');
            }

            if (payloadLen > 0)
            {
                sb.append(payloadLen);
                sb.append(" bytes");
            }

            sb.append(')');
        }

        sb.append(": ");
        sb.append(elapsedTimeMillis);
        sb.append(" ms.");

        if (excessiveTime)
            Logger.warning("Falcon", sb.toString());
        else
            Logger.verbose("Falcon", sb.toString());

    }

    public void setHttpHeaders(final Map<String, String> pairs)
    {
        _httpHeaders.putAll(pairs);
    }

    public Map<String, String> getHttpHeaders()
    {
        return _httpHeaders;
    }

    public String getHttpHeader(final String key)
    {
        return _httpHeaders.get(key);
    }
}
