/*
 * Shows one sales program's selling messages one at a time, with a position counter, previous and
 * next controls, and a presented check box backed by one account-level record per message. The
 * constructor loads the program's selling messages first and then the AC selling messages for the
 * group and AC program, because the AC list is filtered against the loaded selling messages'
 * active flags. _currentItem is a 1-based index into _sellingMessages, and updateInfo redraws the
 * counter, description and presented state from it. Toggling the check box edits or creates
 * entries in _acSellingMessages, and onSave stamps an update transaction type on the dirty ones
 * and writes the whole list.
 */
package com.zenlano.rsl.business.presenters.sp;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACSellingMessages;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.db.lw.SellingMessages;
import com.zenlano.rsl.db.query.ACSellingMessagesQuery;
import com.zenlano.rsl.db.query.SalesProgramsQuery;
import com.zenlano.rsl.db.query.SellingMessagesQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.Iterator;
import java.util.List;

public class SalesProgramMessagesPresenter extends RSLBasePresenter
{
    private List<SellingMessages> _sellingMessages;
    private List<ACSellingMessages> _acSellingMessages;
    private String _srcName;

    private int _spid;
    private Long _acspid;
    /**
     * 1-based position of the shown message; every lookup reads _sellingMessages at _currentItem -
     * 1.
     */
    private int _currentItem = 1;
    /**
     * Set from the selling message list size on load; 0 switches the counter, description and
     * presented controls to their empty states.
     */
    private int _messageCount = 1;
    private int _groupID;
    private int _groupType;
    
    /**
     * Control IDs passed to the view's setText, setEnabled and setCheckButton calls and matched in
     * onButtonPressed and onCheckedChanged.
     */
    public static final int SPM_REFSRCNAME = 100;
    public static final int SPM_NAME = 101;
    public static final int SPM_DESC = 102;
    public static final int SPM_PRESENTED = 103;
    public static final int SPM_PRESENTED_DATE = 104;
    public static final int SPM_COUNT = 105;
    public static final int SPM_NEXT = 106;
    public static final int SPM_PREV = 107;
    
    public SalesProgramMessagesPresenter(RslState state,String src, int groupID, int groupType, int salesProgramId, Long acSalesProgramID)
    {
        super(state);
        
        this._acspid = acSalesProgramID;
        this._spid = salesProgramId;
        this._groupID = groupID;
        this._groupType = groupType;
        _srcName = src;
        
        // Selling messages must be loaded first, because loadACSellingMessages checks each AC
        // record against them, and against an empty list every AC record would be dropped.
        loadSellingMessages();
        loadACSellingMessages();
        
        
    }
    
    private void loadACSellingMessages()
    {
        // Loaded by group type, group ID and AC program ID.
        _acSellingMessages = ACSellingMessagesQuery.loadByACSpid(_db, _groupType, _groupID, _acspid);
        removeInactiveMessages();
    }
    
    /*
     Drops the AC selling messages whose selling message, as loaded from the database,
     is missing or not active.
     */
    private void removeInactiveMessages()
    {
        Iterator<ACSellingMessages> it = _acSellingMessages.iterator();
        while (it.hasNext())
        {
            ACSellingMessages message = it.next();
            if ( !isSellingMessageActive(message.getsmid()))
                it.remove();
        }
    }
    
    /**
     * Linear search by smid that stops at the first match, so a missing selling message counts as
     * inactive, and a match counts as active only when its flag is 'Y'.
     */
    private boolean isSellingMessageActive(int smid)
    {
        boolean returnValue = false;
        for (SellingMessages message : _sellingMessages)
        {
            if (message.getsmid() == smid)
            {
                returnValue = message.getactive() == 'Y';
                break;
            }
        }
        return returnValue;
    }
    
    private void loadSellingMessages()
    {
        _sellingMessages = SellingMessagesQuery.loadForSalesProgram(_db, _spid);
        _messageCount = _sellingMessages.size();
    }

