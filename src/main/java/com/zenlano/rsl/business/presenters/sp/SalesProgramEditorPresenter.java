/*
 * Shows one sales program for editing its introduced and closed flags and their dates. It works
 * through a SalesProgramsActionBase that holds the program, a clone of its AC record, and the
 * group and referral context. onCreated fills the view once. Each checkbox event goes to the
 * action: an accepted change refreshes the display from the AC record, and a rejected one flips
 * the checkbox back and shows any error. Every checkbox event marks the presenter dirty. That flag
 * decides whether onSave writes the AC record, which result code close reports, and whether
 * leaving asks to save.
 */
package com.zenlano.rsl.business.presenters.sp;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.SalesProgramsActionBase;
import com.zenlano.rsl.business.SalesProgramsHelper;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.SalesPrograms;

/**
 * Editor view has controls that allow for editing of a sales program entry.
 */
public class SalesProgramEditorPresenter extends RSLBasePresenter {

	// text view controls
	public static final int STARTDATE_TEXTVIEW = 1;
	public static final int ENDDATE_TEXTVIEW = 2;
	public static final int INTRODUCED_TEXTVIEW = 3;
	public static final int CLOSED_TEXTVIEW = 4;

	// button controls
	public static final int INTROUDUCED_CHECKBOX_BUTTON = 5;
	public static final int CLOSED_CHECKBOX_BUTTON = 6;
	public static final int SAVE_BUTTON = 7;
	public static final int DISCARD_BUTTON = 8;

	// labels
	public static final int TITLE_TEXTVIEW = 9;
	public static final int DESCRIPTION_TEXTVIEW = 10;
	public static final int REFERRALSOURCENAME_TEXTVIEW = 11;

	/**
	 * Holds the editable state, and every read or change of the program and AC record in this
	 * presenter goes through it.
	 */
	private final SalesProgramsActionBase _spAction;

	/**
	 * Both checkbox handlers set this before validating, so it stays set even when the action
	 * rejects the change, and nothing in this class clears it.
	 */
	private boolean _isDirty = false;
	
	public SalesProgramEditorPresenter(RslState state, int groupID,
			int groupTypeID, String referralSourceName,
			SalesPrograms salesProgram, ACSalesPrograms acSalesProgram) {
		super(state);

		// The action gets the object returned by clone() instead of the instance passed in, so
		// edits land on that object. A null record stays null, meaning the program has no
		// affiliated AC record.
		final ACSalesPrograms clonedACProgram = acSalesProgram != null ? (ACSalesPrograms)acSalesProgram.clone() : null; 

		_spAction = new SalesProgramsActionBase(this, state, salesProgram,
				clonedACProgram, referralSourceName, groupID, groupTypeID);
	}

	@Override
	protected void onCreated(IBaseView view) {
		super.onCreated(view);

		// setup controls and prepare them to be launched based on the
		// SalesPrograms and ACSalesPrograms
		_view.setText(REFERRALSOURCENAME_TEXTVIEW, _spAction.getReferralSourceName());
		_view.setText(TITLE_TEXTVIEW, _spAction.getSalesPrograms().gettitle());
		_view.setText(DESCRIPTION_TEXTVIEW, _spAction.getSalesPrograms().getdescription());
		_view.setText(STARTDATE_TEXTVIEW, HDateTime.DateFormat_MDY
				.format(_spAction.getSalesPrograms().getstartdate()));
		_view.setText(ENDDATE_TEXTVIEW, HDateTime.DateFormat_MDY
				.format(_spAction.getSalesPrograms().getenddate()));

		// if ac sales program is null then there is no affiliated program
		if (_spAction.getACSaleProgram() != null) {

			_view.setCheckButton(INTROUDUCED_CHECKBOX_BUTTON, Utilities
					.toBoolean(_spAction.getACSaleProgram().getintroduced()));

			_view.setText(
					INTRODUCED_TEXTVIEW,
					_spAction.getACSaleProgram().getintroductiondate() == null ? ""
							: HDateTime.DateFormat_MDY.format(_spAction
									.getACSaleProgram().getintroductiondate()));

			_view.setCheckButton(CLOSED_CHECKBOX_BUTTON, Utilities
					.toBoolean(_spAction.getACSaleProgram().getclosed()));
			
			_view.setText(CLOSED_TEXTVIEW, _spAction.getACSaleProgram()
					.getcloseddate() != null ? HDateTime.DateFormat_MDY
					.format(_spAction.getACSaleProgram().getcloseddate()) : "");
		} else {
			// With no AC record, both flags show unchecked and both date fields are left empty.
			_view.setCheckButton(INTROUDUCED_CHECKBOX_BUTTON, false);
			_view.setText(INTRODUCED_TEXTVIEW, "");
			_view.setCheckButton(CLOSED_CHECKBOX_BUTTON, false);
			_view.setText(CLOSED_TEXTVIEW, "");
		}
	}

