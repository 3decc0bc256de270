/*
 * Lets the user set how a non-call activity's mileage is paid and where the driver went, working
 * on a NonVisitTime built from the one passed in. The constructor applies defaults and resolves
 * the destination while `_view` is still null, so every view update on that path is skipped;
 * onCreated then fills the fields and spinners. Spinner selections and odometer edits write
 * straight into `_time` and call updateLayout, which shows the odometer or fee section for the
 * chosen pay method and shows the destination button only for OTHER destinations. Child presenters
 * receive the same `_time`, and onSave validates it before returning the Save result code.
 */
package com.zenlano.rsl.business.presenters.noncall;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.mileage.MileageHelper;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.query.NonVisitTimeQuery;
import com.zenlano.rsl.db.query.NonvisitTimeTypesQuery;
import com.zenlano.rsl.interfaces.constants.DroveToType;
import com.zenlano.rsl.interfaces.constants.MileagePayMethods;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;
import com.zenlano.rsl.interfaces.lw.NonvisitTimeTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the mileage and destination details of a Non-Call activity
 */
public class NonCallMileageInfoPresenter extends RSLBasePresenter
{

    /* View Fields-----------------*/
    public  final static int PATIENT_TITLE         = 1;
    /**
     * View IDs passed to `_view` and received in the event callbacks; each must be unique within
     * this presenter.
     */
    public  final static int METHOD_LAYOUT         = 2;
    public  final static int METHOD_SPINNER        = 3;
    public  final static int FEES_LAYOUT           = 4;
    public  final static int FEES_SPINNER          = 5;
    public  final static int ODO_LAYOUT            = 6;
    public  final static int ODO_STARTING          = 7;
    public  final static int ODO_ENDING            = 8;
    public  final static int ODO_TOTAL             = 9;
    public  final static int BUTTON_SAVE           = 16;
    public  final static int BUTTON_CANCEL         = 17;
    public  final static int DESTINATION_LAYOUT    = 18;
    public  final static int DESTINATION_TYPE_SPINNER = 19;
    public  final static int DESTINATION_DESCRIPTION = 20;
    public  final static int DESTINATION_SET_BUTTON = 21;
    /**
     * Position in `DroveToType.values()` that the destination spinner selects; updateDestination
     * sets it, and onCreated sets it again from the stored facility type.
     */
    private int _selectedDroveToType = -1;

    /* Model Fields----------------*/
    private final String            _branchId;
    private final NonVisitTime      _time;


    /**
     * Decided once in the constructor from the activity's type ID; it is not re-read if the type
     * changes while this screen is open.
     */
    private boolean _doesNonVisitTypeCollectMileage;

    public NonCallMileageInfoPresenter(RslState state, String branchId, NonVisitTime time)
    {
        super(state);

        this._branchId = branchId;
        _time = new NonVisitTime(time);
        // `_db` comes from the base presenter, so the mileage-collection flag can be looked up
        // here. The `int` parameter unboxes `gettypeid()`.
        _doesNonVisitTypeCollectMileage = doesNonVisitTypeCollectMileage(_time.gettypeid());
        _time.setacid(state.getACID());

        // Default the Mileage Pay Method to N/A when none is set
        if (Utilities.isNullOrEmpty(_time.getmileagepaymethod()))
            _time.setmileagepaymethod(MileagePayMethods.NotApplicable.Code);
        // updateDestination runs before any view exists, so its view calls are skipped. An OTHER
        // destination keeps its stored name and address because those fields are cleared only when
        // a view is present. Branch and worker-home destinations are reloaded through the query,
        // and NOT_APPLICABLE fields are cleared.
        DroveToType type = getFacilityTypeFromList(_time.getfacilitytype());
        updateDestination(type, getFacilityIndex(type.Code));

        // Null odometer readings become 0, so the arithmetic in updateOdoTotal and the `> 0`
        // checks in onCreated need no further null handling.
        if(_time.getstartodo() == null)
          _time.setstartodo(0);
        
        if(_time.getendodo() == null)
          _time.setendodo(0);

        // Keep new records as new, treat everything else as unchanged
        _time.setLWState(_time.getLWState() == LWBase.LWStates.NEW ? LWBase.LWStates.NEW : LWBase.LWStates.UNCHANGED);
    }

