/*
 * Edits one call deliverable, meaning a deliverable type picked from a drop-down plus a quantity,
 * for a list owned by the caller. The constructor either builds a new record forced into the NEW
 * state, or clones the record passed in and keeps the original aside, so edits touch only the
 * copy. The drop-down is filled from deliverables loaded once, and selections map back by position
 * into that list. On save a dirty record is validated; if it passes, edit mode swaps the original
 * in the list for the copy and add mode just appends, then the view closes.
 */
package com.zenlano.rsl.business.presenters.deliverable;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.CallDeliverablesJoinDeliverables;
import com.zenlano.rsl.db.lw.Deliverables;
import com.zenlano.rsl.db.query.DeliverablesQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

public class DeliverableEditorPresenter extends RSLBasePresenter
{

    public static final int DELIVERABLE_TYPE = 1000;
    public static final int DELIVERABLE_QTY = 1001;

    /**
     * Serves both as the view's maximum input length for the quantity and as the cut-off for
     * trimming typed quantities in onTextEditChanged.
     */
    public static final int MAX_QTY_LENGTH = 9;

    private final Long _caid;
    private final int _acid;
    private final CallDeliverablesJoinDeliverables _callDeliverable;
    /**
     * The caller's record in edit mode, kept only so onSave can remove it from the list before
     * adding the edited copy; null in add mode.
     */
    private CallDeliverablesJoinDeliverables _callDeliverableOriginal;
    private final boolean _editMode;
    private final List<CallDeliverablesJoinDeliverables> _callDeliverableList;
    /**
     * Positions in this list match the indices of the drop-down items, which
     * onDropDownItemSelected relies on to map a chosen index back to a deliverable.
     */
    private final List<Deliverables> _deliverables;

    public DeliverableEditorPresenter(RslState state,
                                      Long caid,
                                      int acid,
                                      CallDeliverablesJoinDeliverables callDeliverable,
                                      List<CallDeliverablesJoinDeliverables> callDeliverableList)
    {
        super(state);

        _caid = caid;
        _acid = acid;

        if (callDeliverable == null) // add
        {
            _callDeliverable = new CallDeliverablesJoinDeliverables();
            _callDeliverable.setcaid(_caid);
            _callDeliverable.setquantity(0);
            _callDeliverable.settransType(TransactionType.Add.Code);
            _callDeliverable.setacid(_acid);
            _callDeliverable.setCD_active('Y');
            _callDeliverable.setCD_delid(RslUtilities.getUniqueID(0));
            // -1 marks that no type has been chosen yet; validate refuses to save while deltype is
            // still -1.
            _callDeliverable.setdeltype(-1);

            _callDeliverableOriginal = null;

            // This has not been added to a Collection yet, so no way for it to be "dirty".
            // This is how we force it to be saved initially
            _callDeliverable.setLWState(LWBase.LWStates.NEW);
            _editMode = false;
        }
        else
        {
            // Edits go to a clone, and the list is only changed inside onSave, so a cancel leaves
            // the caller's list as it was.
            _callDeliverable = (CallDeliverablesJoinDeliverables) callDeliverable.clone();
            _callDeliverableOriginal = callDeliverable;
            
            _callDeliverable.setLWState((_callDeliverable.getLWState().equals(LWBase.LWStates.NEW)) ? LWBase.LWStates.NEW :
                LWBase.LWStates.UNCHANGED);
            _editMode = true;
        }

        _callDeliverableList = callDeliverableList;

        // Load all the Deliverables
        _deliverables = DeliverablesQuery.loadAll(_db);
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Setup the list of Deliverables in the combo box.
        setupDeliverableTypes();

        _view.setMaxLength(DELIVERABLE_QTY, MAX_QTY_LENGTH);

        // In add mode the constructor set the quantity to 0, so the box first shows "0".
        _view.setText(DELIVERABLE_QTY, _callDeliverable.getquantity().toString());
    }

