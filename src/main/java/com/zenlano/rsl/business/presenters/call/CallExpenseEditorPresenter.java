package com.zenlano.rsl.business.presenters.call;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ValidationHelper;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.CallExpensesJoinExpenseTypes;
import com.zenlano.rsl.db.lw.ExpenseTypes;
import com.zenlano.rsl.db.query.ExpenseTypesQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor for one call expense; add mode creates a blank record with exptype -1 as the "none
 * selected" marker that validation rejects.
 */
public class CallExpenseEditorPresenter extends RSLBasePresenter
{

    public static final int EXPENSE_TYPE = 1000;
    public static final int EXPENSE_AMOUNT = 1001;
    public static final int EXPENSE_VENDOR = 1002;
    public static final int EXPENSE_REASON = 1003;
    boolean _editMode = true;

    private static final String TABLE_NAME = "CallExpenses";
    private Long _caid;
    private int _acid;
    private CallExpensesJoinExpenseTypes _callExpense;
    private List<CallExpensesJoinExpenseTypes> _callExpenseList;
    private final List<ExpenseTypes> _expenseTypes;

    private final ValidationHelper _validationHelper = new ValidationHelper();

    public CallExpenseEditorPresenter(RslState state, Long caid, int acid, CallExpensesJoinExpenseTypes callExpense, List<CallExpensesJoinExpenseTypes> callExpenseList)
    {
        super(state);
        _acid = acid;
        _caid = caid;
        if (callExpense == null)
        {
            _callExpense = new CallExpensesJoinExpenseTypes();
            _callExpense.setcaid(_caid);
            _callExpense.setamount(0.00);
            _callExpense.setreason("");
            _callExpense.setdescription("");
            _callExpense.setvendor("");
            _callExpense.settransType(TransactionType.Add.Code);
            _callExpense.setacid(_acid);
            _callExpense.setCE_active('Y');
            // A fresh unique id is assigned so the new expense is distinct before it is stored.
            _callExpense.setexpid(RslUtilities.getUniqueID(0));
            _callExpense.setexptype(-1);
            _editMode = false;
        }
        else
        {
            _callExpense = callExpense;
            _editMode = true;
        }
        _callExpenseList = callExpenseList;
        
        // Load all the expense types
        _expenseTypes = ExpenseTypesQuery.loadAll(_db);
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.business.BasePresenter#onCreated(com.zenlano.interfaces.IBaseView)
     */
    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Setup the list of expense types.
        setupExpenseTypes();
        
        // Set max lengths
        _view.setMaxLength(EXPENSE_VENDOR, BusinessApplication.getSchemaTableColumn(TABLE_NAME,"vendor").getLength());
        // Lengths come from the CallExpenses schema so typed text cannot exceed the column size.
        _view.setMaxLength(EXPENSE_REASON, BusinessApplication.getSchemaTableColumn(TABLE_NAME,"reason").getLength());
        

        //Populate field values
        String amount = String.format("%.2f", _callExpense.getamount());
        // The amount is shown with two decimals, so 5 becomes "5.00" and a new record shows
        // "0.00".
        _view.setText(EXPENSE_AMOUNT, amount);
        _view.setText(EXPENSE_REASON, _callExpense.getreason());
        _view.setText(EXPENSE_VENDOR, _callExpense.getvendor());
    }
    
    /**
     * Setup the list of expenses (drop-down list).  Pre-select the current 
     * expense in the case of an edit
     */
    private void setupExpenseTypes()
    {
        List<String> expenseTypes = new ArrayList<String>();
        // Stays -1 when no expense type's etid matches, so nothing is preselected in add mode.
        int selectedDescriptionIndex = -1;

        int selectedExpenseType = _callExpense.getexptype();
        int i = 0;

        for (ExpenseTypes expense : _expenseTypes)
        {
            expenseTypes.add(expense.getdescription());
            if (expense.getetid() == selectedExpenseType)
            {
                selectedDescriptionIndex = i;               
            }
            i++;
        }

        _view.setDropDownListItems(EXPENSE_TYPE, expenseTypes, selectedDescriptionIndex, true);
    }

