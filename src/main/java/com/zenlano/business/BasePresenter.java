/*
 * Supplies the default behaviour shared by presenters that drive an IBaseView. Nearly every view
 * callback here is a no-op or returns false, zero or null, so a subclass overrides only what it
 * handles. The view attaches itself through onCreatedFromView or setView. It starts the leave flow
 * through onBackRequestedFromView, which consults getCancelBehavior and may ask the user before
 * closing. The presenter tracks a result code and a closed flag; the flag gates creation and back
 * handling and sets the lifecycle state reported to observers.
 */
package com.zenlano.business;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenlano.business.resources.LibraryResourceString;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IApplication;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.interfaces.OrientationType;
import com.zenlano.interfaces.constants.AppPermission;

import java.util.List;
import java.util.Map;

public abstract class BasePresenter implements IBasePresenter, LifecycleOwner {
	
	public static final int MSGBOX_ICON_QUESTION = 301;
	public static final int MSGBOX_ICON_INFORMATION = 302;
	public static final int MSGBOX_ICON_WARNING = 303;
	public static final int MSGBOX_ICON_ERROR = 304;
	
	public static final String TITLE_COMPONENT_SEPARATOR = " - ";
	
	protected boolean		_initialized;
	protected IBaseView 	_view;
	/**
	 * Holds the int Code of a ResultCodes value; it starts at Error (-1) until setResultCode is
	 * called.
	 */
	protected int 			_resultCode;
	protected OrientationType _orientation;
	protected String		_cantStartReason;
	/**
	 * Set through viewHasBeenClosed. While true, onCreatedFromView does nothing, back requests are
	 * only logged, and getLifecycle reports DESTROYED.
	 */
	private boolean _viewHasBeenClosed;
	
	public enum ResultCodes
	{
		Error  (-1),
		Cancel (0),
		Save   (1);
		
		public final int Code;
		private ResultCodes(int code)
		{
			Code = code;
		}
	}

	//set once and globally available for the running application
	protected static ISystemAPI _system;
	
	/**
	 * Must be called before getApplication, which dereferences _system. Because the field is
	 * static, one value is shared by every presenter instance.
	 */
	public static void setSystemAPI(ISystemAPI system)
	{
		_system = system;
	}
	
	public static ISystemAPI getSystemAPI() { return _system; }
	
	public BasePresenter() {
	    _viewHasBeenClosed = false;
		_initialized = true;
		_resultCode = ResultCodes.Error.Code;
		_orientation = null;
	}

	@Override
	public void childFinished(IBasePresenter presenter) { }

    /**
     * Skipped entirely once the view has been marked closed. Otherwise the orientation-aware
     * onCreated hook runs before the single-argument one, and setDefaultTitle runs last. Both
     * hooks can therefore rely on _view and _orientation already being set.
     */
    @Override
    public final void onCreatedFromView(IBaseView view, OrientationType newOrientation) {

        if(viewIsInvalid())
            return;

        _view = view;
        _orientation = newOrientation;
        onCreated(view, newOrientation);
        onCreated(view);

        setDefaultTitle();
    }

    protected void onCreated(IBaseView view) { }
    protected void onCreated(IBaseView view, OrientationType newOrientation) { }

	@Override
	public int getListItemCount(int groupViewId) {return 0;}
	@Override
	public int getListItemCount(int groupViewId, int parentPosition) {return 0;}

	@Override
	public void onListItemClick(int groupViewId, int parentPosition, Object data) { }
	@Override
	public void onListItemClick(int groupViewId, int parentPosition, int position, Object data) { }
	/**
	 * A long click falls back to the matching plain click handler, so a subclass that overrides
	 * only onListItemClick handles both.
	 */
	@Override
	public void onListItemLongClick(int groupViewId, int parentPosition, int position, Object data) { 
		onListItemClick(groupViewId, parentPosition, position, data); 
	}
	@Override
	public void onListItemLongClick(int groupViewId, int parentPosition, Object data, long id) { 
		onListItemClick(groupViewId, parentPosition, data); 
	}
	@Override
	public void onListItemGroupCollapse(int groupViewId, int parentPosition) { }
	@Override
	public void onListItemGroupExpand(int groupViewId, int parentPosition) { }

	@Override
	public Object getListItemData(int groupViewId, int parentPosition, int position) { return null; }
	@Override
	public Object getListItemData(int groupViewId, int parentPosition) { return null; }

	public boolean onDateTimePressed(int buttonId, boolean isSet) { return false; }
	public boolean onTextEditChanged(int textEditId, String text) { return false; }

	@Override
	public void onDropDownItemSelected(int spinnerId, int position, String item, long id) { }

    @Override
    public boolean onListViewSelection(int listViewId, int position, long id) { return false; }

	public boolean onOptionsItemSelected( int itemId ) {
		return false;
	}

	public boolean onCheckedChanged(int id, boolean isChecked) { return false; }
	public boolean onButtonPressed(int id) { return false; }

	public void onMenuSetup() { }

	public void onListItemButtonClick(int buttonId, int parentPosition, Object listItemData, int position) { }

    public boolean onRadioButtonPressed(int groupId) { return false; }

	protected CancelQueryBehavior getCancelBehavior() {
		return CancelQueryBehavior.LEAVE;
	}

