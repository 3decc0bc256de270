/*
 * Lists the account-level notes of one sales program and lets the user add, edit or delete them,
 * then saves all changes at once. _notes holds every note, including ones marked deleted, while
 * _listViewItems is the filtered subset the view shows, rebuilt by refreshListViewItems after each
 * change; list positions index into _listViewItems. Add and edit open
 * SalesProgramNotesEditPresenter, and childFinished merges its result note into _notes by ID only
 * when the child closed with Save. Saving writes _notes only if some note is dirty and closes with
 * a Save or Cancel result for the caller.
 */
package com.zenlano.rsl.business.presenters.sp;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.SalesProgramsHelper;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.ACSalesProgramsNotes;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.db.query.ACSalesProgramsNotesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

public class SalesProgramNotesListPresenter extends RSLBasePresenter
{
    private SalesPrograms _saleProgram;
    private ACSalesPrograms _acSalesPrograms;
    private List<ACSalesProgramsNotes> _listViewItems;
    private List<ACSalesProgramsNotes> _notes;
    private int _groupID;
    private int _groupType;
    private String _srcName;

    public static final int SPNL_BUTTON_ADD = 104;
    public static final int SPNL_REFSRCNAME = 105;
    public static final int SPNL_NAME = 106;
    public static final int SPNL_LIST = 100;
    public static final int SPNL_LIST_ITEM = 102;
    public static final int SPNL_LIST_ITEM_NOTE = 103;
    public static final int SPNL_LIST_EMPTY = 101;

    public SalesProgramNotesListPresenter(RslState rslState, String src, int groupID, int groupType, SalesPrograms salesProgram, ACSalesPrograms acSalesPrograms)
    {
        super(rslState);
        commonConstruction(src, groupID, groupType, salesProgram, acSalesPrograms, null);
    }

    public SalesProgramNotesListPresenter(RslState rslState, String src, int groupID, int groupType, SalesPrograms salesProgram, ACSalesPrograms acSalesPrograms, List<ACSalesProgramsNotes> notes)
    {
        super(rslState);
        commonConstruction(src, groupID, groupType, salesProgram, acSalesPrograms, notes);
    }

    /**
     * A passed list is stored by reference, so later changes land in the caller's list; otherwise
     * active notes are loaded for the account, group and AC program.
     */
    private void commonConstruction(String src, int groupID, int groupType, SalesPrograms salesProgram, ACSalesPrograms acSalesPrograms, List<ACSalesProgramsNotes> notes)
    {
        this._saleProgram = salesProgram;
        this._acSalesPrograms = acSalesPrograms;
        this._groupID = groupID;
        this._groupType = groupType;
        this._srcName = src;

        if (notes != null)
            _notes = notes;
        else
            _notes = SalesProgramsHelper.loadActiveACSalesProgramsNotes(_db, _rslstate.getACID(), _groupID, _groupType, _acSalesPrograms);

        refreshListViewItems();
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        _view.refreshList(SPNL_LIST, 0);
        _view.setText(SPNL_REFSRCNAME, _srcName);
        _view.setText(SPNL_NAME, _saleProgram.gettitle());
    }

    /**
     * Reuses one lazily created list and refills it with the notes that
     * RslUtilities.isRecordDeleted does not flag from their state and transaction type.
     */
    private void refreshListViewItems()
    {
        if (_listViewItems == null)
            _listViewItems = new ArrayList<ACSalesProgramsNotes>(0);

        _listViewItems.clear();
        for (ACSalesProgramsNotes n : _notes)
        {
            if (!RslUtilities.isRecordDeleted(n.getLWState(), n.gettransType()))
                _listViewItems.add(n);
        }
    }

    private ResourceString[] getContextMenuItems()
    {
        return new ResourceString[]{ ResourceString.ACTION_ADD, ResourceString.ACTION_EDIT, ResourceString.ACTION_DELETE };
    }

    /**
     * Checks all notes, hidden ones marked deleted included.
     */
    private boolean isDirty()
    {
        for (ACSalesProgramsNotes note : _notes)
        {
            if (note.isDirty())
                return true;
        }
        return false;
    }

    private void onDelete(int position)
    {
        ResourceString answer = _view.showMessageBox("Are you sure you wish to delete this note?",
                                                     new ResourceString[]{ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL},
                                                     IBaseView.IconType.QUESTION);

        // Any answer other than Delete leaves the notes untouched.
        if (answer != ResourceString.ACTION_DELETE)
            return;

        _view.stopAdapter(SPNL_LIST);
        // The position indexes the visible list, so the note is taken from _listViewItems and not
        // from _notes.
        SalesProgramsHelper.deleteAndInactiveSaleProgramNote(_notes, _listViewItems.get(position));
        refreshListViewItems();
        _view.startAdapter(SPNL_LIST);
    }

