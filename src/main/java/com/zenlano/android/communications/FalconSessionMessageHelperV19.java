/*
 * Sends each protocol-19 request to the server by wrapping a typed params object in its message
 * class, with every message sharing the one session state object passed in at construction. Most
 * public methods go through the private sendMessage. It runs the message and throws
 * FalconEndUserException with the response's error text when the result reports failure. Otherwise
 * it copies any non-empty SessionToken response header into the session state. uploadData repeats
 * those steps inline so its error can name the table, and communicationMetrics sends only when a
 * SessionId header is present. The nested Params classes collect request values, many as HTTP
 * headers kept in BaseMessageParams, and the Result classes carry the outcome.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.AgencyInformationV19;
import com.zenlano.android.communications.messages.AttachmentDownloadV19;
import com.zenlano.android.communications.messages.AuthenticateV19;
import com.zenlano.android.communications.messages.BaseMessageV19;
import com.zenlano.android.communications.messages.ChangePasswordRequestV19;
import com.zenlano.android.communications.messages.CheckVersionRequestV19;
import com.zenlano.android.communications.messages.CommunicationMetricsV19;
import com.zenlano.android.communications.messages.DeviceCheckInV19;
import com.zenlano.android.communications.messages.DownloadRestoreDataV19;
import com.zenlano.android.communications.messages.DownloadSessionCompleteV19;
import com.zenlano.android.communications.messages.DownloadSessionRequestV19;
import com.zenlano.android.communications.messages.DownloadTableV19;
import com.zenlano.android.communications.messages.PingV19;
import com.zenlano.android.communications.messages.RTCRequestV19;
import com.zenlano.android.communications.messages.RegisterDeviceV19;
import com.zenlano.android.communications.messages.RegisterUserV19;
import com.zenlano.android.communications.messages.ResetPasswordRequestV19;
import com.zenlano.android.communications.messages.UploadDataV19;
import com.zenlano.android.communications.messages.UploadLogFileV19;
import com.zenlano.android.communications.messages.UploadSessionCompleteV19;
import com.zenlano.android.communications.messages.UploadSessionRequestV19;
import com.zenlano.android.communications.messages.UrlRequestV19;
import com.zenlano.android.communications.messages.ValetRequestV19;
import com.zenlano.android.communications.messages.result.AgencyInformationResultBase;
import com.zenlano.android.communications.messages.result.AttachmentDownloadResultBase;
import com.zenlano.android.communications.messages.result.AuthenticateResultBase;
import com.zenlano.android.communications.messages.result.ChangePasswordResultBase;
import com.zenlano.android.communications.messages.result.CheckVersionRequestResultBase;
import com.zenlano.android.communications.messages.result.CommunicationMetricsRequestResultBase;
import com.zenlano.android.communications.messages.result.DeviceCheckInResultBase;
import com.zenlano.android.communications.messages.result.DownloadSessionCompleteRequestResultBase;
import com.zenlano.android.communications.messages.result.DownloadSessionRequestResultBase;
import com.zenlano.android.communications.messages.result.DownloadTableResultBase;
import com.zenlano.android.communications.messages.result.PingFalconServerResultBase;
import com.zenlano.android.communications.messages.result.RTCRequestResultBase;
import com.zenlano.android.communications.messages.result.RedirectFalconServerResultBase;
import com.zenlano.android.communications.messages.result.RegisterDeviceResultBase;
import com.zenlano.android.communications.messages.result.RegisterUserResultBase;
import com.zenlano.android.communications.messages.result.ResetPasswordResultBase;
import com.zenlano.android.communications.messages.result.UploadDataResultBase;
import com.zenlano.android.communications.messages.result.UploadLogFileResultBase;
import com.zenlano.android.communications.messages.result.UploadSessionCompleteResultBase;
import com.zenlano.android.communications.messages.result.UploadSessionRequestResultBase;
import com.zenlano.android.communications.messages.result.ValetRequestResultBase;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDeviceManagementHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds nothing of its own beyond the session state reference; each public call builds a fresh
 * message object from that state and the given params.
 */
public final class FalconSessionMessageHelperV19
{
    /**
     * Passed to every message this helper creates, and updated in place when a successful response
     * carries a new session token.
     */
    private final FalconSessionStateV19 _sessionState;

