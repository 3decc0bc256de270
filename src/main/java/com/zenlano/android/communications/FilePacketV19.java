package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.Messages;
import com.zenlano.core.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Protocol version 19 packet: sends the request over HTTPS POST and returns a new packet decoded
 * from the response.
 */
public final class FilePacketV19 extends FilePacketBase
{
    private static final String LOG_TAG = "FilePacketV19";

    /**
     * Creates the header dictionary entries. Options must come prior to this call.
     *
     */
    public void createHeader()
    {
        // Headers read the message type and options, so they must be set before this call.
        setHttpHeader("Version", String.valueOf(19));
        setHttpHeader("SendCount", "1");
        setHttpHeader("MsgId", String.valueOf(_messageTypeRequest.getCode()));
        setHttpHeader("Content-Encoding", String.valueOf(_outgoingPacketOptions));
    }

    /**
     * Sends a FilePacketV19, and potentially reattempts several times if the message can be retried.
     *
     * @return Response from the server, which may have a payload file associated. If the response is an error or
     * unable to be fetched, then the response will indicate its errors.
     * @throws FalconAbortedException       User abort.
     * @throws FalconFailedToConnectException The message was not sent to the server.
     */
    public FilePacketV19 send()
    {
        int tries;
        final int MAX_TRIES;
        Exception lastException = null;
        // Only retryable messages get 3 attempts; all others get one.
        if (Messages.canRetry(this._messageTypeRequest))
            MAX_TRIES = 3;
        else
            MAX_TRIES = 1;

        for (tries = 0; tries < MAX_TRIES; ++tries)
        {
            // An abort between retries stops the loop before another connection is made.
            _sessionState.checkForUserAbort();

            try
            {
                // A returned error response is not retried here; only IO and malformed-packet
                // failures loop.
                return tryToSendMessage(tries);
            }
            catch (final IOException | FalconMalformedException e)
            {
                lastException = e;
                Logger.warning(LOG_TAG, "Exception Message: " + lastException.getMessage());
            }
            catch (final FalconFailedToConnectException e)
            {
                // Rethrown without retry, so a connection failure ends the send immediately.
                throw e;
            }
            catch (final FalconAbortedException e)
            {
                // A user abort becomes an invalid packet rather than an exception.
                return createErrorResponse(FilePacketV19.class, e);
            }
            catch (final Exception e)
            {
                _sessionState.checkForUserAbort();
                throw new FalconException(e);
            }
        }

        if (lastException != null)
        {
            throw new FalconException("Max retries", lastException);
        }
        else
            throw new FalconException("Max retries!");
    }

    private FilePacketV19 tryToSendMessage(final int tries)
            throws FalconMalformedException, FalconEndUserException, IOException
    {
        final FilePacketV19 responseMessage = this.connect();

        // Counts only the second and later attempts.
        if (tries > 0)
        {
            _sessionState.addRetry();
        }

        final boolean gotCustomServerError = responseMessage.getMessageType() == Messages.Error &&
                responseMessage.getErrorType() == ErrorTypes.ErrorFromServer;

        if (gotCustomServerError)
        {
            // log server errors that are reported as plain errors
            if (responseMessage.getHttpHeader("ErrorType") == null ||
                    responseMessage.getHttpHeader("ErrorType").equalsIgnoreCase("ERROR"))
            {
                Logger.wtf("Falcon", this._messageTypeRequest + " failed." + "\n" + responseMessage.getErrorMsg());
            }
        }

        return responseMessage;
    }

    /**
     * Establishes a connection with the _falconServer, uploads the payload (if there is one) and downloads a reply.
     *
     * @return The response packet.
     * @throws IOException
     * @throws FalconEndUserException
     * @throws FalconMalformedException
     */
    private FilePacketV19 connect()
            throws IOException, FalconEndUserException, FalconMalformedException
    {
        final long sendTimeMillis = System.currentTimeMillis();

        final String falconUrl = buildFalconURL(_sessionState.get_falconServer(), 19);

        final URL url        = new URL(falconUrl);
        OutputStream uploadOutputStream = null;

        HttpURLConnection urlConnection;

        InputStream downloadInputStream;

        Map<String, List<String>> headerFields;

        try
        {
            // Timeouts and connection failures from here on are wrapped as
            // FalconFailedToConnectException, except for classified exceptions.
            urlConnection = openConnectionWithHeaders(_sessionState, url, _httpHeaders);

            // Upload
            if (_outgoingPayloadLength > 0)
            {
                uploadOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());

                uploadOutputStream.write(_outgoingPayload);

                // Closing before getResponseCode finishes the request body; the finally block may
                // close it a second time.
                uploadOutputStream.close();

                _sessionState.addTxBytes(_outgoingPayloadLength);
            }

            // Download
            final int responseCode = urlConnection.getResponseCode();

            // Any non-200 response, including a redirect, becomes an end-user error and leaves the
            // connection undisconnected.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                final String errorMessage = String.format(Locale.US, "%s - HTTPS error %d", _messageTypeRequest.name(), responseCode);
                Logger.error(getClass().getSimpleName(), errorMessage);

                throw new FalconEndUserException("Communication Problem");
            }

            headerFields = urlConnection.getHeaderFields();

