/*
 * Builds the request parameter objects for each server call in this protocol variant and stamps
 * every one with a common set of HTTP headers read from the session state in the base class. Each
 * make method constructs its parameter object and passes it through fillBaseHeaders, which adds
 * the current headers and returns the same object with its concrete type. Headers are read at
 * build time, so the session id, token, device id, server code and communication type must be set
 * before a request object is made if they are to appear in it.
 */
package com.zenlano.android.communications;

import com.zenlano.android.communications.FalconSessionMessageHelperV19.*;
import com.zenlano.core.Client;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDeviceManagementHelper;
import com.zenlano.interfaces.constants.HCHBApplications;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FalconSessionInfoV19 extends FalconSessionInfoBase
{
	protected FalconSessionInfoV19() 
	{}
	
	/**
	 * Adds base headers onto message helper.
     */
    protected <T extends BaseMessageParams> T fillBaseHeaders(T messageParams)
    {
    	// The headers are computed on each call, so a params object reflects the session state
    	// when it is built; later changes to the session do not reach it.
    	messageParams.addHeaders(getBaseHeaders());
    	return messageParams;
    }
    
    public Map<String, String> getBaseHeaders() {
    	// A new map is built on each call, so a caller can change the result without touching the
    	// session.
    	Map<String, String> baseHeaders = new HashMap<>();
    	baseHeaders.put(HTTP_HEADER_APP_ID, String.valueOf(Client.Client.applicationID()));
    	// One client application gets a short suffix and every other one gets a longer suffix:
    	// server code X1 gives X1_A or X1_RSL_A. An unset server code becomes null_A, because
    	// string concatenation turns null into the text null.
    	baseHeaders.put(HTTP_HEADER_SERVER_CODE, 
    			Client.Client == HCHBApplications.Pointcare 
    				? get_serverCode() + "_A" : get_serverCode() + "_RSL_A");
    	baseHeaders.put(HTTP_HEADER_USER_ID, String.valueOf(get_agentId()));
    	// The communication type must be set first; if it is null, this line throws a
    	// NullPointerException.
    	baseHeaders.put(HTTP_HEADER_SESSION_TYPE, getCommunicationType().getName());
    	// User agent and environment name go in unchecked, so unset values are stored as null
    	// entries, which HashMap allows.
    	baseHeaders.put(HTTP_HEADER_USER_AGENT, getUserAgent());
    	baseHeaders.put(HTTP_HEADER_ENVIRONMENT_NAME, get_environmentName());
    	
    	// Session id and token are sent together, and only once a non-empty session id exists; the
    	// token goes through String.valueOf, so a null token is sent as the text null.
    	if (!Utilities.isNullOrEmpty(get_sessionId()))        	
    	{
    		baseHeaders.put(HTTP_HEADER_SESSION_ID, String.valueOf(get_sessionId()));
    		baseHeaders.put(HTTP_HEADER_SESSION_TOKEN, String.valueOf(get_sessionToken()));
    	}
    	// The device id header is left out entirely when the id is null or empty, rather than sent
    	// blank.
    	if (!Utilities.isNullOrEmpty(get_deviceId()))
    	{
    		baseHeaders.put(HTTP_HEADER_DEVICE_ID, String.valueOf(get_deviceId()));
    	}
    	return baseHeaders;
    }
    
    protected PingFalconServerParamsV19 makePingFalconServerParams()
    { return fillBaseHeaders(new PingFalconServerParamsV19()); }
    
    protected RedirectFalconServerParamsV19 makeRedirectFalconServerParams()
    { return fillBaseHeaders(new RedirectFalconServerParamsV19()); }
    
    protected RTCRequestParamsV19 makeRTCRequestParams()
    { return fillBaseHeaders(new RTCRequestParamsV19()); }
    
    protected DownloadSessionRequestParamsV19 makeDownloadSessionParams()
    { return fillBaseHeaders(new DownloadSessionRequestParamsV19()); }

	protected DownloadSessionCompleteRequestParamsV19 makeDownloadSessionCompleteParams()
	{ return fillBaseHeaders(new DownloadSessionCompleteRequestParamsV19()); }
    
    /**
     * The argument order differs from the constructor (schemaVersion, pt, tableName, readOnly),
     * so check the positions when changing either signature.
     */
    protected DownloadTableParamsV19 makeDownloadTableParams(ParseThread pt, String tableName, int schemaVersion, boolean readOnly)
    { return fillBaseHeaders(new DownloadTableParamsV19(schemaVersion, pt, tableName, readOnly)); }
    
    /**
     * Arguments reach the constructor in the same order they are received here, unlike
     * makeDownloadTableParams.
     */
    protected DownloadRestoreDataParamsV19 makeDownloadRestoreDataParams(int schemaVersion, ParseThread pt, String tableName, int downloadSessionNumber)
    { return fillBaseHeaders(new DownloadRestoreDataParamsV19(schemaVersion, pt, tableName, downloadSessionNumber)); }
    
    /**
     * The three counts come from the caller rather than from this session's counters, and they
     * reach the constructor in the same order.
     */
    protected CommunicationMetricsRequestParamsV19 makeCommunicationMetricsParams(int rxByteCount, int txByteCount, int retryCount)
    { return fillBaseHeaders(new CommunicationMetricsRequestParamsV19(rxByteCount, txByteCount, retryCount)); }
    
    protected AttachmentDownloadParamsV19 makeAttachmentDownloadParams(String mediaUID)
    { return fillBaseHeaders(new AttachmentDownloadParamsV19(mediaUID)); }
    
    /**
     * Columns and data are passed in the reverse order from the constructor, which takes
     * schemaVersion, tableName, columns, data.
     */
    protected UploadDataParamsV19 makeUploadDataParams(List<CommunicationColumn> columns, List<FalconRow> data, String tableName, int schemaVersion)
    { return fillBaseHeaders(new UploadDataParamsV19(schemaVersion, tableName, columns, data)); }
    
    protected UploadSessionRequestParamsV19 makeUploadSessionParams(List<String> tableNames)
    { return fillBaseHeaders(new UploadSessionRequestParamsV19(tableNames)); }
    
    protected UploadSessionCompleteParamsV19 makeUploadSessionCompleteParams(int schemaVersion)
    { return fillBaseHeaders(new UploadSessionCompleteParamsV19(schemaVersion)); }
    
    protected UploadLogFileParamsV19 makeUploadLogFileParams(String logFileContents)
    { return fillBaseHeaders(new UploadLogFileParamsV19(logFileContents)); }
    
    protected CheckVersionRequestParamsV19 makeCheckVersionRequestParams(int schemaVersion)
    { return fillBaseHeaders(new CheckVersionRequestParamsV19(schemaVersion)); }

  protected RegisterDeviceParamsV19 makeRegisterDeviceParams(String username, String registrationCode, String agencyCode, IDeviceManagementHelper dmh)
        { return fillBaseHeaders(new RegisterDeviceParamsV19(username, registrationCode, agencyCode, dmh)); }

  protected ValetRequestParamsV19 makeValetRequestParams(int schemaVersion)
        { return fillBaseHeaders(new ValetRequestParamsV19(schemaVersion));}

  protected  RegisterUserParamsV19 makeRegisterUserParams(String username, String registrationCode, String password, String agencyCode, IDeviceManagementHelper dmh)
        { return fillBaseHeaders(new RegisterUserParamsV19(username, registrationCode, password, agencyCode, dmh)); }
    
    protected DeviceCheckInParamsV19 makeDeviceCheckInParams(String agency, IDeviceManagementHelper dmh)
    { return fillBaseHeaders(new DeviceCheckInParamsV19(agency, dmh)); }
    
    /**
     * The arguments are reordered for the constructor, which takes username and encryptedPW first,
     * then agency and the helper, so check the positions when changing either signature.
     */
    protected AuthenticateParamsV19 makeAuthenticateParams(String agency, IDeviceManagementHelper dmh, String username, byte[] encryptedPW)
    { return fillBaseHeaders(new AuthenticateParamsV19(username, encryptedPW, agency, dmh)); }

	protected ChangePasswordParamsV19 makeChangePasswordParams(String username, String newPassword)
	{ return fillBaseHeaders(new ChangePasswordParamsV19(username, newPassword)); }
    
    /**
     * The helper moves from third to last position, and the registration code and new password
     * move ahead of it, compared with this method's parameters.
     */
    protected ResetPasswordParamsV19 makeResetPasswordParams(String agencyCode, String username, IDeviceManagementHelper dmh, String registrationCode, String newPassword)
    { return fillBaseHeaders(new ResetPasswordParamsV19(agencyCode, username, registrationCode, newPassword, dmh)); }
    
    protected AgencyInformationParamsV19 makeAgencyInformationParams()
    { return fillBaseHeaders(new AgencyInformationParamsV19()); }
    
}
