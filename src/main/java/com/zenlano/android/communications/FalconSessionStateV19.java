/*
 * Holds the per-connection state for protocol version 19 and turns each session operation into a
 * parameter object, built by the inherited make...Params methods, which it hands to one message
 * helper bound to this state. Most methods just pass the helper's result back, but some write
 * results into the shared state. A successful ping stores the session id and token, a redirect may
 * switch the stored server and group id, and getAgencyInformation stores the agency code. That
 * agency code is then read by device and user registration, authentication, password reset and
 * check-in, so getAgencyInformation has to run first for those calls to carry a real code.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.FalconSessionMessageHelperV19.AgencyInformationParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.AgencyInformationResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.AttachmentDownloadParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.AttachmentDownloadResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.AuthenticateParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ChangePasswordParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.CheckVersionRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.CheckVersionRequestResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.CommunicationMetricsRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DeviceCheckInParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadRestoreDataParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadRestoreDataResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionCompleteRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadSessionRequestResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadTableParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.DownloadTableResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.PingFalconServerResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RTCRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RedirectFalconServerParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RedirectFalconServerResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RegisterDeviceParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.RegisterUserParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ResetPasswordParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadDataParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadLogFileParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadLogFileResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionCompleteParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionCompleteResultV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.UploadSessionRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ValetRequestParamsV19;
import com.zenlano.android.communications.FalconSessionMessageHelperV19.ValetRequestResultV19;
import com.zenlano.android.communications.messages.UploadFileV19;
import com.zenlano.android.communications.messages.result.AgencyInformationResultBase;
import com.zenlano.android.communications.messages.result.AuthenticateResultBase;
import com.zenlano.android.communications.messages.result.ChangePasswordResultBase;
import com.zenlano.android.communications.messages.result.DeviceCheckInResultBase;
import com.zenlano.android.communications.messages.result.PingFalconServerResultBase;
import com.zenlano.android.communications.messages.result.RTCRequestResultBase;
import com.zenlano.android.communications.messages.result.RegisterDeviceResultBase;
import com.zenlano.android.communications.messages.result.RegisterUserResultBase;
import com.zenlano.android.communications.messages.result.ResetPasswordResultBase;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.FileUploadType;
import com.zenlano.interfaces.IDeviceManagementHelper;

import java.io.File;
import java.util.List;

/**
 * Maintains the state of a Falcon session
 *
 */
