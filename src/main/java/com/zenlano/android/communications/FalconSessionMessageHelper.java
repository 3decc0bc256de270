/*
 * Wraps each request the app makes to a Falcon server in a static method that takes an immutable
 * params object and fills a matching result object. Each method builds a fresh message object,
 * sends it with the server address, group id and agent id (plus session and schema where used),
 * then reads the outcome back. Most failure paths copy the server's error text from the message's
 * response into the result, log input and result through logSuccessStatus, and throw
 * FalconException; success paths log and return the result. No state is kept between calls, so
 * each call stands on its own and the caller supplies ids such as the session id consistently
 * across related calls.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.AttachmentDownload;
import com.zenlano.android.communications.messages.CheckVersionRequest;
import com.zenlano.android.communications.messages.CommunicationMetrics;
import com.zenlano.android.communications.messages.DownloadSessionComplete;
import com.zenlano.android.communications.messages.DownloadSessionRequest;
import com.zenlano.android.communications.messages.DownloadTable;
import com.zenlano.android.communications.messages.Messages;
import com.zenlano.android.communications.messages.Ping;
import com.zenlano.android.communications.messages.RTCRequest;
import com.zenlano.android.communications.messages.UploadData;
import com.zenlano.android.communications.messages.UploadLogFile;
import com.zenlano.android.communications.messages.UploadSessionComplete;
import com.zenlano.android.communications.messages.UploadSessionRequest;
import com.zenlano.android.communications.messages.ValidateAgent;
import com.zenlano.android.communications.messages.ValidateUsername;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;

import java.util.List;

/**
 * Only nested value classes and static methods live here, so the class is never instantiated for
 * its state; every method reads all it needs from its params argument.
 */
@SuppressWarnings("WeakerAccess")
public class FalconSessionMessageHelper
{
    /**
     * Holds just the server address; there is no group or agent id because the ping sends neither.
     */
    public final static class PingFalconServerParams
    {
        public final String _falconServer;

        public PingFalconServerParams(final String falconServer)
        {
            this._falconServer = falconServer;
        }
    }

    /**
     * Private because it exists only so pingFalconServer can hand logSuccessStatus a result
     * object; the ping itself returns nothing to the caller.
     */
    private static class PingFalconServerResult
    {
        public boolean _success;
    }

    public static class RedirectFalconServerParams
    {
        public final String _serverCode;
        public final String _falconServer;

        public RedirectFalconServerParams(final String falconServer, final String serverCode)
        {
            this._falconServer = falconServer;
            this._serverCode = serverCode;
        }
    }

    /**
     * _falconServer and _groupId are filled only on success; on failure the method throws, so
     * callers never receive a result with _success false.
     */
    public static class RedirectFalconServerResult
    {
        public boolean _success = false;
        public String _errorMessage;
        public String _falconServer;
        public int _groupId;
    }

    public static class ValidateAgentParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;

