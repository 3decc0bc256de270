/*
 * Drives a screen that runs one Falcon session. On first creation it checks the network state,
 * then starts the subclass's session, and the session reports back through the
 * IFalconSessionCaller callbacks for progress, abort, warning and success. Those callbacks update
 * fields guarded by _currentTaskLock and post refreshUI to the business thread, which repaints the
 * progress bar, task icons, action button and status box from those fields. The action button and
 * the back key share one path: while it means Abort it confirms and stops the session without
 * waiting, and once it means Close it stops the session and closes the view. After a successful
 * session it may offer a valet update if a message is stored in settings.
 */
package com.zenlano.rsl.business;

import com.zenlano.android.communications.FalconAbortedException;
import com.zenlano.android.communications.FalconEndUserException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.android.communications.ValetUpdateThread;
import com.zenlano.business.BasePresenter;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.presenters.RSLValetPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.login.ChangePasswordPresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

/**
 * Subclasses supply startFalconSession and ResetSessionScreen; each ITask in the constructor's
 * array must return an index inside _taskIcons and a view id that can take an image.
 */
public abstract class RSLFalconSessionBasePresenter extends RSLBasePresenter implements IFalconSessionCaller
{
    //View ids of the session screen
    public static final int PROGRESS = 1001;
    public static final int ACTION_BUTTON = 1002;
    public static final int CURRENT_TABLE = 1003;
    public static final int STATUS_BOX = 1004;
    public static final int STATUS_TEXT = 1005;

    /**
     * ForceChangePassword makes onSessionAborted return early, before any status message or Close
     * caption is set, and resets the reason to Undefined.
     */
    public static enum CancelReason
    {
        Undefined,
        ForceChangePassword,
    }

    /**
     * Each constant carries the caption written to ACTION_BUTTON; onButtonPressed and
     * onBackRequested switch on the current value.
     */
    public static enum ActionButtonMeaning {
        CANCEL     ("Abort"),
        CLOSE      ("Close");

        public final String _buttonText;

        ActionButtonMeaning(String buttonText) {
            _buttonText = buttonText;
        }
    }

    protected CancelReason _cancelReason;

    /**
     * Guards the session state read by refreshUI and written by onStart, onSessionAborted and
     * onSessionSuccessful.
     */
    protected final Object _currentTaskLock = new Object();
    protected IFalconSessionCaller.CurrentAction _currentTask = IFalconSessionCaller.CurrentAction.NOTHING;
    public interface ITask
    {
        int getIndex();
        int getPresenterID();
    }

    /**
     * Icon code per task, indexed by ITask.getIndex; every entry starts at 1021, and
     * onSessionSuccessful sets only the last one to 1020.
     */
    protected final int[] _taskIcons;

    private int _progressBarPercent = 0;
    private String _statusMessage   = null;
    /**
     * Read as the re-entry guard in onStart; only onSessionAborted and onSessionSuccessful set it
     * back to false.
     */
    private volatile boolean _running = false;
    protected boolean _aborted      = false;
    private boolean _awaitingAbort  = false;
    private boolean _started        = false;
    private ActionButtonMeaning _actionButtonMeaning = ActionButtonMeaning.CANCEL;
    private final ITask[] _tasks;

    protected final RslFalconSession _rslFalconSession;
    protected final String _logTag; //used for debugging purposes
    protected final String _sessionName; //used for logging text ex. 'Download'

    public RSLFalconSessionBasePresenter(RslState state, String sessionName, String logTag, ITask[] tasks)
    {
        super(state);

        // This presenter is passed as the session's caller, so the session's callbacks arrive at
        // the overrides below.
        _rslFalconSession = new RslFalconSession(_rslstate.getACID(), _db, this, null);
        _logTag           = logTag;
        _sessionName      = sessionName;
        _tasks            = tasks;

        // A null task list gives an empty icon array.
        if (tasks != null)
        {
            _taskIcons = new int[tasks.length];
            for (int i=0;i<_taskIcons.length;i++)
                _taskIcons[i] = 1021;
        }
        else
            _taskIcons = new int[0];
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // _started keeps the network check and onStart to the first onCreated; later calls only
        // repaint.
        if (!_started)
        {
            _started = true;
            // When handleNetworkState returns true the view closes and the session is never
            // started, while _started stays true.
            if (NetworkStateHelper.handleNetworkState(_view, _system.Network().getNetworkState(), _system))
            {
                _view.close();
                return;
            }
            onStart();
        }

        refreshUI();
    }

