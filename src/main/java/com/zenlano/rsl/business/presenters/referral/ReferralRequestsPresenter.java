/*
 * Drives a data-entry screen that creates one referral request record or edits an existing one,
 * keeping the record in memory until the user saves. The constructor picks the record, caches
 * service lines and disciplines, and registers four collapsible sections. When the view is
 * created, the controls are filled from the record, and each later dropdown, text, date, radio or
 * button callback writes straight into the record. Service line, branch, payor type and payor
 * source form a chain: changing an upper choice clears and reloads the ones below it. Save
 * validates, shows the first problem found, persists the record and closes the view; the diagnosis
 * and referral source pickers hand back their results through childFinished.
 */
package com.zenlano.rsl.business.presenters.referral;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.DataEntrySectionHelper;
import com.zenlano.business.ValidationHelper;
import com.zenlano.core.LWBase;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.diag.DiagnosesSelectPresenter;
import com.zenlano.rsl.db.lw.Branches;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.db.lw.Disciplines;
import com.zenlano.rsl.db.lw.PayorSources;
import com.zenlano.rsl.db.lw.PayorTypes;
import com.zenlano.rsl.db.lw.ReferralRequests;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.lw.ServiceLines;
import com.zenlano.rsl.db.query.BranchesQuery;
import com.zenlano.rsl.db.query.DiagnosesQuery;
import com.zenlano.rsl.db.query.DisciplinesQuery;
import com.zenlano.rsl.db.query.PayorSourcesQuery;
import com.zenlano.rsl.db.query.PayorTypesQuery;
import com.zenlano.rsl.db.query.ReferralRequestsQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.db.query.ServiceLinesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * <PROPERTY NAME='RR_REQUEST_SERVICE_LINE' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_REQUEST_BRANCH' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_PATIENT_FIRST_NAME' TYPE='EditText' />
 * <PROPERTY NAME='RR_PATIENT_LAST_NAME' TYPE='EditText' />
 * <PROPERTY NAME='RR_PATIENT_DOB' TYPE='DateTime' />
 * <PROPERTY NAME='RR_PATIENT_GENDER' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_PATIENT_PHONE' TYPE='EditText' />
 * <PROPERTY NAME='RR_PAYORTYPE' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_DISCIPLINE' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_DIAGNOSIS_CODE_SELECT' TYPE='Button' />
 * <PROPERTY NAME='RR_DIAGNOSIS_CODE' TYPE='EditText' />
 * <PROPERTY NAME='RR_OE_DATE' TYPE='DateTime' />
 * <PROPERTY NAME='RR_REFSRC_SELECT' TYPE='Button' />
 * <PROPERTY NAME='RR_REFSRC' TYPE='TextView' />
 * <PROPERTY NAME='RR_OE_GROUP' TYPE='RadioGroup' />
 * <PROPERTY NAME='RR_OE_ONSET' TYPE='RadioButton' />
 * <PROPERTY NAME='RR_OE_EXACERBATION' TYPE='RadioButton' />
 * <PROPERTY NAME='RR_ORDERED_SERVICES' TYPE='MultiLine EditText' />
 * <PROPERTY NAME='RR_PAYORSOURCE' TYPE='DropDownList' />
 * <PROPERTY NAME='RR_DIAGNOSIS_DESCRIPTION' TYPE='TextView' />
 * <PROPERTY NAME='RR_BUTTON_SAVE' TYPE='Button'/>
 * <PROPERTY NAME='RR_BUTTON_CANCEL' TYPE='Button'/>
 */
public class ReferralRequestsPresenter extends RSLBasePresenter
{
    /**
     * Control IDs the view passes back in every callback; the switch statements below branch on
     * them, so each value must stay unique within this view.
     */
    public static final int RR_REQUEST_SERVICE_LINE = 10;
    public static final int RR_REQUEST_BRANCH = 11;
    public static final int RR_PATIENT_FIRST_NAME = 12;
    public static final int RR_PATIENT_LAST_NAME = 13;
    public static final int RR_PATIENT_DOB = 14;
    public static final int RR_PATIENT_GENDER = 15;
    public static final int RR_PATIENT_PHONE = 16;
    public static final int RR_PAYORTYPE = 17;
    public static final int RR_DISCIPLINE = 18;
    public static final int RR_DIAGNOSIS_CODE_SELECT = 19;
    public static final int RR_DIAGNOSIS_CODE = 25;
    public static final int RR_OE_DATE = 23;
    public static final int RR_REFSRC_SELECT = 27;
    public static final int RR_REFSRC = 28;    
    public static final int RR_OE_GROUP = 20;
    public static final int RR_OE_ONSET = 21;
    public static final int RR_OE_EXACERBATION = 22;
    public static final int RR_ORDERED_SERVICES = 24;
    public static final int RR_PAYORSOURCE = 29;
    public static final int RR_DIAGNOSIS_DESCRIPTION = 26;    
    public static final int RR_BUTTON_SAVE = 100;
    public static final int RR_BUTTON_CANCEL = 101;
    
