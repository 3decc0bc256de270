package com.zenlano.rsl.business;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.interfaces.constants.TransactionType;

/**
 * Applies the Introduced and Closed checkbox changes to one coordinator sales-program record. That
 * record is created lazily, and each change updates its transaction type for sync.
 */
public class SalesProgramsActionBase {
    private final String ERROR_MESSAGE;

    private final IBasePresenter _presenter;
    private String _errorMessage;
    private final RslState _state;
    private final SalesPrograms _saleProgram;
    private ACSalesPrograms _acSaleProgram;
    private final int _groupID;
    private final int _groupTypeID;
    private final String _referralSourceName;

    public SalesProgramsActionBase(IBasePresenter presenter, RslState state,
                                   SalesPrograms program,
                                   ACSalesPrograms acProgram,
                                   String referralSourceName,
                                   int groupID, int groupTypeID) {
        ERROR_MESSAGE = "An error has occurred.";
        _errorMessage = "";
        _presenter = presenter;
        _state = state;
        _saleProgram = program;
        _acSaleProgram = acProgram;
        _groupID = groupID;
        _groupTypeID = groupTypeID;
        _referralSourceName = referralSourceName;
    }

    /**
     * Respond to the user checking the "Closed" box.
     * @return  true on success, else false and getErrorMessage() will return the reason for the failure.
     */
    public boolean onClosedCheck(boolean checked) {
        _errorMessage = "";

        if (_saleProgram == null) {
            _errorMessage = ERROR_MESSAGE;
            return false;
        }
        // apply the checked state
        return checked ? markAsClosed() : clearClosed();
    }

    /**
     * Respond to the user checking the "Introduced" box.  Call getErrorMessage() or getACSaleProgram() to
     * determine your action.
     * @return  true on success, else false and getErrorMessage() will return the reason for the failure.
     */
    public boolean onIntroducedCheck(boolean checked) {
        _errorMessage = "";

        if (_saleProgram == null) {
            _errorMessage = ERROR_MESSAGE;
            return false;
        }
        // apply the checked state
        return checked ? markAsIntroduced() : clearIntroduced();
    }

    /// <summary>
    /// Set the introduced flag and date to 'now'
    /// </summary>
    private boolean markAsIntroduced() {

        _errorMessage = "";

        if (_acSaleProgram != null) {
            // Reactivate a previously deleted record before updating it.
            if (SalesProgramsHelper.isACSalesProgramsDeleted(_acSaleProgram)) {
                SalesProgramsHelper.unDeleteAndReactivateSaleProgram(_acSaleProgram);
            }
            _acSaleProgram.setintroduced(1);
            _acSaleProgram.setintroductiondate(new HDateTime());
            // update the record for this state
            _acSaleProgram.settransType(TransactionType.evalTranstypeForUpdate(_acSaleProgram.gettransType()).Code);
        } else { // create a new record for this change
            _acSaleProgram = new ACSalesPrograms(null, _state.getACID(), RslUtilities.getUniqueID(0),
                    'Y', 0, null, _saleProgram.getenddate(), 1,
                    new HDateTime(), _groupID, _groupTypeID, _saleProgram.getspid(),
                    _saleProgram.getstartdate(), TransactionType.Add.Code);
        }

        return true;
    }

    /**
     * Asks for confirmation first. A cancel returns false while leaving _errorMessage empty, so an
     * empty message means the user declined rather than that an error occurred.
     */
    private boolean clearIntroduced() {
        _errorMessage = "";
        // the introduced item must exist
        if (_acSaleProgram == null) {
            _errorMessage = ERROR_MESSAGE;
            return false;
        }

        // Are you sure you want to delete this record.
        ResourceString choice = _presenter.getView().showMessageBox(ResourceString.SALES_PROGRAM_CONFIRMDELETE.toString(),
                new ResourceString[] { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL }, IBaseView.IconType.WARNING);

        if (ResourceString.ACTION_DELETE != choice) {
            return false;
        }

        // remove the introduced entry and mark it deleted.
        SalesProgramsHelper.deleteAndInactiveSaleProgram(_acSaleProgram);
        return true;
    }

    private boolean markAsClosed() {
        _errorMessage = "";
        // A record can only be closed after it has been introduced and is not deleted.
        if (_acSaleProgram == null || SalesProgramsHelper.isACSalesProgramsDeleted(_acSaleProgram)) {
            _errorMessage = ResourceString.SALES_PROGRAM_CHECKCLOSEDNOTALLOWED.toString();
            return false;
        }

        _acSaleProgram.setclosed(1);
        _acSaleProgram.setcloseddate(new HDateTime());
        _acSaleProgram.settransType(TransactionType.evalTranstypeForUpdate(_acSaleProgram.gettransType()).Code);

        return true;
    }

    private boolean clearClosed() {
        _errorMessage = "";

        if (_acSaleProgram == null) {
            _errorMessage = ERROR_MESSAGE;
            return false;
        }
        if (SalesProgramsHelper.isACSalesProgramsDeleted(_acSaleProgram)) {
            // can not change a deleted record
            _errorMessage = ERROR_MESSAGE;
            return false;
        }

        _acSaleProgram.setclosed(0);
        _acSaleProgram.setcloseddate(null);
        _acSaleProgram.settransType(TransactionType.evalTranstypeForUpdate(_acSaleProgram.gettransType()).Code);
        return true;
    }

    public ACSalesPrograms getACSaleProgram() {
        return _acSaleProgram;
    }

    public final SalesPrograms getSalesPrograms() {
        return _saleProgram;
    }

    public int getGroupID() {
        return _groupID;
    }

    public int getGroupTypeID() {
        return _groupTypeID;
    }

    public String getReferralSourceName() {
        return _referralSourceName;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
