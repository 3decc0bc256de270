/*
 * Runs a renew (upload then download) session through the base Falcon session presenter and shows
 * its progress as five on-screen steps. As the session reports each action, setCurrentTask maps it
 * to one of the steps and updates the shared icon array under a lock. startFalconSession and
 * onSessionSuccessful share one flag, so that an ICD creation date missing at start is written
 * only after a successful session. A forced password change stops the session and sends the user
 * to change the password, or restarts the application if that screen cannot be reached.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.business.BasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ICD;
import com.zenlano.rsl.business.RSLFalconSessionBasePresenter;
import com.zenlano.rsl.business.RSLFalconSessionUtility;
import com.zenlano.rsl.business.RslState;

/**
 * Common class to handle Renewing (uploading/downloading) data
 */
public final class  RenewPresenter extends RSLFalconSessionBasePresenter
{

    /**
     * View ids of the step check controls, passed into UserSteps as each step's presenter id.
     */
    public static final int CHECK_CONNECTING = 1;
    public static final int CHECK_UPLOADING = 2;
    public static final int CHECK_DOWNLOADING = 3;
    public static final int CHECK_INDEXING = 4;
    public static final int CHECK_CLEAN_UP = 5;

    /**
     * Set by startFalconSession when no ICD creation date exists, and cleared only by
     * onSessionSuccessful, so an aborted session leaves it set.
     */
    private boolean 		_icdDownloadNeeded = false;

    /**
     * Each step pairs its slot in _taskIcons (index 0 to 4, in declaration order) with the view id
     * of its check control.
     */
    private enum UserSteps implements ITask
    {
        //Steps shown on screen: icon index and check view id
        CONNECTING (0, CHECK_CONNECTING),
        UPLOADING (1, CHECK_UPLOADING),
        DOWNLOADING (2, CHECK_DOWNLOADING),
        INDEXING (3, CHECK_INDEXING),
        CLEANUP (4, CHECK_CLEAN_UP);

        private final int _index;
        private final int _presenterID;

        UserSteps(int index, int presenterID)
        {
            _index = index;
            _presenterID = presenterID;
        }

        @Override
        public int getPresenterID()
        {
            return _presenterID;
        }

        @Override
        public int getIndex()
        {
            return _index;
        }
    }

    public RenewPresenter(RslState rslState)
    {
        // All five steps are passed in declaration order, which matches the indices that
        // setCurrentTask uses with getIndex.
        super(rslState, "Sync", "Renew", UserSteps.values());
    }

    /**
     * Function called upon successful upload and download completion
     */
    @Override
    public void onSessionSuccessful()
    {
        super.onSessionSuccessful();

        // The creation date is recorded only when it was missing at session start and the whole
        // session has succeeded.
        if(_icdDownloadNeeded)
        {
            ICD.insertICDDatabaseCreationDate();
            _icdDownloadNeeded = false;
        }
        setResultCode(BasePresenter.ResultCodes.Save);

        _system.BackgroundService().setIdleNotification("Synchronize Complete");
    }

    /**
     * Function to start a FalconSession
     */
    @Override
    protected void startFalconSession()
    {
        // The check runs before startRenew, so the flag reflects the database state before this
        // session downloads anything.
        if(ICD.getICDDatabaseCreationDate() == null)
            _icdDownloadNeeded = true;

        _rslFalconSession.startRenew();
        _system.BackgroundService().setBusyNotification("Starting Synchronize...");
    }