    /**
     * Each bar, icon and body triple is registered with _sectionHelper in commonInit, and a tap on
     * a bar reaches toggleSection through onButtonPressed.
     */
    public static final int RR_PATIENT_SECTIONBAR = 1100;
    public static final int RR_PATIENT_SECTIONBAR_ICON = 1101;
    public static final int RR_PATIENT_SECTION_BODY = 1102;
    
    public static final int RR_PAYOR_SECTIONBAR = 1103;
    public static final int RR_PAYOR_SECTIONBAR_ICON = 1104;
    public static final int RR_PAYOR_SECTION_BODY = 1105;

    public static final int RR_DIAGNOSIS_SECTIONBAR = 1106;
    public static final int RR_DIAGNOSIS_SECTIONBAR_ICON = 1107;
    public static final int RR_DIAGNOSIS_SECTION_BODY = 1108;

    public static final int RR_ONSET_SECTIONBAR = 1109;
    
    public static final int RR_OS_SECTIONBAR = 1112;
    public static final int RR_OS_SECTIONBAR_ICON = 1113;
    public static final int RR_OS_SECTION_BODY = 1114;
    
    /**
     * Table used to look up column lengths in the schema, which set the text limits for the edit
     * controls.
     */
    private static final String TABLE_NAME = "ReferralRequests";
    
    /**
     * The record being edited; setData always assigns it, and every handler writes its changes
     * into it directly.
     */
    private ReferralRequests _rr;
    /**
     * Collects validation messages; it is cleared at the start of each save attempt.
     */
    private ValidationHelper _validationHelper = new ValidationHelper();
    /**
     * The cached lists are turned into dropdown items in list order, so a dropdown position
     * matches a list index, and selected text is mapped back to an ID by description.
     */
    private List<ServiceLines> _serviceLines;
    /**
     * Stays null until populateBranches runs with a service line set.
     */
    private List<Branches> _branches = null;
    private List<Disciplines> _disciplines;
    private List<PayorTypes> _payors;
    private List<PayorSources> _payorSources;    
    private final DataEntrySectionHelper _sectionHelper = new DataEntrySectionHelper(1050, 1051);
	/**
	 * Limit for ordered services, read from the "ordserv" column; onCreated applies it to the
	 * control and onTextEditChanged enforces it.
	 */
	private final int MAXLENGTH=BusinessApplication.getSchemaTableColumn(TABLE_NAME,"ordserv").getLength();
   
	/**
	 * Last diagnosis ID returned by the picker; 0 means nothing was chosen.
	 */
	private int _diagnosisID = -1;
	/**
	 * Written by populatePayorTypes and read by populatePayorSources, so payor sources depend on
	 * payor types having been loaded first; it stays -1 until a branch is set.
	 */
	private int _serviceLineTypeID = -1;
	private String _diagnosisDesc = "";
	private String _diagnosisCode = "";
       
	/**
	 * Makes populateControls run only on the first onCreated call; later calls only reapply the
	 * length limits and the referral source label.
	 */
	private boolean _first = true;
	
    /**
     * Creates the presenter for a new or an existing Referral Request.
     * 
     * @param state
     * @param rr the existing Referral Request, or null for a new one
     * @param groupId the referral source ID used for a new Referral Request
     * @param groupType the referral source type used for a new Referral Request
     */
    public ReferralRequestsPresenter(RslState state, ReferralRequests rr, Integer groupId, Character groupType)
    {
        super(state);
        // For an existing record, the group ID and type arguments are ignored and placeholders are
        // passed instead; setData reads the inherited _rslstate, so this call must follow
        // super(state).
        this.setData(rr, rr == null ? groupId : -1, rr == null ? groupType : ' ');
        
        // Runs after setData; the cached lists it builds must exist before onCreated fills the
        // controls.
        commonInit();
    }
    
    private void commonInit()
    {
        cacheReferenceData();
        
        // Registration order here fixes the four sections that _sectionHelper manages for this
        // view.
        _sectionHelper.addSection(RR_PATIENT_SECTIONBAR, RR_PATIENT_SECTIONBAR_ICON, RR_PATIENT_SECTION_BODY, false);
        _sectionHelper.addSection(RR_PAYOR_SECTIONBAR, RR_PAYOR_SECTIONBAR_ICON, RR_PAYOR_SECTION_BODY,false);
        _sectionHelper.addSection(RR_DIAGNOSIS_SECTIONBAR, RR_DIAGNOSIS_SECTIONBAR_ICON, RR_DIAGNOSIS_SECTION_BODY,false);
        _sectionHelper.addSection(RR_OS_SECTIONBAR, RR_OS_SECTIONBAR_ICON, RR_OS_SECTION_BODY,false);

    }
    
    /**
     * Store of offline objects (always cache for performance)
     */
    private void cacheReferenceData()
    {
        // No WHERE or ORDER BY clause, so the service line dropdown lists every row in query
        // order, inactive ones included.
        String serviceLineSql = "SELECT ROWID AS ROWID,active  AS active,description  AS description ,slid AS slid,type AS type FROM ServiceLines as SL ";
        
        IQueryResult cursor = _db.execRawQuery(serviceLineSql);
        _serviceLines = ServiceLinesQuery.fillListFromCursor(cursor);
        // The cursor is closed as soon as its rows are copied into the list.
        cursor.close();

        // Disciplines are sorted by description, so the discipline dropdown is alphabetical.
        String disciplineSql="SELECT ROWID AS ROWID,active  AS active ,code AS code,description AS description,dscid AS dscid FROM Disciplines as D ORDER BY description ASC";
        
        cursor = _db.execRawQuery(disciplineSql);
        _disciplines = DisciplinesQuery.fillListFromCursor(cursor);
        cursor.close();
    }