            // Extract the payload
            downloadInputStream = new BufferedInputStream(urlConnection.getInputStream());
        }
        catch (final FalconAbortedException | FalconEndUserException | FalconFailedToConnectException e)
        {
            throw e; // rethrow classified exceptions
        }
        catch (final Exception e)
        {
            throw new FalconFailedToConnectException(e);
        }
        finally
        {
            if (uploadOutputStream != null)
            {
                uploadOutputStream.close();
            }
        }


        final FilePacketV19 decoder = new FilePacketV19();
        decoder.setSessionState(_sessionState);
        final String filePacketDirectory = _sessionState.getFilePacketDirectory();
        // The response reuses this request's file name, so it overwrites the request's packet file
        // path.
        decoder.setFilePath(filePacketDirectory, _packetFile.getName());

        for (final Map.Entry<String, List<String>> entry : headerFields.entrySet())
        {
            final String  headerKey     = entry.getKey();
            final List<String> headerValues = entry.getValue();

            // only the first value of each header field is used
            final String value = headerValues.get(0);
            decoder.setHttpHeader(headerKey, value);
            _sessionState.addRxBytes((headerKey == null ? 0 : headerKey.length()) + value.length() + HTTP_HEADER_OVERHEAD_PER_VALUE);
        }

        // Headers must be parsed before saveStream so the response type and compression are known.
        decoder.parseHeaders(decoder.getHttpHeaders());

        try
        {
            saveStream(decoder, downloadInputStream);
        }
        finally
        {
            downloadInputStream.close();
            urlConnection.disconnect();
        }

        // Marks server-reported errors so tryToSendMessage can tell them from local failures.
        if (decoder._messageTypeResponse.getCode() == Messages.Error.getCode())
        {
            decoder.setErrorType(ErrorTypes.ErrorFromServer);
        }

        final long elapsedTime = System.currentTimeMillis() - sendTimeMillis;
        _sessionState.addServerDownloadTime(elapsedTime);

        logMessageStatistics(
                _messageTypeRequest.name(),
                decoder._messageTypeResponse.name(),
                getHttpHeader("TableName"),
                getPayloadStorageLocation(decoder),
                decoder.getIncomingPayloadLength(),
                elapsedTime);

        return decoder;
    }

    private String getPayloadStorageLocation(final FilePacketV19 decoder)
    {
        if (decoder.getIncomingPayloadLength() == 0)
            return null;

        // Callers ensure the length is non-zero, so "Buffer" means a non-empty in-memory payload.
        return decoder._filePacketBuffer == null ? "File" : "Buffer";
    }

    /**
     * Caches the content of the _payload.  Messages below a certain size are kept in memory.
     *
     * @param filePacket   The file packet to initialize.
     * @param inputStream   Holds payload content (could originate from a file or stream).
     * @throws IOException
     */
    private void saveStream(final FilePacketBase filePacket, final InputStream inputStream)
        throws IOException
    {
        // payloads smaller than this 16k buffer are kept in memory
        final byte[] fileReadBuffer = new byte[16 * 1024];

        int bytesReadInCurrentPass;
        OutputStream fileOutputStream = null;
        try
        {
            // A short read means the whole payload fits in 16 KB, so it stays in memory; exactly
            // 16 KB or more goes to the file.
            if ((bytesReadInCurrentPass = readFullBuffer(inputStream, fileReadBuffer)) < fileReadBuffer.length)
            {
                // in memory
                if (bytesReadInCurrentPass < 0)
                    bytesReadInCurrentPass = 0;    // nothing read
                filePacket._filePacketBuffer = new byte[bytesReadInCurrentPass];
                System.arraycopy(fileReadBuffer, 0, filePacket._filePacketBuffer, 0, bytesReadInCurrentPass);
                _sessionState.addRxBytes(bytesReadInCurrentPass);
                return;
            }

            // These file operations use the request's _packetFile, which shares the decoder's
            // path.
            if (_packetFile.exists() && !_packetFile.delete())
                Logger.warning(LOG_TAG, "Failed to delete packet file: " + _packetFile.getPath());

            // On failure the packet is marked invalid and the payload is dropped.
            if (!_packetFile.createNewFile())
            {
                Logger.warning(LOG_TAG, "Packet file not created!");
                inputStream.close();
                filePacket._valid = false;
                return;
            }
            fileOutputStream = new FileOutputStream(_packetFile);

            // buffer is full; write what we have then the rest of the stream
            do
            {
                if (bytesReadInCurrentPass > 0)
                {
                    _sessionState.addRxBytes(bytesReadInCurrentPass);
                    fileOutputStream.write(fileReadBuffer, 0, bytesReadInCurrentPass);
                    // Reads again after each write; a return of -1 ends the loop.
                    bytesReadInCurrentPass = inputStream.read(fileReadBuffer);

                    // The interrupt check runs once per chunk so long downloads can be cancelled.
                    if (Thread.currentThread().isInterrupted())
                        throw new FalconAbortedException();
                }
                else
                    break;
            } while (true);
        }
        catch (final IOException e)
        {
            // failed to complete download, delete the download
            deletePacketFile();
            throw e;
        }
        finally
        {
            // ensure all cases close the output stream
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
    }
}
