package com.zenlano.rsl.business;

import com.zenlano.android.communications.FalconAbortedException;
import com.zenlano.android.communications.FalconException;
import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.presenters.RSLValetPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;

/**
 * Base class for presenters that run a Falcon session and show its progress.
 * 
 */
public abstract class FalconSessionBasePresenter extends RSLBasePresenter implements IFalconSessionCaller
{
    /*
     * UI Constants
     */
    public static final int PROGRESS = 1001;
    public static final int ACTION_BUTTON = 1002;
    public static final int CURRENT_TABLE = 1003;
    public static final int STATUS_BOX = 1004;
    public static final int STATUS_TEXT = 1005;

    /**
     * Guard for what method is running at the current time
     */
    protected final Object _currentTaskLock = new Object();

    /**
     * What the session is currently working on
     */
    protected CurrentAction _currentTask = CurrentAction.NOTHING;
    
    /**
     * What percent the progress bar should show
     */
    protected int _progressBarPercent = 0;
    
    /**
     * The messages to display when the view is visible
     */
    protected String _statusMessage = null;
    
    /**
     * flag so we only kick it off once (has the session already been started)
     */
    protected volatile boolean _running = false;
    
    /**
     * If the session was aborted, this should be true
     */
    protected boolean _aborted = false;

    /**
     * If the abort button was pressed, but the abort thread has not finished
     * tearing itself down, this will be true
     */
    protected boolean _awaitingAbort = false;

    /**
     * Set on the first onCreated only, so a recreated view does not start the session again.
     */
    private boolean _started = false;
    
    static protected enum ActionButtonMeaning {
        CANCEL("Abort"),
        CLOSE("Close");

        public final String _buttonText;
        ActionButtonMeaning(String text){ _buttonText = text; }
    };
    
    /**
     * getIndex selects the slot in _taskIcons; getPresenterID is the view element that shows that
     * icon.
     */
    protected interface ITask { public int getIndex(); public int getPresenterID(); }

    /**
     * What the action button should say and do now
     */
    protected ActionButtonMeaning _actionButtonMeaning = ActionButtonMeaning.CANCEL;
    
    /**
     * Built during field initialisation, before the constructor body runs, so it uses whatever
     * _rslstate and _db hold at that point.
     */
    protected final RslFalconSession   _rslFalconSession = new RslFalconSession(_rslstate.getACID(), _db, this, null);
    protected final String _logTag;
    protected final String _sessionName;
    protected final ITask[] _tasks;
    protected final int[] _taskIcons;
    
    public FalconSessionBasePresenter(RslState pcstate, String sessionName, String logTag, ITask[] tasks)
    {
        super(pcstate);
        _logTag = logTag;
        _sessionName = sessionName;
        _tasks = tasks;
        // A null task list gives an empty icon array, but refreshUI still loops over _tasks and
        // needs a non-null list.
        if (tasks != null)
        {
            _taskIcons = new int[tasks.length];
            for (int i = 0; i < _taskIcons.length; i++)
                _taskIcons[i] = 1021;
        }
        else
        {
            _taskIcons = new int[0];
        }
    }

    @Override
    protected void onCreated(IBaseView baseView)
    {
        super.onCreated(baseView);
        
    	if (!_started)
    	{
    		_started = true;
			// When the network check reports a handled state, the view closes before the session
			// starts.
			if(NetworkStateHelper.handleNetworkState(_view, _system.Network().getNetworkState(), _system))
			{
				_view.close();
				return;		
			}
	    	onStart();
    	}
    	
        refreshUI();
    }
    
    
    /**
     * Updates the UI fields to reflect presenter state.
     */
    protected void refreshUI()
    {
        synchronized (_currentTaskLock)
        {
            // A negative percent hides the progress bar instead of drawing it.
            if (_progressBarPercent >= 0)
                _view.setProgressPercent(PROGRESS, _progressBarPercent);
            else
                _view.setVisible(PROGRESS, IBaseView.VisibilityType.GONE);
    
            for(ITask task :  _tasks)
            {
                // Each task's index has to lie within _taskIcons, which has one slot per task.
                int iconID = _taskIcons[task.getIndex()];
                // After an abort, a task still showing icon 1022 is drawn as 1054 instead.
                if (_aborted && iconID == 1022)
                    _view.setImage(task.getPresenterID(), 1054);
                else
                    _view.setImage(task.getPresenterID(), _taskIcons[task.getIndex()]);
            }

            _view.setText(ACTION_BUTTON, _actionButtonMeaning._buttonText);
            
            // CLOSE means the session has ended, so the status box appears and shows the outcome.
            if (_actionButtonMeaning == ActionButtonMeaning.CLOSE)
            {
                _view.setEnabled(ACTION_BUTTON, true);
                _view.setVisible(STATUS_BOX, IBaseView.VisibilityType.VISIBLE);
                if (_aborted)
                {
                    _view.setVisible(PROGRESS, IBaseView.VisibilityType.INVISIBLE);
                    _view.setImage(STATUS_BOX, 6001);
                }
                else
                {
                    _view.setImage(STATUS_BOX, 6002);
                }
                            
                if (_statusMessage != null)
                    _view.setText(STATUS_TEXT, _statusMessage);
            }
            else
            {
                _view.setVisible(STATUS_BOX, IBaseView.VisibilityType.INVISIBLE);
                // When an abort is pending, the button is disabled and relabelled so it cannot be
                // pressed a second time.
                if (_awaitingAbort)
                {
                    _view.setVisible(PROGRESS, IBaseView.VisibilityType.GONE);
                    _view.setText(ACTION_BUTTON, "Aborting...");
                    _view.setEnabled(ACTION_BUTTON, false);
                }
            }
        }
    }
    
