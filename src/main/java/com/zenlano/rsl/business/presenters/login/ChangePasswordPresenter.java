/*
 * Runs a change-password screen. It sets up three password fields and save/cancel buttons on a
 * view, checks the input when save is pressed, and tests the old password against locally stored
 * account credentials. It then changes the password either through a server session or in local
 * key storage. A password policy object, shared by every handler, counts failed attempts and
 * reports lockout. While locked out, the fields are disabled and the save button acts as a
 * refresh. The mode given at construction decides whether the old password field is used, whether
 * the local database is wiped after success, and whether cancel closes the screen or asks to exit.
 */
package com.zenlano.rsl.business.presenters.login;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.FileUtils;
import com.zenlano.core.KeyStorage;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ILog;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;

import java.io.File;
import java.io.IOException;

import lib.core.crypto.LegacyDBKey;

public class ChangePasswordPresenter extends RSLBasePresenter
    {
    /**
     * SETUP_USER disables the old password field, wipes the database after a successful change and
     * suppresses the incorrect-password notification. FORCE_CHANGE makes cancel ask about exiting
     * instead of closing. NORMAL applies none of these.
     */
    public enum Mode
        {
        SETUP_USER,
        FORCE_CHANGE,
        NORMAL
        }
    
    /**
     * Widget IDs passed to the view to address each control. SAVE_BUTTON and CANCEL_BUTTON are
     * also the IDs that onButtonPressed routes to this presenter's handlers.
     */
    public static final int OLD_PASSWORD_EDITTEXT   = 1;
    public static final int NEW_PASSWORD1_EDITTEXT  = 2;
    public static final int NEW_PASSWORD2_EDITTEXT  = 3;
    public static final int SAVE_BUTTON             = 4;
    public static final int CANCEL_BUTTON           = 5;
    

    protected String             _username;
    protected String             _server;
    protected int                _accountID;
    /**
     * Built in CommonConstructor from the application settings. It holds the failed-attempt count
     * and lockout state that every handler consults.
     */
    protected PasswordPolicyRSL  _passwordPolicy = null;
    
    private Mode    _mode = Mode.NORMAL;
    
    /**
     * Takes the server code, username and account ID from stored settings, so the screen acts on
     * the settings' current account.
     */
    public ChangePasswordPresenter(Mode mode)
        {
        this(Settings.SERVER_CODE.getValue(),
             Settings.USERNAME.getValue(),
             Settings.ACCOUNT_ID.getValueAsInt(),
             mode);
        }
    
    /**
     * accountId is unboxed into the int field, so a null value throws NullPointerException during
     * construction.
     */
    public ChangePasswordPresenter(String serverCode, String username, Integer accountId, Mode mode) 
        {
        CommonConstructor(serverCode, username, accountId, mode);
        }
    
    public Mode getMode() { return _mode; }
    
    // Shared initialisation for both constructors.
    private void CommonConstructor(String serverCode, String username, Integer accountId, Mode mode)
        {
        _mode = mode;
        _server = serverCode;
        _username = username;
        _accountID = accountId;


        _passwordPolicy = new PasswordPolicyRSL(BusinessApplication.getApplication().getSettings());
        
        }
    
    /* (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onCreated(com.zenlano.interfaces.IBaseView)
     */
    @Override
    public void onCreated(IBaseView v)
        {
        super.onCreated(v);

        // Password fields have a maximum of 16 characters
        enablePasswordFields();
        // The limit is applied to all three fields, so a new password can never be longer than 16
        // characters when it reaches the policy check.
        _view.setMaxLength(OLD_PASSWORD_EDITTEXT, 16);
        _view.setMaxLength(NEW_PASSWORD1_EDITTEXT, 16);
        _view.setMaxLength(NEW_PASSWORD2_EDITTEXT, 16);
        }

    /* (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onButtonPressed(int)
     */
    @Override
    public boolean onButtonPressed(int buttonId)
        {
        // Returns true for save and cancel to mark them handled. Any other ID goes to the base
        // class.
        switch (buttonId)
            {            case SAVE_BUTTON:
                onSaveButtonPressed();
                return true;
            case CANCEL_BUTTON:
                onCancelButtonPressed();
                return true;
            default:
                return super.onButtonPressed(buttonId); // Standard back and menu button handling.
            }
        }

       
    @Override
    public void onBackRequested()
        {
        // Back/Cancel should do exactly the same thing
        onCancelButtonPressed();
        }
        
    /**
     * The action ID and current text are ignored. Any IME action submits all three fields exactly
     * as save does.
     */
    @Override
    public void onIMEAction(int actionId, String currentText)
        {
        // If the user presses enter in any of the fields we will treat this
        // as though they clicked on the save button
        onSaveButtonPressed();
        }    
    
    /**
     * In lockout, all three fields are disabled and the save button is relabelled as refresh.
     * Pressing it then re-runs onSaveButtonPressed, which re-checks lockout. Otherwise the fields
     * are re-enabled, except that SETUP_USER keeps the old password field disabled.
     */
    private void enablePasswordFields()
        {
        if(_passwordPolicy.isInLockedMode())
            {
            _view.setEnabled(OLD_PASSWORD_EDITTEXT, false);
            _view.setEnabled(NEW_PASSWORD2_EDITTEXT, false);
            _view.setEnabled(NEW_PASSWORD1_EDITTEXT, false);
            _view.setText(SAVE_BUTTON, ResourceString.ACTION_REFRESH.toString());
            }
        else
            {
            _view.setEnabled(OLD_PASSWORD_EDITTEXT, true);
            _view.setEnabled(NEW_PASSWORD2_EDITTEXT, true);
            _view.setEnabled(NEW_PASSWORD1_EDITTEXT, true);

            //Old password is not needed if setting up user
            if(_mode == Mode.SETUP_USER)
                {
                _view.setEnabled(OLD_PASSWORD_EDITTEXT, false);
                }
            _view.setText(SAVE_BUTTON, ResourceString.ACTION_SAVE.toString());
            }
        }
    
    private void onSaveButtonPressed()
        {
        String oldPassword  = _view.getEditText(OLD_PASSWORD_EDITTEXT);
        String newPassword1 = _view.getEditText(NEW_PASSWORD1_EDITTEXT);
        String newPassword2 = _view.getEditText(NEW_PASSWORD2_EDITTEXT);

            
            
        // Lockout is checked before any input, so no credential check runs while the policy
        // reports lockout.
        if(!_passwordPolicy.isInLockedMode())
            {
            // The fields are still disabled from an earlier lockout.
            if(!_view.getEnabled(NEW_PASSWORD1_EDITTEXT))
                {
                // On the first press after a lockout ends, this only re-enables the fields and
                // restores the save label. The user must press again to submit.
                enablePasswordFields();
                }
            else if(newPassword1.length() < 1)
                {
                // Only an empty new password is rejected here. Every other rule comes from the
                // policy check below.
                _view.showNotification(ResourceString.PASSWORD_TOO_SHORT.toString());
                }
            else if (!newPassword1.equals(newPassword2))
                {
                _view.showNotification(ResourceString.PASSWORD_MISMATCH.toString());
                _view.setText(NEW_PASSWORD2_EDITTEXT, "");
                _view.setText(NEW_PASSWORD1_EDITTEXT, "");
                }
            else //new passwords match
                { 
                //  First - check the new password against the policy
                if (!_passwordPolicy.isPasswordCompliant(newPassword1, true))
                    {
                    // The policy supplies its own error text. Both new fields are cleared, and the
                    // enable state is refreshed in case the check changed lockout.
                    _view.showMessageBox(_passwordPolicy.getErrorMessage(), IBaseView.IconType.ERROR);
                    _view.setText(NEW_PASSWORD2_EDITTEXT, "");
                    _view.setText(NEW_PASSWORD1_EDITTEXT, "");
                    
                    enablePasswordFields();
                    }
                else
                    {
                    // Validate old password...
                    IUserCredentials userCredentials = KeyStorageMulti.accountIsValid(_server, 
                                                                                      _username, 
                                                                                      _accountID, 
                                                                                      oldPassword, 
                                                                                      LegacyDBKey.getLegacyDBPassword(_server, _accountID));
                    // A null result means the old password did not open the account. The failure
                    // is counted by logInvalidAttempts, whose returned action chooses the response
                    // in handleInvalidPassword.
                    if (userCredentials == null)
                        {
                        // may map to system lockout.
                        
                        _view.setText(OLD_PASSWORD_EDITTEXT, "");
                        handleInvalidPassword(_passwordPolicy.logInvalidAttempts());
                        }
                    else //password is valid...
                        { 
                        // change password, show message, and close
                        if (KeyStorageMulti.isUserRegisteredForV19(_server, _accountID))
                            {
                                // cache the credentials for the server session
                                _system.RunningApplication().setUserCredentialCache(userCredentials);
                                
                                // change password at server
                                RslFalconSession falconSession = new RslFalconSession(_accountID, null, null, _server); 
                                // If the server change fails, the method returns before closing,
                                // wiping or resetting the attempt count. On success, execution
                                // falls through to the shared steps below, so the result code is
                                // set and close is called again.
                                if(!falconSession.changePassword(_view, oldPassword, newPassword1))
                                    return;
                            
                            // Close the edit screen - password has been changed
                    
                            setResultCode(BasePresenter.ResultCodes.Save);
                            _view.close(); //notify caller that we are done.
                            }
                        else
                            {
                            // Accounts not registered for V19 are changed only in local key
                            // storage. A confirmation box is shown before the shared steps run.
                            KeyStorageMulti.changePassword(_server, _accountID, oldPassword, newPassword1);
                            _view.showMessageBox(LibraryResourceString.Password_Changed_Msg.toString());
                            }
                        // Clear the database when user is being setup on the same device
                        if(_mode == Mode.SETUP_USER)
                            {
                            wipeData();
                            }

                        
                        // The attempt count is cleared after success, so earlier failures do not
                        // count toward a later lockout.
                        _passwordPolicy.resetCurrentAttempts();
                                           
                        setResultCode(BasePresenter.ResultCodes.Save);
                        _view.close(); //notify caller that we are done.
                        }
                    }
                }
            }
        else
            {
            enablePasswordFields();

            // The duration comes from the policy. For example, a value of 15 produces "...locked
            // out for 15 minutes."
            String message = "The maximum number of failed attempts allowed has " +
                            "been reached. The application has been locked out " +
                            "for " + 
                            (long) _passwordPolicy.getLockoutDuration().intValue() + 
                            " minutes.";
            _view.showNotification(message);
        
            }
        }

    /**
     * Maps the policy's action after a failed attempt. Nothing and Lockout behave the same: they
     * notify the user unless in SETUP_USER. WarnLastChanceBeforeWipe only shows a warning.
     * WipeData removes the user's data and shuts the application down.
     */
    private void handleInvalidPassword(PasswordPolicyBase.LockoutAction lockoutAction)
        {
        // Close the application if the lockout attempts have been exceeded.
        switch (lockoutAction)
            {
            case Nothing:
                // Need user to reenter password when forcing change for invalid attempt.
                if(_mode != Mode.SETUP_USER)
                    {
                    _view.showNotification(ResourceString.PASSWORD_CURRENT_INCORRECT.toString());
                    }
                break;
            case WarnLastChanceBeforeWipe:
                _view.showMessageBox(LibraryResourceString.Password_HardLockoutWarning.toString(), IBaseView.IconType.WARNING);
                break;
            case WipeData:
                wipeDataForUserLockout();
                break;
            case Lockout:
                // Need user to reenter password when forcing change for invalid attempt.
                if(_mode != Mode.SETUP_USER)
                    {
                    _view.showNotification(ResourceString.PASSWORD_CURRENT_INCORRECT.toString());
                    }
                break;
            }
        }
    
    /**
     * The database is closed before its file is deleted, then the log files are removed. Saved
     * accounts, credentials and the encryption key are kept. An IOException from the delete is
     * logged and reported as "not deleted". deleteLogFiles handles its own errors.
     */
    private void wipeData()
        {
        try
            {
            
            String dbPath = BusinessApplication.getApplication().getDatabasePath();
          
            
            // Close the database
            if (_db != null)
                _db.close();
                    
            // Delete the database file.
            FileUtils.delete(dbPath);
            
            // Also delete all log files.
            deleteLogFiles();
            

            // We do not delete the saved accounts, credentials, or encryption key
            
            // At this point, the database is gone.
            Logger.info("Database Deleted: ", dbPath);
            _view.showNotification(ResourceString.DATABASE_DELETED.toString());
        
            }
        catch (IOException e)
            {
            Logger.error(logTag(), e);
            _view.showNotification(ResourceString.DATABASE_NOT_DELETED.toString());
            }
        }

    /**
     * Fills a LogDirectoryInfo with zeroed counters and the file names in the log directory, then
     * hands it to Logger.deleteLogFiles and clears the last recorded WTF error. File.list returns
     * null if the path is not a readable directory. Any exception is logged and not rethrown, so
     * callers carry on.
     */
    protected void deleteLogFiles()
        {
        try
            {
            String dirPath = Logger.getLogDirPath();
            if (dirPath != null)
                {
                ILog.LogDirectoryInfo info = new ILog.LogDirectoryInfo();
                File dir = new File(dirPath);
    
                info._filesIncluded = 0;
                info._filesWithErrors = 0;
                info._files = dir.list();
                
                Logger.deleteLogFiles(info);
    
                Logger.setLastWtfError(null);
                }
            }
        catch (Exception e)
            {
            Logger.error(logTag(), e);
            }
        }
    
    /**
     * The Cancel result is set before either branch, so it applies whether the screen closes or
     * stays open. The screen closes only when some account or key already exists and the mode is
     * not FORCE_CHANGE. FORCE_CHANGE therefore always asks whether to exit.
     */
    private void onCancelButtonPressed()
        {
        setResultCode(BasePresenter.ResultCodes.Cancel);
        // If there are possible other users and we aren't force changing, then cancel
        if ( (KeyStorageMulti.hasAnyAccountsSetup() 
                || KeyStorage.doesKeyExists())
                && _mode != Mode.FORCE_CHANGE )
            _view.close();
        else
            {
            // Let the user decide if they want to exit the app?
            ResourceString info = ResourceString.CONFIRM_EXITRSL;
            Object msgResponse = _view.showMessageBox(info.toString(),  new ResourceString[] {ResourceString.ACTION_YES,ResourceString.ACTION_CANCEL}, IBaseView.IconType.WARNING);
            
            // Compares by identity against the enum constant. Choosing Cancel, or a null response,
            // leaves the screen open.
            if(null != msgResponse && ResourceString.ACTION_YES == msgResponse)
                {
                BusinessApplication.getApplication().prepareApplicationForShutdown();
                }
            }
        }

  /**
   * Wipes the account named in Settings, not the presenter's own server, username and account
   * fields. The user is marked deleted before the wipe, and another active user is chosen
   * afterwards.
   */
  private void wipeDataForUserLockout()
      {
      // Wipe the current user's application data.
      
      BusinessApplication.getApplication().setCurrentUserIsDeleted(true);
      BusinessApplication.getApplication().wipeApplicationDataForUser(Settings.SERVER_CODE.getValue(), 
                                                                      Settings.USERNAME.getValue(), 
                                                                      Settings.ACCOUNT_ID.getValue());
      // Set the active user to be one in the list of active users.
      BusinessApplication.getApplication().setActiveUserAfterCurrentUserIsDeleted();
      
      // Notify the user that an application wipe has occured and close the application
      _view.showMessageBox(LibraryResourceString.Password_HardLockoutApplicationWipe.toString(), IBaseView.IconType.WARNING);
      // The warning box is shown first. The view is then closed and the application prepared for
      // shutdown.
      _view.close();
      BusinessApplication.getApplication().prepareApplicationForShutdown(false);
      
      }
    }
