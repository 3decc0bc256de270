package com.zenlano.rsl.business;

import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.db.lw.ACSalesProgramsNotes;
import com.zenlano.rsl.db.lw.ACSellingMessages;
import com.zenlano.rsl.db.lw.SalesPrograms;
import com.zenlano.rsl.db.query.ACSalesProgramsNotesQuery;
import com.zenlano.rsl.db.query.ACSalesProgramsQuery;
import com.zenlano.rsl.db.query.ACSellingMessagesQuery;
import com.zenlano.rsl.db.query.SalesProgramsQuery;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will help the SalesPrograms view to access the necessary sales programs information and notes.
 *
 */
public class SalesProgramsHelper
{
    private IDatabase _db;
    private RslState _state;
    private int _groupID;
    private int _groupTypeID;
    private String _srcName;
    
    private List<ACSalesPrograms> _acSalesProgramsList;
    private List<SalesPrograms> _allAvailableSalesProgramsList;

    public SalesProgramsHelper(IDatabase db, RslState state, int groupID, int groupTypeID, String srcName)
    {
        _db=db;
        _state=state;
        _groupID=groupID;
        _groupTypeID=groupTypeID;
        _srcName=srcName;
        
        // The full catalog of programs is loaded once per helper and is never refreshed. Only the
        // AC's own list is reloaded by refreshACSalesPrograms.
        _allAvailableSalesProgramsList=SalesProgramsQuery.loadAll(_db);
        
        refreshACSalesPrograms();
    }
    
    /**
     * reloads the ac's list of sales programs from db
     * 
     */
    public void refreshACSalesPrograms()
    {
        // This replaces the list object, so any unsaved items added through addACSalesPrograms are
        // dropped, and references obtained earlier from getACSalesPrograms no longer reflect the
        // helper.
        _acSalesProgramsList=ACSalesProgramsQuery.loadByOfficeID(_db, _groupTypeID, _groupID);
    }

    /**
     * Gets all of the sales programs that are setup/available for sales programs of the group tied to AC
     * 
     * @return
     */
    public List<SalesPrograms> getAllAvailableSalesPrograms()
    {
        return _allAvailableSalesProgramsList;
    }
    
    /**
     * get the list of ac sales programs
     * 
     * @return
     */
    public List<ACSalesPrograms> getACSalesPrograms()
    {
        return _acSalesProgramsList;
    }
    
    /**
     * add a new ac sales program to the list
     * 
     * @param salesProgram
     */
    public void addACSalesPrograms(ACSalesPrograms salesProgram)
    {
        // This only adds to memory; nothing is written to the database until a save method is
        // called with this list.
        _acSalesProgramsList.add(salesProgram);
    }

    public int getGroupID()
    {
        return _groupID;
    }

    public int getGroupTypeID()
    {
        return _groupTypeID;
    }

    public String getReferralSourceName()
    {
        return _srcName;
    }

    /**
     * Gets the ac sales program object with the specified id. 
     * 
     * Can return a sales program which has been marked as deleted and is no longer active. Use carefully.
     * 
     * @param acspid
     * @return
     */
    public ACSalesPrograms getACSalesPrograms(int acspid)
    {
        for (ACSalesPrograms sp : _acSalesProgramsList)
        {
            // This matches on spid, not acspid. The first match wins even if it is deleted, so the
            // order of the list matters when duplicates exist.
            if (sp.getspid().equals(acspid))
                return sp;
        }
        
        return null;
    }

    /**
     * Gets the active ac sales program object with the specified id
     * 
     * @param acspid
     * @return
     */
    public ACSalesPrograms getActiveACSalesPrograms(int acspid)
    {
        for (ACSalesPrograms sp : _acSalesProgramsList)
        {
            // Deleted entries are skipped, so a later active entry with the same spid can be
            // returned.
            if (sp.getspid().equals(acspid) && !isACSalesProgramsDeleted(sp))
                return sp;
        }
        
        return null;
    }
    
    /**
     * Gets the sales program at the specified index from the list of all available sales programs
     * 
     * @param index
     * @return
     */
    public SalesPrograms getSalesProgramsAtIndex(int index)
    {
        // This returns null rather than throwing when the index is out of range or the list is
        // empty; callers must handle null.
        if (_allAvailableSalesProgramsList.size()==0)
            return null;
        
        if (index<0 || index>=_allAvailableSalesProgramsList.size())
            return null;
        
        return _allAvailableSalesProgramsList.get(index);
    }
    