    protected void refreshUI()
    {
        synchronized (_currentTaskLock)
        {
            // A negative percent hides the progress bar instead of drawing it.
            if (_progressBarPercent >= 0)
                _view.setProgressPercent(PROGRESS, _progressBarPercent);
            else
                _view.setVisible(PROGRESS, IBaseView.VisibilityType.GONE);

            //Show task icons
            for (final ITask task : _tasks)
            {
                int ti = _taskIcons[task.getIndex()];
                // After an abort, a task whose stored icon is 1022 is drawn as 1054; the stored
                // value itself is left unchanged.
                if (_aborted && ti == 1022)
                {
                    _view.setImage(task.getPresenterID(), 1054);
                }
                else
                {
                    _view.setImage(task.getPresenterID(), _taskIcons[task.getIndex()]);
                }
            }

            //Set the action button text
            _view.setText(ACTION_BUTTON, _actionButtonMeaning._buttonText);

            // Close state: the button is enabled and the status box is shown with icon 6001 after
            // an abort or 6002 otherwise; the text is set only when a message exists.
            if (_actionButtonMeaning == ActionButtonMeaning.CLOSE)
            {
                //make enable
                _view.setEnabled(ACTION_BUTTON, true);

                //Show status and set it's icon
                _view.setVisible(STATUS_BOX, IBaseView.VisibilityType.VISIBLE);
                if (_aborted)
                {
                    _view.setVisible(RSLFalconSessionBasePresenter.PROGRESS, IBaseView.VisibilityType.INVISIBLE);
                    _view.setImage(STATUS_BOX, 6001);
                }
                else
                    _view.setImage(STATUS_BOX, 6002);

                if (_statusMessage != null)
                    _view.setText(STATUS_TEXT, _statusMessage);
            }
            else
            {
                // Abort state: while an abort is pending the bar is removed and the button reads
                // "Aborting..." and stays disabled until _awaitingAbort is cleared.
                _view.setVisible(STATUS_BOX, IBaseView.VisibilityType.INVISIBLE);
                if (_awaitingAbort)
                {
                    _view.setVisible(RSLFalconSessionBasePresenter.PROGRESS, IBaseView.VisibilityType.GONE);
                    _view.setText(RSLFalconSessionBasePresenter.ACTION_BUTTON, "Aborting...");
                    _view.setEnabled(RSLFalconSessionBasePresenter.ACTION_BUTTON, false);
                }
            }
        }
    }

    /**
     * Defers the repaint through postBusiness so session callbacks do not redraw the view
     * themselves.
     */
    protected void refreshUIonBusinessThread(){
        BusinessApplication.getApplication().postBusiness(new Runnable()
        {
            @Override
            public void run()
            {
                refreshUI();
            }
        });
    }

    /**
     * Writes the caption at once, without taking _currentTaskLock.
     */
    protected void setActionButtonMeaning(final ActionButtonMeaning actionButtonMeaning){
        _actionButtonMeaning = actionButtonMeaning;
        _view.setText(ACTION_BUTTON, _actionButtonMeaning._buttonText);
    }