    private void onClosedCheck(boolean checked) {
    	_isDirty = true;
    	
		// On rejection the checkbox is set to the opposite of checked, which is its state before
		// the click. A message box appears only when the action left a non-empty error.
		if (_spAction.onClosedCheck(checked)) {
			updateDisplay();
		} else {
			_view.setCheckButton(CLOSED_CHECKBOX_BUTTON, !checked);
            if (!Utilities.isNullOrEmpty(_spAction.getErrorMessage()))
                _view.showMessageBox(_spAction.getErrorMessage(),
                                     IBaseView.IconType.ERROR);
		}
	}

	private void onIntroducedCheck(boolean checked) {
	    
	    _isDirty = true;
	    
		if (!_spAction.onIntroducedCheck(checked)) {
			_view.setCheckButton(INTROUDUCED_CHECKBOX_BUTTON, !checked);
			if (!Utilities.isNullOrEmpty(_spAction.getErrorMessage()))
				_view.showMessageBox(_spAction.getErrorMessage(), IBaseView.IconType.ERROR);
			return;
		}

		// Unchecking introduced saves and closes the editor at once. Because _isDirty was just
		// set, onSave writes the record and reports Save.
		if (!checked)
			onSave();
		else
			updateDisplay();
	}

    private void updateDisplay() {
		final ACSalesPrograms acProgram = _spAction.getACSaleProgram();

		if (acProgram == null) {
			_view.setCheckButton(INTROUDUCED_CHECKBOX_BUTTON, false);
			_view.setCheckButton(CLOSED_CHECKBOX_BUTTON, false);
			_view.setText(INTRODUCED_TEXTVIEW, "");
			_view.setText(CLOSED_TEXTVIEW, "");
		} else {

			// isNullReturnZero maps a null flag to 0, so only a stored value of exactly 1 shows as
			// checked.
			final boolean introduced = Utilities.isNullReturnZero(_spAction
					.getACSaleProgram().getintroduced()) == 1;
			final boolean closed = Utilities.isNullReturnZero(_spAction
					.getACSaleProgram().getclosed()) == 1;
			final HDateTime introducedDate = _spAction.getACSaleProgram()
					.getintroductiondate();
			final HDateTime closedDate = _spAction.getACSaleProgram()
					.getcloseddate();

			_view.setCheckButton(INTROUDUCED_CHECKBOX_BUTTON, introduced);
			_view.setCheckButton(CLOSED_CHECKBOX_BUTTON, closed);
			_view.setText(INTRODUCED_TEXTVIEW, introducedDate == null ? ""
					: HDateTime.DateFormat_MDY.format(introducedDate));
			_view.setText(CLOSED_TEXTVIEW, closedDate != null ? HDateTime.DateFormat_MDY
					.format(closedDate) : "");
		}
	}

	// /////////////////////////////////////////////////////
	// /*** handle events */
	// /////////////////////////////////////////////////////

	@Override
	public boolean onCheckedChanged(int controlId, boolean checked) {
		switch (controlId) {
		case INTROUDUCED_CHECKBOX_BUTTON:
			onIntroducedCheck(checked);
			break;
		case CLOSED_CHECKBOX_BUTTON:
			onClosedCheck(checked);
			break;
		default:
			// Checkbox ids this presenter does not own are passed to the base class, which decides
			// the return value.
			return super.onCheckedChanged(controlId, checked);
		}
		return true;
	}

	@Override
	public boolean onButtonPressed(int buttonId) {

		switch (buttonId) {
		case SAVE_BUTTON:
			onSave();
			break;
		case DISCARD_BUTTON:
			onBackRequested();
			break;
		default:
			// Unknown buttons return false here and are not passed to the base class.
			return false;
		}

		return true;
	}

	/*
	 * Ask to save if dirty
	 */
    @Override
    protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        return _isDirty ? IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY : IBasePresenter.CancelQueryBehavior.LEAVE;
    }
	
	@Override
	public void onSave() {
		
		// A clean editor writes nothing and closes with Cancel, which the list's childFinished
		// ignores.
		if(_isDirty)
		{
			SalesProgramsHelper.saveACSalesPrograms(_db,
					_spAction.getACSaleProgram(), _rslstate.getACID(),
					_spAction.getGroupTypeID(), _spAction.getGroupID());
		}

		close(_isDirty ? BasePresenter.ResultCodes.Save : BasePresenter.ResultCodes.Cancel);
	}

	private void close(final BasePresenter.ResultCodes resCode) {
		// The result code is stored before the view closes, so the parent can read it through
		// getResultCode in childFinished.
		_resultCode = resCode.Code;
		_view.close();
	}

}
