/*
 * Base for registration screens. It collects the server code, user name, registration code and two
 * password fields from the view, validates them, and calls the subclass's register between the
 * start and finish of a work-in-progress indicator. The user may skip the password and register
 * only the device, which clears both passwords. The constructor's server code and user name
 * pre-fill the form, and the getters expose the values read at the last save.
 */
package com.zenlano.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;

public abstract class RegistrationBasePresenter extends BasePresenter
{
    public static final int SERVER_CODE_EDIT = 101;
    public static final int USERNAME_EDIT = SERVER_CODE_EDIT + 1;
    public static final int REGISTRATION_CODE_EDIT = USERNAME_EDIT + 1;
    public static final int PASSWORD1_EDIT = REGISTRATION_CODE_EDIT + 1;
    public static final int PASSWORD2_EDIT = PASSWORD1_EDIT + 1;

    public static final int REGISTER_BUTTON = 200;
    public static final int CANCEL_BUTTON = REGISTER_BUTTON + 1;

    /**
     * Tracks whether the indicator is showing, so finishWorkInProgress can be called safely when
     * none was started.
     */
    private boolean _isWorkInProgressRunning = false;

    // STATE
    private String _serverCode;
    private String _userName;
    private String _registrationCode;
    private String _password1;
    private String _password2;

    private boolean _initialized = false;

    protected String registrationOutcome = "Registration Complete";

    public RegistrationBasePresenter(String serverCode, String userName)
    {
        _serverCode = serverCode;
        _userName = userName;
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        // Length limits for the edits; both password fields share the same limit.
        _view.setMaxLength(SERVER_CODE_EDIT, 64);
        _view.setMaxLength(USERNAME_EDIT, 50);
        _view.setMaxLength(REGISTRATION_CODE_EDIT, 64);
        _view.setMaxLength(PASSWORD1_EDIT, 30);
        _view.setMaxLength(PASSWORD2_EDIT, 30);

        // Only non-null values are written, so the other fields keep whatever the view already
        // shows.
        if (!_initialized)
        {
            if (_serverCode != null)
            {
                _view.setText(SERVER_CODE_EDIT, _serverCode);
            }
            if (_userName != null)
            {
                _view.setText(USERNAME_EDIT, _userName);
            }
            if (_registrationCode != null)
            {
                _view.setText(REGISTRATION_CODE_EDIT, _registrationCode);
            }
        }
    }

    /**
     * Returns true only when registration may go ahead. Missing required fields set a reason, but
     * the password question is still asked first, and a later mismatch reason overwrites the
     * missing-fields one, so only one message appears.
     */
    private boolean validate()
    {
        String reason = null;
        if (Utilities.isNullOrEmpty(_serverCode)
                || Utilities.isNullOrEmpty(_userName)
                || Utilities.isNullOrEmpty(_registrationCode))
        {
            reason = LibraryResourceString.REGISTER_MISSING_ITEMS.toString();
        }

        // check Password(s)
        if (Utilities.isNullOrEmpty(_password1) || Utilities.isNullOrEmpty(_password2))
        {
            String[] responses = { "Enter Password", "Register Device Only" };
            // Any answer other than "Enter Password" clears both passwords, which skips the
            // mismatch check and makes get_password return null.
            String response = _view.showMessageBox(
                "A password is required to register a user; however you may register just the device at this time.",
                responses, IBaseView.IconType.QUESTION);
            if (response == "Enter Password")
                return false;
            else
                _password1 = _password2 = null;
        }
        // For example "abc" and "abd" fail here, while the two nulls left by device-only
        // registration pass.
        if (_password1 != null && !_password1.equals(_password2))
        {
            reason = LibraryResourceString.Password_Mismatch.toString();
        }

        if (reason != null)
        {
            _view.showMessageBox(reason);
            return false;
        }

        return true;
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case REGISTER_BUTTON:
                onSave();
                break;
            case CANCEL_BUTTON:
                onBackRequested();
                break;
            default:
                return super.onButtonPressed(buttonId);
        }

        return true;
    }

    /**
     * Every press re-reads all fields from the view, replacing the constructor values, before
     * validating.
     */
    @Override
    public void onSave()   //registration button pressed
    {
        // get data
        _serverCode = _view.getEditText(SERVER_CODE_EDIT);
        _userName = _view.getEditText(USERNAME_EDIT);
        _registrationCode = _view.getEditText(REGISTRATION_CODE_EDIT);
        _password1 = _view.getEditText(PASSWORD1_EDIT);
        _password2 = _view.getEditText(PASSWORD2_EDIT);

        if( !validate() ) return;

        // The finally dismisses the indicator even when register throws.
        try
        {
            startWorkInProgress();

            register();
        }
        finally
        {
            finishWorkInProgress();
        }

    }

    protected abstract void register();

    protected void startWorkInProgress()
    {
        _isWorkInProgressRunning = true;
        _view.startWorkInProgress("Registering device");
    }

    protected void finishWorkInProgress()
    {
        // Checking the flag keeps a repeated call from finishing the indicator twice.
        if (_isWorkInProgressRunning)
        {
            _view.finishWorkInProgress();
            _isWorkInProgressRunning = false;
        }
    }

    public String get_serverCode()
    {
        return _serverCode;
    }

    public String get_userName()
    {
        return _userName;
    }

    public String get_registrationCode()
    {
        return _registrationCode;
    }

    /**
     * Only the first password is exposed; after validation it either equals the second or is null.
     */
    public String get_password()
    {
        return _password1;
    }

}
