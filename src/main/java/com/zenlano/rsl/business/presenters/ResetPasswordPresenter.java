/*
 * Resets the user's password from a registration code and a new password typed twice. The save
 * action checks, in order: a blank code, the lockout state, whether the fields are enabled, an
 * empty password, a mismatch and then policy compliance. Only after all of these pass does it call
 * resetPassword on a new RslFalconSession, with this presenter as the caller. On success the
 * dialog closes with Save. An end-user error leaves the dialog open for another try, and an
 * aborted session closes it with Cancel. The session callbacks mostly end the view's
 * work-in-progress state.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.FalconAbortedException;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.business.BasePresenter;
import com.zenlano.business.MobileException;
import com.zenlano.business.PasswordPolicyBase;
import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.login.PasswordPolicyRSL;

/**
 * The logic to reset the user's password
 */
public final class ResetPasswordPresenter extends RSLBasePresenter implements IFalconSessionCaller
{
	/**
	 * View ids of the edit fields and buttons that the view maps to its controls.
	 */
	public static final int SERVER_CODE_EDIT        = 1;
	public static final int REGISTRATION_CODE_EDIT  = 2;
	public static final int NEW_PASSWORD1_EDIT      = 3;
	public static final int NEW_PASSWORD2_EDIT      = 4;
	public static final int USERNAME_EDIT			= 5;

	public static final int CHANGEPW_BUTTON = 200;
	public static final int CANCEL_BUTTON   = 201;

	private final String _server;
	private final String _username;
	private final int _accountID;
    private final PasswordPolicyBase _passwordPolicy;

    /**
     * accountID is unboxed into an int, so a null value throws NullPointerException here.
     */
    public ResetPasswordPresenter(String server, String username, Integer accountID)
	{
		_server = server;
		_username = username;
		_accountID = accountID;
        // The policy is built from the application settings and supplies the lockout state, the
        // compliance rules, their error message and the attempt reset.
        _passwordPolicy = new PasswordPolicyRSL(BusinessApplication.getApplication().getSettings());
	}

	@Override
	public void onCreated(final IBaseView baseActivity)
	{
		super.onCreated(baseActivity);

		// The fields are enabled and the button is labelled Reset before the length limits and
		// preset values are applied.
		enablePasswordFields();

		_view.setMaxLength(USERNAME_EDIT, 32);
		_view.setMaxLength(SERVER_CODE_EDIT, 32);
		_view.setMaxLength(REGISTRATION_CODE_EDIT, 16);
		_view.setMaxLength(NEW_PASSWORD1_EDIT, 16);
		_view.setMaxLength(NEW_PASSWORD2_EDIT, 16);
		_view.setText(SERVER_CODE_EDIT, _server);
		_view.setText(USERNAME_EDIT, _username);
	}

	@Override
	public boolean onButtonPressed(int viewId)
	{
		switch(viewId)
		{
		case CHANGEPW_BUTTON:
			onSaveButtonPressed();
			return true;
		case CANCEL_BUTTON:
			onCancelButtonPressed();
			return true;
		}

		// Ids other than the two buttons go to the base class.
		return super.onButtonPressed(viewId);
	}

    @Override
    public void onBackRequested()
    {
        onCancelButtonPressed();
    }

    @Override
	public void onIMEAction(int actionId, String editTextText)
	{
        // Any IME action submits the form, whatever its actionId.
        onSaveButtonPressed();
    }

	private void enablePasswordFields()
	{
		_view.setEnabled(REGISTRATION_CODE_EDIT, true);
		_view.setEnabled(NEW_PASSWORD1_EDIT, true);
		_view.setEnabled(NEW_PASSWORD2_EDIT, true);
		_view.setText(CHANGEPW_BUTTON, LibraryResourceString.ACTION_RESET.toString());
	}

