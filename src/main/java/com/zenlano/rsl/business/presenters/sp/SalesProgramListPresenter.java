/*
 * Lists the sales programs available to the current group and lets the user open, annotate, report
 * on or flag each one. A SalesProgramsHelper, built from the group, group type and referral source
 * name, supplies the rows and their AC records, and it is reloaded after each write. A tap opens
 * the editor as a child view. A long press opens a context menu whose actions either start a child
 * view or toggle the introduced or closed flag directly. A toggle is validated through a new
 * SalesProgramsActionBase and saved on success. _selectedItem remembers the last tapped or pressed
 * row for the flag handlers, the overview and the post-save scrolling.
 */
package com.zenlano.rsl.business.presenters.sp;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.ListHolder;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.SalesProgramsActionBase;
import com.zenlano.rsl.business.SalesProgramsHelper;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.reports.SalesProgramReportPresenter;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

public class SalesProgramListPresenter extends RSLBasePresenter {

    // text views
    public static final int STARTDATE_TEXTVIEW = 105;
    public static final int ENDDATE_TEXTVIEW = 106;
    public static final int INTRODUCED_LABEL_TEXTVIEW = 107;
    public static final int INTRODUCED_DATE_TEXTVIEW = 108;
    public static final int CLOSED_LABEL_TEXTVIEW = 109;
    public static final int CLOSED_DATE_TEXTVIEW = 110;

    public static final int REFERRALSOURCENAME_TEXTVIEW = 104;

    /**
     * Ids for the list and its two row layouts; every row built in this class uses
     * LISTVIEW_ROW_NORMAL.
     */
    public static final int LISTVIEW = 100;
    public static final int LISTVIEW_ROW_NORMAL = 101;
    public static final int LISTVIEW_ROW_SELECTED = 102;

    public static final int SALEPROGRAM_TITLE_TEXTVIEW = 103;

    // /////////////////////////////////////

    private SalesProgramsHelper _helper;
    /**
     * -1 means no row chosen yet. The flag handlers return early on it, and save and childFinished
     * skip scrolling back to a row.
     */
    private int                 _selectedItem = -1;

    public SalesProgramListPresenter(RslState rslstate) {
        super(rslstate);
        // The short form passes -1 for both group ids and an empty referral source name to the
        // helper.
        commonConstruction(-1, -1, "");
    }

    public SalesProgramListPresenter(RslState rslstate, int groupID,
            int groupTypeID, String referralSourceName) {
        super(rslstate);

        commonConstruction(groupID, groupTypeID, referralSourceName);
    }

    // //////////////////////////////////////////
    // setup
    // /////////////////////////////////////////

    private void commonConstruction(int groupID, int groupTypeID,
            String referralSourceName) {
        // The helper is the only source of rows, AC records and context ids for the handlers
        // below.
        _helper = new SalesProgramsHelper(_db, _rslstate, groupID, groupTypeID,
                referralSourceName);
    }

    // /////////////////////////////////////////
    // handle events
    // ////////////////////////////////////////

    private void onNotes(int position) {

        // If the helper returns null for this position, the notes view is not opened.
        SalesPrograms selectedSalesProgram = _helper
                .getSalesProgramsAtIndex(position);
        if (selectedSalesProgram != null) {
            ACSalesPrograms selectedACSalesProgram = _helper
                    .getACSalesPrograms(selectedSalesProgram.getspid().intValue());
            // The AC record may be null here and is passed on as it is.
            _view.startView(RslViewType.SalesProgramsNotesList,
                    new SalesProgramNotesListPresenter(_rslstate, _helper
                            .getReferralSourceName(), _helper.getGroupID(),
                            _helper.getGroupTypeID(), selectedSalesProgram,
                            selectedACSalesProgram));
        }
    }

