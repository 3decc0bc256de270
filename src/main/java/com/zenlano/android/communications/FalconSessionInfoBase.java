/*
 * Holds the state of one session with the server: the server address, identity and session values,
 * a stop flag, and running transfer counters. Setters store values that subclasses read back when
 * they build request headers, and the counters only grow through the add methods. The shared stop
 * flag starts false, so set_allowedToRun(true) must be called before any work that calls
 * checkForUserAbort; setting it false again makes the next check throw FalconAbortedException. The
 * file packet directory is created on disk when it is set.
 */
package com.zenlano.android.communications;

import com.zenlano.core.FileUtils;
import com.zenlano.core.HSynchronizedBoolean;
import com.zenlano.core.Logger;

import java.io.IOException;
import java.util.Locale;

public abstract class FalconSessionInfoBase implements IFalconSessionInfoBase
	{
		public static final int FALCON_COLUMN_TYPE_BIGINT = 4;
		public static final int FALCON_COLUMN_TYPE_INT = 3;
		public static final int FALCON_COLUMN_TYPE_STRING = 202;
		public static final int FALCON_COLUMN_TYPE_CHAR = 130;
		 public static final int FALCON_COLUMN_TYPE_DOUBLE = 5;
		 public static final int FALCON_COLUMN_TYPE_DATETIME = 135;

		/**
		 * This should be the only mechanism used to stop message processing whether that is
		 * from an error scenario or user aborted it.
		 */
		private final HSynchronizedBoolean _allowedToRun = new HSynchronizedBoolean(false);
		@Override
		public boolean get_allowedToRun() { return _allowedToRun.getValue();}
		@Override
		public void set_allowedToRun(boolean allowed) {_allowedToRun.setValue(allowed);}
		
		/**
		 * Callers check this between steps; it returns normally only while the flag is true, so it
		 * throws before the first set_allowedToRun(true) as well as after an abort.
		 */
		@Override
		public void checkForUserAbort()
			{
				if (!_allowedToRun.getValue())
					throw new FalconAbortedException();
			}
		
		/**
		 * HTTP header names.
         */
		public static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
        public static final String HTTP_HEADER_FALCON_PROTOCOLS = "FalconProtocols";
        public static final String HTTP_HEADER_USER_ID = "UserId";
        public static final String HTTP_HEADER_USER_AGENT = "User-Agent";
        /**
         * Same value as HTTP_HEADER_DOWNLOAD_DATA_TABLE_NAME, so uploads and downloads send the
         * table under one header name.
         */
        public static final String HTTP_HEADER_UPLOAD_DATA_TABLE_NAME = "TableName";
        public static final String HTTP_HEADER_UPLOAD_DATA_UPLOAD_COUNT = "UploadCount";
        public static final String HTTP_HEADER_UPLOAD_DATA_ROWS_SENT = "RowsSent";
        public static final String HTTP_HEADER_MSG_ID = "MsgId";
        public static final String HTTP_HEADER_SESSION_ID = "SessionId";
        public static final String HTTP_HEADER_COMMUNICATION_METRICS_TOTAL_TX_BYTE_COUNT = "TotalTXByteCount";
        public static final String HTTP_HEADER_COMMUNICATION_METRICS_TOTAL_RX_BYTE_COUNT = "TotalRXByteCount";
        public static final String HTTP_HEADER_COMMUNICATION_METRICS_TOTAL_RETRY_COUNT = "TotalRetryCount";
        public static final String HTTP_HEADER_FILE_TYPE = "FileType";
        public static final String HTTP_HEADER_FILE_NAME = "FileName";
        public static final String HTTP_HEADER_SCHEMA_VERSION = "SchemaVersion";
        public static final String HTTP_HEADER_SEND_COUNT = "SendCount";
        public static final String HTTP_HEADER_SESSION_TOKEN = "SessionToken";
        
        public static final String HTTP_HEADER_DOWNLOAD_SESSION_ID_TO_DOWNLOAD = "SessnumToDownload";
        public static final String HTTP_HEADER_DOWNLOAD_DATA_TABLE_NAME = "TableName";
        public static final String HTTP_HEADER_DOWNLOAD_DATA_ROW_COUNT = "RowCount";
        public static final String HTTP_HEADER_ENVIRONMENT_NAME = "EnvironmentName";
        public static final String HTTP_HEADER_TROUBLESHOOTING_MODE = "TroubleshootingMode";
        public static final String HTTP_HEADER_DEVICE_ID = "DeviceId";
        public static final String HTTP_HEADER_APP_ID = "AppId";
        public static final String HTTP_HEADER_VERSION = "Version";
        public static final String HTTP_HEADER_USER_MESSAGE = "UserMessage";
        public static final String HTTP_HEADER_SWITCH_TO_PROTOCOL_VERSION = "SwitchToProtocolVersion";
        public static final String HTTP_HEADER_SESSION_TYPE = "SessionType";
        public static final String HTTP_HEADER_ENCODING = "Content-Encoding";
        public static final String HTTP_HEADER_AGENCY_ENVIRONMENT_CODE = "AgencyEnvironmentCode";
        public static final String HTTP_HEADER_SERVER_CODE = "ServerCode";
        public static final String HTTP_HEADER_PW_FORCE_CHANGE = "PWForceChange";
        public static final String HTTP_HEADER_READONLY_ENABLED = "ReadOnlyEnabled";

		/**
		 * Created with the session object and returned by getEncryptionFactory, so every caller on
		 * this session shares one instance.
		 */
		private final FalconEncryptionFactory _encryptionFactory = new FalconEncryptionFactory();
		private String _falconServer;
		protected void set_falconServer(String fs)
			{
				// The previous server is logged before it is replaced, so a change of server shows
				// both the old and the new value in one log line.
				Logger.info("Falcon", String.format("set_falconServer(%1$s) - prev_fs=%2$s", fs, _falconServer));
				_falconServer = fs;
			}
		@Override
		public String get_falconServer() { return _falconServer; }

		private FalconCommunicationType _communicationType;
		private String _userAgent;
		/**
		 * Running totals start at zero and change only through the add methods; with Java int
		 * arithmetic a byte total wraps to a negative number once it passes Integer.MAX_VALUE.
		 */
		private int _txByteCount = 0;
		private int _rxByteCount = 0;
		private int _retryCount = 0;
		private long _serverDownloadTime = 0;
		
		/**
		 * These stay null until set; subclasses send the session token only when the session id is
		 * non-empty.
		 */
		private String _sessionId = null;
		private String _sessionToken = null;
		private String _deviceId = null;
		private String _environmentName = null;
		private String _serverCode;
		/**
		 * Group id is set only through the protected setter, so it stays 0 unless a subclass
		 * assigns it; agent id also stays 0 until set_agentId is called.
		 */
		private int _groupId;
		private int _agentId;
		private String _filePacketDirectory;
		
		protected FalconSessionInfoBase() {}

		/**
		 * UserAgent is setup to be used as {@link #HTTP_HEADER_USER_AGENT} in HTTP calls.
         */
		public String getUserAgent() { return _userAgent; }
		public void setUserAgent(String userAgent) {_userAgent = userAgent; }

        /**
         * Sets the Communication Type.
         */
        public void setCommunicationType(FalconCommunicationType falconCommunicationType) { _communicationType = falconCommunicationType; }

        /**
         * Returns the Communication Type.
         */
        public FalconCommunicationType getCommunicationType() { return _communicationType; }

		public void set_sessionId(String sessionId)
			{
				// The runtime subclass name is logged, so the log shows which session variant
				// received the id.
				Logger.info("Falcon", String.format("%s: set_sessionId(%s)", this.getClass().getSimpleName(), sessionId));
				_sessionId = sessionId;
			}
		public String get_sessionId() { return _sessionId; }
		public int get_agentId() { return _agentId; }
		public void set_agentId(int agentId)
			{
				Logger.info("Falcon", String.format(Locale.US, "set_agentId(%1$d)", agentId));
				_agentId = agentId;
			}
		protected void set_groupId(int groupId) { _groupId = groupId; }
		@Override
		public int get_groupId() { return _groupId; }
		@Override
		public String get_serverCode()			{return _serverCode;}
		public void set_serverCode(String serverCode) {_serverCode = serverCode;}
		
		@Override
		public String get_environmentName() { return _environmentName;}
		@Override
		public void set_environmentName(String environmentName) {_environmentName = environmentName;}
	
		public void set_sessionToken(String sessionToken) { _sessionToken = sessionToken; }
		public String get_sessionToken() { return _sessionToken; }
		public void set_deviceId(String deviceId) { _deviceId = deviceId; }
		public String get_deviceId() { return _deviceId; }

		@Override
		public void addTxBytes(int txByteCount) { _txByteCount += txByteCount; }
		@Override
		public void addRxBytes(int rxByteCount) { _rxByteCount += rxByteCount; }
		@Override
		public void addRetry() { _retryCount += 1; }
		@Override
		public void addServerDownloadTime(long serverDownloadTime) { _serverDownloadTime += serverDownloadTime; }
		@Override
		public int getTxByteCount() { return _txByteCount; }
		@Override
		public int getRxByteCount() { return _rxByteCount; }
		@Override
		public int getRetryCount() { return _retryCount; }
		@Override
		public long getServerDownloadTime() { return _serverDownloadTime; }

		public void setFilePacketDirectory(String directory)
			{
				// Null is rejected before any file system work is done.
				if (directory == null)
                    throw new NullPointerException("Parameter 'dir' cannot be null.");
                // The directories are created before the field is assigned, so if creation fails
                // the IOException is rethrown inside a FalconException and the directory set
                // earlier is kept.
                try { FileUtils.createDirectoriesFromDirectoryPath(directory); }
                catch (IOException ioex) { throw new FalconException(ioex); }
                _filePacketDirectory = directory;
			}
		public String getFilePacketDirectory() { return _filePacketDirectory; }
		
		@Override
		public FalconEncryptionFactory getEncryptionFactory() { return _encryptionFactory; }
	}