    /**
     * Return the data this presenter is operating on.
     * @return
     */
    public ReferralRequests getData()
    {
        // Returns the same object the handlers modify.
        return _rr;
    }
    
    /**
     * Set the data this presenter will operate on.
     * 
     * @param rr
     */
    public void setData(ReferralRequests rr, int refSourceId, char refSourceType)
    {
        // For a brand new Referral Request, create a blank one, for existing ones, use
        // the provided one.
        if(rr == null)
        {
            // A new record takes the referral source ID and type from the constructor and the ACID
            // from the current state; -1 values are the "not chosen" sentinel that validation
            // checks for.
            _rr = new ReferralRequests(-1, _rslstate.getACID(), 'Y', "", null, -1, -1, "", "", refSourceId,refSourceType,"", null, "", "", "", -1, -1, -1, -1);
            
            // The state is set once here, before any handler edits the record: NEW for a blank
            // record, UNCHANGED for a passed-in one.
            _rr.setLWState(LWBase.LWStates.NEW);
        }
        else
        {
            _rr = rr;
            _rr.setLWState(com.zenlano.core.LWBase.LWStates.UNCHANGED);
        }        
    }
    
    /**
     * Override onCreated to populate all of the values in this view the first time
     * it is created, and to apply the maximum text lengths.
     */
    public void onCreated(IBaseView view)
    {
        // Called first because every later line uses _view.
        super.onCreated(view);
        
        // Binds the section helper to the view each time a view is created.
        _sectionHelper.setPresenterWithView(this);
        
        if(_first)
        {       	
            populateControls();
            
            _first = false;
        }
        // Length limits are reapplied on every onCreated because they belong to the view, not to
        // the record.
        _view.setMaxLength(RR_PATIENT_FIRST_NAME, BusinessApplication.getSchemaTableColumn(TABLE_NAME,"firstname").getLength());
        _view.setMaxLength(RR_PATIENT_LAST_NAME,  BusinessApplication.getSchemaTableColumn(TABLE_NAME,"lastname").getLength());
        _view.setMaxLength(RR_PATIENT_PHONE,  BusinessApplication.getSchemaTableColumn(TABLE_NAME,"phone").getLength());
        _view.setMaxLength(RR_ORDERED_SERVICES, MAXLENGTH);
        
        // The referral source label is reloaded from the database by group ID each time a view is
        // created.
        this.updateReferralSource();
    }
    
    private void updateReferralSource()
    {
        if(_rr == null)
        	return;
        // If no source matches the group ID (for example -1 on a new record), rs is null and the
        // label is left as it is.
        ReferralSources rs = ReferralSourcesQuery.loadForID(_db, _rr.getgroupid());
        if(rs != null)
        {
            // Physician offices are shown as "last, first"; any other source type shows its name.
            String desc = (rs.getType() == ReferralSources.ReferralSourceType.PhysicianOffice ?
                               String.format("%s, %s",rs.getlastname(),rs.getfirstname()) : rs.getname());
            
            _view.setText(RR_REFSRC, desc);            
        }
    }
    