    /**
     * Call if the upload fails
     */
    @Override
    public void onSessionAborted(Throwable th)
    {
        // The idle notification is set before the base class handles the abort.
        _system.BackgroundService().setIdleNotification("An error occurred during the Sync");

        super.onSessionAborted(th);
    }
    /**
     * Custom handler for the current session task
     */
    @Override
    public void setCurrentTask(IFalconSessionCaller.CurrentAction currentTask)
    {
        // Holding the lock keeps _currentTask and the icon array consistent with other code that
        // synchronizes on _currentTaskLock.
        synchronized (_currentTaskLock)
        {
            _currentTask = currentTask;
            // 1001 is the top bar; task icons: 1020 finished, 1021 idle, 1022 in progress
            switch (_currentTask)
            {
                case CONNECTING:
                case AUTHENTICATING:
                case COMPATIBILITY:
                    _system.BackgroundService().setBusyNotification("Synchronize in progress...");
                    _taskIcons[UserSteps.CONNECTING.getIndex()] = 1022;
                    break;
                // Each phase marks the previous step finished and its own step in progress. For
                // example, DOWNLOADING sets UPLOADING to finished and DOWNLOADING to in progress,
                // and leaves CONNECTING as an earlier case set it.
                case UPLOADING:
                case UPLOAD_CLEANUP:
                    _view.setVisible(1001, IBaseView.VisibilityType.VISIBLE);
                    _taskIcons[UserSteps.CONNECTING.getIndex()] = 1020;
                    _taskIcons[UserSteps.UPLOADING.getIndex()] = 1022;
                    break;
                case DOWNLOAD_DELETE:
                case DOWNLOADING:
                case DOWNLOAD_COMMIT:
                    _view.setVisible(1001, IBaseView.VisibilityType.VISIBLE);
                    _taskIcons[UserSteps.UPLOADING.getIndex()] = 1020;
                    _taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1022;
                    break;
                case INDEXING:
                    _view.setVisible(1001, IBaseView.VisibilityType.GONE);
                    _taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1020;
                    _taskIcons[UserSteps.INDEXING.getIndex()] = 1022;
                    break;
                case PROMPT_FORCEPASSWORDCHANGE:
                    // The cancel reason is recorded and the session stopped before the prompt, so
                    // no further steps run while the user changes the password.
                    _cancelReason = CancelReason.ForceChangePassword;
                    stopSession();
                    if(!RSLFalconSessionUtility.forceUserToChangePasswordPrompt(_view, _rslFalconSession))
                    {
                        //If we can't navigate to change password -- restart the app.
                        RSLFalconSessionUtility.PromptUserChangePassword(_view);
                        RestartApplication();
                    }
                    break;
                case COMPACTING:
                case FINAL_CLEANUP:
                    _view.setVisible(1001, IBaseView.VisibilityType.GONE);
                    _taskIcons[UserSteps.INDEXING.getIndex()] = 1020;
                    _taskIcons[UserSteps.CLEANUP.getIndex()] = 1022;
                    break;
                // NOTHING puts every step back to idle, whatever state the steps were in.
                case NOTHING:
                    _view.setVisible(1001, IBaseView.VisibilityType.GONE);
                    // Set all the tasks back to idle
                    for(int i = 0; i< _taskIcons.length; i++)
                    {
                        _taskIcons[i] = 1021;
                    }
                    break;
            }
            // The refresh runs inside the lock after every action, including any action that no
            // case lists.
            refreshUIonBusinessThread();
        }
    }

    @Override
    public void showMessageBox(String message,IBaseView.IconType type,
                               IBaseView.FalconResponseType responseType)
    {
        //We show the message to the user all the time except in the case of a password change
        if(responseType != IBaseView.FalconResponseType.FORCEPASSWORDCHANGE)
            _view.showMessageBox(message, type);

    }

    /**
     * Function to be run after upload completes
     */
    @Override
    public void performAdditionalTaskAfterUploadCompleted()
    {
        //Nothing else we need to do here for renew
    }

    /**
     * Function used to reset the screen
     */
    @Override
    protected void ResetSessionScreen()
    {
        // Only the CONNECTING icon is reset to idle here; the other steps keep their icons until
        // setCurrentTask changes them.
        _aborted = false;
        _view.setVisible(1001, IBaseView.VisibilityType.GONE);
        _taskIcons[UserSteps.CONNECTING.getIndex()] = 1021;
        setActionButtonMeaning(RSLFalconSessionBasePresenter.ActionButtonMeaning.CANCEL);
        refreshUI();
    }

}
