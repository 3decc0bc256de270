/*
 * Holds the state of one client session with the server (address, agent, group, server code and a
 * lazily created session id) and turns it into a parameter object for each message type in
 * FalconSessionMessageHelper. Every make...Params method reads current values through the getters,
 * so a server or group change made through the protected setters applies only to params built
 * afterwards. Params that carry a session id call get_sessionId, which creates an id from the
 * clock on first use. The run-permission flag is static and therefore shared by every instance.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.CommunicationMetrics;
import com.zenlano.core.HSynchronizedBoolean;
import com.zenlano.core.Logger;

import java.util.List;

public class FalconSessionInfo {
	/**
	 * Numeric column type codes; a code placed in CommunicationColumn.Type is written by
	 * CreateFalconTable as decimal ASCII text, so 202 is sent as the three characters "202".
	 */
	public static final int FALCON_COLUMN_TYPE_INT = 3;
	public static final int FALCON_COLUMN_TYPE_BIGINT = 4;
	public static final int FALCON_COLUMN_TYPE_DATETIME = 135;
	public static final int FALCON_COLUMN_TYPE_CHAR = 130;
	public static final int FALCON_COLUMN_TYPE_STRING = 202;
	public static final int FALCON_COLUMN_TYPE_DOUBLE = 5;
	/**
	 * Zero means no session yet; get_sessionId replaces it with a clock-based id on first read.
	 */
	private static final int INVALID_SESSION_ID = 0;

	/**
	 * Static, so one flag serves every instance and the static isAllowedToRun; it starts false, so
	 * nothing is allowed to run until set_allowedToRun(true) is called.
	 */
	protected static final HSynchronizedBoolean _allowedToRun = new HSynchronizedBoolean(false);

	public FalconSessionInfo(String falconServer, int agentId, int groupId, String serverCode) {
		_falconServer = falconServer;
		_agentId = agentId;
		_groupId = groupId;
		_serverCode = serverCode;
	}

	/**
	 * Leaves _groupId at 0 until set_groupId is called, so any params built before then carry
	 * group 0.
	 */
	public FalconSessionInfo(String falconServer, int agentId, String serverCode) {
		_falconServer = falconServer;
		_agentId = agentId;
		_serverCode = serverCode;
	}

    public boolean get_allowedToRun() {
        return isAllowedToRun();
    }
    public static boolean isAllowedToRun() {
		return _allowedToRun.getValue();
	}
	/**
	 * Although an instance method, it changes the static flag and so affects every instance.
	 */
	public void set_allowedToRun(boolean value) {
        _allowedToRun.setValue(value);  
	}

	// @prop Offline falconServer
	
	protected void set_falconServer(String falconServer) {
        // Logs both the new and the previous address before overwriting, so server changes can be
        // traced in the log.
        Logger.info("Falcon", String.format("set_falconServer(%1$s) - prev_fs=%2$s", falconServer, _falconServer));
        _falconServer = falconServer;  
	}
	public String get_falconServer() {
		return _falconServer;
	}
	private String _falconServer;

	// @prop Offline FalconServerSuccessfullyContacted
	private boolean _falconServerSuccessfullyContacted = false;
	protected void set_falconServerSuccessfullyContacted(boolean value) {
        _falconServerSuccessfullyContacted = value;
	}
	public boolean get_falconServerSuccessfullyContacted() {
		return _falconServerSuccessfullyContacted;
	}

	private int _sessionId = INVALID_SESSION_ID;
	public void set_sessionId(int value) {
		Logger.info("Falcon", String.format("set_sessionid(%1$d)", value));
        _sessionId = value;
	}
	public int get_sessionId() {

		// The first read, or any read after set_sessionId(0), takes a new id from the clock, logs
		// it through set_sessionId and keeps it, so later reads return the same id until it is set
		// again.
		if (_sessionId == INVALID_SESSION_ID) {
			// We need to generate a new session id
			set_sessionId(generateNewSessionId());
		}

		return _sessionId;
	}

    // Generates a session ID based on the number of seconds since the UNIX epoch.
    protected static int generateNewSessionId() {
        // Whole seconds since the epoch cast to int, so 5,500 ms gives 5; sessions created within
        // the same second get the same id.
        return (int) (System.currentTimeMillis()/1000);
    }

	// @prop Offline agentId
	private final int _agentId;
	
	public int get_agentId() {
		return _agentId;
	}

	/**
	 * Not final, unlike agent id and server code, because set_groupId may fill it in after the
	 * shorter constructor.
	 */
	private int _groupId;
	protected void set_groupId(int value) {
		Logger.info("Falcon", String.format("set_groupId(%1$d)", value));
		_groupId = value;
	}
	public int get_groupId() {
		return _groupId;
	}

	// @prop Offline serverCode
	private final String _serverCode;
	public String get_serverCode() {
		return _serverCode;
	}

	protected FalconSessionMessageHelper.PingFalconServerParams makePingFalconServerParams() {
		return new FalconSessionMessageHelper.PingFalconServerParams(get_falconServer());
	}

	protected FalconSessionMessageHelper.RedirectFalconServerParams makeRedirectFalconServerParams() {
		return new FalconSessionMessageHelper.RedirectFalconServerParams(get_falconServer(), get_serverCode());
	}

	protected FalconSessionMessageHelper.ValidateAgentParams makeValidateAgentParams() {
		return new FalconSessionMessageHelper.ValidateAgentParams(get_falconServer(), get_agentId(), get_groupId());
	}

	/**
	 * Uses the serverCode argument, not the stored _serverCode, so the caller chooses which code
	 * is validated.
	 */
	protected FalconSessionMessageHelper.ValidateUsernameParams makeValidateUsernameParams(
			String serverCode, String username, String password) {
		return new FalconSessionMessageHelper.ValidateUsernameParams(get_groupId(), get_falconServer(), serverCode, username, password);
	}

	protected FalconSessionMessageHelper.RTCRequestParams makeRTCRequestParams() {
		return new FalconSessionMessageHelper.RTCRequestParams(get_falconServer(), get_agentId(), get_groupId());
	}

	/**
	 * Calling get_sessionId here creates the session id if none exists yet; the download, upload,
	 * metrics and version params do the same, while ping, redirect, validate, RTC, attachment and
	 * log-file params carry no session id.
	 */
	protected FalconSessionMessageHelper.DownloadSessionRequestParams makeDownloadSessionParams() {
		return new FalconSessionMessageHelper.DownloadSessionRequestParams(get_falconServer(), get_agentId(), get_groupId(), get_sessionId());
	}

    /**
     * Argument order matters: schema comes before session id here, while DownloadTableParams,
     * UploadDataParams, UploadSessionCompleteParams and CheckVersionRequestParams take session id
     * before schema.
     */
    protected FalconSessionMessageHelper.DownloadSessionCompleteRequestParams makeDownloadSessionCompleteParams(int schema) {
        return new FalconSessionMessageHelper.DownloadSessionCompleteRequestParams(get_falconServer(), get_agentId(), get_groupId(), schema, get_sessionId());
    }

    /**
     * The ParseThread and table name go last, after the session and schema fields.
     */
    protected FalconSessionMessageHelper.DownloadTableParams makeDownloadTableParams(
            ParseThread parseThread, String tablename, int schema) {
        return new FalconSessionMessageHelper.DownloadTableParams( get_falconServer(), get_agentId(), get_groupId(), get_sessionId(), schema, parseThread, tablename);
    }
    	
    protected FalconSessionMessageHelper.CommunicationMetricsRequestParams makeCommunicationMetricsParams(
			int rxByteCount, int txByteCount, int retryCount, CommunicationMetrics.SessionType sessionType) {
		return new FalconSessionMessageHelper.CommunicationMetricsRequestParams(get_falconServer(), get_agentId(), get_groupId(), get_sessionId(), rxByteCount, txByteCount, retryCount, sessionType);
    }

    /**
     * attachmentId comes first here, ahead of the server address, unlike the other params.
     */
    protected FalconSessionMessageHelper.AttachmentDownloadParams makeAttachmentDownloadParams(final String attachmentId) {
    	return new FalconSessionMessageHelper.AttachmentDownloadParams(attachmentId, get_falconServer(), get_agentId(), get_groupId());
    }

    
    /**
     * The params constructor takes tableName before columnMap and rows, the reverse of this
     * method's parameter order.
     */
    protected FalconSessionMessageHelper.UploadDataParams makeUploadDataParams(List<CommunicationColumn> columnMap, List<FalconRow> rows, String tableName, int schema) {
		return new FalconSessionMessageHelper.UploadDataParams(get_falconServer(), get_agentId(), get_groupId(), get_sessionId(), schema, tableName, columnMap, rows);
    }

    /**
     * Schema precedes session id here, and the table name list goes last.
     */
    protected FalconSessionMessageHelper.UploadSessionRequestParams makeUploadSessionParams( int schema, List<String> tableNames) {
    	return new FalconSessionMessageHelper.UploadSessionRequestParams(get_falconServer(), get_agentId(), get_groupId(), schema, get_sessionId(), tableNames);
    }
    
    protected FalconSessionMessageHelper.UploadSessionCompleteParams makeUploadSessionCompleteParams(int schema) {
    	return new FalconSessionMessageHelper.UploadSessionCompleteParams(get_falconServer(), get_agentId(), get_groupId(), get_sessionId(), schema);
    }


    /**
     * Log-file upload carries no session id, so building these params never creates one.
     */
    protected FalconSessionMessageHelper.UploadLogFileParams makeUploadLogFileParams(String fileContents)
    {
    	return new FalconSessionMessageHelper.UploadLogFileParams(get_falconServer(), get_agentId(), get_groupId(), fileContents);
    }

    protected FalconSessionMessageHelper.CheckVersionRequestParams makeCheckVersionRequestParams(int schema)
    {
    	return new FalconSessionMessageHelper.CheckVersionRequestParams(get_falconServer(), get_agentId(), get_groupId(), get_sessionId(), schema);
    }

}