    private void onMessages(int position) {

        final SalesPrograms selectedSalesProgram = _helper
                .getSalesProgramsAtIndex(position);
        if (selectedSalesProgram != null) {
            ACSalesPrograms selectedACSalesProgram = _helper
                    .getACSalesPrograms(selectedSalesProgram.getspid().intValue());

            // -1 is passed as the acspid when the program has no AC record.
            long acspid = selectedACSalesProgram == null ? -1L 
                        : selectedACSalesProgram.getacspid().longValue(); 
            
            _view.startView(
                    RslViewType.SalesProgramsMessages,
                    new SalesProgramMessagesPresenter(_rslstate, _helper
                            .getReferralSourceName(), _helper.getGroupID(),
                            _helper.getGroupTypeID(), selectedSalesProgram.getspid(), acspid));
        }
    }

    private void onOverview(int position) {

        // Reads _selectedItem, not the position argument. From the context menu both name the same
        // row, because the long press stores the position first.
        SalesPrograms selectedSalesProgram = _helper
                .getSalesProgramsAtIndex(_selectedItem);

        if (selectedSalesProgram != null) {

            ACSalesPrograms selectedACSalesProgram = _helper.getACSalesPrograms(selectedSalesProgram.getspid().intValue());

            long lacspid = selectedACSalesProgram != null ? selectedACSalesProgram.getacspid().longValue() : -1L; 
            _view
                    .startView(
                            RslViewType.SalesProgramReport,
                            new SalesProgramReportPresenter(_rslstate,
                                    selectedSalesProgram.getspid().intValue(), Long.valueOf(lacspid),
                                    _helper.getGroupID(), _helper
                                            .getGroupTypeID()));
        }
    }

    /**
     * The position must resolve to a program, since its spid is read without a null check.
     */
    private void onSalesProgramItemClick(int position) {
        _selectedItem = position;

        final SalesPrograms selectedSalesProgram = _helper
                .getSalesProgramsAtIndex(position);
        ACSalesPrograms selectedACSalesProgram = _helper
                .getACSalesPrograms(selectedSalesProgram.getspid().intValue());

        // The editor clones the AC record it gets, and this list reloads only when childFinished
        // sees the editor close with Save.
        _view
                .startView(
                        RslViewType.SalesProgramsEditor,
                        new SalesProgramEditorPresenter(_rslstate, _helper
                                .getGroupID(), _helper.getGroupTypeID(),
                                _helper.getReferralSourceName(),
                                selectedSalesProgram, selectedACSalesProgram));
    }

    /**
     * Builds the menu from the selected row's active AC record. Each flag offers its toggle,
     * Overview and Notes always appear, and Messages appears only for an introduced program. For
     * example, introduced but not closed gives UNINTRODUCED, CLOSED, OVERVIEW, MESSAGES, NOTES.
     * With no active record it gives INTRODUCED, CLOSED, OVERVIEW, NOTES.
     */
    private List<ResourceString> getContextMenuItems() {
		List<ResourceString> contextMenuItems = new ArrayList<ResourceString>(0);

        final SalesPrograms selectedSalesProgram = _helper.getSalesProgramsAtIndex(_selectedItem);
        // This menu reads the active AC record, while the flag handlers fetch theirs with
        // getACSalesPrograms.
        final ACSalesPrograms activeACSalesProgram = _helper.getActiveACSalesPrograms(selectedSalesProgram.getspid());
		
        if(activeACSalesProgram == null){
            contextMenuItems.add(ResourceString.SALES_PROGRAM_INTRODUCED);
            contextMenuItems.add(ResourceString.SALES_PROGRAM_CLOSED);
        }
        else{
            if (Utilities.toBoolean(activeACSalesProgram.getintroduced())) {
                contextMenuItems.add(ResourceString.SALES_PROGRAM_UNINTRODUCED);
            } else {
                contextMenuItems.add(ResourceString.SALES_PROGRAM_INTRODUCED);
            }

            if (Utilities.toBoolean(activeACSalesProgram.getclosed())) {
                contextMenuItems.add(ResourceString.SALES_PROGRAM_UNCLOSED);
            } else {
                contextMenuItems.add(ResourceString.SALES_PROGRAM_CLOSED);
            }
        }

		contextMenuItems.add(ResourceString.SALES_PROGRAM_OVERVIEW);
        if (activeACSalesProgram != null && Utilities.toBoolean(activeACSalesProgram.getintroduced()))
            contextMenuItems.add(ResourceString.SALES_PROGRAM_MESSAGES);
        contextMenuItems.add(ResourceString.SALES_PROGRAM_NOTES);
		
		return contextMenuItems;
	}
    
