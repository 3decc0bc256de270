/*
 * Drives the screen for creating or editing one non-call (non-visit) time entry: it loads service
 * lines, branches and activity types into dependent drop-downs, shows travel, quantity, date and
 * time fields, and checks the entry before saving it. The constructors build a working
 * NonVisitTime and cache reference data, and onCreated fills the view. After that, drop-down and
 * button callbacks mutate the shared _time, _timeType and date fields and refresh the affected
 * controls. Picking a service line reloads branches, which reloads types, which drives the
 * quantity, time and travel sections. onSave runs onVerifyComplete, which normalises dates and ids
 * on _time, before NonVisitTimeQuery.saveLW persists it.
 */
package com.zenlano.rsl.business.presenters.noncall;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ValidationHelper;
import com.zenlano.core.EqualsUtil;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IColumnInfo;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.GPSEventsHelper;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.RslTextEntryPresenter;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.GPSEvents;
import com.zenlano.rsl.db.query.NonVisitTimeQuery;
import com.zenlano.rsl.db.query.NonvisitTimeTypesQuery;
import com.zenlano.rsl.interfaces.constants.GPSActions;
import com.zenlano.rsl.interfaces.constants.GPSReadingType;
import com.zenlano.rsl.interfaces.constants.MileagePayMethods;
import com.zenlano.rsl.interfaces.constants.NonVisitTimeFacilityTypes;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;
import com.zenlano.rsl.interfaces.lw.NonvisitTimeTypes;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NonCallTimeEditPresenter extends RSLBasePresenter
{

    /**
     * True when an existing entry is being edited, false for a new entry. It decides whether
     * onSave appends to _timeList and whether the types spinner auto-assigns its first entry.
     */
    private boolean _editMode;
    /**
     * Working copy that every handler reads and writes. In edit mode it is a clone of the caller's
     * object, and childFinished may replace it with the mileage child's copy.
     */
    private NonVisitTime _time;
    /**
     * Caller's list, set only by the list constructor; a newly saved entry is appended to it.
     */
    private List<NonVisitTime> _timeList;
    /**
     * Type currently selected for _time, resolved from _timeTypes. It is null when no branch or
     * type is chosen, and every section that depends on the type checks for null first.
     */
    private NonvisitTimeTypes _timeType;
    /**
     * Chosen day of the entry; onVerifyComplete copies its day onto _startTime and _endTime before
     * saving.
     */
    private HDateTime _date;
    private HDateTime _startTime;
    private HDateTime _endTime;
    /**
     * Active types for the current branch, rebuilt by LoadNonvisitTimeTypes; the lookups by id or
     * description search this list.
     */
    private List<NonvisitTimeTypes> _timeTypes;
    /**
     * Service line id mapped to display name, used in both directions: name to id on selection,
     * and id to name for display and re-resolution.
     */
    private HashMap<Integer, String> _serviceLineStrings;
    /**
     * Branch codes for the current service line. It is loaded only when the service line id is
     * non-null, which populateBranchesSpinner relies on before indexing it.
     */
    private List<String> _agentBranches;
    private GPSEventsHelper _gpsEventsHelper;

    /**
     * Control ids passed to the view to address each field, spinner and button; they must match
     * the ids the view uses in its callbacks.
     */
    public static final int NONCALL_TIME_ITEM_SERVICELINE = 0;
    public static final int NONCALL_TIME_ITEM_BRANCH = 1;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO = 2;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO_BUTTON = 3;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO_START = 4;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO_END = 5;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO_TEXT = 6;
    public static final int NONCALL_TIME_ITEM_DETAILS_BUTTON = 7;
    public static final int NONCALL_TIME_ITEM_DETAILS_TEXT = 8;
    public static final int NONCALL_TIME_ITEM_QUANTITY = 9;
    public static final int NONCALL_TIME_ITEM_TRAVELINFO_DATE = 10;
    public static final int NONCALL_TIME_ITEM_TYPES = 11;

    public static final int NONCALL_TIME_ITEM_DATE_EDIT = 13;
    public static final int NONCALL_TIME_ITEM_START_EDIT = 14;
    public static final int NONCALL_TIME_ITEM_END_EDIT = 15;
    public static final int NONCALL_TIME_ITEM_BUTTON_GPS = 16;

    /**
     * Button ids for save and cancel, handled in onButtonPressed.
     */
    public static final int NONCALL_TIME_ITEM_CANCEL = 101;
    public static final int NONCALL_TIME_ITEM_SAVE = 100;

    /**
     * Collects one message per failed check; onVerifyComplete clears it first, so index 0 is
     * always the message just added.
     */
    private ValidationHelper _validationHelper = new ValidationHelper();

    public final static String PM_NONE = "0";

    /**
     * Service line names, filled once from _serviceLineStrings in map iteration order and reused
     * on later calls.
     */
    private final List<String> _serviceLineDropDownList = new ArrayList<String>();
    /**
     * Type descriptions in the same order as _timeTypes, cleared and refilled whenever the branch
     * changes.
     */
    private final List<String> _typeDropDownList = new ArrayList<String>();

    /**
     * Edit-mode constructor. It clones the given time so the caller's object stays untouched until
     * save, and rejects null with a NullPointerException. The type is resolved only after
     * cacheReferenceData, because the lookup needs _timeTypes for the time's branch.
     */
    public NonCallTimeEditPresenter(RslState rslstate, NonVisitTime time)
    {
        super(rslstate);
        if (time == null)
            throw new NullPointerException("time is null at NonVisitTimeEditPresenter");
        _time=(NonVisitTime)time.clone();
        _editMode = true;

        cacheReferenceData();

        this._timeType = getNVATypeByID(_time.gettypeid());
    }

    /**
     * New-entry constructor. It builds a fresh NonVisitTime with a unique id and the state's ACID,
     * defaulting the service line and branch from the agent so the branch and type lists can load
     * straight away.
     */
    public NonCallTimeEditPresenter(RslState rslstate,List<NonVisitTime> nonVisitTimeList)
    {
        super(rslstate);

        _timeList = nonVisitTimeList;
        _time = new NonVisitTime();
        _time.setNvtid(RslUtilities.getUniqueID());
        _time.setacid(rslstate.getACID());
        _editMode = false;

        _time.setservicelineid(_rslstate.Agent.getDefaultServiceLineId());
        _time.setbranchcode(_rslstate.Agent.getHomeBranch());
        cacheReferenceData();
    }

    /**
     * Loading order matters: branches need the service line id, and types need the branch code.
     * Date fields are taken from the time's start only where they are still unset; with no start
     * time, the date defaults to today at midnight. For example, an entry starting at 08:15 fills
     * _date, _startTime and _endTime from its own start and end values.
     */
    private void cacheReferenceData()
    {
        LoadNonvisitTimeServiceLine();
        LoadNonvisitTimeBranches();
        LoadNonvisitTimeTypes();

        // The start time seeds both _date and _startTime; the date part is later reconciled in
        // onVerifyComplete.
        if (_time.getstarttime() != null)
        {
            if (_date == null)
                _date = _time.getstarttime();
            if (_startTime == null)
                _startTime = _time.getstarttime();
            if (_endTime == null)
                _endTime = _time.getendtime();
        }
        else if (_date == null)   //If date is set don't change it.
            _date = new HDateTime().setTimePartZero();

        // The GPS helper is tied to NonVisitTime readings and is queried by the entry's nvtid for
        // icons, menus and latest events.
        _gpsEventsHelper = new GPSEventsHelper(this._system, this._db, _rslstate, null, GPSReadingType.NonVisitTime);
    }

    private void LoadNonvisitTimeServiceLine()
    {
        _serviceLineStrings = new NonVisitTimeQuery(_db).loadAgentServiceLines();
    }

    private void LoadNonvisitTimeBranches()
    {
        // With no service line, _agentBranches keeps its previous value (or null);
        // populateBranchesSpinner disables the branch drop-down in that case instead of reading
        // the list.
        if (_time.getservicelineid() != null)
            _agentBranches = NonvisitTimeTypesQuery.loadServiceLineBranches(_db, _time.getservicelineid() );
    }

    private void LoadNonvisitTimeTypes()
    {
        // Without a branch the type list and the drop-down strings are left as they are; callers
        // clear them through clearTypes when needed.
        if (Utilities.isNullOrEmpty(_time.getbranchcode()))
            return;
        _timeTypes = NonvisitTimeTypesQuery.loadActive(_db , _time.getbranchcode());

        String description;
        if (!_typeDropDownList.isEmpty())
            _typeDropDownList.clear();

        for (NonvisitTimeTypes type : _timeTypes)
        {
            description = type.getdescription();
            _typeDropDownList.add(description);
        }
    }

    /**
     * The selection is found by translating the time's service line id back to its name and
     * locating that name in the list. When nothing matches and only one service line exists, that
     * one is shown selected, for example a single-entry list gives index 0.
     */
    private void populateServiceLines()
    {
        if (_serviceLineDropDownList.isEmpty())
        {
            for (Map.Entry<Integer, String> sl : _serviceLineStrings.entrySet())
            {
                String s = sl.getValue();
                _serviceLineDropDownList.add(s);
            }
        }
        int selectedIndex = -1;
        if (_time.getservicelineid() != null)
            selectedIndex = _serviceLineDropDownList
                    .indexOf(getNonVisitTimeServiceLineString((_time
                            .getservicelineid())));
        if (selectedIndex == -1 && _serviceLineDropDownList.size() == 1)
            selectedIndex = 0;
        _view.setDropDownListItems(NONCALL_TIME_ITEM_SERVICELINE,
                _serviceLineDropDownList, selectedIndex, true);
    }

    /**
     * Populates the Travel Info Text field using the Time's data fields
     */
    private void populateTravelInfo()
    {
        // The text depends on the stored pay method. N/A and trip fee show one line; actual
        // mileage, and company vehicle when the mileage setting is on, show start, end and their
        // difference. For example, odometers 1200 and 1250 give Total 50, each padded to width 7.
        // Any other method yields an empty first part.
        MileagePayMethods method = MileagePayMethods
                .getMethodFromDatabaseCode(_time.getmileagepaymethod());
        String travelInfo = method == MileagePayMethods.NotApplicable ? "Method: N/A"
                : method == MileagePayMethods.TripFees ? String.format(
                        "Method: Trip Fee\nTrip Fees: %1.2f",
                        _time.gettripfees())
                        : method == MileagePayMethods.ActualMileage ? String
                                .format("Method: Actual Mileage\nStart: % 7d\nEnd: % 7d\nTotal: % 7d",
                                        _time.getstartodo(),
                                        _time.getendodo(),
                                        _time.getendodo() - _time.getstartodo())
                                : method == MileagePayMethods.CompanyVehicle ? Settings.ENTERMILEAGEFORCOMPANYVEHICLE
                                        .getValueAsBoolean() ? String
                                        .format("Method: Company Vehicle\nStart: % 7d\nEnd: % 7d\nTotal: % 7d",
                                                _time.getstartodo(),
                                                _time.getendodo(),
                                                _time.getendodo()
                                                        - _time.getstartodo())
                                        : String.format("Method: Company Vehicle")
                                        : "";
        travelInfo += "\n";
        // The destination block is added only for a real facility type with a non-empty name; a
        // null or not-applicable facility prints "Destination: N/A" instead.
        if (_time.getfacilitytype() != null
                && _time.getfacilitytype() != NonVisitTimeFacilityTypes.NOT_APPLICABLE.ID)
        {
            if (!Utilities.isNullOrEmpty(_time.getfacilityname()))
                travelInfo += String.format(
                        "Dest:\n%s \n%s\n%s\n%s \n %s  %s",
                        NonVisitTimeFacilityTypes.getTypeFromID(
                                _time.getfacilitytype()).Description,
                        _time.getfacilityname(), _time.getstreet(),
                        _time.getcity(), _time.getstate(), _time.getzip());
        }
        else
            travelInfo += "Destination: N/A";
        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_TEXT, travelInfo);
    }

    /**
     * Populates the details text field using the Time's description
     * field
     */
    private void populateDetailsInfo()
    {
        String details = _time.getdescription() == null ? "" : _time
                .getdescription();
        _view.setText(NONCALL_TIME_ITEM_DETAILS_TEXT, details);
    }

    private void populateQuantitySpinner()
    {
        // The choices run from min to max in steps of the increment. For example, min 0.5, max 2.0
        // and increment 0.5 give count (1.5 / 0.5) + 1 = 4 and the items 0.50, 1.00, 1.50 and
        // 2.00. Types that are not paid by quantity get an empty, disabled drop-down instead.
        if (_timeType != null && Utilities.toBoolean(_timeType.getispaybyqty()))
        {
            List<String> quantityItems = new ArrayList<String>();

            int count = (int) ((_timeType.getmaxqty() - _timeType.getminqty())
                    / _timeType.getqtyincrement()) + 1;

            int selected = -1; //This is needs to be the position in the list
                                 //that was previously selected.

            //determine previous selected quantity from time
            int previousSelectedPosition = -1;

            double previousQty = 0.0;

            for (int i = 0; i < count; i++)
            {
                double currentQty = _timeType.getminqty()
                        + (i * _timeType.getqtyincrement());

                //Avoid adding duplicates to the array
                if ((i == 0)
                        || (!EqualsUtil.areEqualByThreshold(previousQty, currentQty) ))
                {
                    quantityItems.add(String.format("%1.2f", currentQty) );
                    //Determine previous selected position
                    if (_time.getQuantity() != null
                            && EqualsUtil.areEqualByThreshold(_time.getQuantity(), currentQty) )

                        previousSelectedPosition = i;
                }
                previousQty = currentQty;
            }//end of for
            if (quantityItems.size() == 0)
            {
                _time.setQuantity(null);
            }
            else
            {
                // A single choice is picked automatically; otherwise the earlier match is used.
                // The time's quantity is rewritten from the chosen item's formatted text, rounded
                // to two decimals, or set to null when nothing is selected.
                if (previousSelectedPosition == -1 && quantityItems.size() == 1)
                    selected = 0;
                else
                    selected = previousSelectedPosition;

                if (selected >= 0)
                    _time.setQuantity(Utilities.parseDouble(quantityItems
                            .get(selected)));
                else
                    _time.setQuantity(null);
            }

            _view.setDropDownListItems(NONCALL_TIME_ITEM_QUANTITY,
                    quantityItems, selected, true);

            _view.setEnabled(NONCALL_TIME_ITEM_QUANTITY, true);
        }
        else
            clearQuantity();
    }

    private void clearQuantity()
    {
        ArrayList<String> quantityItems = new ArrayList<String>();
        _view.setDropDownListItems(NONCALL_TIME_ITEM_QUANTITY, quantityItems,
                -1, false);
        _view.setEnabled(NONCALL_TIME_ITEM_QUANTITY, false);
    }

    private void populateBranchesSpinner()
    {
        // Branches depend on the service line, so with none chosen the drop-down is only disabled
        // and its items are left as they were.
        if (_time.getservicelineid() == null)
        {
            enableDropDown(NONCALL_TIME_ITEM_BRANCH, false);
            return;
        }

        int selectedIndex = -1;
        // Codes are matched case-insensitively against the time's branch code.
        if (_time.getbranchcode() != null)
        {
            for (int i = 0; i < _agentBranches.size(); i++)
            {
                String branch = _agentBranches.get(i);
                if (branch.equalsIgnoreCase(_time.getbranchcode()) )

                {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // With exactly one branch the first entry is shown selected, whatever the code matched.
        if (_agentBranches.size() == 1)
        {
            selectedIndex = 0;
        }

        // An unmatched code is cleared from the time, so validation later reports the branch as
        // missing.
        if (selectedIndex <= -1)
        {
            _time.setbranchcode(null);
        }

        _view.setDropDownListItems(NONCALL_TIME_ITEM_BRANCH, _agentBranches,
                selectedIndex, true);
        enableDropDown(NONCALL_TIME_ITEM_BRANCH, true);

    }

    private void populateTypesSpinner()
    {
        // With no branch the type state is wiped and an empty, disabled drop-down is shown.
        if (_time.getbranchcode() == null)
        {
            clearTypes();
            _view.setDropDownListItems(NONCALL_TIME_ITEM_TYPES, _typeDropDownList, -1, true);
            enableDropDown(NONCALL_TIME_ITEM_TYPES, false);
            return;
        }

        int selectedIndex = -1;
        // The current type is found by case-insensitive description; a list of exactly one type
        // always selects index 0.
        if (_timeType != null)
        {
            for (int i = 0; i < _typeDropDownList.size(); i++)
            {
                String typedesc = _typeDropDownList.get(i);
                if (typedesc.equalsIgnoreCase(_timeType.getdescription()) )

                {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (_typeDropDownList.size() == 1)
            selectedIndex = 0;

        // An unmatched type clears both _timeType and the time's type id.
        if (selectedIndex <= -1)
        {
            _timeType=null;
            _time.settypeid(null);
        }

        _view.setDropDownListItems(NONCALL_TIME_ITEM_TYPES, _typeDropDownList,selectedIndex, true);

        // For a new entry, index 0 being selected (matched or auto-chosen) also stores that type
        // on the time. In edit mode the existing type id is kept as loaded.
        if (selectedIndex == 0 && !_editMode)
        {
            _timeType = getNVATypeByDescription(_typeDropDownList.get(selectedIndex));
            _time.settypeid(_timeType.getid());
        }

      enableDropDown(NONCALL_TIME_ITEM_TYPES, true);
    }

    /**
     * Resets the type id, the selected type and the description list together, so no stale type
     * survives a branch or service line change.
     */
    private void clearTypes()
    {
        _time.settypeid(null);
        _timeType = null;
        _typeDropDownList.clear();
    }

    private void enableDropDown(int controlID, boolean enable)
    {
        _view.setEnabled(controlID, enable);
    }

    /**
     * Fill order follows the dependencies: service line, branch and types first, then quantity,
     * travel and times, which read _timeType.
     */
    @Override
    public void onCreated(IBaseView view)
    {
        populateServiceLines();
        populateBranchesSpinner();
        populateTypesSpinner();
        populateQuantitySpinner();
        updateTravelInfo();
        updateStartEndTime();
        populateDetailsInfo();

        updateGPSButton();
    }

    private void updateGPSButton()
    {
        // The icon reflects the GPS state recorded for this entry's nvtid.
        _view.setImage(NONCALL_TIME_ITEM_BUTTON_GPS, _gpsEventsHelper.getGPSIcon(_time.getNvtid()));
    }

    @Override
    public CancelQueryBehavior getCancelBehavior()
    {
        // Unsaved edits on the working copy make back navigation offer leave, save or stay;
        // otherwise the screen simply closes.
        if (_time.isDirty())
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return CancelQueryBehavior.LEAVE;

    }

    @Override
    public void onDropDownItemSelected(int itemIndex, int dropDownID,String item, long itemID)
    {
        switch (dropDownID)
        {
        case NONCALL_TIME_ITEM_SERVICELINE:
            // A service line change cascades through branches, types and quantity.
            onServiceLineChange(item);

            break;
        case NONCALL_TIME_ITEM_BRANCH:
            // The branch string comes straight from the selected item, so branch codes are
            // displayed as they are stored.
            _time.setbranchcode(item);
            onBranchChange();
            break;
        case NONCALL_TIME_ITEM_TYPES:
            //check to see if any travel info will be removed
            NonvisitTimeTypes selectedType = getNVATypeByDescription(item);
            //if things have been changed, don't update the type
            if (checkAndNotifyNoTravel(selectedType))
                return;
            //Save selected type
            _timeType = selectedType;
            // The quantity, time and travel sections are refreshed for the new type. Travel fields
            // are wiped in updateTravelInfo when the new type does not collect travel.
            _time.settypeid(_timeType.getid());
            populateQuantitySpinner();
            updateStartEndTime();
            updateTravelInfo();
            break;
        case NONCALL_TIME_ITEM_QUANTITY:
            // Quantity items were produced with two decimals, so Double.valueOf parses them back,
            // e.g. "1.50" to 1.5.
            _time.setQuantity(Double.valueOf(item));
            break;
        }
        super.onDropDownItemSelected(itemIndex, dropDownID, item, itemID);
    }

    private void onServiceLineChange(String item)
    {
        // An unknown name yields -1, which onVerifyComplete treats as no service line.
        _time.setservicelineid(getNonVisitTimeServiceLineID(item));
        LoadNonvisitTimeBranches();
        populateBranchesSpinner();
        // If populateBranchesSpinner left no branch, the types are cleared before onBranchChange
        // shows the empty list.
        if (Utilities.isNullOrEmpty(_time.getbranchcode()))
            clearTypes();
        onBranchChange();
    }

    private void onBranchChange()
    {
        // Types reload only if a branch code is present; otherwise the cleared list from the
        // caller is displayed.
        LoadNonvisitTimeTypes();
        populateTypesSpinner();
        // With no type left, quantity has no rules to draw on, so it is emptied and disabled.
        if (_time.gettypeid() == null)
            clearQuantity();
    }

    /**
     * Returns true when the change must be cancelled. The warning appears only when the chosen
     * type does not collect travel and some travel data exists: an odometer of 0 or more, or a
     * nonzero facility type. Continue, or a null response, returns false, letting the caller
     * switch type and wipe the travel fields.
     */
    private boolean checkAndNotifyNoTravel(NonvisitTimeTypes selectedType)
    {
        if (selectedType!=null && !Utilities.toBoolean(selectedType.getcollecttravel()) )

        {
            if ((_time.getstartodo() != null && _time.getstartodo() >= 0)
                    || (_time.getendodo() != null && _time.getendodo() >= 0)
                    || (_time.getfacilitytype() != null && _time.getfacilitytype() != 0))
            {
                ResourceString[] actions = new ResourceString[]
                { ResourceString.ACTION_ABORT,ResourceString.ACTION_CONTINUE };
                ResourceString response = _view.showMessageBox("Warning",
                        "Choosing this time type will wipe out any values you have entered for your odometer readings and/or destination facility. Do you wish to continue?",
                        actions,IBaseView.IconType.WARNING);
                if (response != null)
                {
                    switch (response)
                    {
                    case ACTION_ABORT:
                        // On abort the drop-down goes back to the current type's position, or to
                        // no selection when the time has no type id yet.
                        int index = -1;
                        if (_time.gettypeid() != null)
                            index = getTypeDropDownIndex(this._timeType);
                        _view.setDropDownListItems(
                                NONCALL_TIME_ITEM_TYPES, _typeDropDownList,
                                index,true);
                        return true;

                    }
                }
            }
        }
        return false;
    }

    /**
     * Case-insensitive description match; -1 when the type is not in the current list.
     */
    private int getTypeDropDownIndex(NonvisitTimeTypes type)
    {
        for (int j = 0; j < this._typeDropDownList.size(); j++)
            if (_typeDropDownList.get(j).equalsIgnoreCase(type.getdescription()) )
                return j;
        return -1;
    }

    private NonvisitTimeTypes getNVATypeByDescription(String description)
    {
        for (NonvisitTimeTypes type : this._timeTypes)
            if (type.getdescription().equalsIgnoreCase(description) )
                return type;
        return null;
    }

    private NonvisitTimeTypes getNVATypeByID(int typeID)
    {
        for (NonvisitTimeTypes type : _timeTypes)
            if (type.getid().equals(typeID))
                return type;
        return null;
    }

    /**
     * Matches the display name case-insensitively; null input throws InvalidParameterException,
     * and no match returns -1.
     */
    private int getNonVisitTimeServiceLineID(String serviceLineDescription)
    {
        if (serviceLineDescription == null)
            throw new InvalidParameterException("label");

        for(Map.Entry<Integer, String> s : _serviceLineStrings.entrySet())
        {
            if (serviceLineDescription.equalsIgnoreCase(s.getValue()) )
                return s.getKey();
        }
        return -1;
    }

    private String getNonVisitTimeServiceLineString(int serviceLineID)
    {
        for(Map.Entry<Integer, String> s : _serviceLineStrings.entrySet())
        {
            // The int id is compared with each boxed key through unboxing; null is returned when
            // no entry has that id.
            if (serviceLineID == s.getKey() )
                return s.getValue();
        }

        return null;
    }

    /**
     * For a time-collecting type, the start and end controls are enabled and show the stored
     * times. For a type that does not collect time, both times are dropped and the entry's start
     * and end are both set to _date at midnight. With no type, the controls are disabled but the
     * stored times are left alone.
     */
    private void updateStartEndTime()
    {
        boolean collectTime = false;
        String startText = "";
        String endText = "";
        String dateText = "";
        if (_timeType != null)
        {
            if (Utilities.toBoolean(_timeType.getcollecttime() ))
            {
                collectTime = true;
                startText = _startTime == null ? "" : HDateTime.TimeFormat_HMS_AMPM.format(_startTime);
                endText = _endTime == null ? "" : HDateTime.TimeFormat_HMS_AMPM.format(_endTime);
            }
            else
            {
                _startTime = _endTime = null;
                // setTimePartZero returns the adjusted value, so it is assigned back to _date.
                _date = _date.setTimePartZero();
                _time.setstarttime(_date);
                _time.setendtime(_date);
            }
        }
        if (_date != null)
            dateText = HDateTime.DateFormat_MDY.format(_date);

        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_DATE, dateText);

        _view.setEnabled(NONCALL_TIME_ITEM_START_EDIT, collectTime);
        _view.setEnabled(NONCALL_TIME_ITEM_END_EDIT, collectTime);

        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_START, startText);
        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_END, endText);
    }

    private void updateTravelInfo()
    {
        if (_timeType != null)
        {
            if (Utilities.toBoolean(_timeType.getcollecttravel() ))
            {
                _view.setEnabled(NONCALL_TIME_ITEM_TRAVELINFO_BUTTON, true);
            }
            else
            {
                _time.setmileagepaymethod(MileagePayMethods.NotApplicable.Code);
                _time.setfacilitytype(null);
                _time.setfacilityname(null);
                _time.setstreet(null);
                _time.setcity(null);
                _time.setstate(null);
                _time.setzip(null);
                _time.setstartodo(null);
                _time.setendodo(null);
                _time.settripfees(null);
                _time.setfacilityID(null);
            }
        }
        populateTravelInfo();
    }

    @Override
    public boolean onButtonPressed(int buttonPressed)
    {
        switch (buttonPressed)
        {
        case NONCALL_TIME_ITEM_SAVE:
            onSave();
            return true;

        case NONCALL_TIME_ITEM_CANCEL:
            onBackRequested();
            return true;

        case NONCALL_TIME_ITEM_DATE_EDIT:
            // A null result from the picker means the user cancelled, and the current date is
            // kept. The text set here is immediately rewritten by updateStartEndTime in its own
            // date format.
            HDateTime date = _date == null ? new HDateTime() : _date;
            date = _view.pickDate(date,null,null);
            if (date != null)
            {
                _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_DATE,
                        HDateTime.DateFormat_MDYYYY.format(date));
                _date = date;
                updateStartEndTime();
            }
            return true;

        case NONCALL_TIME_ITEM_START_EDIT:
            // Only the time of day matters here; onVerifyComplete later moves the picked value
            // onto _date's day.
            date = _startTime == null ? new HDateTime() : _startTime;
            date = _view.pickTime(date,null,null);
            if (date != null)
            {
                _startTime = date;
                _time.setstarttime(_startTime);
                _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_START,
                        HDateTime.TimeFormat_HMS_AMPM.format(_startTime));
            }
            return true;

        case NONCALL_TIME_ITEM_END_EDIT:
            // The end picker starts from the current end, else from the start, else from now, so a
            // new end is usually proposed near the start.
            date = (_endTime != null) ? _endTime
                    : ((_startTime != null) ? _startTime : new HDateTime());
            date = _view.pickTime(date,null,null);
            if (date != null)
            {
                _endTime = date;
                _time.setendtime(_endTime);
                _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_END,
                        HDateTime.TimeFormat_HMS_AMPM.format(_endTime));
            }
            return true;

        case NONCALL_TIME_ITEM_TRAVELINFO_BUTTON:
            // A type is required first, because the travel screen needs to know the type's travel
            // rules.
            if (_time.gettypeid() == null)
            {
                _view.showMessageBox("You must specify a Non Call Activity Type before entering the Travel Info section");
            }
            else
            {
                // The child works on a clone, so its edits reach _time only when it finishes with
                // Save and childFinished takes its copy.
                _view.startView(
                        RslViewType.NonCallMileageInfo,
                        new NonCallMileageInfoPresenter(_rslstate, _time
                                .getbranchcode(), (NonVisitTime) _time.clone()));
            }
            return true;
        case NONCALL_TIME_ITEM_DETAILS_BUTTON:
            IColumnInfo column = BusinessApplication.getSchemaTableColumn(
                    "NonvisitTime",
                    "description");
            // The details length comes from the schema's description column, falling back to 100
            // characters when the column is unknown.
            int maxlength = column == null ? 100 : column.getLength();
            RslTextEntryPresenter presenter = new RslTextEntryPresenter(
                    _rslstate, "Details", maxlength, _time.getdescription());
            _view.startView(RslViewType.RslTextEntry, presenter);
            return true;
        case NONCALL_TIME_ITEM_BUTTON_GPS:
            // GPS check-in and check-out need a type, because the times they write depend on the
            // type's collect-time rule.
            if (_timeType == null)
            {
                _view.showMessageBox("Type Missing", "Please choose a Non-Call Activity type above before Checking-In.", IBaseView.IconType.ERROR);
                return true;
            }
            GPSActions action = _view.showContextMenu("Select an action",
                    _gpsEventsHelper.getGPSContextMenuForNVA(_time.getNvtid()));

            // After the chosen action runs, the icon is refreshed and the event's timestamp may be
            // copied into the start or end time.
            _gpsEventsHelper.doSelectedGPSAction(action, _time.getNvtid());
            updateGPSButton();

            updateNonCallWithCheckInOutTimes(action);

            return true;
        default:
            return super.onButtonPressed(buttonPressed);
        }
    }

    private void updateNonCallWithCheckInOutTimes(GPSActions action)
    {
        // Times are copied only when the setting is on, the type collects time and the entry has
        // an id. The latest GPS event's timestamp becomes the start on check-in or the end on
        // check-out; other actions change nothing.
        if(Settings.UPDATE_ACTVITY_WITH_CHECK_IN.getValueAsBoolean() && _timeType != null
            && Utilities.toBoolean(_timeType.getcollecttime()) && _time.getNvtid() != null)
        {
            //get the time to update the action.
            GPSEvents gpsEvent = _gpsEventsHelper.getGPSLatestActionLW(GPSReadingType.NonVisitTime,
                    _time.getNvtid());

            if (gpsEvent != null && action != null)
            {
                HDateTime date = gpsEvent.getTimestamp();
                switch (action)
                {
                    case Checkin:
                        _startTime = date;
                        _time.setstarttime(_startTime);
                        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_START, HDateTime.TimeFormat_HMS_AMPM.format(date) );
                        break;
                    case Checkout:

                        _endTime = date;
                        _time.setendtime(_endTime);
                        _view.setText(NONCALL_TIME_ITEM_TRAVELINFO_END, HDateTime.TimeFormat_HMS_AMPM.format(date) );
                        break;
                    default:
                        break;

                }

            }
        }
    }

    @Override
    public void childFinished(IBasePresenter child)
    {
        // Results other than Save are ignored, so a cancelled child leaves _time untouched.
        if (child.getResultCode() != BasePresenter.ResultCodes.Save.Code) return;

        if (child instanceof RslTextEntryPresenter)
        {
            RslTextEntryPresenter textEntry = ((RslTextEntryPresenter) child);
            _time.setdescription(textEntry.getResult());
            populateDetailsInfo();
        }
        else if (child instanceof NonCallMileageInfoPresenter)
        {
            NonCallMileageInfoPresenter mileageInfo = ((NonCallMileageInfoPresenter) child);
            // The mileage child returns a whole NonVisitTime, which replaces the working copy
            // rather than merging fields into it.
            _time = mileageInfo.getNonVisitTime();
            populateTravelInfo();
        }
    }

    public NonVisitTime getTime()
    {
        return _time;
    }

    public List<NonVisitTime> getTimeList()
    {
        return _timeList;
    }

    /**
     * Saves only a dirty entry that passes verification. Work-in-progress is always finished
     * through finally, but if saveLW throws, the view stays open and the exception propagates. An
     * unchanged entry closes even when verification fails; a changed entry that fails verification
     * keeps the screen open.
     */
    @Override
    public void onSave()
    {
        if (onVerifyComplete())
        {
            if (_time.isDirty())
            {
                try
                {
                    _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString(), "Saving changes");
                    String nvatid="null";
                    String typeid="null";
                    String startime="null";
                    String endtime="null";
                    if(_time!=null){
                        nvatid= (_time.getNvtid()==null)?"null":_time.getNvtid().toString();
                        typeid = (_time.gettypeid()==null)?"null":_time.gettypeid().toString();
                        startime = (_time.getstarttime()==null)?"null":_time.getstarttime().toString();
                        endtime = (_time.getendtime()==null)?"null":_time.getendtime().toString();
                        Logger.info("Non Call Activity", "Non Call Time saved with the following information - nvtid - "+nvatid + ", typeid - " + typeid +
                                    ", startime - " + startime + ", endtime - " + endtime);
                    }
                    else{
                        Logger.info("Non Call Activity","_time is null");
                    }

                    NonVisitTimeQuery.saveLW( _db, _time);

                    // For a new entry the saved object is also appended to the caller's list; in
                    // edit mode the caller reads it back through getTime.
                    if (!_editMode)		//editmode will save in the parent user control
                        _timeList.add(_time);		//add it to the list the user passed

                    _resultCode = ResultCodes.Save.Code;
                }
                finally
                {
                    _view.finishWorkInProgress();
                }

                _view.close();
            }
            else
                _view.close();

        }
        else if (!_time.isDirty())
            _view.close();

    }

    /**
     * Returns every key whose value equals the given value, or an empty set when none do;
     * onVerifyComplete uses it for reverse lookup by service line name.
     */
    public <T, E> Set<T> getKeysByValue(Map<T, E> map, E value)
    {
        Set<T> keys = new HashSet<T>();
        for (Map.Entry<T, E> entry : map.entrySet())
        {
            if (entry.getValue().equals(value))
            {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * Checks run in a fixed order and stop at the first error, which is shown in a message box
     * before false is returned. Warnings are shown but let the checks continue. Along the way the
     * method normalises _time: it re-resolves the service line id, clears unused quantity, merges
     * date and times, and may push the end to the next day.
     */
    private boolean onVerifyComplete()
    {
        _validationHelper.clear();

        // Zero, negative, and the -1 returned for an unknown name all count as no service line.
        if (_time.getservicelineid() == null || _time.getservicelineid() <= 0)
        {
            _validationHelper.addMessageForControl("A Service Line must be specified", ValidationHelper.SeverityLevel.Error,
                NonCallTimeEditPresenter.NONCALL_TIME_ITEM_SERVICELINE);
            ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(item.Message );
            return false;
        }

        if (_time.isDirty())// re-resolve the service line ID through its name
        {

            NonVisitTime nonVisitTime = _time;
            HashMap<Integer, String> nonVisitTimeServiceLines= _serviceLineStrings;
            // Looks up the name for the current id, then stores the first key in the set of ids
            // sharing that name.
            nonVisitTime.setservicelineid((Integer)getKeysByValue(nonVisitTimeServiceLines, nonVisitTimeServiceLines.get(nonVisitTime.getservicelineid())).toArray()[0]);
        }


        if (_time.getbranchcode() == null)
        {
            _validationHelper.addMessageForControl("A Branch must be specified", ValidationHelper.SeverityLevel.Error,
                NonCallTimeEditPresenter.NONCALL_TIME_ITEM_BRANCH);
            ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(item.Message );
            return false;
        }

        if (_time.gettypeid() == null)
        {
            _validationHelper.addMessageForControl("A Type must be specified", ValidationHelper.SeverityLevel.Error,
                NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TYPES);
            ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(item.Message );
            return false;
        }

        if (_timeType != null && Utilities.toBoolean(_timeType.getispaybyqty() ))

        {
            if (_time.getQuantity() == null)
            {
                _validationHelper.addMessageForControl("A Quantity must be specified", ValidationHelper.SeverityLevel.Error,
                    NonCallTimeEditPresenter.NONCALL_TIME_ITEM_QUANTITY);

                ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
                _view.showMessageBox(item.Message );
                return false;
            }
            else if (_timeType.getmaxapprovalqty() != 0.0 && _time.getQuantity() > _timeType.getmaxapprovalqty())
            {
                _validationHelper
                        .addMessageForControl(
                            "This non-call time entry will not be automatically accepted, as the quantity you entered exceeds the maximum auto-accept value.",
                            ValidationHelper.SeverityLevel.Warning,
                                NonCallTimeEditPresenter.NONCALL_TIME_ITEM_QUANTITY);

                ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
                _view.showMessageBox(item.Message );
            }
        }
        else if (_time.isDirty())
        {
            // Types not paid by quantity never keep a quantity on a changed entry.
            _time.setQuantity(null);
        }

        if (_date != null)
        {
            HDateTime nowDate = new HDateTime();
            // The limit is 28 days from now; a date after that is rejected as an error.
            HDateTime maxDate = nowDate.add(Calendar.DATE, 28);

            if (_date.after(maxDate))
            {
                _validationHelper.addMessageForControl("The date entered is greater than 28 days in the future and should be edited to be within the 28 day timeframe.",
                    ValidationHelper.SeverityLevel.Error,
                    NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_DATE);

                ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
                _view.showMessageBox(item.Message );
                return false;
            }

            // The start is first set to the bare date; when both times exist it is overwritten
            // below with the merged start.
            if (_time.isDirty())
                _time.setstarttime(_date);

            if (_timeType != null && Utilities.toBoolean(_timeType.getcollecttime() ))

                if (_startTime == null)
                {
                    _validationHelper.addMessageForControl("Invalid entry for Start Date/Time.", ValidationHelper.SeverityLevel.Error,
                            NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_START);

                    ValidationHelper.ValidationMessage item = _validationHelper
                            .getValidationMessages()[0];
                    _view.showMessageBox(item.Message );
                    return false;
                }

            if (_timeType != null && Utilities.toBoolean(_timeType.getcollecttime() ))

                if (_endTime == null)
                {
                    _validationHelper.addMessageForControl("Invalid entry for End Date/Time.", ValidationHelper.SeverityLevel.Error,
                            NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_END);

                    ValidationHelper.ValidationMessage item = _validationHelper
                            .getValidationMessages()[0];
                    _view.showMessageBox(item.Message );
                    return false;
                }

            boolean hasStartAndEnd = false;
            if (_endTime != null && _startTime != null)
                hasStartAndEnd = true;

            if (_date != null && hasStartAndEnd)
            {
                // Each time keeps its time of day but takes _date's year, month and day. For
                // example, a start picked as 14:00 on another day becomes 14:00 on _date.
                _startTime = _startTime.setDatePart(_date.getYear(), _date
                        .getMonth(), _date.getDate());

                _endTime = _endTime.setDatePart(_date.getYear(), _date
                        .getMonth(), _date.getDate());
            }

            // When this flag is true, the check below that start and end differ is skipped.
            boolean noTravelNeeded = (_time.getmileagepaymethod() != PM_NONE) ? true : false;

            if (!noTravelNeeded
                    && (_timeType != null && Utilities.toBoolean(_timeType.getcollecttime() ))

                    && _time.getstarttime().equals(_time.getendtime()))
            {
                _validationHelper.addMessageForControl("Start time and end time must be different.", ValidationHelper.SeverityLevel.Error,
                        NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_START);

                ValidationHelper.ValidationMessage item = _validationHelper
                        .getValidationMessages()[0];
                _view.showMessageBox(item.Message );
                return false;
            }

            if (hasStartAndEnd)
            {
                // An end before the start is taken as crossing midnight. A No answer stops the
                // save; Yes or a null response moves the end one day later. For example, 22:00 to
                // 02:00 becomes 22:00 to 02:00 the next day.
                if (_endTime.before(_startTime) )

                {
                    ResourceString response = _view
                            .showMessageBox(
                                    "Times entered cross midnight. Is this ok?",
                                            new ResourceString[]
                            {   ResourceString.ACTION_YES,ResourceString.ACTION_NO },
                                    IBaseView.IconType.WARNING);

                    if (response != null)
                    {
                        switch (response)
                        {
                        case ACTION_NO:
                            return false;
                        }
                    }

                    _endTime=_endTime.add(Calendar.DATE, 1);
                }

                // The merged times reach the entry only when it has changes.
                if(_time.isDirty())
                {
                    _time.setstarttime(_startTime);
                    _time.setendtime(_endTime);
                }
            }

            if (_timeType != null && Utilities.toBoolean(_timeType.getcollecttime() ))

            {

                if(hasStartAndEnd)
                {
                    double maxhours = _timeType.getmaxhours();
                    double maxapprovalhours = _timeType.getmaxapprovalhours();

                    // Hours are the millisecond difference divided by 1000 and then 3600. For
                    // example, 09:00 to 17:30 is 30,600,000 ms, giving 8.5 hours. The time is read
                    // back from the entry, so it reflects the merged values only if the entry was
                    // dirty.
                    double travelhours = (_time.getendtime().getTime() - _time
                            .getstarttime().getTime())
                            / 1000 / 3600.0;

                    // A max hours of 0 means no limit; going over it is an error that blocks the
                    // save.
                    if (maxhours != 0 && travelhours > maxhours)
                    {
                        _validationHelper.addMessageForControl("Number of hours entered exceeds the max allowable for this type.", ValidationHelper.SeverityLevel.Error,
                                NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_START);

                        ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
                        _view.showMessageBox(item.Message );
                        return false;
                    }

                    // The approval-hours check applies only to pay-by-quantity types. Unlike the
                    // quantity warning above, it does not block the save.
                    if (Utilities.toBoolean(_timeType.getispaybyqty() ))
                    {
                        if (maxapprovalhours != 0
                                && travelhours > maxapprovalhours)
                        {
                            _validationHelper
                                    .addMessageForControl(
                                        "This non-call time entry will not be automatically accepted, as the time you entered exceeds the maximum auto-accept value",
                                        ValidationHelper.SeverityLevel.Warning,
                                            NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_START);

                            ValidationHelper.ValidationMessage item = _validationHelper
                                    .getValidationMessages()[0];
                            _view.showMessageBox(item.Message );
                        }
                    }
                }
            }

            if (_timeType != null && Utilities.toBoolean(_timeType.getcollecttravel() ))

            {
				// When mileage calculation is on, facility type 0 also counts as missing travel;
				// otherwise only a null facility type fails.
				boolean useMiles = Settings.MILEAGECALCULATIONANDANALYSIS.getValueAsBoolean();

                // if facility type is selected mean we can ignore travel info required
                if (_time.getfacilitytype()==null|| ((_time.getfacilitytype()!=null && _time.getfacilitytype() == 0) && useMiles))
                {
                    _validationHelper.addMessageForControl("Travel Information is required for this entry type, click on the travel info link.",
                    ValidationHelper.SeverityLevel.Error,
                            NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_START);

                    ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
                    _view.showMessageBox(item.Message );
                    return false;
                }
            }

            return true;
        }
        else
        {
            _validationHelper.addMessageForControl("A date must be specified.", ValidationHelper.SeverityLevel.Error,
                    NonCallTimeEditPresenter.NONCALL_TIME_ITEM_TRAVELINFO_DATE);

            ValidationHelper.ValidationMessage item = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(item.Message );
            return false;
        }
    }
}
