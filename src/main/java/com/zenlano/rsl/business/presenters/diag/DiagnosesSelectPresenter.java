/*
 * Lets the user pick one diagnosis, or several when multi-select is enabled, from a list loaded
 * through DiagnosesQuery and filtered by frequency group, search type and search text. onCreated
 * fills the two drop-downs and loads the list. Drop-down changes and the search button rebuild it
 * through reloadList, which clears the cached _list so that populateList queries again. A row
 * click, or the end of a multi-select, fills _selectedDiagnoses and goes to saveAndClose, which
 * sets the Save result only when something was chosen. The caller then reads the choice through
 * the getters.
 */
package com.zenlano.rsl.business.presenters.diag;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.MultiSelectTypes;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.db.query.DiagnosesQuery;
import com.zenlano.rsl.interfaces.constants.ICDVersions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiagnosesSelectPresenter extends RSLBasePresenter
{                       
    /**
     * View ids passed to the view for the drop-downs, search box, list and row layout; they must
     * match the ids the view uses.
     */
    public static final int DIAG_SELECT_VIEW = 1;
    public static final int DIAG_SELECT_LIST = 2;    
    public static final int DIAG_SELECT_TYPE = 3;
    public static final int DIAG_SELECT_SEARCH_TYPE = 4;
    public static final int DIAG_SELECT_SEARCH_TEXT = 5;
    public static final int DIAG_SELECT_SEARCH_BUTTON_ = 6; 
    public static final int DIAG_SELECT_ITEM = 7;
    public static final int DIAG_SELECT_ITEM_DESCRIPTION = 8;
    public static final int DIAG_SELECT_ITEM_CODE = 9;
    
    public final static int MENU_SAVE = 1;
    public final static int MENU_DO_NOT_SAVE = 2;
    public final static int MENU_SELECTMULTIPLE = 3;
    
	/**
	 * Cut-over date for the code set: the list uses ICD-9 codes while the current date is before
	 * it, and ICD-10 codes from then on.
	 */
	private static final HDateTime ICD10_STARTDATE = new HDateTime(2015, 9, 1);
   
    /**
     * Cached query result; null means it must be loaded again, and row indexes from the view index
     * into it.
     */
    protected List<Diagnoses> _list = null;
    protected int 	_diagnosesID = 0;
    private String	_diagnosesName = null;
    private String	_diagnosesCode;
    protected String _searchValue = "";
    // stores the selected diagnoses; null until an item is selected
    private List<Diagnoses> _selectedDiagnoses;

    /**
     * These defaults match the drop-down positions set in populateSearchType and populateType.
     */
    protected DiagnosesQuery.SearchByType _searchByType = DiagnosesQuery.SearchByType.ICD_CODE;
    protected DiagnosesQuery.FrequentFilter _freqFilter  = DiagnosesQuery.FrequentFilter.HomeHealth;
    
    //whether to allow multiple diags to be selected...if not - it will be one select
    private boolean _allowMultiSelect;

	public DiagnosesSelectPresenter(RslState rslstate){
		this(rslstate, false); //single select
    }
    
    public DiagnosesSelectPresenter(RslState rslstate, boolean allowMultiSelect){
        super(rslstate);

        this._allowMultiSelect = allowMultiSelect;
    }


    @Override
    public void onCreated(IBaseView dlg)
    {
        super.onCreated(dlg);

        _view.setMaxLength(DIAG_SELECT_SEARCH_TEXT, 30);
        populateSpinners(); 
        reloadList();
    }

    @Override
    public void onMenuSetup()
    {
    	_view.setupMenuItem(0, MENU_SAVE, 1, ResourceString.ACTION_SAVE.toString(), -1);
        _view.setupMenuItem(0, MENU_DO_NOT_SAVE, 2, ResourceString.ACTION_DISCARD.toString(), -1);
        // The multi-select entry appears only when the presenter was built with allowMultiSelect
        // true.
        if (this._allowMultiSelect)
        	_view.setupMenuItem(0, MENU_SELECTMULTIPLE, 3, "Select Multiple", -1);
    }

    private void populateList()
    {
    	// The code version is chosen from the moment of loading, not from any date on a record.
    	final HDateTime effectiveDate = new HDateTime();
    	final ICDVersions icdVersion = (effectiveDate.before(ICD10_STARTDATE) ? ICDVersions.ICD_9
    			: ICDVersions.ICD_10);
    	
    	// Loads only when the cache is empty, so callers that want fresh data must null _list
    	// first, as reloadList does.
    	if (_list == null)
    	{
    		DiagnosesQuery query = new DiagnosesQuery(_db);
    		_list = query.loadDiagnoses(icdVersion, _freqFilter, _searchByType, _searchValue);
    	}
    }

    @Override
    public int getListItemCount(int list)
    {
    	// Before the first load, or when the query returned null, the list shows no rows.
    	if (_list == null)
    		return 0;
    	
        return _list.size();
    }

    @Override
    public Object getListItemData(int listId, int itemIndex)
    {
        ListHolder holder = new ListHolder(DIAG_SELECT_ITEM);
        // Assumes _list is loaded; the view asks only for indexes below getListItemCount.
        Diagnoses thisDiagnosis = _list.get(itemIndex);
        holder.setText(DIAG_SELECT_ITEM_DESCRIPTION, thisDiagnosis.getdescription());
        holder.setText(DIAG_SELECT_ITEM_CODE, thisDiagnosis.geticdcode());
        holder.setSelectableInMultiSelectMode(true);
        return holder;
    }

    @Override
    public CancelQueryBehavior getCancelBehavior()
    {
        return CancelQueryBehavior.LEAVE;
    }

    @Override
    public void onIMEAction(int field, String text)
    {
        // The keyboard action goes through the same check as Save, so with nothing selected it
        // only shows the message box.
        saveAndClose();
    }

    @Override
    public void onSave()
    {
        saveAndClose();
    }

    @Override
    public boolean onOptionsItemSelected(int itemId)
    {
        switch (itemId)
        {
        case MENU_DO_NOT_SAVE:
            _view.close();
            return true;
        case MENU_SAVE:
            saveAndClose();
            return true;
        case MENU_SELECTMULTIPLE:    
	        // Starts the view's multi-select over the list; the result comes back in
	        // onMultiSelectFinished.
	        _view.startMultiSelect(DIAG_SELECT_LIST, MultiSelectTypes.createPreDefinedType(this, DIAG_SELECT_LIST));
	        return true;		
        default:
            return super.onOptionsItemSelected(itemId);
        }
    }
    
	@Override
    public void onMultiSelectFinished(int listId, int requestId, Map<Integer,Object> selectedItems) {
		// Cleared first so that a multi-select returning nothing, or a different request, leaves
		// no stale selection and never reaches saveAndClose.
		this._selectedDiagnoses = null;
		// request id of the multi-select started for DIAG_SELECT_LIST
		if (requestId == 777444122 && selectedItems.size() > 0) {
			final List<Diagnoses> selectedDiagnoses = new ArrayList<Diagnoses>(selectedItems.size());
			// Keys are row positions in _list; the order of the result follows the map's key
			// iteration.
			for (final Integer itemIndex: selectedItems.keySet())
				selectedDiagnoses.add(this._list.get(itemIndex));
			
			this._selectedDiagnoses = selectedDiagnoses;
			// Going through saveAndClose lets it reject more than one item when multi-select is
			// off.
			this.saveAndClose();
		}
    }

    @Override
    public void onDropDownItemSelected(int itemIndex, int viewId, String text, long id)
    {
    	switch (viewId)
        {
	        case DIAG_SELECT_TYPE:
	            setFrequentFilter(itemIndex);
	            break;		
        	
	        case DIAG_SELECT_SEARCH_TYPE:
	        	setSearchByType(itemIndex);
	        	break;
	        	
	        default:
	        	super.onDropDownItemSelected(itemIndex, viewId, text, id);
        }
    }

    private void setFrequentFilter(int index)
    {
        DiagnosesQuery.FrequentFilter tempFreFilter = _freqFilter;
        // The code treats Filter as the drop-down position, so choosing the row already active
        // does nothing. An index outside 0 to 2 leaves the filter unchanged and so does not
        // reload.
        if (index != _freqFilter.Filter)
        {
            switch (index)
            {
                case 0: 
                    _freqFilter  = DiagnosesQuery.FrequentFilter.All;
                    break;
                case 1:
                    _freqFilter = DiagnosesQuery.FrequentFilter.HomeHealth;
                    break;
                case 2:
                    _freqFilter = DiagnosesQuery.FrequentFilter.Hospice;
                    break;
            }
            if (!tempFreFilter.equals(_freqFilter))
            	reloadList();
        }
    }
    
    private void setSearchByType(int index)
    {
    	// Index 0 searches by code and every other index by description; the list is not reloaded
    	// here, only on the search button.
    	switch (index)
    	{
    		case 0:
    			_searchByType = DiagnosesQuery.SearchByType.ICD_CODE;
    			break;
    		default:
    			_searchByType = DiagnosesQuery.SearchByType.ICD_DESCRIPTION;
    			break;
    	}
    }
    
    private void reloadList()
    {
    	// The adapter is stopped while _list is replaced so the view does not read rows from a
    	// half-built list, then restarted to pick up the new count.
    	this._view.stopAdapter(DIAG_SELECT_LIST);
    	this._list = null;
    	populateList();
    	this._view.startAdapter(DIAG_SELECT_LIST);
    }

    @Override
    public boolean onTextEditChanged(int viewId, String text)
    {
    	switch (viewId)
    	{
    		case DIAG_SELECT_SEARCH_TEXT:
    			// The text is only stored here; the query sees it on the next reload, for example
    			// after the search button.
    			_searchValue = text;
    			return true;
    		
    		default:
    			return super.onTextEditChanged(viewId, text);
    	}
    }

    @Override
    public boolean onButtonPressed(int buttonViewId)
    {
    	switch (buttonViewId)
    	{
    		case DIAG_SELECT_SEARCH_BUTTON_:
    			reloadList();
    			break;
    			
    		default:
    			break;
    	}
    			
    	// The base handler still runs for every button, including the search button.
    	return super.onButtonPressed(buttonViewId);
    }

    private void saveAndClose() {
    	// A null or empty selection keeps the view open with an error instead of returning a Save
    	// result.
    	if (this._selectedDiagnoses == null || this._selectedDiagnoses.size() < 1) {
            _view.showMessageBox("No Diagnosis Selected", "Please select a Diagnosis from list", IBaseView.IconType.ERROR);
    		return;
        }
        
    	// Guards single-select callers, which expect at most one entry; the exception stops the
    	// view from closing with that result.
    	if (!this._allowMultiSelect && this._selectedDiagnoses.size() > 1)
    		throw new RuntimeException(String.format("Multi-selection is not allowed but there are more than one selected items. Total items selected: %d", this._selectedDiagnoses.size()));
    	
    	this._resultCode = ResultCodes.Save.Code;
    	_view.close();
    }
   
    @Override
    public void onListItemClick(int listId, int itemIndex, Object data)
    {        	            
    	// These three fields back the single-value getters and are set only on a row click. A
    	// multi-select leaves them as they were, which starts as 0 and null.
    	_diagnosesID   = _list.get(itemIndex).getdid();
    	_diagnosesName = _list.get(itemIndex).getdescription();
    	_diagnosesCode = _list.get(itemIndex).geticdcode();
    
    	//add the diag to our selected list
    	this._selectedDiagnoses = new ArrayList<Diagnoses>(1);
    	this._selectedDiagnoses.add(this._list.get(itemIndex));
    	this.saveAndClose();
    }
     
    private void populateSpinners()
    {
        populateType();
        populateSearchType();
    }

    protected void populateSearchType()
    {
        List<String> strings = new ArrayList<String>();
        strings.add("ICD Code");
        strings.add("Description");
        _view.setDropDownListItems(DIAG_SELECT_SEARCH_TYPE, strings, 0, true);
    }

    protected void populateType()
    {
        List<String> strings = new ArrayList<String>();
        strings.add("All");
        strings.add("Home Health");
        strings.add("Hospice");

        // Resets the filter so that the selected drop-down row and the query filter start out
        // equal.
        this._freqFilter = DiagnosesQuery.FrequentFilter.HomeHealth;
        _view.setDropDownListItems(DIAG_SELECT_TYPE, strings, this._freqFilter.Filter , true);
    }

	public int getDiagnosesID() {
		return _diagnosesID;
	}
	
	public String getICDCode() {
		return _diagnosesCode;
	}
	
	public String getDiagnosesDescription(){
		return _diagnosesName;
	}

	/**
	 * Null until a selection is made; after a row click it holds one entry.
	 */
	public List<Diagnoses> getSelectedDiagnoses() {
		return this._selectedDiagnoses;
	}

}