    public FalconSessionMessageHelperV19(FalconSessionStateV19 sessionState)
    {
        _sessionState = sessionState;
    }

    public PingFalconServerResultV19 pingFalconServer(PingFalconServerParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new PingV19(_sessionState, param));
    }

    public AgencyInformationResultV19 getAgencyInformation(AgencyInformationParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new AgencyInformationV19(_sessionState, param));
    }

    public RedirectFalconServerResultV19 redirectFalconServer(RedirectFalconServerParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new UrlRequestV19(_sessionState, param));
    }

    public AuthenticateResultV19 authenticate(AuthenticateParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new AuthenticateV19(_sessionState, param));
    }

    public ChangePasswordResultV19 changePassword(ChangePasswordParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new ChangePasswordRequestV19(_sessionState, param));
    }

    public RTCRequestResultV19 getServerTime(RTCRequestParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new RTCRequestV19(_sessionState, param));
    }

    /**
     * The result is discarded; the call exists to raise FalconEndUserException on failure and to
     * pick up a new session token on success.
     */
    public void uploadSessionRequest(UploadSessionRequestParamsV19 param) throws FalconEndUserException
    {
        sendMessage(new UploadSessionRequestV19(_sessionState, param));
    }

    public DownloadSessionRequestResultV19 downloadSessionRequest(DownloadSessionRequestParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new DownloadSessionRequestV19(_sessionState, param));
    }

    /**
     * As with uploadSessionRequest, only the failure check and token refresh matter here, since
     * the result is not returned.
     */
    public void downloadSessionCompleteRequest(DownloadSessionCompleteRequestParamsV19 param) throws FalconEndUserException
    {
        sendMessage(new DownloadSessionCompleteV19(_sessionState, param));
    }

    public DownloadTableResultV19 downloadTable(DownloadTableParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new DownloadTableV19(_sessionState, param));
    }

    /**
     * Uses DownloadRestoreDataV19, whose result type shares DownloadTableResultBase with
     * downloadTable.
     */
    public DownloadRestoreDataResultV19 downloadRestoreTable(DownloadRestoreDataParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new DownloadRestoreDataV19(_sessionState, param));
    }

    /**
     * Does the same work as sendMessage but inline, because the failure text must include the
     * table name from the params headers.
     */
    public void uploadData(UploadDataParamsV19 param) throws FalconEndUserException
    {
        UploadDataV19 message = new UploadDataV19(_sessionState, param);
        UploadDataResultV19 result = message.sendMessage();
        if (!result._success)
        {
            // Filled in before logging, so the verbose log shows the server's error text alongside
            // the params.
            result._errorMessage = message.getResponse().getErrorMsg();

            logFailureStatus(param, result);

            // TableName comes from the header set by UploadDataParamsV19; if that header is
            // absent, string concatenation writes "null" into the message.
            throw new FalconEndUserException("Failure uploading table " + param.getHeaders().get("TableName") + "\n"
                                                						+ result._errorMessage);
        }

        // Runs only after a successful upload, so a failed upload never replaces the session
        // token.
        performPostSuccessProcessing(message);
    }

    public UploadSessionCompleteResultV19 uploadSessionComplete(UploadSessionCompleteParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new UploadSessionCompleteV19(_sessionState, param));
    }

    public UploadLogFileResultV19 uploadLogFile(UploadLogFileParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new UploadLogFileV19(_sessionState, param));
    }

    public void communicationMetrics(CommunicationMetricsRequestParamsV19 param) throws FalconEndUserException
    {
        // Without a session ID the metrics are not sent, only logged.
        if (param.getHeader("SessionId")!=null) {
            // The result is discarded; a failure still surfaces as FalconEndUserException through
            // sendMessage.
            sendMessage(new CommunicationMetricsV19(_sessionState, param));
        } else {
            // The three counts are read back from the header strings the params constructor wrote;
            // for example, a retry count of 2 logs as "Total Retry Count: 2".
            Logger.warning("CommunicationMetrics", "Not sending communication metrics (no SessionID available).");
            Logger.info("CommunicationMetrics", "Metrics"
                    + " - Total Retry Count: " + param.getHeader("TotalRetryCount")
                    + " RX Byte Count: " + param.getHeader("TotalRXByteCount")
                    + " TX Byte Count: " + param.getHeader("TotalTXByteCount"));
        }
    }

    public AttachmentDownloadResultV19 attachmentDownload(AttachmentDownloadParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new AttachmentDownloadV19(_sessionState, param));
    }

    public CheckVersionRequestResultV19 checkVersion(CheckVersionRequestParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new CheckVersionRequestV19(_sessionState, param));
    }

    public ValetRequestResultV19 checkValet(ValetRequestParamsV19 param) throws FalconEndUserException {
    	return sendMessage(new ValetRequestV19(_sessionState, param));
    }

    public RegisterDeviceResultV19 registerDevice(RegisterDeviceParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new RegisterDeviceV19(_sessionState, param));
    }

    public RegisterUserResultV19 registerUser(RegisterUserParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new RegisterUserV19(_sessionState, param));
    }

    public DeviceCheckInResultV19 deviceCheckIn(DeviceCheckInParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new DeviceCheckInV19(_sessionState, param));
    }

    public ResetPasswordResultV19 resetPassword(ResetPasswordParamsV19 param) throws FalconEndUserException
    {
        return sendMessage(new ResetPasswordRequestV19(_sessionState, param));
    }

    /**
     * Throws only when the result reports failure; a successful result passes through untouched,
     * and the caller then applies the token refresh.
     */
    private static void checkForResponseErrors(BaseMessageV19<? extends FalconMessageResultBase> message,
                                               FalconMessageResultBase result) throws FalconEndUserException
    {
        if (!result._success)
        {
            // The result's error message is replaced with the response's text before logging and
            // throwing, so the exception and the log show the same wording.
            result._errorMessage = message.getResponse().getErrorMsg();

            logFailureStatus(message.getParams(), result);

            throw new FalconEndUserException("Error communicating with server: " + result._errorMessage);
        }
    }

    /**
     * Only a non-empty SessionToken response header replaces the stored token; a missing or empty
     * header leaves the current token in place.
     */
    private void checkForNewTokens(BaseMessageV19<? extends FalconMessageResultBase> message)
    {
        String newSessionToken = message.getResponseHeader("SessionToken");
        if (!Utilities.isNullOrEmpty(newSessionToken))
        {
            _sessionState.set_sessionToken(newSessionToken);
        }
    }

    /**
     * Public so that code driving a message itself can apply the same post-success step, which
     * here consists only of the token refresh.
     */
    public void performPostSuccessProcessing(BaseMessageV19<? extends FalconMessageResultBase> message)
    {
        checkForNewTokens(message);
    }

    /**
     * Logs at verbose level only; parameters are typed Object so both the params and the result go
     * through Logger.getLogString.
     */
    private static void logFailureStatus(Object input, Object result)
    {
        Logger.verbose("Falcon", Logger.getLogString("input", input) + Logger.getLogString("result", result));
    }

    /**
     * Order matters: errors are checked before the token refresh, so a response reporting failure
     * throws before any SessionToken header it carries is applied. The type parameter ties the
     * returned result to the message's declared result type, letting each public method return its
     * specific class without a cast.
     */
    private <R extends FalconMessageResultBase> R sendMessage(BaseMessageV19<R> message) throws FalconEndUserException
    {
        R result = message.sendMessage();

        checkForResponseErrors(message, result);

        performPostSuccessProcessing(message);

        return result;
    }

    public static final class ResetPasswordResultV19 extends ResetPasswordResultBase
    {
        /**
         * Starts with _success set to true, unlike most result types here, which rely on their
         * base class's default.
         */
        public ResetPasswordResultV19()
        {
            _success = true;
        }
    }

    public static final class ResetPasswordParamsV19 extends BaseMessageParams
    {
        public final String authorizedUsername;

        public final String deviceToken;

        public final String deviceId;

        public final String devicePersistentInfo;

        public final String registrationCode;

        public final String password;

        /**
         * Argument order differs from RegisterUserParamsV19, which takes the username first and
         * hchbKey fourth. The device token and ID are fetched from the helper once, at
         * construction.
         */
        public ResetPasswordParamsV19(String hchbKey, String username, String registrationKey, String password, IDeviceManagementHelper helper)
        {
            authorizedUsername = username;
            deviceToken = helper.getDeviceToken(hchbKey);
            deviceId = helper.getDeviceID(hchbKey);
            // Persistent info is not looked up by hchbKey, unlike the token and ID above.
            devicePersistentInfo = helper.getDevicePersistentInfoClear();
            registrationCode = registrationKey;
            this.password = password;
        }
    }

    public static final class DeviceCheckInResultV19 extends DeviceCheckInResultBase
    {}

    public static final class DeviceCheckInParamsV19 extends BaseMessageParams
    {
        public final String _deviceId;

        public final String _deviceToken;

        public final String _devicePersistentInfo;

        /**
         * The device ID is both sent as the DeviceId header and kept in _deviceId; the helper is
         * asked for it twice, once for each.
         */
        public DeviceCheckInParamsV19(String hchbKey, IDeviceManagementHelper helper)
        {
            setHeader("DeviceId", helper.getDeviceID(hchbKey));
            _deviceId = helper.getDeviceID(hchbKey);
            _deviceToken = helper.getDeviceToken(hchbKey);
            _devicePersistentInfo = helper.getDevicePersistentInfoClear();
        }
    }

    public static final class RegisterUserResultV19 extends RegisterUserResultBase
    {
        public RegisterUserResultV19()
        {
            _success = true;
        }
    }

    public static final class RegisterUserParamsV19 extends BaseMessageParams
    {
        public final String authorizedUsername;

        public final String deviceToken;

        public final String deviceId;

        public final String devicePersistentInfo;

        public final String registrationCode;

        public final String password;

        public RegisterUserParamsV19(String authorizedusername, String registrationKey, String password, String hchbKey,
                                     IDeviceManagementHelper helper)
        {
            authorizedUsername = authorizedusername;
            deviceToken = helper.getDeviceToken(hchbKey);
            deviceId = helper.getDeviceID(hchbKey);
            devicePersistentInfo = helper.getDevicePersistentInfoClear();
            registrationCode = registrationKey;
            this.password = password;
        }
    }

    public static final class RegisterDeviceResultV19 extends RegisterDeviceResultBase
    {}

    public static final class RegisterDeviceParamsV19 extends BaseMessageParams
    {
        public final String authorizedUsername;

        public final String devicePersistentInfo;

        public final String deviceExtraInfo;

        public final String registrationCode;

        public final String deviceToken;

        public final String deviceID;

        /**
         * Unlike the other device-bound params, a helper failure while reading the token or ID
         * does not stop construction.
         */
        public RegisterDeviceParamsV19(String authorizedUsername, String registrationKey, String hchbKey,
                                       IDeviceManagementHelper helper)
        {
            this.authorizedUsername = authorizedUsername;
            devicePersistentInfo = helper.getDevicePersistentInfoClear();
            deviceExtraInfo = helper.getDeviceExtraInfoClear();
            registrationCode = registrationKey;

            String deviceToken = null;
            String deviceID = null;

            // If getDeviceToken throws, getDeviceID is skipped and both stay null. If getDeviceID
            // throws, the token is kept and the ID stays null. The exception is not passed on.
            try
            {
                deviceToken = helper.getDeviceToken(hchbKey);
                deviceID = helper.getDeviceID(hchbKey);
            }
            catch (Exception e)
            {
            }

            this.deviceToken = deviceToken;
            this.deviceID = deviceID;

            // The DeviceId header is set only when an ID was obtained, so a missing ID means the
            // header is absent rather than present with a null value.
            if (this.deviceID != null)
                setHeader("DeviceId", this.deviceID);
        }
    }

    public static final class ValetRequestResultV19 extends ValetRequestResultBase 
    {}

    public static final class ValetRequestParamsV19 extends BaseMessageParams 
    {
    	/**
    	 * The schema is sent as a decimal string header; for example, 19 becomes "19".
    	 */
    	public ValetRequestParamsV19(int schemaVersion) {
    		setHeader("SchemaVersion", String.valueOf(schemaVersion));
    	}
    }

    public static final class CheckVersionRequestResultV19 extends CheckVersionRequestResultBase
    {}

    public static final class CheckVersionRequestParamsV19 extends BaseMessageParams
    {
        public final int _schema;

        /**
         * Unlike the valet and upload params, the schema is kept as a field here rather than
         * written as a SchemaVersion header.
         */
        public CheckVersionRequestParamsV19(int schema)
        {
            _schema = schema;
        }
    }

    public static final class AttachmentDownloadResultV19 extends AttachmentDownloadResultBase
    {}

    public static final class AttachmentDownloadParamsV19 extends BaseMessageParams
    {
        public final String _attachmentId;

        public AttachmentDownloadParamsV19(String attachmentId)
        {
            _attachmentId = attachmentId;
        }
    }

    public static final class CommunicationMetricsRequestResultV19 extends CommunicationMetricsRequestResultBase
    {}

    public static final class CommunicationMetricsRequestParamsV19 extends BaseMessageParams
    {
        /**
         * All three counts become decimal header strings. This constructor never sets SessionId,
         * so communicationMetrics only sends when that header is added separately.
         */
        public CommunicationMetricsRequestParamsV19(int rxByteCount, int txByteCount, int retryCount)
        {
            setHeader("TotalRetryCount", String.valueOf(retryCount));
            setHeader("TotalRXByteCount", String.valueOf(rxByteCount));
            setHeader("TotalTXByteCount", String.valueOf(txByteCount));
        }
    }

    public static final class UploadLogFileResultV19 extends UploadLogFileResultBase
    {}

    public static final class UploadLogFileParamsV19 extends BaseMessageParams
    {
        public final String _logFileContents;

        public UploadLogFileParamsV19(String logFileContents)
        {
            _logFileContents = logFileContents;
        }
    }

    public static final class UploadSessionCompleteResultV19 extends UploadSessionCompleteResultBase
    {}

    public static final class UploadSessionCompleteParamsV19 extends BaseMessageParams
    {
        public UploadSessionCompleteParamsV19(int schemaVersion)
        {
            setHeader("SchemaVersion", String.valueOf(schemaVersion));
        }
    }

    public static final class UploadDataResultV19 extends UploadDataResultBase
    {}

    public static final class UploadDataParamsV19 extends BaseMessageParams
    {
        public final List<CommunicationColumn> _columnMap;

        public final List<FalconRow> _rows;

        /**
         * rows must be non-null, because its size is written to RowsSent at once; for example, 25
         * rows give RowsSent "25". UploadCount is always "1", and both lists are stored as given.
         */
        public UploadDataParamsV19(int schemaVersion, String tableName, List<CommunicationColumn> columnMap, List<FalconRow> rows)
        {
            setHeader("SchemaVersion", String.valueOf(schemaVersion));
            setHeader("TableName", tableName);
            setHeader("RowsSent", String.valueOf(rows.size()));
            setHeader("UploadCount", String.valueOf(1));
            _columnMap = columnMap;
            _rows = rows;
        }
    }

    public static final class DownloadRestoreDataResultV19 extends DownloadTableResultBase
    {}

    public static final class DownloadRestoreDataParamsV19 extends BaseMessageParams
    {
        public final ParseThread _parseThread;

        /**
         * Same table and schema headers as DownloadTableParamsV19, plus the session number to
         * download, written as a decimal string.
         */
        public DownloadRestoreDataParamsV19(int schemaVersion, ParseThread parseThread, String tableName,
                                            int downloadSessionNumber)
        {
            setHeader("TableName", tableName);
            setHeader("SchemaVersion", String.valueOf(schemaVersion));
            setHeader("SessnumToDownload", Integer.toString(downloadSessionNumber));

            _parseThread = parseThread;
        }
    }

    public static final class DownloadTableResultV19 extends DownloadTableResultBase
    {}

    public static final class DownloadTableParamsV19 extends BaseMessageParams
    {
        public final ParseThread _parseThread;

        public DownloadTableParamsV19(int schemaVersion, ParseThread parseThread, String tableName, boolean readOnly)
        {
            setHeader("TableName", tableName);
            setHeader("SchemaVersion", String.valueOf(schemaVersion));
            // When readOnly is false the header is left out entirely rather than sent as "0".
            if (readOnly)
                setHeader("ReadOnlyEnabled", "1");

            _parseThread = parseThread;
        }
    }

    public static final class DownloadSessionCompleteRequestResultV19 extends DownloadSessionCompleteRequestResultBase
    {}

    public static final class DownloadSessionCompleteRequestParamsV19 extends BaseMessageParams
    {}

    public static final class DownloadSessionRequestResultV19 extends DownloadSessionRequestResultBase
    {}

    public static final class DownloadSessionRequestParamsV19 extends BaseMessageParams
    {}

    public static final class UploadSessionRequestResultV19 extends UploadSessionRequestResultBase
    {}

    public static final class UploadSessionRequestParamsV19 extends BaseMessageParams
    {
        public final List<String> _tableNames;

        /**
         * Only stores the list as given; no headers are set by this constructor.
         */
        public UploadSessionRequestParamsV19(List<String> tableNames)
        {
            _tableNames = tableNames;
        }
    }

    public static final class RTCRequestResultV19 extends RTCRequestResultBase
    {}

    public static final class RTCRequestParamsV19 extends BaseMessageParams
    {}

    public static class ChangePasswordResultV19 extends ChangePasswordResultBase
    {}

    public static class ChangePasswordParamsV19 extends BaseMessageParams
    {
        public final String username;

        public final byte[] newPassword;

        /**
         * String.getBytes() with no argument encodes using the platform's default charset, and a
         * null _newpassword throws NullPointerException here.
         */
        public ChangePasswordParamsV19(String _username, String _newpassword)
        {
            username = _username;
            newPassword = _newpassword.getBytes();
        }
    }

    public static class AuthenticateResultV19 extends AuthenticateResultBase
    {}

    public static class AuthenticateParamsV19 extends BaseMessageParams
    {
        public final String username;

        public final byte[] password;

        final IDeviceManagementHelper helper;

        public final String deviceId;

        public final String deviceToken;

        public final String devicePersistentInfo;

        /**
         * The constructor is package-private, so only code in this package can build these params.
         * The password arrives already as bytes and is stored as the same array.
         */
        AuthenticateParamsV19(String _username, byte[] _password, String hchbKey, IDeviceManagementHelper _helper)
        {
            username = _username;
            password = _password;
            helper = _helper;
            deviceId = _helper.getDeviceID(hchbKey);
            deviceToken = _helper.getDeviceToken(hchbKey);
            devicePersistentInfo = _helper.getDevicePersistentInfoClear();
        }
    }

    public static class RedirectFalconServerResultV19 extends RedirectFalconServerResultBase
    {}

    public static class RedirectFalconServerParamsV19 extends BaseMessageParams
    {}

    public static class AgencyInformationResultV19 extends AgencyInformationResultBase
    {}

    public static class AgencyInformationParamsV19 extends BaseMessageParams
    {}

    public static class PingFalconServerResultV19 extends PingFalconServerResultBase
    {}

    public static class PingFalconServerParamsV19 extends BaseMessageParams
    {}

    /**
     * Each params object has its own header map. getHeaders returns that map itself, so changes
     * made through it reach the headers the message sends.
     */
    public static class BaseMessageParams
    {
        private final Map<String, String> _httpHeaders = new HashMap<String, String>();

        public Map<String, String> getHeaders()
        {
            return _httpHeaders;
        }

        String getHeader(String name)
        {
            return _httpHeaders.get(name);
        }

        /**
         * Skips the put when the same non-null value is already stored; otherwise the new value,
         * including null, replaces any earlier one. For example, with A=1 stored,
         * setHeader("A","1") changes nothing, while setHeader("A","2") stores 2.
         */
        public void setHeader(String name, String value)
        {
            if (!doesHeaderExistWithSameNameAndValue(name, value))
            {
                _httpHeaders.put(name, value);
            }
        }

        private boolean doesHeaderExistWithSameNameAndValue(String name, String value)
        {
            boolean result = false;

            String currentHeaderValue = _httpHeaders.get(name);
            // A null value never counts as a match, so it always reaches put and stores an entry
            // with a null value.
            if ((value != null) && (value.equals(currentHeaderValue)))
            {
                result = true;
            }

            return result;
        }

        /**
         * Skips the duplicate check and overwrites any header with the same name; a null map makes
         * putAll throw NullPointerException.
         */
        public void addHeaders(Map<String, String> values)
        {
            _httpHeaders.putAll(values);
        }
    }
}