    /**
     * Runs the refreshUI method on business thread instead of UI thread
     */
    protected void refreshUIonBusinessThread()
    {
        // Session callbacks can arrive on other threads, so the refresh is posted to the business
        // thread.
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
     * Puts the provided text on the action button.
     */
    protected void setActionButtonMeaning(ActionButtonMeaning meaning)
    {
        _actionButtonMeaning = meaning;
        _view.setText(ACTION_BUTTON, _actionButtonMeaning._buttonText);
    }
    
    /**
     * Handles the OnPressed events of the ActionButton:
     *     Cancel - just call onBackRequested.
     *     Close - call onBackRequested, which closes the form.
     *     
     * @return boolean whether the event was handled internally or not.
     */
    @Override
    public boolean onButtonPressed(int id)
    {
        boolean eventConsumed = true;
        
        // While an abort is pending, presses are reported as not handled.
        if (_awaitingAbort)
            return false;
        
        if (id == ACTION_BUTTON)
        {
        	// Both meanings route through onBackRequested, and it picks what to do from the
        	// current meaning.
        	switch (_actionButtonMeaning)
        	{
        	case CANCEL : 
        		onBackRequested();
        		break;
        	case CLOSE : 
        		onBackRequested(); 
        		break;
        	default:
        		throw new UnsupportedValueException(_actionButtonMeaning);
        	}
        }        
        
        return eventConsumed;
    }

    /**
     * Method to override for when the session logic starts up.
     */
    protected void onStart()
    {
        synchronized (_currentTaskLock)
        {
            // The flag is checked and set under the lock so only one caller starts the session.
            if (_running)
                return;
            
            _running = true;
            _statusMessage = null;
            _aborted = false;
            _currentTask = CurrentAction.NOTHING;
        }
        refreshUI();        
        setActionButtonMeaning(ActionButtonMeaning.CANCEL);
        // Location updates stop before the session begins.
        _system.Location().stopAllAsync();       
        startFalconSession();
    }
    
    protected abstract void startFalconSession();
    
    @Override
    public abstract void setCurrentTask(CurrentAction task);
    
    @Override
    public void onBackRequested()
    {
        if (_awaitingAbort)
            return;
        
        switch (_actionButtonMeaning)
        {
            case CANCEL: //Falcon is still running, so we must prompt user if they really wanna quit, then abort
                ResourceString answer =  _view.showMessageBox("Cancel the " + _sessionName.toLowerCase() + "?",
                        new ResourceString[] { ResourceString.ACTION_CONTINUE, ResourceString.ACTION_ABORT }, IBaseView.IconType.WARNING);
                if (answer == ResourceString.ACTION_ABORT)
                {
                    // The flag is set before the non-blocking stop, so a second back press returns
                    // early.
                    _awaitingAbort = true; //set this immediately
                    refreshUIonBusinessThread();
                    _rslFalconSession.stopWithoutWait();
                }
                break;
            case CLOSE: //Falcon is already finished so just close the view.
                // Here stop is the blocking call, and it runs before the view closes.
                _rslFalconSession.stop();
                _view.close();
                break;
            default: throw new UnsupportedValueException(_actionButtonMeaning);
        }
    }
    
    @Override
    public void onUpdateProgress(int percentComplete)
    {
        // The field is written on the caller's thread; the posted runnable reads whatever value it
        // holds when it runs.
        _progressBarPercent = percentComplete;
        BusinessApplication.getApplication().postBusiness(new Runnable()
        {
            @Override
            public void run()
            {
                _view.setProgressPercent(PROGRESS, _progressBarPercent);
            }
        });
    }

    @Override
    public void onSessionAborted(Throwable ex)
    {
        // State flags change under the lock so refreshUI never sees a half-updated mix.
        synchronized(_currentTaskLock)
        {
            _awaitingAbort = false;
            _aborted = true;
            _running = false;
        }
        
        // A user cancel, a Falcon error and any other throwable each get their own message and log
        // level.
        if (ex instanceof FalconAbortedException)
        {
            _statusMessage = _sessionName + " cancelled.";
            Logger.warning(_logTag, _statusMessage);
        }
        else if (ex instanceof FalconException)
        {
            Logger.warning(_logTag, ex);
            _statusMessage = ex.getMessage();
        }
        else
        {
            Logger.error(_logTag, ex);
            _statusMessage = _sessionName + " failed unexpectedly.";
        }
        
        setActionButtonMeaning(ActionButtonMeaning.CLOSE);
        System.gc();
        refreshUIonBusinessThread();
    }
    
    @Override
    public void onSessionSuccessful()
    {
        synchronized(_currentTaskLock)
        {
            // Only the last task's icon changes on success; the others keep what they were set to
            // during the session.
            _taskIcons[_taskIcons.length-1] = 1020;
            _actionButtonMeaning = ActionButtonMeaning.CLOSE;
            // Elapsed time comes in milliseconds and is truncated to whole seconds, so 65400 ms
            // shows as 65.
            _statusMessage = _sessionName + " successful.  Elapsed time: " + (_rslFalconSession.getElapsedTime() / 1000L ) + " seconds";
            _aborted = false;
            _awaitingAbort = false;
            _running = false;
        }
        System.gc(); // Collect garbage after session completes
        refreshUIonBusinessThread();
        
        // Runs after the success UI is posted.
        RSLValetPresenter.launchValetIfClientWantsToUpgradeToMinVersion(this);
    }
    
    @Override
    public void showMessageBox(final String msg, final IBaseView.IconType type, final IBaseView.FalconResponseType responseType)
    {
        _view.showMessageBox(msg, type);
    }
}
