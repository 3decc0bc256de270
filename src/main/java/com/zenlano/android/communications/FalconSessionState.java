/*
 * Runs one session with a Falcon server on top of the server, agent, group and server-code state
 * held by FalconSessionInfo. Each operation builds a params object with an inherited make...Params
 * helper, passes it to the matching static call on FalconSessionMessageHelper, and returns that
 * call's result unchanged; ping returns nothing. Only set_falconServer, redirectFalconServer and
 * abort change state here. Switching to another server clears the contacted flag, a redirect
 * stores the server and group named in the reply, and abort stops further requests and tears down
 * the shared HTTP client.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.CommunicationMetrics;

import java.util.List;

/**
 * Adds no fields of its own; all state lives in FalconSessionInfo and is changed here only through
 * its setters.
 */
public class FalconSessionState extends FalconSessionInfo
{
    /**
     * Passes the three values straight to FalconSessionInfo; no group id is given, so it stays
     * whatever the parent sets until a redirect fills it in.
     */
    public FalconSessionState(String falconServer,
                              int agentId,
                              String serverCode)
    {
        super(falconServer,
              agentId,
              serverCode);
    }

    /**
     * Same as above but with a starting group id, which redirectFalconServer replaces with the one
     * the server returns.
     */
    public FalconSessionState(String falconServer,
                              int agentId,
                              int groupId,
                              String serverCode)
    {
                super(falconServer,
                      agentId,
                      groupId,
                      serverCode);
    }

    @Override
    public void set_falconServer(String newFalconServer)
    {
        // Only a real change of server resets the contacted flag, and the names are compared
        // without regard to case, so setting the same name in other casing keeps both the stored
        // value and the flag.
        String currentFalconServer = super.get_falconServer();
        // When nothing is stored yet, any value, null included, is stored. A null new value while
        // one is stored also counts as a change, because equalsIgnoreCase(null) is false.
        if (   currentFalconServer == null
            || ! currentFalconServer.equalsIgnoreCase(newFalconServer))
        {
            // A new server has not been contacted yet
            super.set_falconServer(newFalconServer);
            super.set_falconServerSuccessfullyContacted(false);
        }
    }

    /**
     * Failure shows up only as a FalconPingException from the helper; on success nothing is
     * returned or recorded here.
     */
    public void pingFalconServer()
    throws FalconPingException
    {
        // Make params object
        FalconSessionMessageHelper.PingFalconServerParams params  = makePingFalconServerParams();

        // Ping the falcon server
        FalconSessionMessageHelper.pingFalconServer(params);
    }

    /**
     * Asks the current server which server and group to use, and follows at most one redirect
     * before storing the answer.
     */
    public FalconSessionMessageHelper.RedirectFalconServerResult redirectFalconServer()
    throws FalconException
    {
        FalconSessionMessageHelper.RedirectFalconServerParams params = makeRedirectFalconServerParams();
        FalconSessionMessageHelper.RedirectFalconServerResult result;

        // Send the message
        result = FalconSessionMessageHelper.redirectFalconServer(params);
        // Example: the request goes to server A and the reply names B. The server is switched to
        // B, fresh params are built and the request is repeated against B. Whatever B replies is
        // stored below, even if it names a third server, because there is no further loop. The
        // request's server name must be non-null for this comparison.
        if (!params._falconServer.equalsIgnoreCase(result._falconServer))
        {
            // The requested falcon server has changed, redirect again using the new one
             this.set_falconServer(result._falconServer);
            //NOTE: this causes _falconServerSuccessfullyContacted to be false
            FalconSessionMessageHelper.RedirectFalconServerParams params2 = makeRedirectFalconServerParams();

            // send it again with the new params.
            result = FalconSessionMessageHelper.redirectFalconServer(params2);
         }

        // Update the session info with the final group and server information
        this.set_falconServer(result._falconServer);
        // The group id is overwritten from the final reply every time, whereas the server setter
        // just above resets the contacted flag only when the reply names a different server.
        this.set_groupId(result._groupId);

        return result;
    }

