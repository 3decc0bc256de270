/*
 * Edits the note text of one call comment in a single text control, either for a record passed in
 * or for a new one built when none is given. Keystrokes write straight into the held record. On
 * save or cancel, the same alphanumeric test decides whether anything counts as entered. If it
 * does, a save appends a new record to the caller's list, or re-evaluates the transaction type of
 * an edited one, and the view is then closed.
 */
package com.zenlano.rsl.business.presenters.call;

import com.zenlano.business.BasePresenter;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.CallComments;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.List;

public class CallCommentsEditorPresenter extends RSLBasePresenter
{

    public static final int CCE_NOTE = 1000;

    private static final int COMMENT_MAX_LENGTH = 7900;

    private Long _caid;
    private CallComments _comment;
    private List<CallComments> _commentList;
    private boolean _editMode = true;


    /**
     * A null comment switches to add mode: a fresh record for _caid is built with an empty note,
     * the current time and the Add transaction code, and it only reaches the caller's list on a
     * successful save.
     */
    public CallCommentsEditorPresenter(RslState state, int viewType, Long caid, CallComments comment, List<CallComments> commentList)
    {
        super(state);
        _caid = caid;
        _commentList = commentList;

        if (comment == null)
        {
            _editMode = false;
            HDateTime now = new HDateTime();
            _comment = new CallComments(-1,_rslstate.getACID(),'Y',_caid,RslUtilities.getUniqueID(0),"",now, TransactionType.Add.Code);
        }
        else
        {
            _comment = comment;
        }
    }

    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);

        _view.setMaxLength(CallCommentsEditorPresenter.CCE_NOTE, COMMENT_MAX_LENGTH);
        _view.setText(CallCommentsEditorPresenter.CCE_NOTE,_comment.getnotetext());
       
    }

/**
 * The test strips everything but letters, digits and whitespace, then trims, so a dirty note of
 * "?!" becomes empty and leaves without asking, while "ok?" keeps "ok" and asks.
 */
@Override
	protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
	{
		//When the user hits cancel, if dirty and no alpha numeric characters are present, we will cancel instead of asking.
        return (_comment.isDirty() && !_comment.getnotetext().replaceAll("[^a-zA-Z0-9\\s]", "").trim().equals("")) ? IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY : IBasePresenter.CancelQueryBehavior.LEAVE;
	}

	/**
	 * Uses the same test as getCancelBehavior, so punctuation-only text reports Cancel and adds
	 * nothing to the list; the view closes on both branches.
	 */
	@Override
    public void onSave()
    {
        // need to update transactionType
        if (_comment.isDirty() && !_comment.getnotetext().replaceAll("[^a-zA-Z0-9\\s]", "").trim().equals(""))
        {
            _resultCode = BasePresenter.ResultCodes.Save.Code;
            if (!_editMode)
            {
                _commentList.add(_comment);
            }
            else
            {
                _comment.settransType(TransactionType.evalTranstypeForUpdate(_comment.gettransType()).Code);
            }               
        }
        else
    	{
            _resultCode = BasePresenter.ResultCodes.Cancel.Code;
    	}
    	_view.close();
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.business.BasePresenter#onTextEditChanged(int, java.lang.String)
     */
    @Override
    public boolean onTextEditChanged(int controlId, String strValue)
    {
        if (controlId == CCE_NOTE)
        {            
            _comment.setnotetext(strValue);
            return true;
        }
        return super.onTextEditChanged(controlId, strValue);
    }

}
