/*
 * Drives a screen that creates, edits or only shows one note, working on a notes list that the
 * caller passes in. The constructors set up the note, which is either a fresh NEW one stamped with
 * the state's getACID value or the caller's own object. They also record the note's starting text
 * and type and load all note types, and onCreated then fills the type drop-down and the text box.
 * Text edits and drop-down picks write straight into the note, so a caller-supplied note changes
 * as the user types. onSave checks the note, appends a new one to the shared list, saves it
 * through NotesQuery and closes the view with a Save result code.
 */
package com.zenlano.rsl.business.presenters.acnote;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.NoteTypes;
import com.zenlano.rsl.db.lw.Notes;
import com.zenlano.rsl.db.query.NoteTypesQuery;
import com.zenlano.rsl.db.query.NotesQuery;

import java.util.ArrayList;
import java.util.List;

public class ACNoteEditPresenter extends RSLBasePresenter
{
    public static final int MENU_SAVE    = 1;
    public static final int MENU_DISCARD = 2;
    public static final int MENU_CLOSE   = 3;
    
    // Controls
    public static final int ACNE_TYPE  = 100;
    public static final int ACNE_NOTE  = 101;
    
    /**
     * Handed to the view in onCreated as the text box's length limit.
     */
    private final static int MAX_NOTE_LENGTH    = 7900;
    
    private Notes _note = new Notes();
    /**
     * Text and type the editor opened with, captured in commonInit, so that onVerifyComplete can
     * refuse a save that changes neither; -1 means no type.
     */
    private String _orignalNote = "";
    private Integer _orignalNoteType = -1;
    
    private List<Notes> _notesList;
    private List<NoteTypes> _noteTypes; 
    /**
     * When true the menu offers only Close and both controls are disabled in onCreated.
     */
    private boolean _viewMode = false;
    
    /**
     * Loads only the note types; the note, list and original values keep their field defaults.
     */
    public ACNoteEditPresenter(RslState state)
    {
        super(state);
        loadNoteTypes();
    }

    /**
     * Add mode: commonInit builds a blank NEW note that onSave appends to notesList.
     */
    public ACNoteEditPresenter(RslState state, List<Notes> notesList)
    {
        super(state);
        commonInit(notesList, null);
    }
    
    /**
     * Edit or view of an existing note; a viewMode of true opens it read-only.
     */
    public ACNoteEditPresenter(RslState state, List<Notes> notesList, Notes note, Boolean viewMode)
    {
        super(state);
        commonInit(notesList, note);
        _viewMode = viewMode;
    }
    
    private void commonInit(List<Notes> notesList, Notes note)
    {
        _notesList = notesList;
        // A null note means a fresh one: type -1 forces a choice in onVerifyComplete, the date is
        // now and the note id is 0.
        if (note == null)
        {
            _note = new Notes();
            _note.setLWState(LWBase.LWStates.NEW);
            _note.setnotetypeid(-1);  //must select
            _note.setnotedate(new HDateTime());
            _note.setacid(_rslstate.getACID());
            _note.setnoteid(0);
            _note.setnotetext("");
        }
        else
            _note = note;
        
        // Taken after the note is chosen, so both the new and the existing case compare against
        // what the editor opened with.
        _orignalNote = _note.getnotetext();
        _orignalNoteType = _note.getnotetypeid();
        loadNoteTypes();
    }
    
    @Override
    public void onSave()
    {
        // A clean note needs no save and closes with Cancel; a dirty one must pass
        // onVerifyComplete, or else the view stays open with the message shown.
        if (_note.isDirty())
        {
            if (onVerifyComplete())
            {
                // Only a NEW note is added to the caller's list; an existing one is already in it
                // and was changed in place.
                if (_note.getLWState() == LWBase.LWStates.NEW)
                    _notesList.add(_note);
                
                _resultCode = BasePresenter.ResultCodes.Save.Code;
                NotesQuery.saveLW(_db, _note);
                _view.close();
            }
        }
        else
        {
            _resultCode = BasePresenter.ResultCodes.Cancel.Code;
            _view.close();
        }
    }
    