    /* This will determine the cancel behavior
     *@see com.zenlano.interfaces.IBasePresenter#getCancelBehavior()
     */
    public IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        // A changed record makes the user choose between leaving, saving or staying; an untouched
        // one leaves at once.
        if (_rr.isDirty())
        {
            return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        }
        return IBasePresenter.CancelQueryBehavior.LEAVE;
    }
    
    /**
     * This will get called from base behavior
     */
    public boolean onOptionsItemSelected(final int id)
    {
        return super.onOptionsItemSelected(id);
    }
    
    /* This manages all the Dropdown controls on this view and calls the backing data
     * @see com.zenlano.interfaces.ICallBackHandler#onDropDownItemSelected(int, int, java.lang.String, long)
     */
    public void onDropDownItemSelected(int viewtype, int targetid, String value, long id)
    {
        // The value is the displayed text, and IDs are found by matching it against the cached
        // descriptions; the id argument is not used here.
        switch(targetid)
        {
            case RR_PATIENT_GENDER:
                // Gender is stored as the displayed text itself, "Male" or "Female".
                _rr.setgender(getGender(value));
                return;
                
            case RR_REQUEST_SERVICE_LINE:
                // A new service line invalidates the branch, payor type and payor source below it.
                _rr.setslid(getServiceLineId(value));
                resetDependentDropDowns(RR_REQUEST_SERVICE_LINE);
                return;
                
            case RR_REQUEST_BRANCH:
                // Branch items are branch codes, so the selected text is stored as the code
                // without a lookup.
                _rr.setbranch(value);
                resetDependentDropDowns(RR_REQUEST_BRANCH);
                return;
                
            case RR_PAYORTYPE:
                _rr.setptid(getPayorTypeId(value));
                resetDependentDropDowns(RR_PAYORTYPE);
                return;
            
            case RR_PAYORSOURCE:
            	_rr.setpsid(getPayorSourceID(value));
            	return;
   
            case RR_DISCIPLINE:
                _rr.setdscid(getDisciplineId(value));
                return;
                
            default:
                break;
        }
        
        // Controls not handled here fall through to the base presenter.
        super.onDropDownItemSelected(viewtype, targetid, value, id);
    }
    
	/**
	 * Cases fall through on purpose, so each change resets every level below it. A service line
	 * change clears the branch, reloads branches, empties payor types, then clears ptid, reloads
	 * payor types (disabled because the branch is now empty), empties payor sources, clears psid
	 * and disables payor sources. A branch change starts at the ptid reset, and a payor type
	 * change only resets and reloads payor sources.
	 */
	private void resetDependentDropDowns(Integer changedDropDownId)
	{
		switch (changedDropDownId)
		{
			case RR_REQUEST_SERVICE_LINE:
				// Cleared before populateBranches, so no old branch is preselected and
				// populatePayorTypes sees an empty branch.
				_rr.setbranch("");
				populateBranches();
				// Emptied here because populatePayorTypes only disables the control when the
				// branch is empty and would otherwise leave the old items visible.
				_view.setDropDownListItems(RR_PAYORTYPE, new ArrayList<String>(), -1, true);
				// DON'T break..continue to reset PayorTypes and PayorSources
			case RR_REQUEST_BRANCH:
				// reset Payors (since they depend on service line and branch)
				_rr.setptid(-1);
				// ptid is -1 at this point, so nothing is preselected in the reloaded list.
				populatePayorTypes();
				_view.setDropDownListItems(RR_PAYORSOURCE, new ArrayList<String>(), -1, false);
				
				// DON'T break..continue to reset PayorSources
			case RR_PAYORTYPE:
				// With psid at -1, no payor source is preselected after the reload.
				_rr.setpsid(-1);
				populatePayorSources();
				break;
			
			default:
				// no dependent dropdowns for other controls
				return;
		}
	}

	/* Handles the buttons and section bars of this view
     * @see com.zenlano.interfaces.ICallBackHandler#onButtonPressed(int)
     */
    public boolean onButtonPressed(final int id)
    {
        // Save, cancel, the two pickers and the section bars are handled here; anything else goes
        // to the base presenter.
        switch (id)
        {
            case RR_BUTTON_SAVE:
                onSave();
                return true;
                
            case RR_BUTTON_CANCEL:
                onBackRequested();
                return true;
                
            case RR_DIAGNOSIS_CODE_SELECT:
                onDiagnoses();
                return true;
                
            case RR_REFSRC_SELECT:
                onReferralSource();
                return true;
            
            case RR_PATIENT_SECTIONBAR:
            case RR_PAYOR_SECTIONBAR:
            case RR_ONSET_SECTIONBAR:
            case RR_DIAGNOSIS_SECTIONBAR:
            case RR_OS_SECTIONBAR:
                // Shows or hides the section whose bar was tapped.
                _sectionHelper.toggleSection(id);
                return true;
                
            default:
                break;
        }     

        return super.onButtonPressed(id);
    }
    
    /**
     * Opens the referral source selection screen
     */
    private void onReferralSource()
    {
        // The chosen source comes back through childFinished, and is applied only if that screen
        // ends with the Save result code.
        _view.startView(RslViewType.ReferralSources, new ReferralSourcesPresenter(_rslstate, true));
    }
    
    /* Opens the diagnosis selection screen
     * 
     */
    private void onDiagnoses()
    {
        // The picker's result is read in childFinished once the view closes.
        DiagnosesSelectPresenter sp = new DiagnosesSelectPresenter(_rslstate);
        
        _view.startView(RslViewType.DiagnosesSelect, sp);
    }
   
    /* @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#childFinished(com.zenlano.interfaces.IBasePresenter)
     *@See onButtonPressed
     */
    public void childFinished(IBasePresenter childPresenter)
    {
        // A diagnosis ID of 0 means nothing was picked: the record and label stay as they were,
        // but _diagnosisID still takes the 0. Null code or description become "", so code C with
        // description D shows "C - D".
        if (childPresenter instanceof DiagnosesSelectPresenter)
        {
            DiagnosesSelectPresenter icd = (DiagnosesSelectPresenter) childPresenter;
            _diagnosisID = icd.getDiagnosesID();
            
            if (_diagnosisID!=0)
            {
                _diagnosisCode = (icd.getICDCode() == null ? "" : icd.getICDCode() ) ;
                _diagnosisDesc = (icd.getDiagnosesDescription() == null ? "" : icd.getDiagnosesDescription()) ;
                
                String diagID = String.format("%s - %s", _diagnosisCode, _diagnosisDesc);
                _view.setText(RR_DIAGNOSIS_DESCRIPTION, diagID);
                _rr.setdid(_diagnosisID);
                
            }    
            // For the diagnosis picker the method returns here, so super.childFinished runs only
            // for other children.
            return;
        }
        else if (childPresenter instanceof ReferralSourcesPresenter)
        {
           // Any result other than Save leaves the record's referral source unchanged.
           if ( childPresenter.getResultCode() == BasePresenter.ResultCodes.Save.Code)
           {
		        ReferralSourcesPresenter prefSrc = (ReferralSourcesPresenter) childPresenter;
		        _rr.setgroupid(prefSrc.getSelectedID());
		        // forDigit turns a group type from 0 to 9 into the matching character, for example
		        // 2 into '2'; for values outside 0 to 9 it returns the null character.
		        _rr.setgrouptype(Character.forDigit(prefSrc._groupType,10));        
		        _view.setText(RR_REFSRC, prefSrc.getSelectedTitle());
            }
        }
        
        
        // Referral source and any other children also get the base handling.
        super.childFinished(childPresenter);
    }
    /**
     * Return the label for the diagnosis
     * 
     * @param id
     * @return
     */
    private String getDiagnosisLabel(int id)
    {
        // Uses the same "code - description" format as childFinished and gives "" when no
        // diagnosis matches the ID.
        Diagnoses d = DiagnosesQuery.loadDiagnosis(_db, id);
        if (d == null)
            return "";
        else
            return String.format("%s - %s", d.geticdcode(), d.getdescription());
    }
    
    /* Stores the edited text; ordered services are limited to MAXLENGTH characters
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onTextEditChanged(int, java.lang.String)
     */
    public boolean onTextEditChanged(int id, String text)
    {
        // Each edit is written into the record immediately, so isDirty reflects unsaved typing.
        switch (id)
        {
            case RR_PATIENT_FIRST_NAME:
                _rr.setfirstname(text);
                return true;
                
            case RR_PATIENT_LAST_NAME:
                _rr.setlastname(text);
                return true;
                
            case RR_PATIENT_PHONE:
                _rr.setphone(text);
                return true;
                
            case RR_ORDERED_SERVICES:
            	
            	System.out.println("Text length: "+text.length());
            	// Text at exactly MAXLENGTH is stored with a warning; longer text is cut to its
            	// first MAXLENGTH characters. For example, with a limit of 200, a 205-character
            	// paste keeps characters 0 to 199. Only the record gets the shortened text; the
            	// control's text is not reset here.
            	if (text.length() == MAXLENGTH)
            	{
            		_view.showMessageBox("You have entered a maximum of " + MAXLENGTH + " characters.",IBaseView.IconType.WARNING);
            		_rr.setordserv(text);
            	}
            	else if (text.length() > MAXLENGTH)
            	{
            		text = text.substring(0, MAXLENGTH);
            		_view.showMessageBox("You have entered a maximum of " + MAXLENGTH + " characters.",IBaseView.IconType.WARNING);
            	}
            	
                _rr.setordserv(text);
                return true;
                
            default:
                break;
        }
        
        return super.onTextEditChanged(id, text);
    }

   /* Picks the date of birth and the onset/exacerbation date
    * @see com.zenlano.interfaces.ICallBackHandler#onDateTimePressed(int, boolean)
    */
    @Override
    public boolean onDateTimePressed(int viewtype, boolean isdatetimepicker)
    {
        // viewtype carries the ID of the date control that was pressed.
        switch(viewtype)
        {
            case RR_PATIENT_DOB:
            {
                // The picker opens on the stored date; a null result leaves the record unchanged.
                HDateTime date = _view.pickDate(_rr.getdateofbirth(), null,null);
                if(date != null)
                {
                    // The time part is zeroed so only the calendar date is stored, and the control
                    // is refreshed from the record.
                    _rr.setdateofbirth(date.setTimePartZero());
                    _view.setDateTime(RR_PATIENT_DOB, _rr.getdateofbirth());
                }
                return true;
            }
            case RR_OE_DATE:
            {
                HDateTime date = _view.pickDate(_rr.getoedate(), null, null);
                if (date != null)
                {
                	_rr.setoedate(date.setTimePartZero());
                	_view.setDateTime(RR_OE_DATE, _rr.getoedate());
                }
                return true;
            }
            default:
                break;
            
        }
        
        return super.onDateTimePressed(viewtype, isdatetimepicker);
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.interfaces.ICallBackHandler#onCheckedChanged(int, boolean)
     */
    @Override
    public boolean onCheckedChanged(int id, boolean checked)
    {
        // Only check events store a value, "O" for onset or "E" for exacerbation, which
        // populateControls reads back to check the matching radio button. Uncheck events go to the
        // base presenter.
        if( checked )
        {
            switch(id)
            {
                case RR_OE_ONSET:
                    _rr.setonsetexac("O");
                    return true;
                case RR_OE_EXACERBATION:
                    _rr.setonsetexac("E");
                    return true;
            }
        }
            return super.onCheckedChanged(id, checked);
    }
    
    

    /**
     * The steps run in order: validate, show progress, log a few fields, save, set the Save result
     * code, then close. finishWorkInProgress sits in finally so the progress display is removed
     * even if saveLW throws; in that case the exception skips close and the view stays open.
     */
    public void onSave()
    {
        if(onVerifyComplete())
        {
            try
            {
                _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString(), "Saving changes");
               
                // The log includes only the group ID, group type and patient names, with "null"
                // for missing values.
                if(_rr != null)
                {
					Logger.info("Referral Request", "Referral Request saved with the following information - "+
					"groupid - " +(_rr.getgroupid()==null?"null":_rr.getgroupid().toString())+", "+
							"grouptype -"+(_rr.getgrouptype()==null?"null":_rr.getgrouptype().toString())+", "+
							"Firstname - " + (_rr.getfirstname()==null?"null":_rr.getfirstname().toString())+", "+
							"Lastname - "+(_rr.getlastname()==null?"null":_rr.getlastname().toString()));
                }
                else
                {
                    Logger.info("Referral Request","_rr object is null");
                }
                ReferralRequestsQuery.saveLW(_db, _rr);
                // Set only after saveLW returns; a parent presenter can read this code to tell a
                // save from a cancel.
                _resultCode = BasePresenter.ResultCodes.Save.Code;
                
            }
            finally
            {
                _view.finishWorkInProgress();
            }
            
            _view.close();
        }
    }
    
    /**
     * This will populate the dropdown controls
     */
    private void populateControls()
    {
        // The order Male, Female fixes the offsets 0 and 1 computed below.
        List<String> genders = new ArrayList<String>();
        genders.add("Male");
        genders.add("Female");
        
        // The order matters: each level reads record fields the one above depends on, and
        // populatePayorSources uses _serviceLineTypeID, which populatePayorTypes sets.
        populateServiceLines();
        populateBranches();
        populatePayorTypes();
        populatePayorSources();
        populateDisciplines();
        
        
        _view.setText(RR_PATIENT_FIRST_NAME, _rr.getfirstname());
        _view.setText(RR_PATIENT_LAST_NAME, _rr.getlastname());
        
        if(_rr.getdateofbirth() != null)
            _view.setDateTime(RR_PATIENT_DOB,_rr.getdateofbirth());
        
        // The match ignores case: "female" gives 1, "Male" gives 0, and anything else, including
        // "", gives -1 for no selection. getgender() must not be null here.
        int genderOffset = _rr.getgender().equalsIgnoreCase("Female") ? 1 : (_rr.getgender().equalsIgnoreCase("Male") ? 0: -1);        
        _view.setDropDownListItems(RR_PATIENT_GENDER, genders, genderOffset, true); 
        
        _view.setText(RR_PATIENT_PHONE, _rr.getphone());
        
        // The label is loaded from the database because the picker's code and description are not
        // kept for an existing record.
        if(_rr.getdid() != null)
            _view.setText(RR_DIAGNOSIS_DESCRIPTION,getDiagnosisLabel(_rr.getdid()));
        
        // getonsetexac() must be non-null; a value other than "O" or "E" leaves both radio buttons
        // unchecked.
        if(_rr.getonsetexac().equals("O"))
        {
            _view.checkGroupRadioButton(RR_OE_GROUP,RR_OE_ONSET);
        }
        else if(_rr.getonsetexac().equals("E"))
        {
            _view.checkGroupRadioButton(RR_OE_GROUP,RR_OE_EXACERBATION);
        }
        
        if(_rr.getoedate() != null)
        	_view.setDateTime(RR_OE_DATE, _rr.getoedate());
        
        _view.setText(RR_ORDERED_SERVICES, _rr.getordserv());
        
    }
    
    private void populateServiceLines()
    {
        // Finds the list index whose slid matches the record; with duplicates the last match wins,
        // and -1 leaves nothing selected. For example, slid 7 on the third entry gives offset 2.
        List<String> serviceLines = new ArrayList<String>(_serviceLines.size());
        int offset = -1;
        int currentValue = _rr.getslid();
        
        for (int index = 0; index < _serviceLines.size(); index++)
        {
            ServiceLines sl = _serviceLines.get(index);
            if (currentValue == sl.getslid())
                offset = index;
            serviceLines.add(sl.getdescription());
        }
        
        _view.setDropDownListItems(RR_REQUEST_SERVICE_LINE, serviceLines, offset, true);
    }
    
    private void populateBranches()
    {
    	Integer serviceLineId = _rr.getslid();
        
        // With no service line the branch control is disabled, but its old items are not cleared
        // here.
        if (serviceLineId == null || serviceLineId == -1)
        {
            _view.setEnabled(RR_REQUEST_BRANCH, false);
        }
        else
        {
            // Branches are filtered by the chosen service line; the dropdown shows their codes,
            // which are also what the record stores.
            _branches = (new BranchesQuery(_db)).getBranchNameByServiceLine(serviceLineId);
            
            if (_branches.isEmpty())
            {
            	_view.setEnabled(RR_REQUEST_BRANCH, false);
            }
            else
            {
                _view.setEnabled(RR_REQUEST_BRANCH, true);
                List<String> brList = new ArrayList<String>(_branches.size());
                int offset = -1;
                String currentValue = _rr.getbranch();
                
                for (int index = 0; index < _branches.size(); index++)
                {
                    String branCode = _branches.get(index).getCode();
                    // getbranch() must not be null; an empty branch matches no code, so nothing is
                    // preselected.
                    if (currentValue.equals(branCode))
                        offset = index;
                    
                    brList.add(branCode);
                }
                _view.setEnabled(RR_REQUEST_BRANCH, true);
                _view.setDropDownListItems(RR_REQUEST_BRANCH, brList, offset, true);           
            }
        }
    }
    
    private void populatePayorTypes()
    {
    	Integer serviceLineId = _rr.getslid();
    	String branch = _rr.getbranch();
        
    	// Payor types depend on the branch; with no branch the control is disabled and
    	// _serviceLineTypeID is not recomputed.
    	if (Utilities.isNullOrEmpty(branch))
        {
            _view.setEnabled(RR_PAYORTYPE, false);
        }
        else
        {
            _view.setEnabled(RR_PAYORTYPE, true);
            // The service line type is kept in a field because populatePayorSources filters by it
            // too.
            _serviceLineTypeID = (new ServiceLinesQuery(_db)).getServiceLineTypeFromServiceLineID(serviceLineId); // service line type of the selected service line
            
            // Payor types are filtered by service line type and branch code.
            _payors = (new PayorTypesQuery(_db)).getPayorTypesByServiceLineTypeAndBranchCode(_serviceLineTypeID, branch, _db);
            
            if (_payors.isEmpty())
            {
            	_view.setEnabled(RR_PAYORTYPE, false);
            }
            else
            {
                List<String> paList = new ArrayList<String>(_payors.size());
                int offset = -1;
                int currentValue = _rr.getptid();
                for (int index = 0; index < _payors.size(); index++)
                {
                    PayorTypes pre = _payors.get(index);
                    if (currentValue == pre.getptid())
                        offset = index;
                    
                    paList.add(pre.getdescription());
                }
                _view.setDropDownListItems(RR_PAYORTYPE, paList, offset, true);
            }
        }

        
    }
    
    private void populatePayorSources()
    {
    	String branch = _rr.getbranch();
    	Integer payorType = _rr.getptid();
                
        // Payor sources need a payor type; otherwise the control is disabled and its items are
        // left as they are.
        if (payorType == null || payorType == -1)
        {
            _view.setEnabled(RR_PAYORSOURCE, false);
        }
        else
        {
            _view.setEnabled(RR_PAYORSOURCE, true);    
            
            // Uses the service line type stored by the last populatePayorTypes call together with
            // the record's branch and payor type.
            _payorSources = (new PayorSourcesQuery(_db)).getPayorSourcesByServiceLineTypeBranchCodeAndPayorType
            				(_serviceLineTypeID, branch, payorType, _db);
            
            if (_payorSources.isEmpty())
            {
            	_view.setEnabled(RR_PAYORSOURCE, false);
            }
            else
            {
                List<String> paSrc = new ArrayList<String>(_payorSources.size());
                int offset = -1;
                int currentValue = _rr.getpsid();
                for (int index = 0; index < _payorSources.size(); index++)
                {
                	PayorSources prs = _payorSources.get(index);
                    if (currentValue == prs.getpsid())
                        offset = index;
                    
                    paSrc.add(prs.getdescription());
                }
                _view.setDropDownListItems(RR_PAYORSOURCE, paSrc, offset, false);
            }
        }    	
    }
    /**
     * Populate the discipline dropdown and select the current discipline.
     */
    private void populateDisciplines()
    {
		// Unlike the other populate methods, the offset == -1 test makes the first matching
		// discipline win.
		List<String> dscList = new ArrayList<String>(_disciplines.size());
        int offset = -1;
        int currentValue = _rr.getdscid();
		
		for (int index = 0; index < _disciplines.size(); index++)
		{	
			Disciplines dir = _disciplines.get(index);
	        dscList.add(dir.getdescription());
                
			if (offset == -1 && currentValue == dir.getdscid())
			{
				offset = index;
			}
		}
		_view.setDropDownListItems(RR_DISCIPLINE, dscList, offset, true);	
    }
    
    /**
     * 
     * @return : Checks to see if everything is valid when hitting save
     */
    private boolean onVerifyComplete()
    {
        // Only the first message is shown, so checks run in order from referral source to ordered
        // services; an empty form reports "Please enter a referral source".
        _validationHelper.clear();
        validateReferralRequest();
        
        if (_validationHelper.getMessageCount() != 0)
        {
            // Index 0 holds the first message added by validateReferralRequest.
            ValidationHelper.ValidationMessage msg = _validationHelper.getValidationMessages()[0];
            _view.showMessageBox(msg.Message);
            return false;
        }
        return true;
    }
    
    /**
     * Picks "an" before a vowel and "a" otherwise: "referral source" gives "Please enter a
     * referral source", while "onset/exacerbation date" gives "Please enter an onset/exacerbation
     * date". controlName must not be empty because charAt(0) is read.
     */
    private void addMissingValueMsg(String controlName,int controlID)
    {
       char charr = java.lang.Character.toUpperCase(controlName.charAt(0));
       StringBuilder sb = new StringBuilder("Please enter");
        
        switch(charr)
        {
            case 'A':
            case 'E':
            case 'I':
            case 'O':
            case 'U':
             sb.append(" an ");
             break;
        
            default :
                sb.append(" a ");
            
        }
        sb.append(controlName);
        
        
        // The message is tied to controlID with Error severity, so the helper knows which control
        // it concerns.
        _validationHelper.addMessageForControl(
                sb.toString(), ValidationHelper.SeverityLevel.Error, controlID);
    }
    private void validateReferralRequest()
    {
        // A null value and the -1 sentinel both count as missing for the ID fields.
        if (_rr.getgroupid() == null || _rr.getgroupid() == -1)
        {
            addMissingValueMsg("referral source", RR_REFSRC);
        }
        if (_rr.getslid() == null || _rr.getslid() == -1)
        {
            addMissingValueMsg("service line", RR_REQUEST_SERVICE_LINE);
        }
                
        if (_rr.getbranch() == null || _rr.getbranch().length() == 0)
        {
            addMissingValueMsg("branch", RR_REQUEST_BRANCH);
        }

        if (_rr.getfirstname() == null || _rr.getfirstname().length() == 0)
        {
            addMissingValueMsg("first name", RR_PATIENT_FIRST_NAME);
        }
        if (_rr.getlastname() == null || _rr.getlastname().length() == 0)
        {
            addMissingValueMsg("last name", RR_PATIENT_LAST_NAME);
        }
        if (_rr.getdateofbirth() == null)
        {
            addMissingValueMsg("date of birth", RR_PATIENT_DOB);
        }
        if (_rr.getgender() == null || _rr.getgender().length() == 0)
        {
            addMissingValueMsg("gender", RR_PATIENT_GENDER);
        }
        // Every non-digit is removed before counting, and at least 10 digits are required: "(555)
        // 123-4567" leaves 10 digits and passes, while "123-4567" leaves 7 and fails.
        if (_rr.getphone() == null || ((_rr.getphone().replaceAll("[\\D\\s]","")).length() < 10))
        {
            _validationHelper.addMessageForControl(
                    "Phone number must include an area code", ValidationHelper.SeverityLevel.Error, RR_PATIENT_PHONE);
        }
         if (_rr.getptid() == null || _rr.getptid() == -1)
        {
           addMissingValueMsg("payor", RR_PAYORTYPE);
        }
        if (_rr.getdscid() == null || _rr.getdscid() == -1)
        {
            addMissingValueMsg("discipline", RR_DISCIPLINE);
        }
        // The diagnosis message points to the select button, since the description field is
        // read-only.
        if (_rr.getdid() == null || _rr.getdid() == -1)
        {
            addMissingValueMsg("diagnosis", RR_DIAGNOSIS_CODE_SELECT);
        }
        // The onset type message points to the onset radio button, which stands for the whole
        // group.
        if (_rr.getonsetexac()== null || _rr.getonsetexac().length() == 0)
        {
            addMissingValueMsg("date type (onset or exacerbation)", RR_OE_ONSET);
        }
        if (_rr.getoedate() == null )
        {
            addMissingValueMsg("onset/exacerbation date", RR_OE_DATE);
        }
        // Ordered services use fixed wording instead of addMissingValueMsg.
        if (_rr.getordserv() == null || _rr.getordserv().length() == 0)
        {
            _validationHelper.addMessageForControl(
            "Please enter ordered services",ValidationHelper.SeverityLevel.Error, RR_ORDERED_SERVICES);
        }
    }
    
    /**
     * Leaves the view using the base behavior
     */
    public void onBackRequested()
    {
        // The cancel button also routes here, so both paths use the base cancel behavior.
        super.onBackRequested();
    }

    /**
     * Return the value for the selected index of the gender spinner
     * 
     * @param value
     * @return
     */
    private String getGender(String value)
    {        
        // Returns the displayed text unchanged, so the record holds "Male" or "Female" exactly as
        // listed.
        return value;
    }
    
    /**
     * Returns the payor source ID (psid) for the selected Payor source
     */
    private int getPayorSourceID(String payorSourceDescription)
    {
    	// The first payor source with a matching description wins; with no match it returns -1,
    	// the "not chosen" value.
    	for (PayorSources ps : _payorSources)
    	{
    	    if (ps.getdescription().equals(payorSourceDescription))
            {
                return ps.getpsid();
            }
    	}
    	
    	return -1;
    }
    
    /**
     * Return the service line ID that matches "value"
     * @param value
     * @return
     */
    private int getServiceLineId(final String value)
    {
        // The first matching description wins; -1 makes validation report a missing service line.
        for (ServiceLines sid : _serviceLines)
        {
            if (sid.getdescription().equals(value))
            {
                return sid.getslid();
            }
        }
        
        return -1;
    }
    
    /**
     * Return the PayorID that matches "payorDescription"
     * @param payorDescription
     * @return
     */
    private int getPayorTypeId(String payorDescription)
    {
        // Searches the payor types loaded by the last populatePayorTypes call; -1 makes validation
        // report a missing payor.
        for (PayorTypes pt : _payors)
        {
            if (pt.getdescription().equals(payorDescription))
            {
                return pt.getptid();
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the DisciplineID matched with the dropdown discipline description
     * @param value
     * @return id
     */
    private int getDisciplineId(String value)
    {
        // The first matching description wins; -1 makes validation report a missing discipline.
        for (Disciplines dis : _disciplines)
        {
            if (dis.getdescription().equals(value))
            {
                return dis.getdscid();
            }
        }
        
        return -1;
    }

}