    /**
     * The server's clock reading is returned as is; no local time or session field is adjusted
     * from it.
     */
    public FalconSessionMessageHelper.RTCRequestResult getServerTime()
    throws FalconException
    {
        FalconSessionMessageHelper.RTCRequestParams params = this.makeRTCRequestParams();
        FalconSessionMessageHelper.RTCRequestResult result;

        result = FalconSessionMessageHelper.getServerTime(params);

        return result;
    }

    /**
     * Contacts the server and validates the agent.
     * @return ValidateAgentResult
     * @throws FalconException
     */
    public FalconSessionMessageHelper.ValidateAgentResult validateAgent()
    throws FalconException
    {
        FalconSessionMessageHelper.ValidateAgentParams params = this.makeValidateAgentParams();
        FalconSessionMessageHelper.ValidateAgentResult result;

        result = FalconSessionMessageHelper.validateAgent(params);

        return result;
    }

    /**
     * Contacts the server and validates the given server code, username and password.
     * @return ValidateUsernameResult
     * @throws FalconException
     */
    public FalconSessionMessageHelper.ValidateUsernameResult validateUsername(String serverCode,
                                                                              String username,
                                                                              String password)
    throws FalconException
    {
        // The credentials go only into the params object and are not stored in the session.
        FalconSessionMessageHelper.ValidateUsernameParams params = this.makeValidateUsernameParams(serverCode,
                                                                                                   username,
                                                                                                   password);
        FalconSessionMessageHelper.ValidateUsernameResult result;

        result = FalconSessionMessageHelper.validateUsername(params);

        return result;
    }

    public FalconSessionMessageHelper.DownloadSessionRequestResult downloadSession()
    throws FalconException
    {
        // The reply is returned without updating any session field.
        FalconSessionMessageHelper.DownloadSessionRequestParams params = this.makeDownloadSessionParams();

        FalconSessionMessageHelper.DownloadSessionRequestResult result;
        result = FalconSessionMessageHelper.downloadSessionRequest(params);

        return result;
    }

    public FalconSessionMessageHelper.DownloadSessionCompleteRequestResult downloadSessionComplete(int schema)
    throws FalconException
    {
        // The schema id is forwarded unchanged; the reply is not used to change session state
        // here.
        FalconSessionMessageHelper.DownloadSessionCompleteRequestParams params = this.makeDownloadSessionCompleteParams(schema);

        FalconSessionMessageHelper.DownloadSessionCompleteRequestResult result;
        result = FalconSessionMessageHelper.downloadSessionCompleteRequest(params);

        return result;
    }

    public FalconSessionMessageHelper.DownloadTableResult downloadTable(ParseThread parseThread, String tablename, int schema)
    throws FalconException
    {
        // The ParseThread and table name are only carried inside the params; how the rows are
        // processed is decided by the helper.
        FalconSessionMessageHelper.DownloadTableParams params = this.makeDownloadTableParams(parseThread, tablename, schema);

        FalconSessionMessageHelper.DownloadTableResult result;
        result = FalconSessionMessageHelper.downloadTable(params);

        return result;
    }

    // Sends number of rx bytes, tx bytes, number of retries and the session type to Falcon.
    // Can throw FalconException
    public FalconSessionMessageHelper.CommunicationMetricsRequestResult communicationMetrics(
    		int rxByteCount,
            int txByteCount,
            int retryCount,
            CommunicationMetrics.SessionType sessionType)
	throws FalconException
	{
		// The counts are plain ints, so each value must fit in Integer.MAX_VALUE when passed.
		FalconSessionMessageHelper.CommunicationMetricsRequestParams params =
                this.makeCommunicationMetricsParams(rxByteCount, txByteCount, retryCount, sessionType);
		FalconSessionMessageHelper.CommunicationMetricsRequestResult result = null;

		result = FalconSessionMessageHelper.communicationMetrics(params);
		return result;
	}