public final class FalconSessionStateV19 extends FalconSessionInfoV19 implements
		IFalconSessionState {

	/**
	 * Starts as an empty string and changes only through setAgencyCode, which getAgencyInformation
	 * calls with the server's answer. registerDevice, registerUser, authenticate, resetPassword
	 * and deviceCheckIn all send whatever value is held here when they are called.
	 */
	private String _agencyCode;

	/**
	 * Created once with this instance, so every request built through it sees the state's current
	 * server, session id and token.
	 */
	private final FalconSessionMessageHelperV19 _messageHelper;

	public FalconSessionStateV19() {
		this._agencyCode = "";
		this._messageHelper = new FalconSessionMessageHelperV19(this);
	}
	
	@Override
	public void set_falconServer(String falconServer) {
		String original = super.get_falconServer();

		// The comparison ignores case, so storing "Host.A" over "host.a" keeps the existing value
		// untouched. A null current value always falls through to the assignment.
		if (original != null && original.equalsIgnoreCase(falconServer)) {
			return; // do not set _falconServer if they are the same
		}
		super.set_falconServer(falconServer);
	}
	
	@Override
	public PingFalconServerResultBase pingFalconServer() throws FalconEndUserException
	{
		PingFalconServerResultV19 result = _messageHelper.pingFalconServer(makePingFalconServerParams());
		// The result is stamped with the server that was actually pinged, so callers can tell
		// which host answered.
		result._falconServer = get_falconServer();
		
		// Only a successful ping replaces the session id and token. On failure the previous values
		// stay in place for later requests.
		if (result._success)
		{
			set_sessionId(result._sessionId); //Set the session id globally
			set_sessionToken(result._sessionToken); //Set the token globally
		}
		
		return result;
	}
	
	@Override
	public void redirectFalconServer() throws FalconEndUserException
	{
		// Captured before the request so the reply can be checked for a different server.
		String originalFalconServer = get_falconServer();
		RedirectFalconServerParamsV19 params = makeRedirectFalconServerParams();
		RedirectFalconServerResultV19 result = _messageHelper.redirectFalconServer(params);
		// If the server named in the reply differs (ignoring case), the state switches to it and
		// sends the redirect once more. The params are rebuilt first because they are made from
		// the current server. The second reply is not checked again, so at most one hop is
		// followed.
		if (!originalFalconServer.equalsIgnoreCase(result._falconServer))
		{
			set_falconServer(result._falconServer);
			params = makeRedirectFalconServerParams(); //rebuild the params for the new server
			Logger.info("Falcon", "Falcon Server: " + get_falconServer());
			result = _messageHelper.redirectFalconServer(params);
		}
		// Whichever reply came last decides the stored server and group id. If the server matches
		// what is already stored, set_falconServer leaves it as is.
		set_falconServer(result._falconServer);
		set_groupId(result._groupId);
	}
	
	/**
	 * Get the current server time 
	 */
	@Override
	public RTCRequestResultBase getServerTime() throws FalconEndUserException
	{
		RTCRequestParamsV19 params = makeRTCRequestParams();
		return _messageHelper.getServerTime(params);
	}
	
	/**
	 * Start a download session
	 * @throws FalconEndUserException
	 */
	@Override
	public DownloadSessionRequestResultV19 downloadSession() throws FalconEndUserException
	{
		DownloadSessionRequestParamsV19 params = makeDownloadSessionParams();
		return _messageHelper.downloadSessionRequest(params);
	}
	
	/**
	 * Indicate that the downloadSession has completed
	 * @throws FalconEndUserException
	 */
	@Override
	public void downloadSessionComplete() throws FalconEndUserException
	{
		DownloadSessionCompleteRequestParamsV19 params = makeDownloadSessionCompleteParams();
		_messageHelper.downloadSessionCompleteRequest(params);
	}
	
	/**
	 * Instruct the downloader to download the given table from the server
	 * @param thread
	 * @param tableName
	 * @param schemaNumber
	 * @param readOnlyEnabled
	 * @return
	 * @throws FalconEndUserException
	 */
	@Override
	public DownloadTableResultV19 downloadTable(ParseThread thread, String tableName, int schemaNumber, boolean readOnlyEnabled)
		throws FalconEndUserException
	{
		DownloadTableParamsV19 params = makeDownloadTableParams(thread, tableName, schemaNumber, readOnlyEnabled);
		return _messageHelper.downloadTable(params);
	}
	
	/**
	 * Download the restore data of the given download session for the given table
	 * @param schemaNumber
	 * @param thread
	 * @param tableName
	 * @param downloadSessionNumber
	 * @return
	 * @throws FalconEndUserException
	 */
	@Override
	public DownloadRestoreDataResultV19 downloadRestoreData(int schemaNumber, ParseThread thread, String tableName, int downloadSessionNumber)
		throws FalconEndUserException
	{
		DownloadRestoreDataParamsV19 params = makeDownloadRestoreDataParams(schemaNumber, thread, tableName, downloadSessionNumber);
		return _messageHelper.downloadRestoreTable(params);
	}
	
	/**
	 * Report the received, sent and retry counts to Falcon
	 * @throws FalconEndUserException
	 */
	@Override
	public void communicationMetrics() throws FalconEndUserException
	{
		// The received, sent and retry counts are read when the call is made, so the report
		// reflects the counters at that moment.
		CommunicationMetricsRequestParamsV19 params = makeCommunicationMetricsParams(
				getRxByteCount(), getTxByteCount(), getRetryCount());
		_messageHelper.communicationMetrics(params);
	}
	
	/**
	 * Instruct the downloader to download the given attachment
	 * @param attachmentId
	 * @return
	 * @throws FalconEndUserException
	 */
	@Override
	public AttachmentDownloadResultV19 downloadAttachment(String attachmentId) throws FalconEndUserException
	{
		AttachmentDownloadParamsV19 params = makeAttachmentDownloadParams(attachmentId);
		return _messageHelper.attachmentDownload(params);
	}
	
	/**
	 * Send the given rows of a table to the server
	 * @param columnTypes
	 * @param rows
	 * @param tableName
	 * @param schemaNumber
	 * @throws FalconEndUserException
	 */
	@Override
	public void uploadData(List<CommunicationColumn> columnTypes, List<FalconRow> rows, String tableName, int schemaNumber) throws FalconEndUserException
	{
		UploadDataParamsV19 params = makeUploadDataParams(columnTypes, rows, tableName, schemaNumber);
		_messageHelper.uploadData(params);
	}
	
	/**
	 * Upload a file to the server
	 * @param file
	 * @param callbackData
	 * @param fileUploadType
	 * @throws FalconEndUserException
	 */
	@Override
	public FalconMessageResultBase uploadFile(File file, byte[] callbackData, FileUploadType fileUploadType) throws FalconEndUserException
	{
		// File uploads skip the shared helper's send path: the request object is built here and
		// given the standard session headers before it is sent.
		final UploadFileV19 request = new UploadFileV19(this, callbackData, fileUploadType, file);
		fillBaseHeaders(request.getParams());
		FalconMessageResultBase result = request.sendRequest();
		// A failed upload copies the response's error text into the result, logs it and throws. A
		// result is returned only after a successful upload and its follow-up processing.
		if (!result._success)
		{
			result._errorMessage = request.getResponse().getErrorMsg();
			Logger.error("Falcon", result._errorMessage);
			throw new FalconException("Failure uploading file " + file.getAbsolutePath() + "\n" + result._errorMessage);
		}

		// Post-upload processing runs through a separate helper bound to this same state, using
		// the request that just succeeded.
		FalconSessionMessageHelperV19 helper = new FalconSessionMessageHelperV19(this);
		// finally perform any processing after a successful upload.
		helper.performPostSuccessProcessing(request);
		return result;
	}
	
	/**
	 * Start an upload session
	 * @param tableNames
	 * @throws FalconEndUserException
	 */
	@Override
	public void uploadSessionBegin(List<String> tableNames) throws FalconEndUserException
	{
		final UploadSessionRequestParamsV19 params = makeUploadSessionParams(tableNames);
		 _messageHelper.uploadSessionRequest(params);
	}
	
	//Tell Falcon we are done uploading data for the current session
	@Override
	public UploadSessionCompleteResultV19 uploadSessionComplete(int schemaNumber) throws FalconEndUserException
	{
		final UploadSessionCompleteParamsV19 params = makeUploadSessionCompleteParams(schemaNumber);
		return _messageHelper.uploadSessionComplete(params);
	}
	
	@Override
	public UploadLogFileResultV19 uploadLogFile(String logContents) throws FalconEndUserException
	{
		final UploadLogFileParamsV19 params = makeUploadLogFileParams(logContents);
		return _messageHelper.uploadLogFile(params);
	}
	
	@Override
	public CheckVersionRequestResultV19 checkVersion(int schemaNumber) throws FalconEndUserException
	{
		final CheckVersionRequestParamsV19 params = makeCheckVersionRequestParams(schemaNumber);
		return _messageHelper.checkVersion(params);
	}
	
	@Override
	public ValetRequestResultV19 checkValet(int schemaNumber) throws FalconEndUserException
	{
		final ValetRequestParamsV19 params = makeValetRequestParams(schemaNumber);
		return _messageHelper.checkValet(params);
	}
	
	/**
	 * Abort the current Falcon session
	 */
	@Override
	public void abort()
	{
		//abort the session
		set_allowedToRun(false);
		// Abort only clears the allowed-to-run flag and logs. Nothing is sent to the server, so
		// running work stops only when it notices the flag.
		Logger.info("Falcon", "Closing Falcon connection.");
	}
	
	@Override
	public RegisterDeviceResultBase registerDevice(String username,String registrationCode,IDeviceManagementHelper deviceHelper) throws FalconEndUserException
	{
		// The agency code comes from the stored state, normally set earlier by
		// getAgencyInformation; before that it is the empty string.
		RegisterDeviceParamsV19 params = makeRegisterDeviceParams(username, registrationCode, getAgencyCode(),deviceHelper);
		return _messageHelper.registerDevice(params);
	}
	
	
	@Override
	public RegisterUserResultBase registerUser(String username,String registrationCode,String password,IDeviceManagementHelper deviceHelper) throws FalconEndUserException
	{
		// The stored agency code picks the device token and id that the helper supplies.
		RegisterUserParamsV19 params = makeRegisterUserParams(username,registrationCode,password,getAgencyCode(),deviceHelper);
		return _messageHelper.registerUser(params);
	}
	
	
	@Override
	public AuthenticateResultBase authenticate(IDeviceManagementHelper deviceHelper, String username, byte[] hashedPassword) throws FalconEndUserException
	{
		// Reads the field directly, which gives the same value getAgencyCode would return.
		AuthenticateParamsV19 params  = makeAuthenticateParams(_agencyCode,deviceHelper,username,hashedPassword);
		return _messageHelper.authenticate(params);
	}
	
	@Override
	public ChangePasswordResultBase changePassword(String username,String newPassword) throws FalconEndUserException
	{
		ChangePasswordParamsV19 params = makeChangePasswordParams(username,newPassword);
		return _messageHelper.changePassword(params);
	}
	
	
	@Override
	public ResetPasswordResultBase resetPassword(IDeviceManagementHelper deviceHelper,String username,String registrationCode,String newPassword) throws FalconEndUserException
	{
		ResetPasswordParamsV19 params = makeResetPasswordParams(_agencyCode,username,deviceHelper,registrationCode,newPassword);
		return _messageHelper.resetPassword(params);
	}
	
	
	@Override
	public DeviceCheckInResultBase deviceCheckIn(IDeviceManagementHelper devMgmtHelper) throws FalconEndUserException
	{
		DeviceCheckInParamsV19 params = makeDeviceCheckInParams(_agencyCode,devMgmtHelper);
		return _messageHelper.deviceCheckIn(params);
	}
	
	@Override
	public AgencyInformationResultBase getAgencyInformation(IDeviceManagementHelper deviceHelper) throws FalconEndUserException
	{
		AgencyInformationParamsV19 params = makeAgencyInformationParams();
		
		// Fetched without the agency code, which is how the code becomes known in the first place.
		AgencyInformationResultV19 result = _messageHelper.getAgencyInformation(params);
		
		// Device registration is checked against the agency code in this reply, not the previously
		// stored one.
		boolean deviceRegistered =  deviceHelper.isDeviceRegisteredFor(result.get_agencyCode());
		
		// User registration is looked up by server code and agent id, independent of the agency
		// code.
		boolean userRegistered =  KeyStorageMulti.isUserRegisteredForV19(get_serverCode(), get_agentId());  
		
		if (deviceRegistered)
			Logger.info("Falcon", String.format("Device is registered for %s [%s]",get_serverCode(),result.get_agencyCode()));
		else
			Logger.info("Falcon", String.format("Device is NOT registered for %s [%s]",get_serverCode(),result.get_agencyCode()));
		
		// Both registration flags and the communication type decide which protocols the result
		// reports and which one is chosen as best.
		result.calculateProtocols(deviceRegistered,userRegistered,getCommunicationType());
		
		//Set the agency code based on the result from the request
		setAgencyCode(result.get_agencyCode());
		
		  // Logged after calculateProtocols so the supported list and best match reflect the
		  // calculation.
		  result.logInfo("Falcon supports " + result.get_protocolsSupported() + 
					   ". Best protocol match is " + result.get_bestProtocol());
		return result;
	}

	@Override
	public String getAgencyCode() {
		return _agencyCode;
	}

	@Override
	public void setAgencyCode(String agencyCode) {
		this._agencyCode = agencyCode;
	}

	@Override
	public int getFalconVersion() {
		// Fixed at 19 to match the V19 message types this class builds.
		return 19;
	}
}
