/*
 * Names each localized string the library uses and resolves it through a shared IResourcesAPI.
 * Constants given a key look that key up, and constants declared without one look up their own
 * enum name. setResourcesAPI must be called before any toString, since every lookup goes through
 * that static reference.
 */
package com.zenlano.business.resources;

import com.zenlano.interfaces.IResourcesAPI;

/**
 * Enumeration of all Strings supported by the library
 */
public enum LibraryResourceString
{
    // Generic text
    APP_NAME_LONG("AppNameLong"),
    APP_NAME_SHORT("AppNameShort"),

    // Action strings
    ACTION_ABORT,
    ACTION_ADD("Action_Add"),
    ACTION_BACKUP("Action_Backup"),
    ACTION_BEGIN("Action_Begin"),
    ACTION_CANCEL("Action_Cancel"),
    ACTION_CHANGE("Action_Change"),
    ACTION_CLOSE("Action_Close"),
    ACTION_CLEAR("Action_Clear"),
    ACTION_COMPACT("Action_Compact"),
    ACTION_CONTINUE("Action_Continue"),
    ACTION_DELETE("Action_Delete"),
    ACTION_DISCARD("Action_Discard"),
    ACTION_DISMISS("Action_Dismiss"),
    ACTION_DOWNLOAD("Action_Download"),
    ACTION_EDIT("Action_Edit"),
    ACTION_ERASE("Action_Erase"),
    ACTION_INACTIVATE("Action_Inactivate"),
    ACTION_NEW("Action_New"),
    ACTION_NO("Action_No"),
    ACTION_OK("Action_OK"),
    ACTION_QUIT("Action_Quit"),
    ACTION_DONT_QUIT("Action_Dont_Quit"),
    ACTION_REMOVE("Action_Remove"),
    ACTION_REPAIR("Action_Repair"),
    ACTION_RESET("Action_Reset"),
    ACTION_RESTORE("Action_Restore"),
    ACTION_REGISTER("Action_Register"),
    ACTION_RETRY("Action_Retry"),
    ACTION_STAY("Action_Stay"),
    ACTION_UPDATE("Action_Update"),
    ACTION_UPGRADE("Action_Upgrade"),
    ACTION_UPLOAD("Action_Upload"),
    ACTION_SAVE("Action_Save"),
    ACTION_VIEW("Action_View"),
    ACTION_YES("Action_Yes"),

    // Permission Strings
    AppPermissions,
    AppPermissionsNeeded,
    AppPermissions_AccessFineLocation_Rationale,
    AppPermissions_Camera_Rationale,
    AppPermissions_ReadPhoneState_Rationale,
    AppPermissions_Calendar_Rationale,
    AppPermissions_OnPermissionDenied,
    AppPermissions_UnableToOpenSettings,

    // Application Wipe Strings
    ApplicationWipeInactivityCurrentUser,
    ApplicationWipeInactivityAdditionalUsers,
    ApplicationWipeInactivityOtherUsers,
    ApplicationWipeInactivityAllUsers,
    ApplicationPurgeAllData,

    // Cancel confirmation Strings
    ConfirmCancel_UnsavedChanges,
    ConfirmCancel_LeaveSaveOrStay,

    // MX strings
    MX_MemTest_Desc,
    MX_UnsuitableDeviceWarning,
    MX_RestoreDBLowSpace,
    // Password strings
    Password_HardLockoutWarning,
    Password_HardLockoutApplicationWipe,
    Password_Mismatch,
    Password_Changed_Msg,
    Password_Change_Underway,
    Password_Reset_Msg,
    Password_NonCompliant,

    // Reports strings
    Report_Search_Error,

    // Login page
    MENU_REGISTER_DEVICE,
    MENU_REGISTER,
    MENU_RESET_PASSWORD,
    REREGISTER_PROMPT,
    REGISTER_MISSING_ITEMS;

    /**
     * Null for constants declared without an argument, such as ACTION_ABORT.
     */
    private final String _key;


    // Private Members
    private static IResourcesAPI _resourcesAPI = null;

    private LibraryResourceString()
    {
        _key = null;
    }

    private LibraryResourceString(String key)
    {
        _key = key;
    }

    /**
     * Shared by all constants, so one call configures lookup for the whole enum and a later call
     * replaces it.
     */
    public static void setResourcesAPI(IResourcesAPI resourcesAPI)
    {
        _resourcesAPI = resourcesAPI;
    }

    /**
     * Provides the localized string
     */
    @Override
    public String toString()
    {
        // ACTION_ADD looks up Action_Add while ACTION_ABORT looks up ACTION_ABORT; with no API
        // set, this throws NullPointerException.
        return _resourcesAPI.getResourceString(_key != null ? _key : this.name());
    }
}