	private void onSaveButtonPressed()
	{
        String registrationCode	= _view.getEditText(REGISTRATION_CODE_EDIT);
        String newPassword1	    = _view.getEditText(NEW_PASSWORD1_EDIT);
        String newPassword2	    = _view.getEditText(NEW_PASSWORD2_EDIT);

        if (Utilities.isNullOrEmpty(registrationCode))
        {
            _view.showNotification(String.format(ResourceString.FIELD_CANT_BE_BLANK.toString(), ResourceString.SetupCodeLabel.toString()));
            return;
        }

        //If the application is locked out then the fields need to be re-enabled
        if (_passwordPolicy.isInLockedMode())
        {
            // While the policy is locked, the save stops here with the lockout duration in
            // minutes, before any password is checked.
            enablePasswordFields();
            _view.showNotification("The maximum number of failed attempts allowed has been reached. The application has been locked out for " + (long)_passwordPolicy.getLockoutDuration().intValue() + " minutes.");
            return;
        }

        // If the password field is disabled, this press only enables the fields, and the next
        // press runs the remaining checks.
        if(!_view.getEnabled(NEW_PASSWORD1_EDIT))
        {
            enablePasswordFields();
            return;
        }

        // Only an empty password is rejected here; length and content rules come from the policy
        // check below.
        if (newPassword1.length() < 1)
        {
            _view.showNotification(ResourceString.PASSWORD_TOO_SHORT.toString());
            return;
        }

        // On a mismatch both fields are cleared so that the user re-enters the pair.
        if (!newPassword1.equals(newPassword2))
        {
            _view.showNotification(LibraryResourceString.Password_Mismatch.toString());
            _view.setText(NEW_PASSWORD2_EDIT, "");
            _view.setText(NEW_PASSWORD1_EDIT, "");
            return;
        }

        if(!_passwordPolicy.isPasswordCompliant(newPassword1, true))
        {
            _view.showMessageBox(_passwordPolicy.getErrorMessage(), IBaseView.IconType.ERROR);
            _view.setText(NEW_PASSWORD2_EDIT, "");
            _view.setText(NEW_PASSWORD1_EDIT, "");
            enablePasswordFields();
            return;
        }

		try
		{
			// A new session is created for each attempt against the stored server, with this
			// presenter receiving its callbacks.
			RslFalconSession session = new RslFalconSession(_accountID, null, this, _server);
			session.resetPassword(_view, _username, registrationCode, newPassword1);

            //Password change succeeded
            _view.showMessageBox(LibraryResourceString.Password_Reset_Msg.toString());
            // Reached only when resetPassword returns without throwing; the policy's attempt count
            // is then reset.
            _passwordPolicy.resetCurrentAttempts();
            setResultCode(BasePresenter.ResultCodes.Save);
            _view.close();
		}
        //Thrown in cases where we can go back and re-enter the information
        catch(FalconEndUserException ex)
        {
            // The dialog stays open so the user can correct the code or the password and try
            // again.
            _view.showMessageBox(ex.getMessage(), IBaseView.IconType.ERROR);
        }
        catch (FalconAbortedException ex)
        {
            // An aborted session closes the dialog with Cancel instead of Save.
            setResultCode(BasePresenter.ResultCodes.Cancel);
            _view.close();
        }
	}

	private void onCancelButtonPressed()
	{
		// Closes without setting a result code here.
		_view.close();
	}

    @Override
    public void onUpdateProgress(int worked)
    {
        throw new UnsupportedOperationException("Change password doesn't use a progress indicator.");
    }

    @Override
    public void onSessionAborted(Throwable th)
    {
        // End-user errors are shown, aborts are ignored and any other failure is logged; every
        // path then ends the work-in-progress state.
        if(th instanceof FalconEndUserException)
        {
            _view.showMessageBox(th.getMessage());
        }
        else if (th instanceof FalconAbortedException)
        {
            //pass
        }
        else
        {
            Logger.error("Falcon", th);
        }
        _view.finishWorkInProgress();
    }

    @Override
    public void onSessionWarning(Throwable th)
    {
        if(th instanceof FalconEndUserException)
        {
            _view.showMessageBox(th.getMessage());
        }
        _view.finishWorkInProgress();
    }

	@Override
	public void onSessionSuccessful()
	{
		_view.finishWorkInProgress();
	}

	@Override
	public void showMessageBox(String message, IBaseView.IconType type,
			IBaseView.FalconResponseType responseType)
	{
		// This presenter shows session messages through onSessionAborted and onSessionWarning, so
		// this overload throws if it is ever called.
		throw new MobileException("Change password is not expected to call this method.");
	}

	//Do nothing -- don't care about these
	@Override
	public void performAdditionalTaskAfterUploadCompleted() {}
	@Override
	public void setCurrentTask(CurrentAction currentTask) {}
}
