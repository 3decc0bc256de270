/*
 * Edits the facility name and address stored on a NonVisitTime entry. The constructor copies the
 * entry's current values into member fields and loads the active states. onCreated sizes the text
 * fields from the NonvisitTime schema columns, fills the state dropdown and, when the entry
 * already has a facility name, shows its values. Text edits and state choices set _isDirty, which
 * decides whether onSave rereads the text fields and whether cancelling asks before leaving. A
 * successful save writes all five values back to the entry, sets the Save result code and closes
 * the view.
 */
package com.zenlano.rsl.business.presenters.noncall;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.States;
import com.zenlano.rsl.db.query.StatesQuery;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;

import java.util.ArrayList;
import java.util.List;

/**
 *Custom facility screen.
 *Lets the user enter the name and address of a facility for a non-visit time entry.
 */
public class NonCallMileageFacilityPresenter extends RSLBasePresenter
{
    //Members
    private static final String TABLE_NAME = "NonvisitTime";
    /**
     * This is the entry being edited, and it is written to only in onSave after validation passes.
     */
    private final NonVisitTime _time;
    /**
     * Active states in the same order as the dropdown items, so a list index equals a dropdown
     * position.
     */
    private final List<States> _states;

    /**
     * Passed as the initial selection index when the dropdown is filled.
     */
    private int _selectedState = -1;

    /**
     * Any edit to the four text fields or the state dropdown sets this flag.
     */
    private boolean _isDirty = false;
    /**
     * These are working copies seeded from _time: _state follows the dropdown, and the rest are
     * reread from the view on save when dirty.
     */
    private String _name = null;
    private String _street = null;
    private String _city = null;
    private String _state = null;
    private String _zip = null;

    //Constants
    public static final int OTHER_NAME_TEXT = 1;
    public static final int STREET_TEXT = 2;
    public static final int CITY_TEXT = 3;
    public static final int STATE_SPINNER = 4;
    public static final int ZIP_TEXT = 5;
    public static final int SAVE_BUTTON = 6;
    public static final int CANCEL_BUTTON = 7;

