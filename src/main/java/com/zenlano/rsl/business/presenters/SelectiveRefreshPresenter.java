/*
 * Runs a Falcon refresh of chosen tables into either the main or the ICD database, tracking four
 * user steps with icons. If no tables were passed in, onStart lets the user pick from the schema's
 * renew tables; picking all of them requests a full refresh. startFalconSession closes the view
 * when nothing is selected, and otherwise starts the refresh and sets a busy notification.
 * setCurrentTask maps session phases onto step icons and progress-bar visibility under
 * _currentTaskLock, then refreshes the UI. On success, an ICD target stores its creation date, and
 * the result becomes Save.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.android.communications.IFalconSessionCaller;
import com.zenlano.business.BasePresenter;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.ISchema;
import com.zenlano.interfaces.ITableInfo;
import com.zenlano.interfaces.structs.PickerItem;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ICD;
import com.zenlano.rsl.business.RSLFalconSessionBasePresenter;
import com.zenlano.rsl.business.RSLFalconSessionUtility;
import com.zenlano.rsl.business.RslState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SelectiveRefreshPresenter extends RSLFalconSessionBasePresenter {

	// ====================================================================================
	// Instance Variables
	// ====================================================================================
	private final List<String> _selectedTables = new ArrayList<String>();
	/**
	 * True only when the user picked every listed table in getTables; passed to startRefresh.
	 */
	private boolean _fullRefresh = false;
	/**
	 * Defaults to Main in the state-only constructor; it decides the post-success work in
	 * onSessionSuccessful.
	 */
	private final ITableInfo.TableDB _refreshDB;

	// ====================================================================================
	// Sub Classes
	// ====================================================================================
	public static final int CHECK_CONNECTING = 12;
	/**
	 * View ids of the step rows, paired with the steps in UserSteps.
	 */
	public static final int CHECK_DOWNLOADING = 13;
	public static final int CHECK_INDEXING = 14;
	public static final int CHECK_CLEAN_UP = 15;

	/**
	 * Each step pairs its slot in _taskIcons with its row's view id; values() order is handed to
	 * the base.
	 */
	private static enum UserSteps implements ITask {
		CONNECTING(0, CHECK_CONNECTING),
		DOWNLOADING(1, CHECK_DOWNLOADING),
		INDEXING(2, CHECK_INDEXING),
		CLEANUP(3, CHECK_CLEAN_UP);

		private final int _index;
		private final int _presenterID;

		UserSteps(final int index, final int presenterID) {
			_index = index;
			_presenterID = presenterID;
		}

		@Override
		public int getPresenterID() {
			return _presenterID;
		}

		@Override
		public int getIndex() {
			return _index;
		}
	}

	// ====================================================================================
	// Constructors
	// ====================================================================================
	public SelectiveRefreshPresenter(final RslState state) {
		super(state, "Selective Refresh", "Refresh", UserSteps.values());
		_refreshDB = ITableInfo.TableDB.Main;
	}

	public SelectiveRefreshPresenter(final RslState state, final String[] tables, final ITableInfo.TableDB refreshDB) {
		super(state, "Selective Refresh", "Refresh", UserSteps.values());
		// An empty array leaves the list empty, so onStart prompts exactly as with the other
		// constructor.
		Collections.addAll(_selectedTables, tables);
		_refreshDB = refreshDB;
	}

	// ====================================================================================
	// FalconSession Overrides
	// ====================================================================================
	@Override
	protected synchronized void onStart() {
		// The prompt runs before the base start, so _selectedTables is filled first.
		if (_selectedTables.isEmpty())
			getTables();

		super.onStart();
	}

	@Override
	protected void startFalconSession() {
		// For example, a dismissed picker becomes an empty list, and the view closes without
		// starting a refresh.
		if (_selectedTables.isEmpty())
			_view.close();
		else {
			_rslFalconSession.startRefresh(_selectedTables, _refreshDB, _fullRefresh);
			_system.BackgroundService().setBusyNotification("Starting Selective Refresh...");
		}
	}

	@Override
	public void onSessionAborted(final Throwable exception) {
		_system.BackgroundService().setIdleNotification("An error occurred during the Selective Refresh");
		super.onSessionAborted(exception);
	}

	@Override
	public void onSessionSuccessful() {
		super.onSessionSuccessful();
		
		// The ICD target records its creation date and Main needs nothing. Any other value throws
		// after the base success handling has already run, leaving the result code unset.
		switch (_refreshDB) {
		case ICD:
			ICD.insertICDDatabaseCreationDate();
			break;
			
		case Main:
			break;
		default:
			throw new UnsupportedValueException(String.format("Unknown external DB! - %s", _refreshDB));
		}

		
		
		setResultCode(BasePresenter.ResultCodes.Save);
		_system.BackgroundService().setIdleNotification("Selective Refresh Complete");
	}

	private void getTables() {
		// The indicator covers only the schema read and ends before the picker waits on the user.
		_view.startWorkInProgress("Loading tables...");

		// Cleared so that repeated calls cannot duplicate entries.
		_selectedTables.clear();
		final ISchema schema = BusinessApplication.getApplication().getSchema();
		final List<PickerItem> tables = new ArrayList<PickerItem>();
		for (ITableInfo tableInfo : schema.getRenewTables())
			tables.add(new PickerItem(tableInfo.getTableName(), false));

		_view.finishWorkInProgress();

		List<PickerItem> selectedItems = _view.selectFromMultipleList(_sessionName, "Select Tables to Refresh",
				tables, true);

		if (selectedItems == null)
			selectedItems = new ArrayList<PickerItem>();

		// For example, with 5 renew tables, selecting 5 gives a full refresh and selecting 4 does
		// not. With 0 tables, 0 == 0 is true, but the empty selection closes the view anyway.
		_fullRefresh = (selectedItems.size() == tables.size());

		for (PickerItem selectedItem : selectedItems) {
			_selectedTables.add(selectedItem.Name);
		}
	}

    @Override
    public void performAdditionalTaskAfterUploadCompleted(){
    }

	// ====================================================================================
	// Presenter Overrides
	// ====================================================================================
	// View id 1001 is the progress bar; icons: 1020 done, 1021 pending, 1022 working
	@Override
	public void setCurrentTask(final IFalconSessionCaller.CurrentAction task) {
		// The lock is held while the task and icons change and through the UI refresh.
		synchronized (_currentTaskLock) {
			_currentTask = task;

			// Several session phases fold into one step; for example, DOWNLOAD_DELETE, DOWNLOADING
			// and DOWNLOAD_COMMIT all mark Connecting done and Downloading working.
			switch (_currentTask) {
			case CONNECTING:
			case AUTHENTICATING:
			case COMPATIBILITY:
				_system.BackgroundService().setBusyNotification("Selective Refresh in progress...");
				_taskIcons[UserSteps.CONNECTING.getIndex()] = 1022;
				break;

			case DOWNLOAD_DELETE:
			case DOWNLOADING:
			case DOWNLOAD_COMMIT:
				_view.setVisible(1001, IBaseView.VisibilityType.VISIBLE);
				_taskIcons[UserSteps.CONNECTING.getIndex()] = 1020;
				_taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1022;
				break;

			case INDEXING:
				_view.setVisible(1001, IBaseView.VisibilityType.GONE);
				_taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1020;
				_taskIcons[UserSteps.INDEXING.getIndex()] = 1022;
				break;

			case COMPACTING:
			case FINAL_CLEANUP:
				_view.setVisible(1001, IBaseView.VisibilityType.GONE);
				_taskIcons[UserSteps.INDEXING.getIndex()] = 1020;
				_taskIcons[UserSteps.CLEANUP.getIndex()] = 1022;
				break;

			// The cancel reason is recorded before stopping, and the screen is reset. The user is
			// prompted only when an authentication message exists; if the forced prompt returns
			// false, the user is told to change the password and the app restarts.
			case PROMPT_FORCEPASSWORDCHANGE:
					_cancelReason = CancelReason.ForceChangePassword;
					stopSession();
					ResetSessionScreen();
					if (!Utilities.isNullOrEmpty(_rslFalconSession.getAuthenticationInfoMessage())) {
						if (!RSLFalconSessionUtility.forceUserToChangePasswordPrompt(_view, _rslFalconSession)) {
							RSLFalconSessionUtility.PromptUserChangePassword(_view);
							RestartApplication();
						}
					}
				break;

			// Indexing's icon is left as it was; the other three steps return to pending.
			case NOTHING:
				_view.setVisible(1001, IBaseView.VisibilityType.GONE);
				_taskIcons[UserSteps.CONNECTING.getIndex()] = 1021;
				_taskIcons[UserSteps.DOWNLOADING.getIndex()] = 1021;
				_taskIcons[UserSteps.CLEANUP.getIndex()] = 1021;
				break;

            default:
				break;
			}

			// Runs for every phase, including the default case and the forced-change path.
			refreshUIonBusinessThread();
		}
	}

	@Override
	protected void ResetSessionScreen() {
		// Only Connecting returns to pending here; the other icons keep their state. The action
		// button becomes Cancel again.
		_aborted = false;
		_view.setVisible(1001, IBaseView.VisibilityType.GONE);

		_taskIcons[UserSteps.CONNECTING.getIndex()] = 1021;

		setActionButtonMeaning(ActionButtonMeaning.CANCEL);
		refreshUI();
	}

}