    @Override
    public void childFinished(IBasePresenter presenter)
    {
        // The screen is reset before the child's result is handled.
        ResetSessionScreen();

        //called when the session requires the user to change his password
        if (presenter instanceof ChangePasswordPresenter)
        {
            // A Save result stops the session and closes this view; any other result warns the
            // user and restarts the application.
            if (presenter.getResultCode() == BasePresenter.ResultCodes.Save.Code) //User changed his password
                this.cleanUp();
            else
            {
                RSLFalconSessionUtility.PromptUserChangePassword(_view);
                RestartApplication();
            }
        }
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        // Returns false while an abort is pending.
        if(_awaitingAbort)
            return false;

        if (buttonId == RSLFalconSessionBasePresenter.ACTION_BUTTON)
        {
            // Both meanings go to onBackRequested, which chooses between confirming an abort and
            // closing.
            switch (_actionButtonMeaning)
            {
                case CANCEL:
                    onBackRequested();
                    break;
                case CLOSE:
                    onBackRequested();
                    break;
                default:
                    throw new UnsupportedValueException(_actionButtonMeaning);
            }
        }
        return true;
    }

    protected abstract void startFalconSession();
    protected abstract void ResetSessionScreen();

    protected void onStart()
    {
        //guard clause
        synchronized (_currentTaskLock) {
            // Only one start at a time: a second call returns here until the session ends through
            // onSessionAborted or onSessionSuccessful.
            if (_running)
                return;

            _running = true;
            _statusMessage = null;
            _aborted = false;
            _currentTask = CurrentAction.NOTHING;
        }

        // Order: repaint with the reset state, show Abort, stop the location listeners, then start
        // the subclass's session.
        refreshUI();

        setActionButtonMeaning(ActionButtonMeaning.CANCEL);

        // Stop all the location listeners
        _system.Location().stopAllAsync();

        startFalconSession();
    }

    @Override
    public void onBackRequested()
    {
        if (_awaitingAbort)
            return;

        switch (_actionButtonMeaning)
        {
            case CANCEL:
                ResourceString ret = _view.showMessageBox(
                    "Cancel the " + _sessionName.toLowerCase() + "?",
                    new ResourceString[]{
                            ResourceString.ACTION_CONTINUE,
                            ResourceString.ACTION_ABORT},
                    IBaseView.IconType.WARNING);
                // The background service is marked idle and _awaitingAbort disables the button
                // before the stop request is sent without blocking; _awaitingAbort is cleared in
                // onSessionAborted or onSessionSuccessful.
                if (ret == ResourceString.ACTION_ABORT)
                {
                    _system.BackgroundService().setIsIdle();

                    _awaitingAbort = true;
                    refreshUIonBusinessThread();
                    _rslFalconSession.stopWithoutWait();
                }
                break;
            case CLOSE:
                cleanUp();
                break;
            default:
                throw new UnsupportedValueException(_actionButtonMeaning);
        }
    }

    protected void cleanUp()
    {
        stopSession();
        _view.close();
    }

    /**
     * Unlike the Abort path, this calls stop rather than stopWithoutWait.
     */
    protected void stopSession()
    {
        _system.BackgroundService().setIsIdle();
        _rslFalconSession.stop();
    }

    @Override
    public void onUpdateProgress(int progress)
    {
        // Written outside the lock; the posted runnable reads the field when it runs, so after
        // several quick updates a repaint shows the latest value.
        _progressBarPercent = progress;

        BusinessApplication.getApplication().postBusiness(
        //only the progress bar is updated here, not the whole UI
            new Runnable()
            {
                @Override
                public void run()
                {
                    _view.setProgressPercent(PROGRESS, _progressBarPercent);
                }
            }
        );
    }