    /**
     * Checks in order that a type was chosen (not -1), that the text is not empty, and that the
     * text or the type differs from the originals. Text is compared without case, so changing only
     * the case, e.g. "abc" to "ABC" with the same type, counts as no change and is refused.
     */
    private boolean onVerifyComplete()
    {
        if (_note.getnotetypeid() == -1)
        {
            _view.showMessageBox("Note Type Missing", "Please select a note type in order to save.", IBaseView.IconType.ERROR);
            return false;
        }
        if (_note.getnotetext().equalsIgnoreCase("") )
        {
            _view.showMessageBox("Note Text Missing", "Please enter some note text in order to save.", IBaseView.IconType.ERROR);
            return false;
        }
        if (_orignalNote.equalsIgnoreCase(_note.getnotetext()) && _orignalNoteType.equals(_note.getnotetypeid()))
        {
            _view.showMessageBox("Note Not Changed", "Please make some changes to the note in order to save.", IBaseView.IconType.ERROR);
            return false;
        }
        return true;
    }
    
    private boolean inViewMode()
    {
        return _viewMode;
    }
    
    private void setUpOptionsMenu()
    {
        if (inViewMode())
            _view.setupMenuItem(0, MENU_CLOSE,   3, "Close", 0 );
        else
        {
            _view.setupMenuItem(0, MENU_SAVE,    1, "Save", 0 );
            _view.setupMenuItem(0, MENU_DISCARD, 2, "Discard", 0 );
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(int item)
    {
        // Discard sets Cancel before closing, while Close leaves the result code as it already is.
        switch(item)
        {
            case ACNoteEditPresenter.MENU_SAVE:
                this.onSave();
                return true;
            case ACNoteEditPresenter.MENU_DISCARD:
                _resultCode = BasePresenter.ResultCodes.Cancel.Code;
                _view.close();
                return true;
            case ACNoteEditPresenter.MENU_CLOSE:
                _view.close();
                return true;
             default:
                return false;
        }
    }
    
    private void loadNoteTypes()
    {
        _noteTypes = NoteTypesQuery.loadAll(_db);
    }
    
    @Override
    protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
    {
        // A dirty note makes leaving ask whether to save, leave or stay; otherwise the screen
        // leaves at once.
        if (_note.isDirty())
            return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return IBasePresenter.CancelQueryBehavior.LEAVE;
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        populateNoteTypes();
        _view.setMaxLength(ACNE_NOTE, MAX_NOTE_LENGTH);
        _view.setText(ACNE_NOTE, _note.getnotetext());
        if (_viewMode)
        {
            _view.setEnabled(ACNE_TYPE, false);
            _view.setEnabled(ACNE_NOTE, false);
        }
    }
    
    @Override
    public void onMenuSetup()
    {
        setUpOptionsMenu();
    }
    
    /**
     * Descriptions are listed in _noteTypes order, so a drop-down position matches an index in
     * _noteTypes. The selected index is the position whose id equals the note's type; for a new
     * note (type -1) nothing matches and -1 is passed, so no entry is selected. If two types share
     * an id, the later one is selected.
     */
    private void populateNoteTypes()
    {
        List<String> dropdownList = new ArrayList<String>();
                
        int noteTypeID = _note.getnotetypeid();
        int index = 0;
        int selectedIndex = -1;
        for(NoteTypes nType : _noteTypes)
        {
            dropdownList.add(nType.getdescription());
            
            if ( nType.getnotetypeid().intValue() == noteTypeID )
                selectedIndex = index;
            
            index++;
        }
        _view.setDropDownListItems(ACNE_TYPE, dropdownList, selectedIndex, true);
    }
    
    @Override
    public boolean onTextEditChanged(int id, String text)
    {
        switch (id)
        {
            case ACNE_NOTE:
                // Each change writes into the note, which in edit mode is the caller's object.
                _note.setnotetext(text);
                return true;
            default:
                return super.onTextEditChanged(id, text);
        }
    }
    
    @Override
    public void onDropDownItemSelected(int position, int id, String item, long rowID)
    {
        switch (id)
        {
            case ACNE_TYPE:
                // The id is found from the chosen description, not from the position.
                _note.setnotetypeid(getNoteTypeId(item));
                break;
            default:
                super.onDropDownItemSelected(position, id, item, rowID);
        }
    }

    /**
     * Matches descriptions without case and returns the first match, so two descriptions that
     * differ only in case both map to the earlier type. No match gives -1, which onVerifyComplete
     * reports as a missing type.
     */
    private int getNoteTypeId(String noteTypeDesc)
    {
        for(NoteTypes nType : _noteTypes)
        {
            if ( nType.getdescription().equalsIgnoreCase(noteTypeDesc) )
                return nType.getnotetypeid();
        }
        return -1;
    }
}