    /**
     * Returns the position of the matching code in `DroveToType.values()`. For example, a match on
     * the third value gives 2. When no code matches it returns 1, not -1.
     */
    private int getFacilityIndex(int Code) {
        int Index = 0;
        for(DroveToType type : DroveToType.values()) {
            if (type.Code == Code)
                return Index;
            Index++;
        }
        return 1;

    }


    /**
     * Maps a stored facility type code to its enum value. A null code or an unknown code falls
     * back to NOT_APPLICABLE, so the constructor always has a type to pass on.
     */
    private DroveToType getFacilityTypeFromList(final Integer typeCode)
    {
        if (typeCode == null)
        {
            return DroveToType.NOT_APPLICABLE;
        }

        for (DroveToType type : DroveToType.values())
        {
            if (type.Code == typeCode)
                return type;
        }

        return DroveToType.NOT_APPLICABLE;
    }

    /**
     * Runs once the view exists. It repeats the view work that the constructor had to skip, then
     * fills the spinners, the odometer total and the section visibility.
     */
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Initialize any Text
        if (null != _time.getstartodo() && _time.getstartodo()>0)
            _view.setText(ODO_STARTING, String.format("%d", _time.getstartodo()));

        if (null != _time.getendodo() && _time.getendodo()>0)
            _view.setText(ODO_ENDING, String.format("%d",_time.getendodo()));

        // Looks up the spinner position for the stored type again. If no enum code matches, the
        // index ends up equal to the number of enum values.
        if(null != _time.getfacilitytype() && _time.getfacilitytype() > 0)
        {
            Integer index = 0;
            int facType = _time.getfacilitytype();
            for(DroveToType type : DroveToType.values())
            {
                if (type.Code == facType)
                    break;
                ++index;
            }
            _selectedDroveToType = index;
            setDestinationDescription();

            if (_time.getfacilitytype() == DroveToType.OTHER.Code)
            {
                _view.setVisible(DESTINATION_SET_BUTTON, IBaseView.VisibilityType.VISIBLE);
                _view.setText(DESTINATION_SET_BUTTON, "Edit Destination...", 2);
            }

        }

