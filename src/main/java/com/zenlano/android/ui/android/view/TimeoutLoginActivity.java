/*
 * Asks for the stored agent's password after an inactivity timeout and unlocks the application
 * when the account checks out. onCreate stops the timeout service, builds the password policy from
 * settings and reads the username and server_code extras. onClick rejects lockout mode, empty
 * input and a non-numeric agent ID, then verifies the account through KeyStorageMulti using a key
 * from LegacyDBKey. A valid password that meets the policy resets the attempt count, unlocks the
 * application and may wipe inactive users; a wrong password goes to handleWrongPassword, which can
 * escalate to wiping this user's data. Dialog text travels through a Bundle under BUNDLE_MESSAGE.
 */
package com.zenlano.android.ui.android.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.ui.android.R;
import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Client;
import com.zenlano.core.KeyStorageMulti;
import com.zenlano.core.Logger;
import com.zenlano.core.NoTableException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.ISettings;

import lib.core.crypto.LegacyDBKey;

public class TimeoutLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private String _username;
    private String _serverCode;
    private TextView _textPassword;
    /**
     * onCreate replaces this with a policy built from the application settings; the default
     * instance is only what exists before that.
     */
    private PasswordPolicyBase _passwordPolicyBase = new PasswordPolicyBase();

    private static final String BUNDLE_MESSAGE = "message";
    /**
     * Ids for the managed dialogs: onCreateDialog builds each id once, and onPrepareDialog sets
     * its text every time it is shown.
     */
    private static final int DLG_ERROR = 0;
    private static final int DLG_APPWIPE_LOCKOUT = 1;
    private static final int DLG_APPWIPE_INACTIVITY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BaseApplication application = (BaseApplication) getApplication();
        // The timeout service is stopped while the prompt is on screen.
        application.getSystem().cancelTimeoutService();
        _passwordPolicyBase = new PasswordPolicyBase(application.getSettings(), true);

        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so this activity has to be launched with extras,
        // as TimeoutLoginReceiver does.
        _username = extras.getString("username");
        _serverCode = extras.getString("server_code");

        setContentView(R.layout.timeout_login);
        
        // Find all the ui elements
        TextView textAgent = (TextView)findViewById(R.id.login_AccountID);
        TextView textMessage = (TextView)findViewById(R.id.login_Message);
        _textPassword = (TextView)findViewById(R.id.login_Password);
        Button buttonLogin = (Button)findViewById(R.id.login_Login);
        
        // assign actions       
        buttonLogin.setOnClickListener(this);
        textAgent.setText(_username);
        textMessage.setText(Client.Client.toString() + " has been locked due to inactivity. Please enter your password to resume your current session.");
    }
    
    @Override
    public void onClick(View v)
    {
        // Get and validate the inputs
        String password = _textPassword.getText().toString();

        // Lockout is checked before the password, so no account check runs and no failed attempt
        // is logged while locked.
        if (_passwordPolicyBase.isInLockedMode())
        {
            Bundle b = new Bundle();
            b.putString(BUNDLE_MESSAGE, _passwordPolicyBase.getLockOutMessage());
            showDialog(DLG_ERROR, b);
            return;
        }

        if(password.length() < 1)
        {   
            Bundle b = new Bundle();
            b.putString(BUNDLE_MESSAGE, getResources().getString(R.string.Password_Empty));
            showDialog(DLG_ERROR, b); 
            return;
        }

        int username = 0;
        try
        {
            // For example, "1042" parses to 1042, while "ab12" shows the non-numeric error dialog
            // and stops the login.
            username = Integer.parseInt(_username);
        }
        catch (NumberFormatException e)
        {
            Bundle b = new Bundle();
            b.putString(BUNDLE_MESSAGE, "Non-numeric agent ID: " + _username);
            showDialog(DLG_ERROR, b);
            return;
        }
        
        // Compute the legacy database password used to verify the account
        String passwordHash = LegacyDBKey.getLegacyDBPassword(_serverCode, username);
        
        // Make sure the account is right
        if (KeyStorageMulti.accountIsValid(_serverCode, _username, username, password, passwordHash) != null)
        {
        	try
            {
                // If the password breaks policy and the change-password screen is launched, this
                // activity finishes without unlocking here.
                if (!isPasswordChanging(password))
                {
                    _passwordPolicyBase.resetCurrentAttempts();
                    BaseApplication app = (BaseApplication)getApplication();
                    app.setLocked(false);

                    // Inactive users are wiped before the decision; if that leaves a message, the
                    // dialog is shown and its OK button finishes the activity.
                    app.wipeApplicationDataForInactiveUsers();
                    if (!Utilities.isNullOrEmpty(app.getInactiveUsersMessage()))
                    {
                        showDialog(DLG_APPWIPE_INACTIVITY);
                    } else {
                        finish();
                    }
                }
            }
            catch (NoTableException e)
            {
                // The exception is only logged, and the activity stays open.
                Logger.info("Login", e.getMessage());
            }
        }
        else
        {
        	handleWrongPassword();
        }
    }
    
    private void handleWrongPassword()
    {
    	Bundle b;
        // Records the failed attempt and returns the escalation step to take.
        PasswordPolicyBase.LockoutAction lockoutAction = _passwordPolicyBase.logInvalidAttempts();
        switch (lockoutAction)
        {
        	// Nothing and Lockout both show the same incorrect-password text.
        	case Nothing:
        	case Lockout:
        		b = new Bundle();
                b.putString(BUNDLE_MESSAGE, getResources().getString(R.string.Password_Incorrect));
                showDialog(DLG_ERROR, b); 
        		break;

        	case WarnLastChanceBeforeWipe:
        		b = new Bundle();
                b.putString(BUNDLE_MESSAGE, LibraryResourceString.Password_HardLockoutWarning.toString());
                showDialog(DLG_ERROR, b); 
    			break;
    		
        	case WipeData:
        	{
        		wipeDataForUserLockout();
        		break;
        	}
        }
    }

    /**
     * Returns true only when the password fails policy and the change-password screen was
     * launched, in which case the field is cleared and the activity finishes. A password that
     * fails policy without a launch returns false, so the caller goes on to unlock.
     */
    private boolean isPasswordChanging(String password)
    {
        if(!_passwordPolicyBase.isPasswordCompliant(password, false))
        {
            boolean changingPassword = _passwordPolicyBase.launchChangePassword();
            if (changingPassword)
            {
                _textPassword.setText("");
                finish();
            }
            return changingPassword;
        }
        return false;
    }
    
    @Override
    protected Dialog onCreateDialog(int id,  Bundle args)
    {        
        // Each dialog gets an empty message so AlertDialog creates a message view that
        // onPrepareDialog can fill later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.HCHBBaseAlertDialogTheme);
        
        switch (id)
        {
            case DLG_ERROR:
                builder.setTitle("Error");
                builder.setMessage("");
                
                builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                
                return builder.create();

            case DLG_APPWIPE_LOCKOUT:
                builder.setTitle("Warning");
                builder.setMessage("");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();

                    // Finishes first, then prepares the application for shutdown, because this
                    // user's data has been wiped.
                    finish();

                    BaseApplication app = (BaseApplication)getApplication();
                    app.prepareApplicationForShutdown(false);

                });

                return builder.create();

            case DLG_APPWIPE_INACTIVITY:
                builder.setTitle("Warning");
                builder.setMessage("");

                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                    // If the current user was deleted, prepare the application for shutdown
                    BaseApplication app = (BaseApplication)getApplication();
                    // Shutdown is prepared only when the inactive-user wipe removed the current
                    // user.
                    if(app.getCurrentUserIsDeleted())
                    {
                        app.prepareApplicationForShutdown(false);
                    }
                });

                return builder.create();

            default:
                return null;
        }
    }
    
    @Override
    protected void onPrepareDialog(int id,  Dialog dialog,  Bundle args)
    {
        Bundle b;
        AlertDialog a = (AlertDialog)dialog;

        switch (id)
        {
            case DLG_ERROR:
                b = args;
                // DLG_ERROR must be shown with a Bundle, because its text comes only from args.
                a.setMessage(b.getString(BUNDLE_MESSAGE));
                break;

            case DLG_APPWIPE_LOCKOUT:
                a.setMessage(LibraryResourceString.Password_HardLockoutApplicationWipe.toString());
                break;

            case DLG_APPWIPE_INACTIVITY:
                BaseApplication app = (BaseApplication)getApplication();
                a.setMessage(app.getInactiveUsersMessage());
                break;
        }
    }

    private void wipeDataForUserLockout()
    {
        BaseApplication app = (BaseApplication)getApplication();

        // The server, agent and account identifiers of the user to wipe are read from CONFIG
        // settings.
        String server = app.getSettings().getValue("server", ISettings.SettingType.CONFIG);
        String agentId = app.getSettings().getValue("username", ISettings.SettingType.CONFIG);
        String accountId = app.getSettings().getValue("accountID", ISettings.SettingType.CONFIG);

        // Order matters: the user is marked deleted, the data is wiped, another active user is
        // picked, and only then is the dialog whose OK button prepares shutdown shown.
        app.setCurrentUserIsDeleted(true);
        app.wipeApplicationDataForUser(server, agentId, accountId);
        app.setActiveUserAfterCurrentUserIsDeleted();

        showDialog(DLG_APPWIPE_LOCKOUT);
    }
}