    /**
     * Populate this presenter with the facility data of the given time entry
     * and load the active states.
     */
    public NonCallMileageFacilityPresenter(final RslState state, final NonVisitTime time)
    {
        super(state);

        _time = time;

        _name = _time.getfacilityname();
        _street = _time.getstreet();
        _city = _time.getcity();
        _state = _time.getstate();
        _zip = _time.getzip();

        _states = StatesQuery.loadAllActive(_db);
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        // Each limit is the column length of the matching NonvisitTime schema column, so typed
        // text cannot be longer than that column.
        _view.setMaxLength(OTHER_NAME_TEXT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "facilityname").getLength());
        _view.setMaxLength(STREET_TEXT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "street").getLength());
        _view.setMaxLength(CITY_TEXT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "city").getLength());
        _view.setMaxLength(ZIP_TEXT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "zip").getLength());

        // Dropdown text is each state's description in _states order, which getStateIndex relies
        // on.
        final List<String> items = new ArrayList<String>(_states.size());
        for(States state : _states)
        {
            items.add(state.getDescription());
        }
        _view.setDropDownListItems(STATE_SPINNER, items, _selectedState, true);

        // The fields are filled only after the dropdown items exist, so the state selection has
        // items to pick from.
        updateFacilityInfo();
    }

    private void updateFacilityInfo()
    {
        // An entry with no facility name leaves the fields as the view created them.
        if(!Utilities.isNullOrEmpty(_time.getfacilityname()))
        {
            _view.setText(OTHER_NAME_TEXT, _time.getfacilityname());
            _view.setText(STREET_TEXT, _time.getstreet());
            _view.setText(CITY_TEXT, _time.getcity());        
            _view.setText(ZIP_TEXT, _time.getzip());
            _view.setDropDownListSetSelection(STATE_SPINNER, getStateIndex(_time.getstate()));
        }
    }

    /**
     * Does a linear, case-sensitive match on description and returns the position in _states, so a
     * match on the third state gives 2; no match, including a null state, gives -1.
     */
    private int getStateIndex(final String state)
    {
        int position = 0;
        for(States row:_states)
        {
            if(row.getDescription().equals(state))
            {
                return position;
            }
            position++;
        }

        return -1;
    }

    @Override
    public boolean onButtonPressed(final int controlId)
    {
        switch (controlId)
        {            
            case SAVE_BUTTON:
                this.onSave();
                break;

            case CANCEL_BUTTON:                            
                onBackRequested();
                break;

            default:
                break;
        }
        // Save and cancel are handled above, and every id, handled or not, is still passed to the
        // base class, whose result is returned.
        return super.onButtonPressed(controlId);
    }

    /**
     * Updates the FacilityName, Street, City, and Zip List Items if any have
     * been modified from the user.
     * Also tests the new values and returns a result to allow the user to
     * update or correct a bad value.
     * If the values are correct will return to the prior screen.
     */
    @Override
    public void onSave()
    {
        // When nothing was edited, the members keep the values copied from _time, so an unchanged
        // entry is validated as loaded.
        if (_isDirty)
        {
            // Set the members from the text views
            _name = _view.getEditText(OTHER_NAME_TEXT);
            _street = _view.getEditText(STREET_TEXT);
            _city = _view.getEditText(CITY_TEXT);
            _zip = _view.getEditText(ZIP_TEXT);
        }

        // _state is not read from the view here; it holds the last dropdown choice or the entry's
        // original state.
        if (this.validateData())
        {
            // The data is good, store it
            _time.setfacilityname(_name);
            _time.setstreet(_street);
            _time.setcity(_city);
            _time.setstate(_state);
            _time.setzip(_zip);

            // Sets the Save result code before closing; on invalid data the view stays open behind
            // the error message.
            _resultCode = BasePresenter.ResultCodes.Save.Code;
            _view.close();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first missing value, so one attempt shows at
     * most one message.
     */
    private boolean validateData()
    {
        if (Utilities.isNullOrEmpty(_name))
        {
            _view.showMessageBox("Please enter a facility name.", IBaseView.IconType.ERROR);
            return false;
        }
        else if (Utilities.isNullOrEmpty(_street))
        {
            _view.showMessageBox("Please enter a street name.", IBaseView.IconType.ERROR);
            return false;
        }
        else if (Utilities.isNullOrEmpty(_city))
        {
            _view.showMessageBox("Please enter a city name.", IBaseView.IconType.ERROR);
            return false;
        }
        else if((Utilities.isNullOrEmpty(_state)) || _view.getDropDownListSelectedText(STATE_SPINNER).equalsIgnoreCase("<Choose>"))
        {                
            // The state check also fails when the dropdown still shows the <Choose> text, compared
            // ignoring case.
            _view.showMessageBox("Please choose a state.", IBaseView.IconType.ERROR);
            return false;
        }
        else if (Utilities.isNullOrEmpty(_zip))
        {
            _view.showMessageBox("Please enter a valid zip code.", IBaseView.IconType.ERROR);
            return false;
        }
        return true;
    }

    @Override
    protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        // Unsaved edits make cancelling ask whether to leave, save or stay; otherwise cancelling
        // leaves at once.
        return _isDirty ? IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY : 
            IBasePresenter.CancelQueryBehavior.LEAVE;
    }

    @Override
    public void onDropDownItemSelected(
            final int position,
            final int controlId,
            final String newValue,
            final long newValueTag)
    {
        switch(controlId)
        {
            case STATE_SPINNER:
                // newValue is the state's description text, the same text getStateIndex matches
                // against.
                _state = newValue;
                _isDirty = true;
                break;

            default:                                
                break;
        }
    }

    @Override
    public boolean onTextEditChanged (
            int editTextId,
            final String value)
    {
        switch (editTextId)
        {
            // Any of the four text fields marks the screen dirty and returns true; other ids
            // return false.
            case OTHER_NAME_TEXT:
                _isDirty = true;
                break;

            case STREET_TEXT:
                _isDirty = true;
                break;

            case CITY_TEXT:
                _isDirty = true;
                break;

            case ZIP_TEXT:
                _isDirty = true;
                break;

            default:
                return false;
        }
        return true;
    }
}