    /**
     * Returns true if the ac sales program is deleted
     * 
     * @param acSalesPrograms
     * @return
     */
    public static boolean isACSalesProgramsDeleted(ACSalesPrograms acSalesPrograms)
    {
        return RslUtilities.isRecordDeleted(acSalesPrograms.getLWState(), acSalesPrograms.gettransType());
    }
    
    /**
     * Returns true if the selling message is deleted
     * 
     * @param acSellingMessages
     * @return
     */
    public static boolean isACSellingMessageDeleted(ACSellingMessages acSellingMessages)
    {
        return RslUtilities.isRecordDeleted(acSellingMessages.getLWState(), acSellingMessages.gettransType());
    }
    
    /**
     * Returns true if the sale program note is deleted
     * 
     * @param acSalesProgramNote
     * @return
     */
    public static boolean isSaleProgramNoteDeleted(ACSalesProgramsNotes acSalesProgramNote)
    {
        return RslUtilities.isRecordDeleted(acSalesProgramNote.getLWState(), acSalesProgramNote.gettransType());
    }    
    
    /**
     * Undeletes the acsalesprogram and sets its active status to Y. note does not save acprogramsnotes or selling messages
     * @param acProgram
     */
    public static void unDeleteAndReactivateSaleProgram(ACSalesPrograms acProgram)
    {
        // A record created on the device keeps its trans type; only its LW state is forced. A
        // positive ROWID means it is already stored locally, so it becomes CHANGED; with no ROWID
        // it is saved as NEW.
        if (RslUtilities.isRecordCreatedOnDevice(acProgram.gettransType()))
        {
            if (Utilities.isNullReturnZero(acProgram.getROWID())>0)
            {
                acProgram.setLWStateForced(LWBase.LWStates.CHANGED);
            }
            else
            {
                acProgram.setLWStateForced(LWBase.LWStates.NEW);
            }
        }
        else
        {
            // A record that came from the server and was marked deleted goes straight back to
            // Update. Any other type is mapped through evalTranstypeForUpdate.
            if (acProgram.gettransType()==TransactionType.Delete.Code)
            {
                // mark this as an update, because it has been previously synced to server
                acProgram.settransType(TransactionType.Update.Code);
            }
            else
            {
                // otherwise, lets make sure we set the trans type to update
                acProgram.settransType(TransactionType.evalTranstypeForUpdate(acProgram
                        .gettransType()).Code);
            }
        }

        acProgram.setactive('Y');
    }
    
    /**
     * Marks the record to be deleted; a record already synced to the server is also set inactive (N).
     * Note: this sets the transtype of acprogram to 'Delete' so you will need to set it back to 'Update'
     * if updating will occur.
     * 
     * @param acProgram
     */
    public static void deleteAndInactiveSaleProgram(ACSalesPrograms acProgram)
    {
        // This overload passes no list, so a device-created record is only marked DELETED and is
        // never removed from any list.
        deleteAndInactiveSaleProgram(null, acProgram);
    }
    
    /**
     * Marks the record to be deleted; a record already synced to the server is also set inactive (N).
     * Note: this sets the transtype of acprogram to 'Delete' so you will need to set it back to 'Update'
     * if updating will occur.
     * 
     * @param acProgramList optional - Pass in a list to remove the deleted data object from
     * @param acProgram
     */
    private static void deleteAndInactiveSaleProgram(List<ACSalesPrograms> acProgramList, ACSalesPrograms acProgram)
    {
        // A record created on the device has never reached the server, so it is simply forced to
        // DELETED and its trans type is left as it is. A server record instead gets trans type
        // Delete and active 'N', so the deletion is carried to the server.
        if (RslUtilities.isRecordCreatedOnDevice(acProgram.gettransType()))
        {
            acProgram.setLWStateForced(LWBase.LWStates.DELETED);
            
            if (acProgramList!=null)
            {
                // A record with no ROWID was never stored locally, so removing it from the list is
                // enough; a stored one stays in the list so the save can delete its row.
                if (Utilities.isNullReturnZero(acProgram.getROWID())<=0)
                {
                    acProgramList.remove(acProgram);
                }
            }
        }
        else
        {
            // mark this as a delete, because it has been previously synced to server
            acProgram.settransType(TransactionType.Delete.Code);
            acProgram.setactive('N');
        }
    }    
    