    private void onSaleProgramItemLongClick(int position) {
    	// Stored first because the menu builder and the flag handlers read _selectedItem instead
    	// of taking a position.
    	_selectedItem = position;
    	
    	final List<ResourceString> contextMenuItems = getContextMenuItems();
		
		// Copies the items into an array in their built order, so the menu shows them as
		// getContextMenuItems arranged them.
		ResourceString[] strings = new ResourceString[contextMenuItems.size()];
		int i=0;
		for(ResourceString str : contextMenuItems)
		{
			strings[i] = str;
			i++;
		}
		
		ResourceString selectedAction = _view.showContextMenu("Select an action", strings);
		
		// A dismissed menu yields null, and nothing happens.
		if(selectedAction == null)
			return;
		// The label only names the switch; break and break all both just leave it.
		all: switch(selectedAction)
		{
		// Flag actions chosen from the menu are validated and saved right here, without opening
		// the editor.
		case SALES_PROGRAM_INTRODUCED:
			onIntroducedCheck(true);
			break;

		case SALES_PROGRAM_CLOSED:
			onClosedCheck(true);
			break;
			
		case SALES_PROGRAM_MESSAGES:
		    onMessages(position);
		    break all;
            
		case SALES_PROGRAM_NOTES:
			onNotes(position);
			break all;
			
		case SALES_PROGRAM_OVERVIEW:
			onOverview(position);
			break;
			
		case SALES_PROGRAM_UNCLOSED:
			onClosedCheck(false);
			break all;
			
		case SALES_PROGRAM_UNINTRODUCED:
			onIntroducedCheck(false);
			break all;
			
		default:
			break;
		}
		
	}

	/**
	 * Re-resolves the row from _selectedItem and validates the change through a fresh
	 * SalesProgramsActionBase built on the helper's AC record, which may be null.
	 */
	private void onClosedCheck(boolean closed) {

		// if selected item is invalid then cant do anything
		if (_selectedItem == -1)
			return;

		final SalesPrograms selectedSalesProgram = _helper.getSalesProgramsAtIndex(_selectedItem);

		// A row that no longer resolves gets a generic error message instead of a silent return.
		if (selectedSalesProgram == null) {
			_view.showMessageBox("An error has occurred.", IBaseView.IconType.ERROR);
			return;
		}

		final ACSalesPrograms selectedACSalesProgram = _helper
				.getACSalesPrograms(selectedSalesProgram.getspid().intValue());

		SalesProgramsActionBase spActionBase = new SalesProgramsActionBase(
				this, _rslstate, selectedSalesProgram, selectedACSalesProgram,
				_helper.getReferralSourceName(), _helper.getGroupID(), _helper
						.getGroupTypeID());

		// Only an accepted change is written. A rejected one shows the action's message if it has
		// one, and otherwise does nothing.
		if (spActionBase.onClosedCheck(closed)) {
			save(spActionBase.getACSaleProgram());
		}
		else
        {
			if (!Utilities.isNullOrEmpty(spActionBase.getErrorMessage()))
				_view.showMessageBox(spActionBase.getErrorMessage(), IBaseView.IconType.ERROR);
        }
	}

