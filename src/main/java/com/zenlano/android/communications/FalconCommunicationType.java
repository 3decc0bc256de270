package com.zenlano.android.communications;

/**
 * An enum of all the possible types of communication
 *
 */
public enum FalconCommunicationType 
{
	/**
	 * Each constant carries the name returned by getName(), which can differ from the constant,
	 * for example LogFile gives "UploadLogFile" and Attachment gives "DownloadAttachment".
	 */
	Sync("Sync"),
    SyncTest("SyncTest"),
	Renew("Renew"),
	Refresh("Refresh"),
	LogFile("UploadLogFile"),
	UploadFiles("UploadFiles"),
	RegisterUser("RegisterUser"),
    ChangePassword("ChangePassword"),
	ResetPassword("ResetPassword"),
	Attachment("DownloadAttachment"),
	UploadClientData("UploadClientData"),
	CheckIN("CheckIN"),
	CheckForUpdates("CheckForUpdates")
	;
	
	private final String _name;
	private FalconCommunicationType(String name)
	{
		_name = name;
	}
    /**
     * Returns the name associated with this communication type
     *
     * @return the name associated with this enum
     */
	public String getName()
	{
		return _name;
	}

}
