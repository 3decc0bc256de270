/*
 * Collects an optional comment, writes it to the log, and runs a blocking log-file upload session.
 * When the session finishes, it shows either a success notification or an error. Session callbacks
 * set _uploadSuccess and _errorMessage, which onSave reads after waitForSessionToComplete returns.
 * A forced password change sets _passwordChanged, which suppresses that result message. The
 * ChangePasswordPresenter outcome then either closes the screen or restarts the application.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.business.BasePresenter;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.NetworkStateHelper;
import com.zenlano.rsl.business.RSLFalconSessionUtility;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslFalconSession;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.login.ChangePasswordPresenter;

public final class LogFileUploadPresenter
extends RslTextEntryPresenter
implements IFalconSessionCaller
{
    /**
     * Created on the first save and reused by later saves.
     */
    private RslFalconSession _rslFalconSession = null;
    private boolean _uploadSuccess = false;
    private boolean _passwordChanged = false;
    private String _errorMessage = null;

    private final RslState _rslState;
    private final IDatabase _db;

    public LogFileUploadPresenter(
            final RslState rslstate,
            final IDatabase db,
            final String clientID)
    {
        super(rslstate, clientID, 7900);
        _rslState = rslstate;
        _db = db;
        setHintWhenEmpty("Please provide some information to help us diagnose the problem more quickly.");
        setSaveButtonText(ResourceString.ACTION_UPLOAD.toString());
        setCancelButtonText(ResourceString.ACTION_CANCEL.toString());
    }

    @Override
    public void onSave()
    {
        // When the helper returns true, the save stops here and nothing is logged or uploaded.
        if(NetworkStateHelper.handleNetworkState(_view, _system.Network().getNetworkState(),_system))
        	return;

        // Edit control 2 holds the comment text.
        _result = _view.getEditText(2);

        //make sure if its required there is something in the field
        if (_required && (_result == null || _result.length() == 0))
        {
            _view.showMessageBox("You must enter a value.");
        }
        else
        {
        	//if results not null, save comment to log file
        	if( (_result != null) && (_result.trim().length() != 0 ) )
        	{
        		Logger.info("LOG FILE UPLOAD COMMENT", _result);
        	}
        	// initialize a falcon session variable
        	if (_rslFalconSession == null)
        	{ 
        		_rslFalconSession = new RslFalconSession(
        			_rslState.getACID(),
        			_db,
        			this,
        			null);
       		}

        	//go ahead and upload!
            _rslFalconSession.startLogFileUploadSession();
            // Blocks until the session ends, so the callback flags are settled before they are
            // read below.
            _rslFalconSession.waitForSessionToComplete();

        	// upon return from session complete, 
        	//		if the user changed their password, don't do the following block within the if statement.

            if (!_passwordChanged)
            {
                if (_uploadSuccess)
                {
                    _view.showNotification("Log file upload successful");
                    _view.close();
                }
                else
                {
                    // Shows the message stored by onSessionAborted.
                    _view.showMessageBox(_errorMessage, IBaseView.IconType.ERROR);
                }
            }
        }
    }

    @Override
    public void childFinished(IBasePresenter presenter)
    {
        // Children of any other type are ignored.
        if (presenter instanceof ChangePasswordPresenter)
        {
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code)
            {
                // A saved new password marks the background service idle, sets the flags so no
                // upload result is shown, stops the session and closes this screen.
                _system.BackgroundService().setIsIdle();

                _passwordChanged = true;
                _uploadSuccess = false;

                _rslFalconSession.stop();

                _view.close();
            }
            else
            {
                // Without a saved password, the user is prompted and the application restarts.
                RSLFalconSessionUtility.PromptUserChangePassword(_view);
                restartApplication();
            }
        }
    }

    @Override
    public void onBackRequested()
    {
        _result = _view.getEditText(2);

        //make sure if its required there is something in the field
        if (_required && (_result == null || _result.length() == 0))
        {
            _view.showMessageBox("You must enter a value.");
        }
        else
        {
	        // Confirmation is asked only for a changed, non-blank comment. Otherwise the screen is
	        // cancelled directly.
	        if (dataHasChanged() &&
	    		(_result != null) && (_result.trim().length() != 0))
	        {
	            Object action = _view.showMessageBox(
	                    "Upload Comment Changed",
	                    "Do you want to cancel this upload or upload with this comment?",
	                    new ResourceString[] {ResourceString.ACTION_UPLOAD, ResourceString.ACTION_CANCEL},
	                    IBaseView.IconType.QUESTION );
	            // Any return other than the two actions leaves the screen open.
	            if (action == ResourceString.ACTION_UPLOAD)
	            {
	                onSave();
	            }
	            else if (action == ResourceString.ACTION_CANCEL)
	            {
	                cancel();
	            }
        	}
	        else
	        {
                cancel();
	        }
        }
    }

    @Override
    public void onSessionAborted(Throwable t)
    {
        _uploadSuccess = false;

        // End-user exceptions supply their own message. Any other throwable gets a generic error
        // text.
        if (t instanceof FalconEndUserException)
        {
            _errorMessage = t.getMessage();
        }
        else
        {
            _errorMessage = "An unexpected error occurred";
        }
     }

    @Override
    public void onSessionWarning(Throwable t)
    {
        // Warnings are treated as failures, with the same message rules as an abort.
        onSessionAborted(t);
    }

    @Override
    public void onSessionSuccessful()
    {
        _uploadSuccess = true;
    }

    @Override
    public void onUpdateProgress(int position)
    {
    }

    @Override
    public void setCurrentTask(CurrentAction task)
    {
    }

    @Override
    public void performAdditionalTaskAfterUploadCompleted()
    {
    }

    @Override
    public void showMessageBox(String message, IBaseView.IconType iconType, IBaseView.FalconResponseType falconResponseType) {
        // A forced password change suppresses the upload result and starts the password prompt. If
        // that prompt returns false, the user is told and the application restarts.
        if (falconResponseType == IBaseView.FalconResponseType.FORCEPASSWORDCHANGE)
        {
            _passwordChanged = true;
            _uploadSuccess = false;

            if (!RSLFalconSessionUtility.forceUserToChangePasswordPrompt(_view, _rslFalconSession))
            {
                RSLFalconSessionUtility.PromptUserChangePassword(_view);
                restartApplication();
            }
        }
        else
        {
            _view.showMessageBox(message, iconType);
        }
    }

    /**
     * Marks the background service idle and stops the session without waiting for it. Then it asks
     * the application to restart with a delay argument of 500.
     */
    private void restartApplication()
    {
        _system.BackgroundService().setIsIdle();
        _rslFalconSession.stopWithoutWait();
        BusinessApplication.getApplication().restartApplication(500L, null);
    }
}