	/**
	 * Follows the same steps as onClosedCheck, except that an accepted change is saved only when
	 * the deleted-record rule below allows it.
	 */
	private void onIntroducedCheck(boolean introduced) {

		// if selected item is invalid then cant do anything
		if (_selectedItem == -1)
			return;

		final SalesPrograms selectedSalesProgram = _helper
				.getSalesProgramsAtIndex(_selectedItem);

		if (selectedSalesProgram == null) {
			_view.showMessageBox("An error has occurred.", IBaseView.IconType.ERROR);
			return;
		}

		final ACSalesPrograms selectedACSalesProgram = _helper
				.getACSalesPrograms(selectedSalesProgram.getspid().intValue());

		SalesProgramsActionBase spActionBase = new SalesProgramsActionBase(
				this, _rslstate, selectedSalesProgram, selectedACSalesProgram,
				_helper.getReferralSourceName(), _helper.getGroupID(), _helper
						.getGroupTypeID());

		boolean saveRecord = false;

		// isNullReturnZero makes a null ROWID count as 0. A deleted record with ROWID 12 is still
		// saved, a deleted one with a null ROWID is not, and a record that is not deleted is
		// always saved.
		if (spActionBase.onIntroducedCheck(introduced)) {
			
			// save unless the record is deleted and has no row id yet
			if(!RslUtilities.isRecordDeleted(spActionBase.getACSaleProgram().getLWState(),
							spActionBase.getACSaleProgram().gettransType()) ||
					Utilities.isNullReturnZero(spActionBase.getACSaleProgram().getROWID()) > 0)
			{	
				saveRecord = true;
			}
		}
		else
        {
			if (!Utilities.isNullOrEmpty(spActionBase.getErrorMessage()))
				_view.showMessageBox(spActionBase.getErrorMessage(), IBaseView.IconType.ERROR);
        }

		if (saveRecord) {
			save(spActionBase.getACSaleProgram());
		}
	}

	/**
	 * Writes one AC record under the current ACID, group type and group, then reloads the helper's
	 * AC data so the rows show the new flags.
	 */
	private void save(ACSalesPrograms acSalesProgram){

		// The list adapter stays stopped while the record is written and the helper reloads. It
		// then restarts and scrolls back to the selected row.
		_view.stopAdapter(LISTVIEW);
		
		// save ac sales program
		SalesProgramsHelper.saveACSalesPrograms(_db, acSalesProgram, _rslstate
				.getACID(), _helper.getGroupTypeID(), _helper
				.getGroupID());
		
		// refresh the data set
		_helper.refreshACSalesPrograms();

		_view.startAdapter(LISTVIEW);
		if(_selectedItem >= 0)
			_view.goToListPosition(LISTVIEW, _selectedItem);
	}
	
    // /////////////////////////////////////////////////////
    // /*** initialize data */
    // /////////////////////////////////////////////////////

    @Override
    protected void onCreated(IBaseView view) {
        super.onCreated(view);
        _view.setText(REFERRALSOURCENAME_TEXTVIEW, _helper
                .getReferralSourceName());
    }

    @Override
    public void childFinished(IBasePresenter child) {
        // Only an editor closing with the Save code triggers a reload; other children and results
        // go straight to the base class.
        if (child instanceof SalesProgramEditorPresenter
                && child.getResultCode() == BasePresenter.ResultCodes.Save.Code) {
            _view.stopAdapter(LISTVIEW);
            // refresh the data set
            _helper.refreshACSalesPrograms();
            _view.startAdapter(LISTVIEW);
            if(_selectedItem >= 0)
    			_view.goToListPosition(LISTVIEW, _selectedItem);
        }

        super.childFinished(child);
    }

    @Override
    public void onListItemClick(int listViewId, int position, Object data) {
        onSalesProgramItemClick(position);
    }

    @Override
    public void onListItemLongClick(int listViewId, int position, Object data,
            long viewId) {
    	onSaleProgramItemLongClick(position);
    }

