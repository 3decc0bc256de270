/*
 * Edits the description of one location, or creates a new one when no location is passed in, and
 * writes it through LocationsQuery on save. The constructor chooses between edit and add mode;
 * onCreated applies the schema length limit and shows any existing text; each change in the text
 * box is written straight into the record. getCancelBehavior and onSave both decide by the
 * record's dirty flag. In add mode a saved record is appended to the caller's list, which is how
 * the list screen sees it.
 */
package com.zenlano.rsl.business.presenters.location;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.Locations;
import com.zenlano.rsl.db.query.LocationsQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.List;

public class LocationEditorPresenter extends RSLBasePresenter
{
    /**
     * MemberVariables
     */
    private boolean _editMode = true;
    private Locations _location;
    private List<Locations> _locationList = null;
    private static final String TABLE_NAME = "Locations";
    public static final int LOCATION_TEXT = 1000;

    /**
     * Constructor
     */
    public LocationEditorPresenter(final RslState rslstate, final Locations location, final List<Locations> locationsList)
    {
        super(rslstate);

        // A null location means add mode: a placeholder record is built with the account id from
        // the state and the Add transaction code, and _editMode becomes false.
        if (null == location)
        {
            _editMode = false;
            _location = new Locations(
                    -1,
                    0,
                    (long)0,
                    _rslstate.getACID(),
                    "",
                    'X',
                    'Y',
                    TransactionType.Add.Code);
        }
        else
            _location = location;

        // The list is kept by reference and owned by the caller. It is only appended to, and only
        // in add mode.
        _locationList = locationsList;
    }

    @Override
    protected void onCreated(final IBaseView view)
    {
        super.onCreated(view);

        // The limit is the length of the description column in the Locations schema, so the box
        // cannot take more text than the table stores.
        _view.setMaxLength(LOCATION_TEXT, BusinessApplication.getSchemaTableColumn(TABLE_NAME, "description").getLength());

        if (!Utilities.isNullOrEmpty(_location.get_description()))
            _view.setText(LOCATION_TEXT, _location.get_description());
    }

    @Override
    public boolean onTextEditChanged(final int textBoxID, final String text)
    {
        if (textBoxID == LOCATION_TEXT)
        {
            // The record is changed on every edit with no copy kept. In edit mode this changes the
            // caller's object before any save happens.
            _location.set_description(text);
        }
        return super.onTextEditChanged(textBoxID, text);
    }

    @Override
    protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        // ask the user if they want to save if the location has been touched in anyway.

        if (_location.isDirty())
            return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return IBasePresenter.CancelQueryBehavior.LEAVE;
    }

    @Override
    public void onSave()
    {
        if (_location.isDirty())
        {
            // An empty description stops the save with a message and leaves the editor open.
            if (!onVerifyComplete())
                return;

            // The stored transaction type is recomputed from its current value by
            // evalTranstypeForUpdate before the write.
            _location.settranstype(TransactionType.evalTranstypeForUpdate(_location.gettranstype()).Code);

            LocationsQuery.saveLW(_db, _location);
            // Only new records are appended, because an edited record is already in the list.
            if (!_editMode)
                _locationList.add(_location);

            _resultCode = BasePresenter.ResultCodes.Save.Code;
        }
        else
            _resultCode = BasePresenter.ResultCodes.Cancel.Code;

        // The view closes in both branches, so saving an untouched record returns the Cancel
        // result code.
        _view.close();
    }

    private boolean onVerifyComplete()
    {
        if (Utilities.isNullOrEmpty(_location.get_description()))
        {
            _view.showMessageBox("You must enter a location name.");
            return false;
        }
        return true;
    }

    public boolean isEditMode()
    {
        return _editMode;
    }
}