    /**
     * Marks the selling message to be deleted; a message already synced to the server is also set inactive (N)
     * 
     * @param acMessageList the list to search for the acMessage
     * @param acMessage the selected message
     */
    public static void deleteAndInactiveSellingMessage(List<ACSellingMessages> acMessageList, ACSellingMessages acMessage)
    {
        if (RslUtilities.isRecordCreatedOnDevice(acMessage.gettransType()))
        {
            // This follows the same rule as the program delete: a locally stored device record is
            // marked DELETED, an unstored one is taken out of the list, and a server record gets
            // Delete plus active 'N'. acMessageList must not be null when the record has no ROWID.
            if (Utilities.isNullReturnZero(acMessage.getROWID())>0)
            {
                acMessage.setLWStateForced(LWBase.LWStates.DELETED);
            }
            else
            {
                acMessageList.remove(acMessage);
            }
        }
        else
        {
            // mark this as a delete, because it has been previously synced to server
            acMessage.settransType(TransactionType.Delete.Code);
            acMessage.setactive('N');
        }
    }
    
    /**
     * Marks the ac sale program note to be deleted; a note already synced to the server is also set inactive (N)
     * 
     * @param notesList the list to search for the selected note
     * @param note
     */
    public static void deleteAndInactiveSaleProgramNote(List<ACSalesProgramsNotes> notesList, ACSalesProgramsNotes note)
    {
        if (RslUtilities.isRecordCreatedOnDevice(note.gettransType()))
        {
            // This uses the same three-way rule as the selling-message delete; notesList must not
            // be null when the note has no ROWID.
            if (Utilities.isNullReturnZero(note.getROWID())>0)
            {
                note.setLWStateForced(LWBase.LWStates.DELETED);
            }
            else
            {
                notesList.remove(note);
            }
        }
        else
        {
            // mark this as a delete, because it has been previously synced to server
            note.settransType(TransactionType.Delete.Code);
            note.setactive('N');
        }
    }
    