    @Override
    public int getListItemCount(int listId) {

        // The row count is the size of the helper's available list, and rows are fetched by the
        // same position through getSalesProgramsAtIndex.
        return _helper.getAllAvailableSalesPrograms().size();
    }

    @Override
    public Object getListItemData(int listViewId, int position) {

        // Each call builds a new holder on the normal layout. A null title shows as an empty
        // string, and the start and end dates are formatted without a null check.
        ListHolder lh = new ListHolder(LISTVIEW_ROW_NORMAL);
        SalesPrograms salesProgramsAt = _helper.getSalesProgramsAtIndex(position);

        lh.setText(
                SALEPROGRAM_TITLE_TEXTVIEW,
                salesProgramsAt.gettitle() == null ? "" : salesProgramsAt
                        .gettitle());

        lh.setText(
        		STARTDATE_TEXTVIEW,
                HDateTime.DateFormat_MDY.format(salesProgramsAt.getstartdate()));
        lh.setText(
        		ENDDATE_TEXTVIEW,
                HDateTime.DateFormat_MDY.format(salesProgramsAt.getenddate()));

        // Row badges come from the active AC record. With none, all four flag views are hidden.
        final ACSalesPrograms affiliatedACSalesProgram = _helper
                .getActiveACSalesPrograms(salesProgramsAt.getspid());

        // Each flag shows its label and date only when set, and a set flag with no stored date
        // shows an empty date.
        if (affiliatedACSalesProgram != null) {

            boolean introduced = Utilities
                    .toBoolean(affiliatedACSalesProgram.getintroduced());
            boolean closed = Utilities.toBoolean(affiliatedACSalesProgram
                    .getclosed());

            if (introduced) {
                lh.setVisibility(INTRODUCED_LABEL_TEXTVIEW,
                        IBaseView.VisibilityType.VISIBLE);
                lh.setVisibility(INTRODUCED_DATE_TEXTVIEW,
                        IBaseView.VisibilityType.VISIBLE);
                lh.setText(
                		INTRODUCED_DATE_TEXTVIEW,
                        affiliatedACSalesProgram.getintroductiondate() == null ? ""
                                : HDateTime.DateFormat_MDY
                                        .format(affiliatedACSalesProgram
                                                .getintroductiondate()));
            } else {
                lh.setVisibility(INTRODUCED_LABEL_TEXTVIEW,
                        IBaseView.VisibilityType.GONE);
                lh
                        .setVisibility(INTRODUCED_DATE_TEXTVIEW,
                                IBaseView.VisibilityType.GONE);
            }

            if (closed) {
                lh.setVisibility(CLOSED_LABEL_TEXTVIEW, IBaseView.VisibilityType.VISIBLE);
                lh.setVisibility(CLOSED_DATE_TEXTVIEW, IBaseView.VisibilityType.VISIBLE);
                lh
                        .setText(
                        		CLOSED_DATE_TEXTVIEW,
                                affiliatedACSalesProgram.getcloseddate() != null ? HDateTime.DateFormat_MDY
                                        .format(affiliatedACSalesProgram
                                                .getcloseddate())
                                        : "");
            } else {
                lh.setVisibility(CLOSED_LABEL_TEXTVIEW, IBaseView.VisibilityType.GONE);
                lh.setVisibility(CLOSED_DATE_TEXTVIEW, IBaseView.VisibilityType.GONE);
            }
        } else {
            lh.setVisibility(CLOSED_LABEL_TEXTVIEW, IBaseView.VisibilityType.GONE);
            lh.setVisibility(CLOSED_DATE_TEXTVIEW, IBaseView.VisibilityType.GONE);
            lh.setVisibility(INTRODUCED_LABEL_TEXTVIEW, IBaseView.VisibilityType.GONE);
            lh.setVisibility(INTRODUCED_DATE_TEXTVIEW, IBaseView.VisibilityType.GONE);
        }

        return lh;
    }
}
