/*
 * Collects a server code, user name, setup code and a password typed twice, then either hands off
 * to a valet download or registers the device and user with the Falcon service. The optional
 * constructor arguments prefill the server and user boxes. onCreated applies fixed length limits
 * and shows the version. validateInput copies the fields into members only when every check
 * passes. The valet path caches the account in Settings, and childFinished clears that cache if
 * the valet does not end in Save. The direct path registers, stores account settings, deletes the
 * database and log files, then closes.
 */
package com.zenlano.rsl.business.presenters.login;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.ValetUpdateThread;
import com.zenlano.business.BasePresenter;
import com.zenlano.core.FileUtils;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ILog;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.RSLValetPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.io.File;
import java.io.IOException;

public class ChangeAccountPresenter extends RSLBasePresenter
{
    public static final int SERVER_EDITTEXT = 1;
    public static final int USERNAME_EDITTEXT = 2;
    public static final int SETUP_CODE_EDITTEXT = 3;
    public static final int PASSWORD1_EDITTEXT = 4;
    public static final int PASSWORD2_EDITTEXT = 5;
    public static final int APP_VERSION = 6;

  
    public static final int VALIDATE_BUTTON = 102;
    public static final int CANCEL_BUTTON = 101;
    public static final int MENU_REGISTER_DEVICE = 5;
    
    /*
     * The following holds the length of each view's text field
     */
    private static final int MAX_LENGTH_SERVERCODE = 64;
    private static final int MAX_LENGTH_USERNAME = 50;
    private static final int MAX_LENGTH_SETUPCODE = 20;
    private static final int MAX_LENGTH_PASSWORD = 30;
    
    
    /*
     * Variables relevant to ChangeAccount process
     */
    private String _serverCode = null;
    private String _userName = null;
    private String _setupCode = null;
    private String _password = null;
    /**
     * This is evaluated during field initialization, which runs before the body of either
     * constructor.
     */
    private String _appVersion = _system.Application().getProgramVersionWithEnvironment();
    
    
    /*
     * Constructor
     */
    public ChangeAccountPresenter()
    {
       // With no prefill, server and user stay null and populateControls leaves those boxes empty.
       commonConstruction(null, null);
    }
    
    /*
     * Region : Change Account
     */
    public ChangeAccountPresenter(String serverCode, String userName)
    {
    	// Null or empty arguments are rejected, so the prefill path always sets both boxes.
    	if (Utilities.isNullOrEmpty(serverCode)) throw new IllegalArgumentException("serverCode");
    	if (Utilities.isNullOrEmpty(userName)) throw new IllegalArgumentException("userName");
    	commonConstruction(serverCode, userName);
    }

    private void commonConstruction(String serverCode, String userName)
    {
        _serverCode = serverCode;
        _userName = userName;
    }
    
	private void setControlsMaxLength()
	{
        _view.setMaxLength(SERVER_EDITTEXT, MAX_LENGTH_SERVERCODE);
        _view.setMaxLength(USERNAME_EDITTEXT, MAX_LENGTH_USERNAME);
        _view.setMaxLength(SETUP_CODE_EDITTEXT, MAX_LENGTH_SETUPCODE);
        _view.setMaxLength(PASSWORD1_EDITTEXT, MAX_LENGTH_PASSWORD);
        _view.setMaxLength(PASSWORD2_EDITTEXT, MAX_LENGTH_PASSWORD);
	}
	
	private void populateControls()
	{
		_view.setText(APP_VERSION, _appVersion);
		
		// _setupCode is only set by validateInput, so when the screen first shows, only the server
		// and user can be prefilled.
		if (_serverCode != null)
        {
        	_view.setText(SERVER_EDITTEXT, _serverCode);
        }

        if (_userName != null)
        {
            _view.setText(USERNAME_EDITTEXT, _userName);
        }

        if (_setupCode != null)
        {
        	_view.setText(SETUP_CODE_EDITTEXT, _setupCode);
        }
	}
	
	/**
	 * Sets up user interface controls based on mode / state of the presenter.
	 */
	private void initializeControls()
	{
		setControlsMaxLength();
		populateControls();
	}
	
	@Override
    public boolean onButtonPressed(int buttonID)
    {
        boolean handled = true;
        switch (buttonID)
        {
            case VALIDATE_BUTTON:
                onValidateButtonPressed();
                break;
            case CANCEL_BUTTON:
            	onCancelButtonPressed();
            	break;
            default:
                // Any other button goes to the base class, and its return value becomes the
                // result.
                handled = super.onButtonPressed(buttonID);
        }

        return handled;
    }
	
