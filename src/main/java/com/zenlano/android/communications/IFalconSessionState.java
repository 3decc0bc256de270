/*
 * Declares the operations a Falcon session offers on top of IFalconSessionInfoBase. It has getters
 * and setters for the agency code, server, device id and base HTTP headers, plus one method per
 * server request. Each request returns a typed result object or raises FalconEndUserException. The
 * download methods take a ParseThread that turns received table packets into database rows, and
 * the upload methods send table rows and files. ParseThread and ParseFalconTable hold this
 * interface while they work and call get_allowedToRun, set_allowedToRun and checkForUserAbort on
 * it, which come from the base interface since they are not declared here.
 */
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
    RegisterDeviceResultBase registerDevice(String username,String registrationCode,
                                            IDeviceManagementHelper deviceManagementHelper)
            throws FalconEndUserException;
    /**
     * Registers the given user on this device with the registration code and password.
     */
    RegisterUserResultBase registerUser(String username, String registrationCode, String password, IDeviceManagementHelper deviceManagementHelper)
            throws FalconEndUserException;
    ChangePasswordResultBase changePassword(String username,String newPassword) throws FalconEndUserException;
    CheckVersionRequestResultBase checkVersion(int clientVersion) throws FalconEndUserException;
    DeviceCheckInResultBase deviceCheckIn(IDeviceManagementHelper deviceManagementHelper) throws FalconEndUserException;
	/**
	 * Returns nothing, so a failed completion can only surface as FalconEndUserException.
	 */
	void downloadSessionComplete() throws FalconEndUserException;
	/**
	 * Restore data of the table from the given download session is streamed to the given parse
	 * thread.
	 */
	FalconMessageResultBase downloadRestoreData(int schemaNumber, ParseThread parseThread,
			String tableName, int downloadSessionNumber) throws FalconEndUserException;
	DownloadSessionRequestResultBase downloadSession() throws FalconEndUserException;
	/**
	 * Each downloaded table packet is handed to parseThread for parsing and insertion;
	 * readOnlyEnabled is passed on to the server as given.
	 */
	DownloadTableResultBase downloadTable(ParseThread parseThread,
			String tableName, int schemaNumber, boolean readOnlyEnabled) throws FalconEndUserException;
	AgencyInformationResultBase getAgencyInformation(IDeviceManagementHelper deviceManagementHelper)
			throws FalconEndUserException;
    PingFalconServerResultBase pingFalconServer() throws FalconEndUserException;
    /**
     * Like downloadSessionComplete, this gives no result object, and failure surfaces only as
     * FalconEndUserException.
     */
    void redirectFalconServer() throws FalconEndUserException;
    RTCRequestResultBase getServerTime() throws FalconEndUserException;
    AttachmentDownloadResultBase downloadAttachment(String attachmentId) throws FalconEndUserException;

    ValetRequestResultBase checkValet(int schemaNumber) throws FalconEndUserException;
    /**
     * Takes the password as a byte array, unlike registerUser, resetPassword and changePassword,
     * which take it as a String.
     */
    AuthenticateResultBase authenticate(IDeviceManagementHelper deviceManagementHelper, String username, byte[] password) throws FalconEndUserException;
    ResetPasswordResultBase resetPassword(IDeviceManagementHelper deviceManagementHelper, String username, String registrationCode, String newPassword) throws FalconEndUserException;
    UploadLogFileResultBase uploadLogFile(String logContents) throws FalconEndUserException;
    /**
     * Takes no arguments and returns nothing; only FalconEndUserException reports failure.
     */
    void communicationMetrics() throws FalconEndUserException;


	//Upload stuff
	void uploadSessionBegin(List<String> tableNames) throws FalconEndUserException;
	/**
	 * Returns a result object, unlike uploadSessionBegin and uploadData, which report failure only
	 * by exception.
	 */
	UploadSessionCompleteResultBase uploadSessionComplete(int schemaNumber) throws FalconEndUserException;
	/**
	 * Rows are sent in the order given, matched to columns by position.
	 */
	void uploadData(List<CommunicationColumn> columns,List<FalconRow> rows,
			String tableName, int schemaNumber) throws FalconEndUserException;
    /**
     * Returns the generic FalconMessageResultBase, as downloadRestoreData does, rather than a
     * request-specific result type.
     */
    FalconMessageResultBase uploadFile(File fileToUpload, byte[] callbackData,
							  FileUploadType uploadType ) throws FalconEndUserException;

    /**
     * Unlike the request methods, declares no FalconEndUserException, so callers can invoke it
     * without handling one.
     */
    void abort();

}