    // Downloads an attachment (AttachmentID is passed) from falcon
    // Can throw FalconException
    public FalconSessionMessageHelper.AttachmentDownloadResult downloadAttachment(
            String attachmentIdentifier)
	throws FalconException
	{
		// The identifier is forwarded as given; the downloaded content comes back only through the
		// returned result.
		FalconSessionMessageHelper.AttachmentDownloadParams params =
                this.makeAttachmentDownloadParams(attachmentIdentifier);
		FalconSessionMessageHelper.AttachmentDownloadResult result = null;

		result = FalconSessionMessageHelper.attachmentDownload(params);
		return result;
	}

    /**
     * Checks the version against the server for the given schema.
     *
     * @exception FalconException
     */
    public FalconSessionMessageHelper.CheckVersionRequestResult checkVersion(int schemaId)
    throws FalconException
    {
        // One request per schema id; the caller decides what to do with the version answer.
        FalconSessionMessageHelper.CheckVersionRequestParams params = makeCheckVersionRequestParams(schemaId);

        FalconSessionMessageHelper.CheckVersionRequestResult result;

        result = FalconSessionMessageHelper.checkVersion(params);

        return result;
    }

    public FalconSessionMessageHelper.UploadDataResult uploadData(
            List<CommunicationColumn> columnMap,
            List<FalconRow> rows,
            String tableName,
            int schemaId)
	throws FalconException
	{
		// Per the comments on uploadSessionBegin and uploadSessionComplete, this call belongs
		// between those two; the column list and rows are handed to the helper as given.
		FalconSessionMessageHelper.UploadDataParams params = this.makeUploadDataParams(
                columnMap,
                rows,
                tableName,
                schemaId);
		FalconSessionMessageHelper.UploadDataResult result = null;

		result = FalconSessionMessageHelper.uploadData(params);
		return result;
	}

    // Begins communication with falcon to send rows via uploadData()
    // Can throw FalconException
    public FalconSessionMessageHelper.UploadSessionRequestResult uploadSessionBegin(int schemaId, List<String> tableNames)
	throws FalconException
	{
		// The table names given here announce which tables the following uploadData calls will
		// send.
		FalconSessionMessageHelper.UploadSessionRequestParams params =
                this.makeUploadSessionParams(schemaId, tableNames);
		FalconSessionMessageHelper.UploadSessionRequestResult result = null;

		result = FalconSessionMessageHelper.uploadSessionRequest(params);
		return result;
	}

    // Signals completion of row upload via uploadData()
    // Can throw FalconException
    public FalconSessionMessageHelper.UploadSessionCompleteResult uploadSessionComplete(int schemaId)
	throws FalconException
	{
		// Takes the same schema id that was passed to uploadSessionBegin.
		FalconSessionMessageHelper.UploadSessionCompleteParams params =
                this.makeUploadSessionCompleteParams(schemaId);
		FalconSessionMessageHelper.UploadSessionCompleteResult result = null;

		result = FalconSessionMessageHelper.uploadSessionComplete(params);
		return result;
	}

    // Uploads the log file contents to falcon
    // Can throw FalconException
    public FalconSessionMessageHelper.UploadLogFileResult uploadLogFile(String log)
	throws FalconException
	{
		// The whole log is sent as one string in a single request.
		FalconSessionMessageHelper.UploadLogFileParams params = this.makeUploadLogFileParams(log);
		FalconSessionMessageHelper.UploadLogFileResult result = null;

		result = FalconSessionMessageHelper.uploadLogFile(params);
		return result;
	}

    public void abort()
	{
		// The allowed-to-run setting is cleared first. HHttpClient.execute polls
		// FalconSessionInfo.isAllowedToRun before each attempt and throws FalconAbortedException
		// once it is false. The client shutdown and request abort follow after that.
		this.set_allowedToRun(false);
		HHttpClient.abort();	
	}
}