        populateSpinners();
        updateOdoTotal();
        updateLayout();
    }

    /**
     * Builds four lines: name, street, city, then "state zip" joined by a space. A missing part
     * becomes an empty string, so the line breaks stay; for example, no street leaves the second
     * line empty. Safe to call before the view exists.
     */
    private void setDestinationDescription()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(!Utilities.isNullOrEmpty(_time.getfacilityname()) ? _time.getfacilityname() : "");
        sb.append("\n");
        sb.append(!Utilities.isNullOrEmpty(_time.getstreet()) ? _time.getstreet() : "");
        sb.append("\n");
        sb.append(!Utilities.isNullOrEmpty(_time.getcity()) ? _time.getcity() : "");
        sb.append("\n");
        sb.append(!Utilities.isNullOrEmpty(_time.getstate()) ? _time.getstate() : "");
        sb.append(" ");
        sb.append(!Utilities.isNullOrEmpty(_time.getzip()) ? _time.getzip() : "");

        if (_view != null)
            _view.setText(DESTINATION_DESCRIPTION, sb.toString());
    }


    /* Events  ---------------------------*/

    @Override
    public void childFinished(IBasePresenter child)
    {
        // The facility editor works on `_time` directly. A saved result for an OTHER destination
        // switches the button label from "Set" to "Edit" because a destination now exists.
        if (child instanceof NonCallMileageFacilityPresenter &&
            child.getResultCode() == BasePresenter.ResultCodes.Save.Code &&
            _view!= null && _time.getfacilitytype() == DroveToType.OTHER.Code)
        {
            _view.setVisible(DESTINATION_SET_BUTTON,
                             IBaseView.VisibilityType.VISIBLE);
            _view.setText(DESTINATION_SET_BUTTON,
                          "Edit Destination...",
                          2);
        }

        // Runs after any child finishes, including the facility search, because children are given
        // `_time` and may have changed its address fields.
        setDestinationDescription();
        super.childFinished(child);
    }


    /* Action  ---------------------------*/

    /**
     * Initialize the Mileage/Fees Spinners
     */
    private void populateSpinners()
    {
        populateMethodSpinner();
        populateFeesSpinner();
        populateDestinationSpinner();
    }


    /**
     * The selection comes from `_selectedDroveToType`, which the constructor set through
     * updateDestination, so it is normally not the -1 initial value.
     */
    private void populateDestinationSpinner()
    {
        _view.setDropDownListItems(DESTINATION_TYPE_SPINNER,
                DroveToType.getDisplayNames(),
                _selectedDroveToType,
                true);
    }


    /**
     * Populate the Fees- hardcode to a value and then set the selected index for the spinner
     */
    private void populateFeesSpinner()
    {
        // Builds 17 entries from 0.00 to 4.00 in steps of 0.25. The selected index is the current
        // fee divided by 0.25 and truncated; for example, 1.30 gives 5.2, which becomes 5, the
        // "1.25" entry. onDropDownItemSelected reverses this by multiplying by 0.25.
        final List<String> _feesList = new ArrayList<String>();
        double curFee = _time.gettripfees() == null ? 0 : _time.gettripfees();
        final int startSelection = (int) (curFee / .25);

        // Add values from 0 -> 4 counting by .25
        for (double d = 0; d <= 4; d += .25)
            _feesList.add(String.format("%.2f", d));

        _view.setDropDownListItems(FEES_SPINNER,
                                   _feesList,
                                   startSelection,
                                   true);
    }

    /**
     * Set the list items on the Method Spinner and the selected index
     */
    private void populateMethodSpinner()
    {
        // Converts the stored pay-method code into its position in
        // `MileagePayMethods.getDescriptions()`.
        final int selection = MileagePayMethods.getIndexFromDatabaseCode(_time.getmileagepaymethod());
        _view.setDropDownListItems(METHOD_SPINNER,
                                    MileagePayMethods.getDescriptions(),
                                    selection,
                                    true);

    }


    /**
     * Return the time object
     * @return time
     */
    public NonVisitTime getNonVisitTime()
    {
        // Returns the working copy that this presenter edits, not the object passed to the
        // constructor.
        return _time;
    }

    /**
     * Wire up the Odo Fields
     */
    @Override
    public boolean onTextEditChanged(int id, String newText)
    {
        // Integer.parseInt throws NumberFormatException for non-numeric text, and nothing here
        // catches it. Every ID, handled or not, is still passed to the base class.
        switch (id)
        {
            case ODO_STARTING:
                // If the new text is null or empty, then use zero
                if (!Utilities.isNullOrEmpty(newText))
                    _time.setstartodo(Integer.parseInt(newText));
                else
                    _time.setstartodo(0);
                
                updateOdoTotal();
                break;
                
            // Clearing the ending reading sets it equal to the start reading, so the total shows 0
            // rather than a negative value being floored.
            case ODO_ENDING:
                // If the new text is null or empty, then use the starting value
                if (!Utilities.isNullOrEmpty(newText))
                    _time.setendodo(Integer.parseInt(newText));
                else
                    _time.setendodo(_time.getstartodo());

                updateOdoTotal();
                break;
        }
        return super.onTextEditChanged(id, newText);
    }

    /**
     * On Cancel
     */
    private void onCancel()
    {
        onBackRequested();
    }

    /**
     * Validate the Entered Info based on the Mileage Pay Method
     * @return true if validation passed
     */
    private boolean validate()
    {
        // Checks run in order and stop at the first failure, which shows one error message. The
        // odometer check applies only to actual mileage; `validateOdoEntries` returns a message or
        // null.
        if (MileagePayMethods.ActualMileage.Code.equals(_time.getmileagepaymethod()))
        {
            String validationString = MileageHelper.validateOdoEntries(_time.getstartodo(), _time.getendodo());
            if (validationString != null)
            {
                _view.showMessageBox(validationString,
                        IBaseView.IconType.ERROR);
                return false;
            }
        }

        // Trip fees must be non-zero when that method is chosen. Zero is what the fee spinner's
        // first entry produces.
        if (MileagePayMethods.TripFees.Code.equals(_time.getmileagepaymethod()) &&
           (_time.gettripfees() == null || _time.gettripfees() == 0))
        {
            _view.showMessageBox(ResourceString.Mileage_Tripfee_Missing_Message.toString(),
                                 IBaseView.IconType.ERROR);
            return false;
        }

        // A null or 0 facility type fails here, before the name check.
        if (_time.getfacilitytype() == null || _time.getfacilitytype() == 0)
        {
            _view.showMessageBox("Please choose a destination type.",
                                 IBaseView.IconType.ERROR);
            return false;
        }
        // Any destination other than NOT_APPLICABLE needs a facility name. Worker home gets the
        // agent's full name, OTHER gets it from the facility editor, and branch office gets it
        // from the query.
        if (_time.getfacilitytype() != DroveToType.NOT_APPLICABLE.Code &&
            Utilities.isNullOrEmpty(_time.getfacilityname()))
        {
            _view.showMessageBox("Please choose a destination.",
                                 IBaseView.IconType.ERROR);
            return false;
        }

        return true;
    }

    /**
     * Clear Extra Data if the Mileage Pay Method is N/A
     */
    private void clearDataForNoMileage()
    {
        // Resets trip fees and both odometer readings to zero so that no stale values are saved
        // with an N/A pay method.
        _time.settripfees(0.0);
        _time.setstartodo(0);
        _time.setendodo(0);
    }

    @Override
    public void onSave()
    {
        if (validate())
        {
        	// Clearing happens only after validation passes and only for the N/A method.
        	if (MileagePayMethods.NotApplicable.Code.equals(_time.getmileagepaymethod()))
                clearDataForNoMileage();
            // The result code is set before `super.onSave()` so that the parent's childFinished
            // sees a Save result.
            _resultCode = BasePresenter.ResultCodes.Save.Code;
            super.onSave();
        }
    }

    @Override
    public CancelQueryBehavior getCancelBehavior()
    {
        // Has the model been modified since it was set
        if (_time.isDirty())
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;

        return CancelQueryBehavior.LEAVE;
    }

    @Override
    public void onDropDownItemSelected(int selectedIndex, int viewId, String selectedText, long selectedItemId)
    {
        switch (viewId)
        {
            // Set the Method Code
            case METHOD_SPINNER:
                // The spinner position is turned back into a database code. updateLayout then
                // shows or hides the odometer and fee sections for the new method.
                _time.setmileagepaymethod(MileagePayMethods.getMethodFromIndex(selectedIndex).Code);
                updateLayout();
                break;

            // Set the Trip Fee Amount
            case FEES_SPINNER:
                // Spinner position times 0.25; for example, position 5 stores 1.25.
                _time.settripfees(0.25 * selectedIndex);
                break;

            case DESTINATION_TYPE_SPINNER:
                DroveToType type = DroveToType.getTypeFromIndex(selectedIndex);
                updateDestination(type, selectedIndex);
                break;
        }
    }

    /**
     * Fills the destination fields on `_time` for the chosen type, then records the spinner index
     * and type code and refreshes the description and layout. Both the constructor, with no view,
     * and the destination spinner, with a view, call it.
     */
    private void updateDestination(final DroveToType type, final int Index)
    {
        switch (type)
        {
            case BRANCH_OFFICE:
                // get the address information
                NonVisitTimeQuery q = new NonVisitTimeQuery(_db);
                // The query receives `_time` itself. Afterwards the facility ID is set to the
                // branch ID, whatever the query filled in.
                q.getDroveToInfoFor(_branchId, type.Code, _rslstate.Agent.getAgentID(), _time);

                // now override the ID with the branch info
                _time.setfacilityID(_branchId);

                if (null != _view)
                {
                    _view.setVisible(DESTINATION_SET_BUTTON,
                            IBaseView.VisibilityType.GONE);
                }

                break;

            case WORKER_HOME:
                // get the address information
                q = new NonVisitTimeQuery(_db);
                q.getDroveToInfoFor(_branchId, type.Code, _rslstate.Agent.getAgentID(), _time);

                // now override the name and ID
                _time.setfacilityID(String.valueOf(_rslstate.Agent.getAgentID()));
                _time.setfacilityname(_rslstate.Agent.getFullName());

                if (null != _view)
                {
                    _view.setVisible(DESTINATION_SET_BUTTON,
                            IBaseView.VisibilityType.GONE);
                }
                break;

            // Fields are cleared only when a view exists, which means only when the user picks
            // OTHER from the spinner. The constructor's call keeps a stored OTHER destination
            // intact.
            case OTHER:
                if (null != _view)
                {
                    _view.setVisible(DESTINATION_SET_BUTTON,
                            IBaseView.VisibilityType.VISIBLE);
                    _view.setText(DESTINATION_SET_BUTTON,
                            "Set Destination...",
                            2);
                    // clear the fields for this typeId
                    _time.setfacilityID("");
                    _time.setfacilityname("");
                    _time.setstreet("");
                    _time.setcity("");
                    _time.setstate("");
                    _time.setzip("");

                }
                break;

            case NOT_APPLICABLE:
                if (null != _view)
                {
                    _view.setVisible(DESTINATION_SET_BUTTON,
                            IBaseView.VisibilityType.GONE);
                }
                // clear the fields for this typeId
                _time.setfacilityID("");
                _time.setfacilityname("");
                _time.setstreet("");
                _time.setcity("");
                _time.setstate("");
                _time.setzip("");
                break;
        }
        // Runs after the switch so the description reflects the fields just loaded or cleared.
        // updateLayout then decides the final button visibility.
        setDestinationDescription();
        _selectedDroveToType = Index;
        _time.setfacilitytype(type.Code);
        updateLayout();
    }

    /**
     * Handle Layout based on the Method found on the model
     */
    private void updateLayout()
    {
        // The pay method decides which section is visible: odometers for actual mileage, odometers
        // for a company vehicle only if the setting allows it, and fees for trip fees. Any other
        // method hides both sections.
        MileagePayMethods method = MileagePayMethods.findByCode(_time.getmileagepaymethod());
        switch (method)
        {
            case ActualMileage:
            	if (_view != null)
            	{
	                _view.setVisible(FEES_LAYOUT, IBaseView.VisibilityType.GONE);
	                // Odometers appear only when this non-visit type collects travel; otherwise
	                // they are hidden and disabled.
	                if(_doesNonVisitTypeCollectMileage)
	                {
	                	// The NonVisitType collects mileage, so show the odometers
	                	_view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.VISIBLE);
	                	_view.setEnabled(ODO_STARTING, true);
	                	_view.setEnabled(ODO_ENDING, true);
	                }
	                else
	                {
	                	_view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.GONE);
	                	_view.setEnabled(ODO_STARTING, false);
	                	_view.setEnabled(ODO_ENDING, false);
	                }
            	}
                break;

            case CompanyVehicle:
            	if (_view != null)
            	{
	                _view.setVisible(FEES_LAYOUT, IBaseView.VisibilityType.GONE);
	                // Company vehicles show odometers only when the company-vehicle mileage
	                // setting is on and the type collects travel.
	                if(Settings.ENTERMILEAGEFORCOMPANYVEHICLE.getValueAsBoolean() && _doesNonVisitTypeCollectMileage)
	                {
	                	// Mileage is entered for company vehicles and collected for this NonVisitType, so show the odometers
	                	_view.setEnabled(ODO_STARTING, true);
	                	_view.setEnabled(ODO_ENDING, true);
	                	_view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.VISIBLE);
	                }
	                else
	                {
	                	_view.setEnabled(ODO_STARTING, false);
	                	_view.setEnabled(ODO_ENDING, false);
	                	_view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.GONE);
	                }
            	}
                break;

            case TripFees:
            	if (_view != null)
            	{
	                _view.setVisible(FEES_LAYOUT, IBaseView.VisibilityType.VISIBLE);
	                _view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.GONE);
            	}
                break;

            default:
                if (_view != null)
                {
                    _view.setVisible(FEES_LAYOUT, IBaseView.VisibilityType.GONE);
                    _view.setVisible(ODO_LAYOUT, IBaseView.VisibilityType.GONE);
                    _view.setEnabled(ODO_STARTING, false);
                    _view.setEnabled(ODO_ENDING, false);
                }
                break;
        }

        // Runs after every method case and decides the destination button, showing it only for
        // OTHER. This overrides any visibility set earlier in updateDestination or onCreated.
        if (_view != null)
        {
            if (_time.getfacilitytype() != null &&
                _time.getfacilitytype() == DroveToType.OTHER.Code)
            {
                _view.setVisible(DESTINATION_SET_BUTTON,
                                 IBaseView.VisibilityType.VISIBLE);
            }
            else
            {
                _view.setVisible(DESTINATION_SET_BUTTON,
                                 IBaseView.VisibilityType.GONE);
            }
        }


    }

    /**
     * Returns true when the type ID is not among the active types; otherwise it returns that
     * type's collect-travel flag.
     */
    private boolean doesNonVisitTypeCollectMileage(int nonVisitTypeId){
    	boolean retval = true;
    	List<NonvisitTimeTypes> nonvisittypes = NonvisitTimeTypesQuery.loadActive(_db);
    	
    	for(NonvisitTimeTypes nonvisittype : nonvisittypes)
    	{
    		if(nonvisittype.getid().equals(nonVisitTypeId))
    		{
    			retval = Utilities.toBoolean(nonvisittype.getcollecttravel());
    			break;
    		}
    	}
    	
    	return retval;
    }
    
    @Override
    public boolean onButtonPressed(int id)
    {
        switch (id)
        {
            case BUTTON_SAVE:
                onSave();
                return true;

            case BUTTON_CANCEL:
                onCancel();
                return true;

            case DESTINATION_SET_BUTTON:
                // OTHER destinations open the editor for a free-form address. Every other type
                // opens the facility search. Both children receive `_time`.
                if (DroveToType.OTHER.Code == _time.getfacilitytype())
                {
                    _view.startView(RslViewType.NonCallMileageFacility,
                            new NonCallMileageFacilityPresenter(_rslstate, _time));
                }
                else
                {
                    _view.startView(RslViewType.NonCallFacilitySearch,
                                    new NonCallFacilitySearch(_rslstate,_time));
                }

                return true;
        }

        return super.onButtonPressed(id);
    }

    /**
     * Shows end minus start, floored at 0; for example, start 100 and end 135 gives 35, while end
     * 90 gives 0. It uses `_view` without a null check, so it must run only after onCreated.
     */
    private void updateOdoTotal()
    {
        int totalOdo = Math.max((_time.getendodo() == null ? 0 : _time.getendodo()) - (_time.getstartodo() == null ? 0 : _time.getstartodo()), 0);
        _view.setText(ODO_TOTAL,
        		String.format("%d", totalOdo));
    }

}