    @Override
    public void onDropDownItemSelected(int index, int controlId, String value, long autoStartIndex)
    {
        if(controlId == EXPENSE_TYPE)
        {
            // The dropdown index maps straight into _expenseTypes because setupExpenseTypes adds
            // descriptions in the same order.
            ExpenseTypes currentExpense = _expenseTypes.get(index);
            _callExpense.setexptype(currentExpense.getetid());
            _callExpense.setdescription(value);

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
		return (_callExpense.isDirty() ? IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY : IBasePresenter.CancelQueryBehavior.LEAVE);
	}

	/*
     * (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onSave()
     */
    @Override
    public void onSave()
    {
    	//If the dirty flag is set, then we will write these changes.
    	if (_callExpense.isDirty())
    	{
    		//If the user has no set one or more required elements of the call expense, do not
            //allow saving at this point
            if (!this.onVerifyComplete())
            {
                // Validation failed: the screen stays open and no result code is set, so the user
                // can correct the fields.
                return;
            }
            else
            {
                _resultCode = BasePresenter.ResultCodes.Save.Code;
                if (!_editMode)
                {
                    // Only new expenses are appended; edited ones are already in the list and are
                    // changed in place.
                    _callExpenseList.add(_callExpense);
                }
                else
                {
                    _callExpense.settransType(TransactionType.evalTranstypeForUpdate(_callExpense.gettransType()).Code);
                }               
            } 
    	}
    	else
    	{
            _resultCode = BasePresenter.ResultCodes.Cancel.Code;
    	}
    	_view.close();
    }
    
    /**
     * Determine if the required fields have been set to continue on to
     * save this record.
     */
    private boolean onVerifyComplete()
    {
        _validationHelper.clear();
        // Check for an expense type
        if (_callExpense.getexptype() == null || _callExpense.getexptype() == -1)
        {
            _validationHelper.addMessage("You must select an expense type.",
                                         ValidationHelper.SeverityLevel.Error);
        }
        // check for an expense amount
        if (_callExpense.getamount() == null || _callExpense.getamount() <= 0.0)
        {
            _validationHelper.addMessage("You must enter an amount.",
                                         ValidationHelper.SeverityLevel.Error);
        }
        // check for an vendor
        if (Utilities.isNullOrEmpty(_callExpense.getvendor()))
        {
            _validationHelper.addMessage("You must enter a vendor.",
                                         ValidationHelper.SeverityLevel.Error);
        }
        // return true when there are no error messages, false otherwise
        // this will stop the save from occuring if it returns false
        if (_validationHelper.getMessageCount() != 0)
        {
          // Only the first error is shown; e.g. with no type and no amount, only the type message
          // appears.
          ValidationHelper.ValidationMessage invalidMessage = _validationHelper.getValidationMessages()[0];
          _view.showMessageBox(invalidMessage.Message);
          return(false);
        }

        return(true);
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
            case EXPENSE_AMOUNT:
            {
            	if(!Utilities.isNullOrEmpty(strValue)) 
            	{
            		// A lone "." (a leading dot still being typed) is stored as 0.00; input such as
            		// ".5" is parsed as a number.
            		if(strValue.equals(".")) {
                		_callExpense.setamount(0.00);
            		}
            		else
            		{
            			// Text that is not a number makes Double.valueOf throw.
            			double amount = Double.valueOf(strValue);
            			_callExpense.setamount(amount);
            		}
            	}
            	else
            	{
            		// Empty input leaves no amount, so the amount check refuses the save.
            		_callExpense.setamount(0.00);
            	}
                return true;
            }
            case EXPENSE_REASON:
            {
                _callExpense.setreason(strValue);
                return true;
            }
            case EXPENSE_VENDOR:
            {
                _callExpense.setvendor(strValue);
                return true;
            }

            default:
            {
                return super.onTextEditChanged(controlId, strValue);
            }
        }
    }
}