    private void onEdit(int position)
    {
        ACSalesProgramsNotes nextNote = _listViewItems.get(position);
        _view.startView(RslViewType.SalesProgramsNotesEdit, new SalesProgramNotesEditPresenter(_rslstate, _groupID, _groupType, _saleProgram, _acSalesPrograms, nextNote));
    }

    private void onAdd()
    {
        _view.startView(RslViewType.SalesProgramsNotesEdit, new SalesProgramNotesEditPresenter(_rslstate, _groupID, _groupType, _saleProgram, _acSalesPrograms, null));
    }

    /**
     * Matches by acspnid: an unknown ID means a new note, which is appended; a known ID copies
     * only the text into the existing object and moves its transaction type through
     * evalTranstypeForUpdate, because the edit presenter worked on a clone.
     */
    private void saveOnAddEdit(ACSalesProgramsNotes note)
    {
        _view.stopAdapter(SPNL_LIST);

        ACSalesProgramsNotes resultNote = null;
        for (ACSalesProgramsNotes n : _notes)
        {
            if (n.getacspnid().equals(note.getacspnid()))
            {
                resultNote = n;
                break;
            }
        }
        if (resultNote == null)
            _notes.add(note);
        else
        {
            resultNote.setnote(note.getnote());
            resultNote.settransType(TransactionType.evalTranstypeForUpdate(resultNote.gettransType()).Code);
        }

        refreshListViewItems();
        _view.startAdapter(SPNL_LIST);
    }

    @Override
    public void childFinished(IBasePresenter child)
    {
        // A Cancel result, e.g. closing the editor without changing the text, merges nothing;
        // other children go to the base presenter.
        if (child instanceof SalesProgramNotesEditPresenter)
        {
            if (child.getResultCode() == ResultCodes.Save.Code)
                saveOnAddEdit(((SalesProgramNotesEditPresenter) child).getResultNote());
        }
        else
            super.childFinished(child);
    }

    @Override
    public boolean onButtonPressed(int buttonID)
    {
        switch (buttonID)
        {
            case SPNL_BUTTON_ADD:
                onAdd();
                return true;

            default:
                return super.onButtonPressed(buttonID);
        }
    }

    @Override
    public int getListItemCount(int listId)
    {
        return _listViewItems.size();
    }

    @Override
    public Object getListItemData(int listId, int position)
    {
        ListHolder holder = new ListHolder(SPNL_LIST_ITEM);
        ACSalesProgramsNotes nextNote = _listViewItems.get(position);
        // Text longer than 300 characters is cut to its first 300 with "..." appended, so a
        // 350-character note shows 303 characters.
        holder.setText(SPNL_LIST_ITEM_NOTE, nextNote.getnote().length() > 300 ? nextNote.getnote().substring(0, 300) + "..." : nextNote.getnote());
        return holder;
    }

    @Override
    public void onListItemClick(int listId, int position, Object data)
    { onEdit(position); }

    /**
     * A context menu offers add, edit or delete for the pressed row; a null menu result falls
     * through to the base presenter.
     */
    @Override
    public void onListItemLongClick(int listId, int position, Object data, long id)
    {
        ResourceString result = _view.showContextMenu("Select an action", getContextMenuItems());
        if (result != null)
        {
            switch (result)
            {
                case ACTION_ADD:
                    onAdd();
                    return;

                case ACTION_EDIT:
                    onEdit(position);
                    return;

                case ACTION_DELETE:
                    onDelete(position);
                    return;

            }
        }

        super.onListItemLongClick(listId, position, data, id);
    }

    /**
     * Writes _notes, entries marked deleted included, only when some note is dirty, and reports
     * Save or Cancel so the caller can tell whether anything was written.
     */
    private void save()
    {
        boolean changes = isDirty();
        if (changes)
            ACSalesProgramsNotesQuery.saveLWList(_db, _notes);

        close(changes ? ResultCodes.Save : ResultCodes.Cancel);
    }

    private void close(ResultCodes resultCode)
    {
        _resultCode = resultCode.Code;
        closeView();
    }

    @Override
    public void onSave()
    { save(); }

    /**
     * Prompts only while some note in _notes is dirty.
     */
    @Override
    protected CancelQueryBehavior getCancelBehavior()
    {
        if (isDirty())
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return CancelQueryBehavior.LEAVE;
    }
}