        public ValidateAgentParams(final String falconServer, final int agentId, final int groupId)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
        }
    }

    /**
     * _serverMessage is filled only when the agent is rejected, and that path throws, so a
     * returned result has _agentIsValid true and a null message.
     */
    public static class ValidateAgentResult
    {
        public boolean _agentIsValid = false;
        public String _serverMessage;
    }

    public static class ValidateUsernameParams
    {
        public final String _falconServer;
        public final String _username;
        public final String _password;
        public final String _serverCode;
        public final int _groupId;

        /**
         * Unlike the other params classes, the group id comes first and the server second; callers
         * passing positional strings must keep serverCode, username and password in this order.
         */
        public ValidateUsernameParams(final int groupId, final String falconServer, final String serverCode, final String username, final String password)
        {
            this._falconServer = falconServer;
            this._serverCode = serverCode;
            this._username = username;
            this._password = password;
            this._groupId = groupId;
        }
    }

    /**
     * The -1 agent id set on failure never reaches a caller, because any non-null _errorMessage
     * makes validateUsername throw; a returned result carries the id reported by the server.
     */
    public static class ValidateUsernameResult
    {
        public int _agentID;
        public String _errorMessage;
    }

    public static class RTCRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;

        public RTCRequestParams(final String falconServer, final int agentId, final int groupId)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
        }
    }

    /**
     * _estimatedTimeDiff is the estimated device time minus the server time in the units
     * HDateTime.getTime returns; a positive value means the device clock is ahead. The time fields
     * stay null when _success is false.
     */
    public static class RTCRequestResult
    {
        public boolean _success = false;
        public HDateTime _serverTimeUTC;
        public HDateTime _estimatedDeviceTimeUTC;
        public long _estimatedTimeDiff;
    }

    public static class UploadSessionRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _schema;
        public final int _sessionId;
        /**
         * The list is stored by reference, so changes the caller makes after construction are seen
         * when the request is sent.
         */
        public final List<String> _tableNames;

        public UploadSessionRequestParams(final String falconServer, final int agentId, final int groupId, final int schema, final int sessionId, final List<String> tableNames)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._schema = schema;
            this._sessionId = sessionId;
            this._tableNames = tableNames;
        }
    }

    public static class UploadSessionRequestResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class DownloadSessionRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _sessionId;

        public DownloadSessionRequestParams(final String falconServer, final int agentId, final int groupId, final int sessionId)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
        }
    }

    public static class DownloadSessionRequestResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class DownloadSessionCompleteRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _schema;
        public final int _sessionId;

        /**
         * Takes schema before sessionId, while DownloadTableParams, UploadSessionCompleteParams
         * and CheckVersionRequestParams take sessionId before schema; both are plain ints, so a
         * swap compiles silently.
         */
        public DownloadSessionCompleteRequestParams(final String falconServer, final int agentId,
                                                    final int groupId, final int schema, final int sessionId)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._schema = schema;
            this._sessionId = sessionId;
        }
    }

    public static class DownloadSessionCompleteRequestResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class DownloadTableParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _sessionId;
        public final int _schema;
        /**
         * Passed straight to DownloadTable; this helper never touches it itself.
         */
        public final ParseThread _parseThread;
        public final String _tableName;

        public DownloadTableParams(final String falconServer, final int agentId, final int groupId, final int sessionId,
                                   final int schema, final ParseThread parseThread, final String tableName)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
            this._schema = schema;
            this._parseThread = parseThread;
            this._tableName = tableName;
        }
    }

    public static class DownloadTableResult
    {
        public boolean _success = false;
        public String _errorMessage;
        /**
         * Set only on failure from the DownloadTable message; since failure throws, a returned
         * result has a null _errorType.
         */
        public FilePacket.ErrorTypes _errorType;
    }

    public static class UploadDataParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _sessionId;
        public final int _schema;
        public final String _tableName;
        /**
         * Both lists are held by reference and passed unchanged to UploadData, which sends them.
         */
        public final List<CommunicationColumn> _columnMap;
        public final List<FalconRow> _rows;

        public UploadDataParams(final String falconServer, final int agentId, final int groupId, final int sessionId,
                                final int schema, final String tableName, final List<CommunicationColumn> columnMap,
                                List<FalconRow> rows)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
            this._schema = schema;
            this._tableName = tableName;
            this._columnMap = columnMap;
            this._rows = rows;
        }
    }

    public static class UploadDataResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class UploadSessionCompleteParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _sessionId;
        public final int _schema;

        /**
         * Argument order is sessionId then schema; the fields are declared in the same order.
         */
        public UploadSessionCompleteParams(final String falconServer, final int agentId, int groupId, int sessionId, int schema)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
            this._schema = schema;
        }
    }

    public static class UploadSessionCompleteResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class UploadLogFileParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final String _logFileContents;

        public UploadLogFileParams(final String falconServer, final int agentId, final int groupId, final String logFileContents)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._logFileContents = logFileContents;
        }
    }

    public static class UploadLogFileResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class CommunicationMetricsRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _sessionId;
        public final int _rxByteCount;
        public final int _txByteCount;
        public final int _retryCount;
        /**
         * Passed through to CommunicationMetrics.sendMetrics along with the three counters.
         */
        public final CommunicationMetrics.SessionType _sessionType;

        public CommunicationMetricsRequestParams(final String falconServer, final int agentId, final int groupId,
                                                 final int sessionId, final int rxByteCount, final int txByteCount,
                                                 final int retryCount, final CommunicationMetrics.SessionType sessionType)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
            this._rxByteCount = rxByteCount;
            this._txByteCount = txByteCount;
            this._retryCount = retryCount;
            this._sessionType = sessionType;
        }
    }

    public static class CommunicationMetricsRequestResult
    {
        public boolean _success = false;
        public String _errorMessage;
    }

    public static class AttachmentDownloadParams
    {
        public final String _falconServer;
        public final String _attachmentId;
        public final int _agentId;
        public final int _groupId;

        /**
         * The attachment id comes first, ahead of the server address, unlike most constructors
         * here.
         */
        public AttachmentDownloadParams(final String attachmentId, final String falconServer, final int agentId,
                                        final int groupId)
        {
            this._attachmentId = attachmentId;
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
        }
    }

    public static class AttachmentDownloadResult
    {
        public boolean _success = false;
        public String _errorMessage;
        /**
         * Stays null on failure; success is judged by this field being non-null rather than by a
         * boolean from the message.
         */
        public byte[] _attachmentBlob;
    }

    public static class CheckVersionRequestParams
    {
        public final String _falconServer;
        public final int _agentId;
        public final int _groupId;
        public final int _schema;
        public final int _sessionId;

        /**
         * Parameter order is sessionId then schema, the reverse of the field declarations above.
         */
        public CheckVersionRequestParams(final String falconServer, final int agentId, final int groupId, final int sessionId, final int schema)
        {
            this._falconServer = falconServer;
            this._agentId = agentId;
            this._groupId = groupId;
            this._sessionId = sessionId;
            this._schema = schema;
        }
    }

    public static class CheckVersionRequestResult
    {
        public boolean _success = false;
        public String _errorMessage;
        /**
         * Copied from the message only after a successful check.
         */
        public int _schemaVersion;
    }

    /**
     * Returns nothing on success; the only signal of failure is the exception.
     */
    public static void pingFalconServer(final PingFalconServerParams params) throws FalconPingException
    {
        final PingFalconServerResult result = new PingFalconServerResult();

        // HTTP ping the provided Falcon Server.
        final Ping pingServer = new Ping();

        // Phase 1: Ping the falcon server
        {
            // The boolean from Ping decides the outcome; the result is logged before the check so
            // failed pings are recorded too.
            result._success = pingServer.pingFalconServer(params._falconServer);
            logSuccessStatus(params, result);
            if (!result._success)
            {
                // A distinct exception type lets callers handle an unreachable server apart from
                // other FalconException failures.
                throw new FalconPingException();
            }
        }
    }

    /**
     * Resolves a server code to the server URL and group id through FalconHost; the returned
     * values are meant to feed later params objects.
     */
    public static RedirectFalconServerResult redirectFalconServer(final RedirectFalconServerParams params) throws FalconException
    {
        final RedirectFalconServerResult result = new RedirectFalconServerResult();
        final FalconHost fh = new FalconHost();
        // urlRequest reports success as a boolean and keeps the details on fh, so the getters
        // below are read only after this call.
        if (!fh.urlRequest(params._serverCode, params._falconServer))
        {
            result._success = false;
            // The error text comes from FalconHost itself, not from a message response as in the
            // other methods.
            result._errorMessage = fh.errorMsg();
            logSuccessStatus(params, result);

            // Logged first so the failed lookup appears in the verbose log before the exception
            // unwinds.
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }

        else
        {
            result._success = true;
            // Both the URL and the group id are read from the same FalconHost instance that just
            // succeeded.
            result._falconServer = fh.getFalconUrl();
            result._groupId = fh.getGroupID();
            logSuccessStatus(params, result);

            return result;
        }
    }

    /**
     * Returns only when the server accepts the agent; any rejection becomes a FalconException.
     */
    public static ValidateAgentResult validateAgent(final ValidateAgentParams params) throws FalconException
    {
        final ValidateAgentResult result = new ValidateAgentResult();
        final ValidateAgent validateAgent = new ValidateAgent();

        result._agentIsValid = validateAgent.validate(params._groupId, params._agentId, params._falconServer);
        if (!result._agentIsValid)
        {

            // The response is read only on failure; on success no server message is stored.
            result._serverMessage = validateAgent.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);

            // Falls back to a fixed message when the server sends none, so the exception text is
            // never empty.
            if (!Utilities.isNullOrEmpty(result._serverMessage))
            {
                throw new FalconException(result._serverMessage);
            }
            else
            {
                throw new FalconException("Invalid Agent ID");
            }
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    /**
     * Exchanges username, password and setup code for an agent id; the result is returned only
     * when the status is VALID.
     */
    public static ValidateUsernameResult validateUsername(final ValidateUsernameParams params) throws FalconException
    {
        final ValidateUsernameResult result = new ValidateUsernameResult();
        final ValidateUsername validateUsername = new ValidateUsername();

        // The first and third arguments are passed as 0; only the group id, server, server code
        // and credentials come from params.
        final ValidateUsername.UserValidation validateStatus = validateUsername.validate(0, params._groupId, 0,
                params._falconServer, params._serverCode, params._username, params._password);

        // Every status maps to an agent id and an error message; the message alone later decides
        // whether to throw.
        switch (validateStatus)
        {
            case VALID:
                // VALID is the only case that reads the agent id from the message and leaves the
                // error null.
                result._agentID = validateUsername.getAgentID();
                result._errorMessage = null;
                break;

            case NOCONNECTION:
                result._agentID = -1;
                result._errorMessage = "Unable to connect to server";
                break;

            // Any status other than VALID or NOCONNECTION, including ones added later, lands here
            // with the generic guidance text.
            default:
                result._agentID = -1;
                result._errorMessage = "Unable to validate.  Please verify Server, User ID, " +
                        "and Setup Code.  Note: setup codes expire after a limited time.";
                break;
        }

        // Logged before the throw so both outcomes reach the verbose log.
        logSuccessStatus(params, result);

        if (result._errorMessage != null)
        {
            throw new FalconException(result._errorMessage);
        }

        return result;
    }

    /**
     * Unlike the other methods this one never throws on failure and does not log; callers must
     * check _success before using the time fields.
     */
    public static RTCRequestResult getServerTime(final RTCRequestParams params) throws FalconException
    {
        final RTCRequestResult result = new RTCRequestResult();
        final RTCRequest rtcRequest = new RTCRequest();
        // Captured just before the request so the measured span covers the whole round trip.
        final HDateTime startTime = new HDateTime();  // Get current time on device in UTC.

        result._serverTimeUTC = rtcRequest.getTime(params._groupId, params._agentId, params._falconServer);
        // Taken immediately after the call returns, before any other work, to keep the span tight.
        final HDateTime endTime = new HDateTime();
        // A null time from RTCRequest is the only failure signal checked here.
        result._success = result._serverTimeUTC != null;

        if (result._success)
        {
            // If the time looks good then compute the estimate of when it was
            // received/processed (assuming average latency) on the device.
            final long rttMS = endTime.getTime() - startTime.getTime();
            result._estimatedDeviceTimeUTC = new HDateTime((startTime.getTime() + (rttMS / 2)));

            // Subtracting server from estimated device time fixes the sign: negative means the
            // device clock is behind the server.
            result._estimatedTimeDiff = result._estimatedDeviceTimeUTC.getTime() - result._serverTimeUTC.getTime();

        }

        return result;
    }

    /**
     * On failure this throws without calling logSuccessStatus, so only successful upload session
     * requests are logged.
     */
    public static UploadSessionRequestResult uploadSessionRequest(final UploadSessionRequestParams params) throws FalconException
    {
        final UploadSessionRequestResult result = new UploadSessionRequestResult();
        // The session id and table names go to the constructor; schema, group, agent and server go
        // to the send call below.
        final UploadSessionRequest uploadRequest = new UploadSessionRequest(params._sessionId, params._tableNames);

        result._success = uploadRequest.UploadRequest(params._schema, params._groupId, params._agentId, params._falconServer);
        if (!result._success)
        {
            result._errorMessage = uploadRequest.getResponse().getErrorMessageFromServer();
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static DownloadSessionRequestResult downloadSessionRequest(final DownloadSessionRequestParams params) throws FalconException
    {
        final DownloadSessionRequestResult result = new DownloadSessionRequestResult();
        final DownloadSessionRequest downloadRequest = new DownloadSessionRequest(params._sessionId);

        // No schema is sent for a download session request, unlike the completion and table calls.
        result._success = downloadRequest.getSessionRequest(params._groupId, params._agentId, params._falconServer);
        if (!result._success)
        {
            result._errorMessage = downloadRequest.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static DownloadSessionCompleteRequestResult downloadSessionCompleteRequest(final DownloadSessionCompleteRequestParams params) throws FalconException
    {
        final DownloadSessionCompleteRequestResult result = new DownloadSessionCompleteRequestResult();
        final DownloadSessionComplete downloadCompleteRequest = new DownloadSessionComplete(params._sessionId);

        // Marks a download session as finished on the server; it uses the same session id the
        // caller gave downloadSessionRequest.
        result._success = downloadCompleteRequest.sessionComplete(params._schema, params._groupId, params._agentId, params._falconServer);
        if (!result._success)
        {
            result._errorMessage = downloadCompleteRequest.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static DownloadTableResult downloadTable(final DownloadTableParams params) throws FalconException
    {
        final DownloadTableResult result = new DownloadTableResult();

        // The parse thread, table name and session id go to the constructor; the download call
        // below carries schema, group, agent and server.
        final DownloadTable downloadTable = new DownloadTable(params._parseThread, params._tableName,
                params._sessionId);
        result._success = downloadTable.download(params._schema, params._groupId, params._agentId, params._falconServer);
        if (!result._success)
        {
            result._errorMessage = downloadTable.getResponse().getErrorMessageFromServer();
            // Read alongside the message so callers logging the result can see what kind of
            // failure occurred.
            result._errorType = downloadTable.getErrorType();
            logSuccessStatus(params, result);
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static UploadDataResult uploadData(final UploadDataParams params) throws FalconException
    {
        final UploadDataResult result = new UploadDataResult();

        final UploadData uploadData = new UploadData(params._sessionId, params._tableName, params._columnMap, params._rows);

        // Send returns a boolean; on failure the server text is read from the same message's
        // response.
        result._success = uploadData.Send(params._schema, params._groupId, params._agentId,
                params._falconServer);
        if (!result._success)
        {
            result._errorMessage = uploadData.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            // The table name is put in the exception text, on its own line above the server
            // message, so the failing table can be identified.
            throw new FalconException("Failure uploading table " + params._tableName + "\n" + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static UploadSessionCompleteResult uploadSessionComplete(final UploadSessionCompleteParams params) throws FalconException
    {
        final UploadSessionCompleteResult result = new UploadSessionCompleteResult();
        final UploadSessionComplete uploadSessionComplete = new UploadSessionComplete(params._sessionId);

        // Closes the upload session identified by the session id given to the constructor.
        result._success = uploadSessionComplete.Complete(params._schema, params._groupId, params._agentId,
                params._falconServer);
        if (!result._success)
        {
            result._errorMessage = uploadSessionComplete.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException("Error communicating with server: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static UploadLogFileResult uploadLogFile(final UploadLogFileParams params) throws FalconException
    {
        final UploadLogFileResult result = new UploadLogFileResult();
        // The log text goes to the constructor; upload itself sends only group, agent and server,
        // with no session or schema.
        final UploadLogFile uploadLogFile = new UploadLogFile(params._logFileContents);

        result._success = uploadLogFile.upload(params._groupId, params._agentId,
                params._falconServer);
        if (!result._success)
        {
            result._errorMessage = uploadLogFile.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException("Error uploading log file: " + result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static CommunicationMetricsRequestResult communicationMetrics(final CommunicationMetricsRequestParams params) throws FalconException
    {
        final CommunicationMetricsRequestResult result = new CommunicationMetricsRequestResult();
        final CommunicationMetrics communicationMetrics = new CommunicationMetrics(params._sessionId);
        Messages m;
        // Picks which message kind carries the metrics from the configured client type:
        // CommunicationsMetrics for Pointcare, RslCommunicationsMetrics for every other client.
        if(Client.Client_2 == Client.ClientType.Pointcare){
             m = Messages.CommunicationsMetrics;
        }
        else{
             m = Messages.RslCommunicationsMetrics;
        }
        result._success = communicationMetrics.sendMetrics(params._sessionType, params._rxByteCount, params._txByteCount,
                params._retryCount, params._groupId, params._agentId,
                params._falconServer, m);
        if (!result._success)
        {
            result._errorMessage = communicationMetrics.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            // Throws with the server text alone, without the prefix most other methods add.
            throw new FalconException(result._errorMessage);
        }
        else
        {
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static AttachmentDownloadResult attachmentDownload(final AttachmentDownloadParams params) throws FalconException
    {
        final AttachmentDownloadResult result = new AttachmentDownloadResult();
        // A single AttachmentDownload instance both performs the download and holds the response
        // read on failure.
        final AttachmentDownload download = new AttachmentDownload();

        result._attachmentBlob = download.downloadAttachment(params._attachmentId, params._groupId, params._agentId,
                params._falconServer);
        // Only null counts as failure; an empty byte array is returned as a successful download.
        if (result._attachmentBlob == null)
        {
            result._errorMessage = "Error downloading attachment: " + download.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException(result._errorMessage);
        }
        else
        {
            // _success is set here by hand because downloadAttachment returns data, not a boolean.
            result._success = true;
            logSuccessStatus(params, result);

            return result;
        }
    }

    public static CheckVersionRequestResult checkVersion(final CheckVersionRequestParams params) throws FalconException
    {
        final CheckVersionRequestResult result = new CheckVersionRequestResult();
        final CheckVersionRequest checkVersion = new CheckVersionRequest(params._sessionId);

        // The schema passed here is the client's; the server's version is read from the message
        // only when the check succeeds.
        result._success = checkVersion.checkVersion(params._schema, params._groupId, params._agentId, params._falconServer);
        if (!result._success)
        {
            result._errorMessage = checkVersion.getResponse().getErrorMessageFromServer();
            logSuccessStatus(params, result);
            throw new FalconException(result._errorMessage);
        }
        else
        {
            // Read from the message's public SchemaVersion field after checkVersion returned true.
            result._schemaVersion = checkVersion.SchemaVersion;
            logSuccessStatus(params, result);

            return result;
        }
    }

    /**
     * Shared by the request methods to record each call's params and result objects; the returned
     * string mirrors what was logged, though callers here ignore it.
     */
    public static String logSuccessStatus(final Object inputParams, final Object resultObject)
    {
        final StringBuilder msg = new StringBuilder();

        // Params are appended first, under the label "input", then the result under "result", so
        // each entry reads request then outcome.
        msg.append(Logger.getLogString("input", inputParams));
        msg.append(Logger.getLogString("result", resultObject));

        // Written at verbose level under the tag "Falcon"; the string is built once and reused for
        // the return value.
        Logger.verbose("Falcon", msg.toString());
        return msg.toString();
    }
}