    /**
     * Fills the source name and the program title once, then draws the first message's details
     * through updateInfo.
     */
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
        
        _view.setText(SPM_REFSRCNAME, _srcName);
        _view.setText(SPM_NAME, getSalesProgramName());
        updateInfo();
    }
    
    public void onBackRequested()
    {
        super.onBackRequested();
    }
    
    /**
     * Offers the save-or-stay prompt only when some AC selling message reports isDirty.
     */
    @Override
    public CancelQueryBehavior getCancelBehavior()
    {
        if (isDirty())
            return CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
        else
            return CancelQueryBehavior.LEAVE;
    }

    private boolean isDirty()
    {
        for (ACSellingMessages message : _acSellingMessages)
        {
            if (message.isDirty())
                return true;
        }
        return false;
    }
    
    /**
     * Each dirty AC record gets a transaction type derived from its current one by
     * TransactionType.evalTranstypeForUpdate; the whole list, clean entries included, then goes to
     * saveLWList.
     */
    public void onSave()
    {
        super.onSave();
        Iterator<ACSellingMessages> i = _acSellingMessages.iterator();
        while(i.hasNext())
        {
            ACSellingMessages nextMsg = i.next();
            if(nextMsg.isDirty())
            {
                nextMsg.settransType(TransactionType.evalTranstypeForUpdate(nextMsg.gettransType()).Code);
            }
        }
        ACSellingMessagesQuery.saveLWList(_db, _acSellingMessages);
    }
    
    private String getSalesProgramName()
    {
        SalesPrograms sp = SalesProgramsQuery.loadForSpid(_db, _spid);
        return sp == null ? "" : sp.gettitle();
    }
    
    /**
     * Shows the position as "current/total" and enables previous only off the first item and next
     * only off the last; e.g. item 2 of 3 shows "2/3" with both buttons enabled, while 1 of 1
     * disables both.
     */
    private void updateCount()
    {
        if (_messageCount == 0)
        {
            _view.setText(SPM_COUNT, "0/0");
            _view.setEnabled(SPM_PREV, false);
            _view.setEnabled(SPM_NEXT, false);
            return;
        }
            
        String count = String.format("%d/%d", _currentItem, _messageCount);
        _view.setText(SPM_COUNT, count);
        
        _view.setEnabled(SPM_PREV, _currentItem != 1);
        _view.setEnabled(SPM_NEXT, _currentItem != _messageCount);
    }

    /**
     * The match loop does not break, so with duplicate smids the last matching AC record decides
     * the state; the box is checked and the date shown in DateFormat_MDY form only when presented
     * is 1.
     */
    private void updatePresented()
    {
        if (_messageCount == 0)
        {
            _view.setEnabled(SPM_PRESENTED, false);
            _view.setText(SPM_PRESENTED_DATE, "");
            return;
        }

        SellingMessages sellingMessage = _sellingMessages.get(_currentItem - 1);
        ACSellingMessages messageMatch = null;
        for (ACSellingMessages madeMessage : _acSellingMessages)
        {
            if (madeMessage.getsmid().equals(sellingMessage.getsmid()))
                messageMatch = madeMessage;
        }
        if (messageMatch != null)
        {
            _view.setCheckButton(SPM_PRESENTED, messageMatch.getpresented() == 1);
            _view.setText(SPM_PRESENTED_DATE, messageMatch.getpresented() == 1 ? HDateTime.DateFormat_MDY.format(messageMatch.getpresenteddate()) : "");
        }
        else
        {
            _view.setCheckButton(SPM_PRESENTED, false);
            _view.setText(SPM_PRESENTED_DATE, "");
        }
        
    }

    /**
     * With no messages a fixed resource string fills the description; otherwise the text is looked
     * up by the current message's smid.
     */
    private void updateDescription()
    {
        if (_messageCount == 0)
        {
            _view.setText(SPM_DESC, ResourceString.SALES_PROGRAM_MESSAGES_NONE_EXIST.toString());
            return;
        }
        SellingMessages sellingMessage = _sellingMessages.get(_currentItem - 1);
        if (sellingMessage!= null)
        {
            String desc = getMessage(sellingMessage.getsmid());
            _view.setText(SPM_DESC, desc);
        }
    }

    
    /**
     * Returns the text of the first selling message with this smid, or null when none matches.
     */
    private String getMessage(Integer smid)
    {
        for (SellingMessages message : _sellingMessages)
        {
            if (smid.equals(message.getsmid()))
            {
                return message.getmessage();
            }
        }
        return null;
    }
    
    private void updateInfo()
    {
        updateCount();
        updateDescription();
        updatePresented();
    }
    
    /**
     * Next and previous clamp the index to the range 1 to _messageCount, e.g. next at 3 of 3 stays
     * at 3, then redraw every detail; other buttons go to the base presenter.
     */
    @Override
    public boolean onButtonPressed(int buttonID)
    {
        switch (buttonID)
        {
            case SPM_NEXT:
                _currentItem = Math.min(_currentItem + 1, _messageCount);
                updateInfo();
                return true;
                
            case SPM_PREV:
                _currentItem = Math.max(_currentItem - 1, 1);
                updateInfo();
                return true;
                
            default:
                return super.onButtonPressed(buttonID);
        }
    }
    
    public boolean onCheckedChanged(int controlID, boolean isChecked) 
    {
        switch (controlID)
        {
            // Checking reuses the current message's AC record, marking it CHANGED with presented 1
            // and the current time, or builds a new record with a unique ID, the message's start
            // and end dates and an Add transaction type and appends it. Unchecking marks an
            // existing record DELETED and clears presented and its date; with no record nothing
            // changes.
            case SPM_PRESENTED:
                SellingMessages sellingMessage = _sellingMessages.get(_currentItem - 1);
                ACSellingMessages acSellingMessage = getACSellingMessage(sellingMessage);
                if(isChecked)
                {
                    if(acSellingMessage!=null)
                    {
                        acSellingMessage.setLWState(LWBase.LWStates.CHANGED);
                        acSellingMessage.setpresented(1);
                        acSellingMessage.setpresenteddate(new HDateTime());
                    }
                    else
                    {
                        acSellingMessage = new ACSellingMessages
                        (
                            _rslstate.getACID(),                            
                            RslUtilities.getUniqueID(0), 
                            _acspid, 
                            'Y', 
                            sellingMessage.getenddate(),
                            _groupID,
                            _groupType,
                            1, 
                            new HDateTime(), 
                            sellingMessage.getsmid(), 
                            sellingMessage.getstartdate(), 
                            TransactionType.Add.Code
                        );
                        
                        acSellingMessage.setpresented(1);
                        acSellingMessage.setpresenteddate(new HDateTime());
                        _acSellingMessages.add(acSellingMessage);
                    }
                }
                else
                {
                    if(acSellingMessage!=null)
                    {
                        acSellingMessage.setLWState(LWBase.LWStates.DELETED);
                        acSellingMessage.setpresented(0);
                        acSellingMessage.setpresenteddate(null);
                    }
                }
                // The date label is refreshed here from the record as just changed, instead of
                // through updatePresented.
                String dateString = (acSellingMessage!=null  && acSellingMessage.getpresented() == 1) ? HDateTime.DateFormat_MDY.format(acSellingMessage.getpresenteddate()) : "";
                
                _view.setText(SPM_PRESENTED_DATE, dateString);
                return true;
                
            default:
                return super.onCheckedChanged(controlID, isChecked);
        }
    }

    /**
     * Returns the first AC record whose smid equals the selling message's, or null.
     */
    private ACSellingMessages getACSellingMessage(SellingMessages sellingMessage)
    {
        for(ACSellingMessages acSellingMsg : _acSellingMessages)
        {
            if(acSellingMsg.getsmid().equals(sellingMessage.getsmid()))
                return acSellingMsg;
        }
        return null;
    }
}