    @Override
    public void onSessionAborted(Throwable e)
    {
        synchronized (_currentTaskLock)
        {
            _awaitingAbort = false;
            _aborted = true;
            _running = false;
        }

        // In this case _aborted is cleared and _running stays false, but the button keeps its
        // caption and no status message is set.
        if (_cancelReason == CancelReason.ForceChangePassword)
        {
            _aborted = false;
            _cancelReason = CancelReason.Undefined;
            return;
        }

        // The status text depends on the throwable: with session name "Download", a
        // FalconAbortedException gives "Download cancelled.", a FalconEndUserException shows its
        // own message, and anything else is logged as an error with a generic failure text.
        if (e instanceof FalconAbortedException)
        {
            _statusMessage = _sessionName + " cancelled.";
            Logger.warning(_logTag , _statusMessage);
        }
        else if (e instanceof  FalconEndUserException) {
            Logger.warning(_logTag, e);
            _statusMessage = e.getMessage();
        }
        else
        {
            Logger.error(_logTag, e);
            _statusMessage = _sessionName + " failed unexpectedly.";
        }

        setActionButtonMeaning(ActionButtonMeaning.CLOSE);
        System.gc();
        refreshUIonBusinessThread();
    }

    @Override
    public void onSessionWarning(Throwable t)
    {
        // Warnings take exactly the same path as aborts.
        onSessionAborted(t);
    }

    @Override
    public void onSessionSuccessful()
    {
        synchronized (_currentTaskLock)
        {
            // Only the last task's icon is changed; the others keep their current codes.
            _taskIcons[_taskIcons.length - 1] = 1020;
            _actionButtonMeaning = ActionButtonMeaning.CLOSE;
            _statusMessage = _sessionName + " successful.  Elapsed time: "
                   + ((_rslFalconSession.getElapsedTime() / 1000) + " seconds");
            _aborted = false;
            _awaitingAbort = false;
            _running = false;
        }

        System.gc();

        // Settings are reloaded before the posted valet prompt reads DB_VALET_MESSAGE_FROM_FALCON.
        Settings.reloadSettings();
        _rslstate.Agent.setAcid(_rslstate.Info.getAcid());

        refreshUIonBusinessThread();

        // Posted after the repaint; the prompt is skipped if the view is no longer valid, and any
        // exception is logged under "Valet" instead of escaping the runnable.
        BusinessApplication.getApplication().postBusiness(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (viewIsInvalid())
                    {
                        Logger.info(logTag(), "Not nagging about valet because view was closed.");
                        return;
                    }
                    askIfWantToValet();
                }
                catch (Exception e)
                {
                    Logger.error("Valet", e);
                }
            }
        });
    }

    private void askIfWantToValet()
    {
        // Only a non-null, non-empty message triggers the prompt, and that text is the prompt
        // itself.
        boolean hasMessage = Settings.DB_VALET_MESSAGE_FROM_FALCON.getValue() != null
                            && Settings.DB_VALET_MESSAGE_FROM_FALCON.getValue().length() > 0;

        if (!hasMessage)
            return;

        String message = Settings.DB_VALET_MESSAGE_FROM_FALCON.getValue();
        ResourceString res = getView().showMessageBox(message, new ResourceString[] {
                ResourceString.ACTION_UPDATE, ResourceString.ACTION_CANCEL },
                IBaseView.IconType.QUESTION);

        boolean updateNow = res == ResourceString.ACTION_UPDATE;

        // Update opens the valet screen for an APK download; Cancel does nothing.
        if (updateNow)
        {
            // show the valet UI
            RSLValetPresenter valetPresenter = new RSLValetPresenter(ValetUpdateThread.DownloadType.DOWNLOAD_APK);
            getView().startView(RslViewType.Valet, valetPresenter);

        }
    }

    @Override
    public void showMessageBox(String errorMessage, IBaseView.IconType icon, IBaseView.FalconResponseType responseType)
    {
        // Messages tagged FORCEPASSWORDCHANGE are not shown here.
        if (responseType != IBaseView.FalconResponseType.FORCEPASSWORDCHANGE)
            _view.showMessageBox(errorMessage, icon);
    }

    /**
     * The FalconEndUserException routes through onSessionAborted, which sets the status message
     * and the Close caption before the session is stopped and the view closed.
     */
    protected void RestartApplication()
    {
        onSessionAborted(new FalconEndUserException());
        cleanUp();
        // restart the app
        BusinessApplication.getApplication().restartApplication(500, null);
    }
}
