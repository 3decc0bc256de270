/*
 * Edits a single sales program note and hands the result back to the calling presenter through
 * getResultNote and the result code. A passed note is cloned so that edits go to the copy; a null
 * note yields a new active note with an Add transaction type and the sales program's start and end
 * dates. Saving requires non-blank text, copies the trimmed text into the note, and closes with
 * Save only if the text changed, otherwise with Cancel.
 */
package com.zenlano.rsl.business.presenters.sp;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.ACSalesProgramsNotes;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.interfaces.constants.TransactionType;

public class SalesProgramNotesEditPresenter extends RSLBasePresenter
{
    private static final int MAX_NOTE_LENGTH = 256;

    private boolean _dirty = false;
    private ACSalesProgramsNotes _note;

    public static final int NOTE_EDITTEXT = 1;
    public static final int SAVE_BUTTON = 2;
    public static final int DISCARD_BUTTON = 3;

    public SalesProgramNotesEditPresenter(RslState rslState, int groupID, int groupType, SalesPrograms saleProgram, 
                                          ACSalesPrograms acSaleProgram, ACSalesProgramsNotes note)
    {
        super(rslState);
        commonInit(groupID, groupType, saleProgram, acSaleProgram, note);
    }

    /**
     * saleProgram must be non-null when note is null, since its dates are read; a null
     * acSaleProgram leaves the new note's AC program ID null.
     */
    private void commonInit(int groupID, int groupType, SalesPrograms saleProgram, ACSalesPrograms acSaleProgram, ACSalesProgramsNotes note)
    {
        if (note == null)
            this._note = new ACSalesProgramsNotes
            (
                null,
                _rslstate.getACID(),
                acSaleProgram == null ? null : acSaleProgram.getacspid(),
                RslUtilities.getUniqueID(0),
                'Y',
                saleProgram.getenddate(),
                "",
                groupID,
                groupType,
                saleProgram.getstartdate(),
                TransactionType.Add.Code
            );
        else
            this._note = (ACSalesProgramsNotes) note.clone();
    }

    /**
     * Null or empty text shows an error and blocks saving; otherwise the text is applied to the
     * note, which sets _dirty when it differs.
     */
    private boolean validate()
    {
        String note = _view.getEditText(NOTE_EDITTEXT);
        if (Utilities.isNullOrEmpty(note))
        {
            _view.showMessageBox(String.format(ResourceString.FIELD_CANT_BE_BLANK.toString(), ResourceString.NOTE.toString()), IBaseView.IconType.ERROR);
            return false;
        }

        setNoteText(note);
        return true;
    }

    public ACSalesProgramsNotes getResultNote() { return _note; }

    /**
     * Compares trimmed texts, so a whitespace-only edit, e.g. "abc " against "abc", neither marks
     * the note dirty nor changes its transaction type.
     */
    private void setNoteText(String note)
    {
        if (!note.trim().equals(_note.getnote().trim()))
        {
            _dirty = true;
            _note.setnote(note.trim());
            _note.settransType(TransactionType.evalTranstypeForUpdate(_note.gettransType()).Code);
        }
    }

    /**
     * The stored code is what the parent reads through getResultCode once this view closes.
     */
    private void close(ResultCodes resultCode)
    {
        _resultCode = resultCode.Code;
        _view.close();
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        // Input is capped at 256 characters.
        _view.setMaxLength(NOTE_EDITTEXT, MAX_NOTE_LENGTH);
        _view.setText(NOTE_EDITTEXT, _note.getnote());
    }

    @Override
    public boolean onButtonPressed(int buttonId)
    {
        switch (buttonId)
        {
            case SAVE_BUTTON:
                onSave();
                return true;

            case DISCARD_BUTTON:
                onBackRequested();
                return true;
        }

        // Unknown buttons return false rather than going to the base presenter.
        return false;
    }

    @Override
    public void onSave()
    {
        if (!validate())
            return;

        // Cancel when the text matched the original, so the list presenter merges only notes that
        // really changed.
        close(_dirty ? ResultCodes.Save : ResultCodes.Cancel);
    }

    /**
     * Applies the current edit text to the note before deciding, so an unsaved change brings up
     * the save-or-stay prompt.
     */
    @Override
    protected CancelQueryBehavior getCancelBehavior()
    {
        setNoteText(_view.getEditText(NOTE_EDITTEXT));
        
        if (_dirty)
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return CancelQueryBehavior.LEAVE;
    }
}