	@Override
	public void onBackRequested()
	{
		// Back behaves exactly like the Cancel button.
		onCancelButtonPressed();
	}
	
	/**
	 * OnCreated event for ChangeAccountPresenter.
	 */
	@Override
	public void onCreated(IBaseView newView)
	{
		super.onCreated(newView);
		this.initializeControls();
	}
	
	public void onCancelButtonPressed()
	{
		// If an account is already stored, cancel only clears the valet cache and returns to the
		// caller. Otherwise leaving means exiting the application, so the user is asked first.
		if(hasCurrentUser())
		{
			Settings.ClearValetCacheInformation();
			_resultCode = BasePresenter.ResultCodes.Cancel.Code;
			_view.close();
		}
		else
		{
			ResourceString dialogResult = this._view.showMessageBox(
					ResourceString.CONFIRM_EXITRSL.toString(), 
					new ResourceString[] { ResourceString.ACTION_YES, ResourceString.ACTION_CANCEL }, 
					IBaseView.IconType.WARNING);
			
			if(dialogResult == ResourceString.ACTION_YES)
			{
				_resultCode = BasePresenter.ResultCodes.Cancel.Code;
				_view.close();
				// Shutdown preparation runs after the view is closed, and only when the user
				// answers Yes.
				BusinessApplication.getApplication().prepareApplicationForShutdown();
			}
		}
	}
	
	private boolean hasCurrentUser()
	{
		// An account counts as current only when both the stored server code and the stored user
		// name are non-empty.
		return !Utilities.isNullOrEmpty(Settings.SERVER_CODE.getValue()) &&
				!Utilities.isNullOrEmpty(Settings.USERNAME.getValue());
	}

	/**
	 * Validates the input controls and stores their values.
	 */
    private boolean validateInput() 
    {
        final String serverCode = _view.getEditText(SERVER_EDITTEXT);
        final String userName = _view.getEditText(USERNAME_EDITTEXT);
        final String setupCode = _view.getEditText(SETUP_CODE_EDITTEXT);
        final String password1 = _view.getEditText(PASSWORD1_EDITTEXT);
        final String password2 = _view.getEditText(PASSWORD2_EDITTEXT);

        // The checks run in order and only the first failure is reported. For example, a blank
        // user name together with mismatched passwords shows only the user name message.
        if (Utilities.isNullOrEmpty(serverCode))
        {
        	_view.showNotification(String.format(ResourceString.FIELD_CANT_BE_BLANK.toString(),ResourceString.LOGIN_SERVER.toString()));
        	return false;
        }
        else  if (Utilities.isNullOrEmpty(userName))
        {
        	_view.showNotification(String.format(ResourceString.FIELD_CANT_BE_BLANK.toString(),ResourceString.LOGIN_USERNAME.toString()));
        	return false;
        }
        else if(Utilities.isNullOrEmpty(setupCode))
        {
        	_view.showNotification(String.format(ResourceString.FIELD_CANT_BE_BLANK.toString(),ResourceString.SetupCodeLabel.toString()));
        	return false;
        }
        else if(Utilities.isNullOrEmpty(password1) || Utilities.isNullOrEmpty(password2))
        {
        	_view.showNotification(ResourceString.PASSWORD_EMPTY);
        	return false;
        }
        else if (!password1.equals(password2))
        {
        	_view.showNotification(ResourceString.PASSWORD_MISMATCH);
        	return false;
        }
        else
        {
        	//Data validated for valid entries, now populate the controls into the private fields 
        	this._serverCode = serverCode;
        	this._userName = userName;
        	this._setupCode = setupCode;
        	this._password = password1;
        }
        
        return true;
    }
    
    private void onValidateButtonPressed() 
    {
    	if(!validateInput())
    	{
    		return;
    	}
    	
    	// RSLValetPresenter decides from this presenter and the server code whether a valet
    	// download must run first.
    	if (RSLValetPresenter.NeedToRunValet(this, _serverCode))
    	{
                // Server and user are cached with the flag true, and the Falcon host cache is
                // marked for clearing. childFinished undoes both if the valet does not finish with
                // Save.
                Settings.SetValetCacheInformation(_serverCode, _userName, true);
                Settings.VALET_CLEARFALCONHOSTCACHE.setValue("Y");
                _view.startView(RslViewType.Valet, new RSLValetPresenter(ValetUpdateThread.DownloadType.DOWNLOAD_APK, _serverCode,true));
    	}
    	else
    	{
        	// Any leftover valet cache is cleared before a direct registration.
        	Settings.ClearValetCacheInformation();
        	RegisterUser(_serverCode, _userName, _setupCode, _password); 
    	}
    }
    