	/**
	 * Offers Save and Discard as the buttons. onBackRequested compares the returned object by
	 * reference against these same LibraryResourceString values.
	 */
	protected Object askCancelQuestion() {
		Object[] buttons =
		{
				LibraryResourceString.ACTION_SAVE, LibraryResourceString.ACTION_DISCARD,
		};
		
		return _view.showMessageBox(
				LibraryResourceString.ConfirmCancel_UnsavedChanges.toString(), 
				LibraryResourceString.ConfirmCancel_LeaveSaveOrStay.toString(), buttons, IBaseView.IconType.QUESTION);
	}

    protected void closeView() {
        _view.close();
    }

	// Called when the user chooses to save on leaving
	public void onSave()
	{
		// Closes the view without touching the result code, so the code keeps whatever was set
		// before.
		closeView();
	}

    @Override
    public boolean viewIsInvalid() {
        return _viewHasBeenClosed;
    }

    @Override
    public void viewHasBeenClosed(boolean viewHasBeenClosed) {
        _viewHasBeenClosed = viewHasBeenClosed;
    }

    // Called when the user chooses to discard on leaving
    public void onDiscard()
    {
    }

	/**
	 * Called by the view when back is requested.
	 */
	public void onBackRequestedFromView() {
        if (viewIsInvalid()) {
            Logger.info("BasePresenter", "Back requested but view has already been closed");
        } else {
            onBackRequested();
        }
    }

    /**
     * With ASK_LEAVE_SAVE_OR_STAY, a Save answer defers to onSave. A Discard answer sets the
     * result to Cancel (0), runs onDiscard and then closes. Any other answer leaves the view open.
     * For example, a subclass returning STAY only logs the request.
     */
    public void onBackRequested() {
        // Close the view, depending on what the cancel behavior is.
        switch (getCancelBehavior()) {
            case LEAVE:
                closeView();
                break;
            case STAY:
                Logger.info(logTag(), "Ignore back button request.");
                break;
            case ASK_LEAVE_SAVE_OR_STAY:
                Object answer = askCancelQuestion();
                if (answer == LibraryResourceString.ACTION_SAVE)
                    onSave();
                else if (answer == LibraryResourceString.ACTION_DISCARD) {
                    setResultCode(ResultCodes.Cancel);
                    onDiscard();
                    closeView();
                }
                break;
            // Reached only for a behavior constant not listed above.
            default:
                throw new IllegalArgumentException("Invalid query cancel behavior.");
        }
    }

	public void setResultCode(ResultCodes code)
	{
		// A null code is treated as Cancel, so _resultCode becomes 0.
		if (code == null)
			code = ResultCodes.Cancel;
		
		_resultCode = code.Code;
	}

	@Override
	public int getResultCode() {
		return _resultCode;
	}

	public void onIMEAction(int action, String value) {
		_view.hideSIP();
	}
	
	public IBaseView getView() {
		return _view;
	}
	
	/**
	 * The constructor sets _initialized to true, so this returns true unless a subclass clears the
	 * field; getCantStartReason then holds whatever reason was set.
	 */
	public boolean allowedToStart() {
		return _initialized;
	}
	
	/**
	 * Unlike onCreatedFromView, this does not check whether the view was closed; it stores the
	 * view and then runs onMenuSetup.
	 */
	@Override
	public final void setView(IBaseView view) {
		_view = view;
		onMenuSetup();		
	}
	
 
	
	public String getCantStartReason(){
		return _cantStartReason;
	}
	
	public void setCantStartReason(String reason){
		_cantStartReason = reason;
	}

	
	/**
	 * Gets access to a log tag that can be used to write to the log.
	 * @return the simple class name
	 */
	public String logTag() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns the app permissions required by this presenter, or null if none
	 */
	public List<AppPermission> getRequiredAppPermissions(){
		return null;
	}
	
	/**
	 * Requires setSystemAPI to have been called first.
	 */
	public IApplication getApplication(){
		return _system.RunningApplication();
	}

    /**
     * Each call builds a new Lifecycle wrapper. Observers are passed on to the view's own
     * lifecycle, which requires _view to be non-null and to implement LifecycleOwner, or the cast
     * fails. The reported state is only STARTED or DESTROYED and follows the closed flag rather
     * than the view.
     */
    @Override
    public Lifecycle getLifecycle() {
        return new Lifecycle() {
            @Override
            public void addObserver(LifecycleObserver observer) {
                ((LifecycleOwner)_view).getLifecycle().addObserver(observer);
            }

            @Override
            public void removeObserver(LifecycleObserver observer) {
                ((LifecycleOwner)_view).getLifecycle().removeObserver(observer);
            }

            @Override
            public State getCurrentState() {
                return (_viewHasBeenClosed) ? State.DESTROYED : State.STARTED;
            }
        };
    }

    @Override
    public void onSeekBarProgressChanged(int seekbarId, int progress, boolean fromUser) {
    }

    @Override
    public void onSeekBarStartTrackingTouch(int seekbarId) {
    }

    @Override
    public void onSeekBarStopTrackingTouch(int seekbarId) {
    }

	public void onTabChanged(int tabHostId, int tabId) {		
	}
	
	public void setDefaultTitle() {
	}

    public boolean onTableRowPressed(int tableId, int rowIndex, Object data) { 
    	return false; 
    }

    @Override
    public void onMultiSelectFinished(int ListboxId, int Action, Map<Integer, Object> selected) {
    }
    
    
}