    /**
     * Setup the list of deliverables in the combo box. Pre-select the current
     * deliverable in the case of an edit
     */
    private void setupDeliverableTypes()
    {
        List<String> deliverablesTypes = new ArrayList<String>();
        int selectedDeliverableIndex = -1;

        // In add mode deltype is -1, so unless some deliverable carries that id no item matches,
        // and -1 is passed as the selection.
        int selectedDeliverableTypeId = _callDeliverable.getdeltype();
        int index = 0;

        for (Deliverables deliverable : _deliverables)
        {
            deliverablesTypes.add(deliverable.getdescription());
            if (deliverable.getdelid() == selectedDeliverableTypeId)
            {
                selectedDeliverableIndex = index;
            }
            index++;
        }

        _view.setDropDownListItems(DELIVERABLE_TYPE, deliverablesTypes, selectedDeliverableIndex, true);
    }

    @Override
    public void onDropDownItemSelected(int index, int controlId, String value, long autoStartIndex)
    {
        if (controlId == DELIVERABLE_TYPE)
        {
            Deliverables currentDeliverables = _deliverables.get(index);
            _callDeliverable.setdeltype(currentDeliverables.getdelid());
            _callDeliverable.setdescription(value);
        }
        else
        {
            super.onDropDownItemSelected(index, controlId, value, autoStartIndex);
        }
    }

	@Override
	protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
	{
		//When the user hits cancel, if dirty we will ask, otherwise we will immediately leave the screen
		return (_callDeliverable.isDirty() ? IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY : IBasePresenter.CancelQueryBehavior.LEAVE);
	}

	/*
     * (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onSave()
     */
    @Override
    public void onSave()
    {
        // A clean record reports Cancel and closes. A dirty one that fails validate keeps the view
        // open, and validate has already shown the reason.
        if (_callDeliverable.isDirty())
        {
            if (validate())
            {
                _resultCode = BasePresenter.ResultCodes.Save.Code;
                if (_editMode)
                {
                    // Re-evaluate the transaction type for the edited item.
                    _callDeliverable.settransType(TransactionType.evalTranstypeForUpdate(_callDeliverable.gettransType()).Code);

                    // And finally remove the original edited object from the list, so that the updated add occurs.
                    _callDeliverableList.remove(_callDeliverableOriginal);
                }
                // Runs in both modes. In edit mode the clone replaces the original that was just
                // removed, so a list [A] edited to A' ends as [A'], not [A, A'].
                _callDeliverableList.add(_callDeliverable);

                _view.close();
            }
        }
        else
        {
            _resultCode = BasePresenter.ResultCodes.Cancel.Code;
            _view.close();
        }
    }

    /**
     * Validates the screen has values
     */
    private boolean validate()
    {
        boolean ok = false;

        // Checks run in order and stop at the first failure, so only one message shows at a time,
        // and quantity is checked before type. A cleared quantity box stores null and fails here.
        if (_callDeliverable.getquantity() == null ||
            _callDeliverable.getquantity() <= 0)
        {
            _view.showMessageBox("You must enter a quantity of 1 or greater", IBaseView.IconType.ERROR);
        }
        else if (_callDeliverable.getdeltype() == null ||
                 _callDeliverable.getdeltype() == -1)
        {
            _view.showMessageBox("You must select a deliverable type", IBaseView.IconType.ERROR);
        }
        else
        {
            // If we get this far, everything is ok
            ok = true;
        }

        return (ok);
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.business.BasePresenter#onTextEditChanged(int, java.lang.String)
     */
    @Override
    public boolean onTextEditChanged(int controlId, String strValue)
    {
        switch (controlId)
        {
            case DELIVERABLE_QTY:
            {
                Integer qty;
                // Empty input stores null rather than 0, which validate then rejects. Text that is
                // not an integer makes Integer.valueOf throw.
                if (!Utilities.isNullOrEmpty(strValue))
                {
                    // Trim the string in case it is over 9 characters
                    qty = Integer.valueOf((strValue.length() > MAX_QTY_LENGTH) ? strValue.substring(0, MAX_QTY_LENGTH - 1) : strValue);

                    _callDeliverable.setquantity(qty);
                }
                else
                {
                    _callDeliverable.setquantity(null);
                }

                return true;
            }

            default:
            {
                return super.onTextEditChanged(controlId, strValue);
            }
        }
    }

}