    private void RegisterUser(String serverCode, String userName, String setupCode, String password)
	{
    	// The user name is also parsed as a number for the account id. When parsing yields null,
    	// the session gets 0 and ACCOUNT_ID is stored as null. For example, "1234" gives 1234 for
    	// both.
    	Integer userNameInt = Utilities.parseInt(userName);
		RslFalconSession falconSession = null;

		try
		{
			falconSession = new RslFalconSession(userNameInt == null ? 0 : userNameInt,null,null, serverCode);
			// call falcon service for registration
			this._view.startWorkInProgress("Registering", "Registering user and device.");
			int result = falconSession.registerDeviceAndUser(userName, setupCode, password);
			// The return code is only logged. Registration is treated as successful unless an
			// exception is thrown.
			Logger.info("Falcon","registerDeviceAndUser return code - " + result);
		}
		catch (FalconEndUserException fe)
		{
			// A Falcon end-user exception shows its own message. Both catch blocks return before
			// any setting is written, so a failed registration leaves the stored account
			// unchanged.
			this._view.showMessageBox(fe.getMessage(), IBaseView.IconType.ERROR);
			return;
		}
		catch (Throwable e)
		{
			Logger.error("Falcon", e);
			this._view.showMessageBox("Sorry, an error occured.", IBaseView.IconType.ERROR);
			return;
		}
		finally
		{
			// This runs on success and on both early returns, so the progress indicator always
			// ends.
			this._view.finishWorkInProgress();
		}

		// Update settings
		Settings.SERVER_CODE.setValue(serverCode);
		Settings.USERNAME.setValue(userName);
		// The account id is stored as the text of the parsed number, or null when the user name
		// did not parse.
		Settings.ACCOUNT_ID.setValue(userNameInt != null ? userNameInt.toString() : null);
		Settings.LOGGING_KEY.setValue(Logger.getLoggerKey());
		
		// The force-change setting is updated only when the session holds a registration result.
		if(falconSession.getUserRegistrationResult() != null)
		{
			falconSession.updatePasswordForceChangeSetting(falconSession.getUserRegistrationResult().getPasswordForceChangeHeader());
		}

		// data wipe
		wipeData();
		this._view.showMessageBox("Registration successful.");
		this._view.close();
	}
    
    
	private void wipeData()
	{
		// The database path is read before the connection is closed.
		String path = BusinessApplication.getApplication().getDatabasePath();

		try
		{
			// The open database is closed first so that its file can be deleted. A null _db skips
			// the close.
			if (_db != null)
				_db.close();

			// If this throws an IOException, log cleanup is skipped and the not-deleted notice is
			// shown instead.
			FileUtils.delete(path);
			deleteLogFiles();
			Logger.info("Database Deleted: ",path);
			this._view.showNotification(ResourceString.DATABASE_DELETED.toString());
		}
		catch (IOException e)
		{
			Logger.error(logTag(), e);
			this._view.showNotification(ResourceString.DATABASE_NOT_DELETED.toString());
		}
	}
    
	private void deleteLogFiles()
	{
		try
		{
			String dirPath = Logger.getLogDirPath();

			// Without a log directory path no cleanup is attempted.
			if (dirPath != null)
			{
				ILog.LogDirectoryInfo dirInfo = new ILog.LogDirectoryInfo();
				File dir = new File(dirPath);

				dirInfo._filesIncluded = 0;
				dirInfo._filesWithErrors = 0;
				// The directory's file names are handed to the Logger with both counters starting
				// at zero. File.list returns null when the path is not a readable directory.
				dirInfo._files = dir.list();
				Logger.deleteLogFiles(dirInfo);
				Logger.setLastWtfError(null);
			}
		}
		catch (Exception ex)
		{
			// Failures here are only logged, so registration still goes on to its success message.
			Logger.error(logTag(), ex);
		}
	}
	
	@Override
	public void childFinished(IBasePresenter childPresenter)
	{
	    //If the Valet process failed, clear the valet cache information
	    if (childPresenter instanceof RSLValetPresenter && 
	            childPresenter.getResultCode() != BasePresenter.ResultCodes.Save.Code)
	    {
	        // Any valet result other than Save removes the cached account and resets the
	        // host-cache flag that onValidateButtonPressed set to "Y".
	        Settings.ClearValetCacheInformation();
            Settings.VALET_CLEARFALCONHOSTCACHE.setValue("N");
	    }
	}
}
