package com.zenlano.android.communications;

import com.zenlano.android.communications.messages.result.AgencyInformationResultBase;
import com.zenlano.android.communications.messages.result.AttachmentDownloadResultBase;
import com.zenlano.android.communications.messages.result.AuthenticateResultBase;
import com.zenlano.android.communications.messages.result.ChangePasswordResultBase;
import com.zenlano.android.communications.messages.result.CheckVersionRequestResultBase;
import com.zenlano.android.communications.messages.result.DeviceCheckInResultBase;
import com.zenlano.android.communications.messages.result.DownloadSessionRequestResultBase;
import com.zenlano.android.communications.messages.result.DownloadTableResultBase;
import com.zenlano.android.communications.messages.result.PingFalconServerResultBase;
import com.zenlano.android.communications.messages.result.RTCRequestResultBase;
import com.zenlano.android.communications.messages.result.RegisterDeviceResultBase;
import com.zenlano.android.communications.messages.result.RegisterUserResultBase;
import com.zenlano.android.communications.messages.result.ResetPasswordResultBase;
import com.zenlano.android.communications.messages.result.UploadLogFileResultBase;
import com.zenlano.android.communications.messages.result.UploadSessionCompleteResultBase;
import com.zenlano.android.communications.messages.result.ValetRequestResultBase;
import com.zenlano.interfaces.FileUploadType;
import com.zenlano.interfaces.IDeviceManagementHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Supports a Falcon session.  Contains the functions for sending requests to Falcon.
 */
public interface IFalconSessionState extends IFalconSessionInfoBase
{
	FalconCommunicationType getCommunicationType();
    int getFalconVersion();
	String getFilePacketDirectory();

    void setAgencyCode(String s);
    void set_falconServer(String server);
	void set_deviceId(String deviceId);
    String getAgencyCode();

    Map<String, String> getBaseHeaders();

	// Interface methods
	// (all methods wrap the low-level falcon operations)
    RegisterDeviceResultBase registerDevice(String agencyCode,String deviceKey,
                                            IDeviceManagementHelper deviceManagementHelper)
            throws FalconEndUserException;
    /**
     * Obtains a user registration for the given trial key and device; salt is passed through to
     * the server exchange as given.
     */
    RegisterUserResultBase registerUser(String trialKey, String deviceId, String salt, IDeviceManagementHelper deviceManagementHelper)
            throws FalconEndUserException;
    ChangePasswordResultBase changePassword(String userId,String devicePassPhrase) throws FalconEndUserException;
    CheckVersionRequestResultBase checkVersion(int clientVersion) throws FalconEndUserException;
    DeviceCheckInResultBase deviceCheckIn(IDeviceManagementHelper deviceManagementHelper) throws FalconEndUserException;
	void downloadSessionComplete() throws FalconEndUserException;
	/**
	 * Restore data is streamed to the given parse thread; numberOfDays bounds how far back the
	 * restore reaches and requestTimeoutMillis bounds the request.
	 */
	FalconMessageResultBase downloadRestoreData(int numberOfDays, ParseThread parseThread,
			String workflowGuid, int requestTimeoutMillis) throws FalconEndUserException;
	DownloadSessionRequestResultBase downloadSession() throws FalconEndUserException;
	/**
	 * Each downloaded table packet is handed to parseThread for parsing and insertion; abort is
	 * passed through so the download can be cut short.
	 */
	DownloadTableResultBase downloadTable(ParseThread parseThread,
			String tableGuid, int requestTimeoutMillis, boolean abort) throws FalconEndUserException;
	AgencyInformationResultBase getAgencyInformation(IDeviceManagementHelper deviceManagementHelper)
			throws FalconEndUserException;
    PingFalconServerResultBase pingFalconServer() throws FalconEndUserException;
    void redirectFalconServer() throws FalconEndUserException;
    RTCRequestResultBase getServerTime() throws FalconEndUserException;
    AttachmentDownloadResultBase downloadAttachment(String attachmentId) throws FalconEndUserException;

    ValetRequestResultBase checkValet(int resourceId) throws FalconEndUserException;
    /**
     * Password is taken as bytes rather than a String, so callers can clear it after the call.
     */
    AuthenticateResultBase authenticate(IDeviceManagementHelper deviceManagementHelper, String username, byte[] password) throws FalconEndUserException;
    ResetPasswordResultBase resetPassword(IDeviceManagementHelper deviceManagementHelper, String username, String agencyCode, String securityQuestions) throws FalconEndUserException;
    UploadLogFileResultBase uploadLogFile(String pathName) throws FalconEndUserException;
    void communicationMetrics() throws FalconEndUserException;


	//Upload stuff
	void uploadSessionBegin(List<String> fileCategoryGuids) throws FalconEndUserException;
	UploadSessionCompleteResultBase uploadSessionComplete(int minutes) throws FalconEndUserException;
	/**
	 * Rows are sent in the order given, matched to columns by position; batchTimeoutMillis bounds
	 * each batch request.
	 */
	void uploadData(List<CommunicationColumn> columns,List<FalconRow> rows,
			String tableName, int batchTimeoutMillis) throws FalconEndUserException;
    FalconMessageResultBase uploadFile(File fileToUpload, byte[] password,
							  FileUploadType uploadType ) throws FalconEndUserException;

    /**
     * Cancels the session; operations in progress are expected to stop rather than finish.
     */
    void abort();

}