    /**
     * Saves the given list of acsalesprograms. 
     * For any of the programs marked as DELETED, this method will inactive any cooresponding sale program notes and selling messages 
     * 
     * @param db
     * @param acID
     * @param referalSrcType
     * @param referralSrcID
     * @param acSalesPrograms
     */
    public static void saveAllACSalesPrograms(IDatabase db, int acID, int referalSrcType, int referralSrcID,
            List<ACSalesPrograms> acSalesPrograms)
    {
        try
        {
            // let's figure out if there are any deletes that require us to mark the sales message and notes
            List<ACSalesPrograms> requiresActionNotes = new ArrayList<ACSalesPrograms>(0);
            for (ACSalesPrograms programToProcess : acSalesPrograms)
            {
                if (isACSalesProgramsDeleted(programToProcess))
                {
                    requiresActionNotes.add(programToProcess);
                }
            }
            
            List<ACSellingMessages> acSellingMessages=null;
            List<ACSalesProgramsNotes> acSalesProgramNotes=null;
            
            if (requiresActionNotes.size()>0)
            {
                acSellingMessages = new ACSellingMessagesQuery(db).loadBy(acID, referalSrcType, referralSrcID);
                // The argument order here is (acID, referralSrcID, referalSrcType), while the
                // messages query above takes (acID, referalSrcType, referralSrcID).
                acSalesProgramNotes = new ACSalesProgramsNotesQuery(db).loadBy(acID, referralSrcID, referalSrcType);
                if (acSellingMessages.size()>0 || acSalesProgramNotes.size()>0)
                {
                    for (ACSalesPrograms requiresAction : requiresActionNotes)
                    {
                        // SELLING MESSAGES (iterate a copy, entries may be removed from the list)
                        for (ACSellingMessages acSellingMessage : new ArrayList<ACSellingMessages>(acSellingMessages))
                        {
                            // A message is tied to a program by matching both acid and acspid; a
                            // message removed from acSellingMessages by an earlier match is not
                            // saved below, which is right for rows that never reached the local
                            // database.
                            if (acSellingMessage.getacid().equals(requiresAction.getacid())
                                    && acSellingMessage.getacspid().equals(requiresAction.getacspid()))
                            {
                                deleteAndInactiveSellingMessage(acSellingMessages, acSellingMessage);
                            }
                        }
                                                
                        // NOTES (iterate a copy, entries may be removed from the list)
                        for (ACSalesProgramsNotes acSalesProgramNote : new ArrayList<ACSalesProgramsNotes>(acSalesProgramNotes))
                        {
                            if (acSalesProgramNote.getacid().equals(requiresAction.getacid())
                                    && acSalesProgramNote.getacspid().equals(requiresAction.getacspid()))
                            {
                                deleteAndInactiveSaleProgramNote(acSalesProgramNotes, acSalesProgramNote);
                            }
                        }
                    }
                    
                }
            }

            // ok, let's start the transaction and save the list
            db.beginTransaction();
            
            // the queries will handle deletes when appropriate
            ACSalesProgramsQuery.saveLWList(db, acSalesPrograms);
            
            if (acSellingMessages!=null)
                ACSellingMessagesQuery.saveLWList(db, acSellingMessages);
            
            if (acSalesProgramNotes!=null)
                ACSalesProgramsNotesQuery.saveLWList(db, acSalesProgramNotes);
            
            db.commitTransaction();
        }
        catch (Exception e)
        {
            // Any failure, including one thrown before beginTransaction was reached, leads here;
            // the rollback is called either way and the cause is rethrown unchecked, so callers do
            // not need a checked-exception clause.
            db.rollbackTransaction();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Saves the given acsalesprogram. 
     * For any the programs marked as DELETED, this method will inactive any corressponding sale program notes and selling messages 
     * 
     * @param db
     * @param acSalesProgram
     */
    public static void saveACSalesPrograms(IDatabase db, ACSalesPrograms acSalesProgram, int acID, int referalSrcType, int referralSrcID)
    {
        // A null program produces an empty list, and the call still opens and commits a
        // transaction that saves nothing.
        List<ACSalesPrograms> passIn = new ArrayList<ACSalesPrograms>(0);
        if (acSalesProgram!=null)
        {
            passIn.add(acSalesProgram);
        }
        
        saveAllACSalesPrograms(db, acID, referalSrcType, referralSrcID, passIn);
    }
    
        
    /**
     * Loads the given messagetype acsellingmessages for the current groupid
     * 
     * @param messageTypeId
     * @return
     */
    public List<ACSellingMessages> loadActiveACSellingMessages(int messageTypeId, ACSalesPrograms sellingProgram)
    {
        // With no program given, messages of this type are loaded for every program of the group.
        // The trailing true flag is passed to loadBy unchanged.
        if (sellingProgram==null)
        {
            return new ACSellingMessagesQuery(_db)
            .loadBy(_state.getACID(), _groupTypeID, _groupID, messageTypeId, true);
        }
        else
        {
            return new ACSellingMessagesQuery(_db)
            .loadBy(_state.getACID(), _groupTypeID, _groupID, messageTypeId, true, sellingProgram.getacspid().longValue());
        }
    }
    
    /**
     * Loads the sale program notes for the current active ac along with the specified sale program (can be null)
     * 
     * @param db
     * @param acID
     * @param referalSrcType
     * @param referralSrcID
     * @param selectedSalesPrograms
     * @return
     */
    public static List<ACSalesProgramsNotes> loadActiveACSalesProgramsNotes(IDatabase db, int acID,
            int referalSrcType, int referralSrcID, ACSalesPrograms selectedSalesPrograms)
    {
        // A null selected program loads notes for every program. A program with a null acspid
        // would throw when it is unboxed.
        if (selectedSalesPrograms==null)
        {
            return new ACSalesProgramsNotesQuery(db).loadBy(acID, referalSrcType, referralSrcID, true);
        }
        
        return new ACSalesProgramsNotesQuery(db).loadBy(acID, referalSrcType, referralSrcID, true, selectedSalesPrograms.getacspid().longValue());
    }
}
