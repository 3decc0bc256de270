/*
 * Lists the notes loaded through NotesQuery.loadAll, showing each note's date, type description
 * and text, and opens ACNoteEditPresenter to add, edit or view one. A tap edits, a long press
 * offers view, edit or delete, and the add button starts a blank editor. Each editor receives the
 * same _notes list, so a saved new note is appended to it. When an editor finishes, the list is
 * reloaded from the database between stopAdapter and startAdapter calls.
 */
package com.zenlano.rsl.business.presenters.acnote;

import com.zenlano.business.ListHolder;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.NoteTypes;
import com.zenlano.rsl.db.lw.Notes;
import com.zenlano.rsl.db.query.NoteTypesQuery;
import com.zenlano.rsl.db.query.NotesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

public class ACNoteListPresenter extends RSLBasePresenter
{
    //Controls
    public static final int ACNL_LIST = 100;
    public static final int ACNL_LIST_EMPTY = 101;
    public static final int ACNL_LIST_ITEM = 102;
    public static final int ACNL_LIST_ITEM_DATE = 103;
    public static final int ACNL_LIST_ITEM_TYPE =104;
    public static final int ACNL_LIST_ITEM_NOTE = 105;
    public static final int ACNL_BUTTON_ADD= 106;
    
    /**
     * The list is loaded at construction and again when an editor closes.
     */
    List<Notes> _notes;
    /**
     * Loaded once in the constructor and used only to turn a type id into its description.
     */
    List<NoteTypes> _noteTypes;
    
    public ACNoteListPresenter(RslState rslstate)
    {
        super(rslstate);
        
        _noteTypes = NoteTypesQuery.loadAll(_db);
        loadNotes();
    }
    
    private void loadNotes()
    {
        _notes = NotesQuery.loadAll(_db);
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
    }
    
    @Override
    public int getListItemCount(int listId)
    {
        // The list id is ignored, because the presenter serves a single list.
        return _notes.size();
    }
    
    @Override
    public Object getListItemData(int listId, int position)
    {
        // Builds a fresh holder on each call from the note at that position.
        ListHolder viewHolder = new ListHolder(ACNL_LIST_ITEM);
        Notes note = _notes.get(position);
        
        viewHolder.setText(ACNL_LIST_ITEM_DATE, HDateTime.DateFormat_MDY_HM_AMPM.format(note.getnotedate()));
        // An unknown type id shows as "TYPE: " with nothing after it, because getType returns an
        // empty string.
        viewHolder.setText(ACNL_LIST_ITEM_TYPE, "TYPE: " + getType(note.getnotetypeid()));
        viewHolder.setText(ACNL_LIST_ITEM_NOTE, note.getnotetext());
        viewHolder.setSelectableInMultiSelectMode(true);
        
        return viewHolder;
    }

    /**
     * Linear search by id; the first matching type gives the description.
     */
    private String getType(int noteTypeID)
    {
        for(NoteTypes type : _noteTypes)
            if (type.getnotetypeid() == noteTypeID)
                return type.getdescription();
        
        return "";
    }
    
    /**
     * Position is unused; the result is whatever index the view reports for the chosen item.
     */
    protected int longClickMenu(int position)
    {
        final String[] menuItems = new String[]
        {   
            ResourceString.ACTION_VIEW.toString(),
            ResourceString.ACTION_EDIT.toString(),
            ResourceString.ACTION_DELETE.toString()
        };
        
        return _view.showContextMenu("Select an action", menuItems);
    }

    @Override
    public void onListItemClick(int listId, int position, Object data)
    {
        //normal click should edit
        onEdit(position);
    }
    
    @Override
    public void onListItemLongClick(int listId, int position, Object item, long id)
    {
        int which = longClickMenu(position);
        
        // Indexes follow the order of the context menu items
        switch (which)
        {
            case 0:
                onView(position);
                break;
            case 1:
                onEdit(position);
                break;
            case 2:
                onDelete(position);
                break;
            // Any other value goes to the base class.
            default:
                super.onListItemLongClick(listId, position, item, id);
        }
    }

    private void onView(int position)
    {
        // The editor gets the shared list and the note itself, with view mode on.
        _view.startView(RslViewType.ACNotesEditor, new ACNoteEditPresenter(_rslstate, _notes, _notes.get(position), true) );
    }
    
    private void onDelete(int position)
    {
        // Deletion happens only when the user picks Delete; any other answer leaves the list as it
        // is.
        ResourceString action = _view.showMessageBox("Are you sure you wish to delete this note?", new ResourceString[]{ ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL}, IBaseView.IconType.QUESTION);
        if (action == ResourceString.ACTION_DELETE)
        {
            //delete note
            _view.stopAdapter(ACNL_LIST);
            Notes note = _notes.get(position);
            // Marks the note DELETED and saves the whole list, so the save call deletes it in the
            // database. Only after that is it dropped from memory, and the adapter restarts so the
            // view reads the shorter list.
            note.setLWState(LWBase.LWStates.DELETED);
            NotesQuery.saveLWList(_db, _notes);
            _notes.remove(note);
            _view.startAdapter(ACNL_LIST);
        }
    }
    
    private void onEdit(int position)
    {
        // Same as viewing, but editable, so typing changes the note held in _notes until
        // childFinished reloads.
        _view.startView(RslViewType.ACNotesEditor, new ACNoteEditPresenter(_rslstate, _notes, _notes.get(position), false) );
    }
    
    private void onAdd()
    {
        // No note is passed, so the editor builds a NEW one and appends it to _notes on save.
        _view.startView(RslViewType.ACNotesEditor, new ACNoteEditPresenter(_rslstate, _notes));
    }
    
    @Override
    public boolean onButtonPressed(int id)
    {
        switch (id)
        {
            case ACNL_BUTTON_ADD:
                onAdd();
                return true;
            default:
                return super.onButtonPressed(id);
        }
    }

    @Override
    public void childFinished(IBasePresenter completedChild)
    {
        if (completedChild instanceof ACNoteEditPresenter)
        {
            // The editor changes the list's own note as the user types, so the list is read again
            // from the database: a discarded edit leaves the saved note as it was.
            _view.stopAdapter(ACNL_LIST);
            loadNotes();
            _view.startAdapter(ACNL_LIST);
        }
        else
            super.childFinished(completedChild);
    }
}
