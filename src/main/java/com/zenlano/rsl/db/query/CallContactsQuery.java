/*
 * Maps CallContacts rows to CallContacts objects and saves them by LW state. Static methods do the
 * cursor mapping and saving, and instance methods use the inherited _db connection for work on a
 * single call. loadAllForCall returns a call's active contacts that are not marked as deletes.
 * deleteAllForCall clears a call's contacts, either flagging or removing each one depending on its
 * transType. Unlike its sibling query classes this one extends BaseQuery, so the shared delete
 * helper is reached through RSLBaseQuery explicitly.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallContacts;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data-access helpers for CallContacts rows.
 */
public class CallContactsQuery extends BaseQuery
{
    public static final String SelectCallContacts = "SELECT ROWID AS ROWID" +
        ",acid AS acid" +
        ",caid AS caid" +
        ",conid AS conid" +
        ",contactid AS contactid" +
        ",recordActive AS recordActive" +
        ",transType AS transType" +
        " FROM CallContacts as CC" + " ";

    public static final String UpdateCallContacts = " UPDATE CallContacts SET acid = @acid" +
        ",caid = @caid" +
        ",conid = @conid" +
        ",contactid = @contactid" +
        ",recordActive = @recordActive" +
        ",transType = @transType" +
        " WHERE ROWID = @ROWID";

    /**
     * ROWID is assigned by the database and read back in saveLW.
     */
    public static final String InsertCallContacts = " INSERT INTO CallContacts ( acid" +
        ",caid" +
        ",conid" +
        ",contactid" +
        ",recordActive" +
        ",transType)" +
        " VALUES (@acid" +
        ",@caid" +
        ",@conid" +
        ",@contactid" +
        ",@recordActive" +
        ",@transType)";

    public CallContactsQuery(IDatabase db)
    {
      super(db);
    }

    /**
     * 
     * @param adb dbCursor that was returned from a call to query (CallContacts)
     * @return CallContacts object 
     */
    public static CallContacts fillFromCursor(IQueryResult adb)
    {
        // Arguments follow the CallContacts constructor order; caid and conid are read as long,
        // and acid and contactid as int.
        CallContacts callcontacts = new
          CallContacts(adb.getIntAt("ROWID")
,adb.getIntAt("acid")
,adb.getLongAt("caid")
,adb.getLongAt("conid")
,adb.getIntAt("contactid")
,adb.getCharAt("recordActive")
,adb.getCharAt("transType")
        );
        callcontacts.setLWState(LWBase.LWStates.UNCHANGED);

        return callcontacts;
    }

	public static List<CallContacts> fillListFromCursor(IQueryResult adb)
	{
		// Drains and closes the cursor; zero rows gives an empty list.
		List<CallContacts> callcontactss = new ArrayList<CallContacts>(adb.getRowCount());
		while(adb.moveNext())
			callcontactss.add(fillFromCursor(adb));
		adb.close();
		
		return callcontactss;
	}


    /**
     * Performs the CRUD operation on the supplied CallContacts record based on the CallContacts state.
     * 
     * @param db
     * @param callcontacts
     */
    public static void saveLW(IDatabase db, CallContacts callcontacts)
    {
    	BaseQuery query = new BaseQuery(db);

        // Objects in a state with no case, such as UNCHANGED, are skipped here and only reset at
        // the end.
        switch (callcontacts.getLWState())
        {
            case NEW:
            {
 HashMap<String,Object> _newRecord = new HashMap<String,Object>();
int and_acidparam= callcontacts.getacid();
  _newRecord.put("@acid" ,and_acidparam);
long and_caidparam= callcontacts.getcaid();
  _newRecord.put("@caid" ,and_caidparam);
long and_conidparam= callcontacts.getconid();
  _newRecord.put("@conid" ,and_conidparam);
int and_contactidparam= callcontacts.getcontactid();
  _newRecord.put("@contactid" ,and_contactidparam);
char and_recordActiveparam= callcontacts.getrecordActive();
  _newRecord.put("@recordActive" ,and_recordActiveparam);
char and_transTypeparam= callcontacts.gettransType();
  _newRecord.put("@transType" ,and_transTypeparam);

                // The long id from the insert is narrowed to int and stored, so the object can
                // later be updated or deleted by ROWID.
                long rowid = query.insertRow(InsertCallContacts, _newRecord);
                callcontacts.setROWID((int)rowid);
                break;
            }

            case CHANGED:
            {
  HashMap<String,Object> _changedRecord = new HashMap<String,Object>();
// Used only in the WHERE clause of UpdateCallContacts.
int upd_ROWIDparam= callcontacts.getROWID();
  _changedRecord.put("@ROWID" ,upd_ROWIDparam);
int and_acidparam= callcontacts.getacid();
  _changedRecord.put("@acid" ,and_acidparam);
long and_caidparam= callcontacts.getcaid();
  _changedRecord.put("@caid" ,and_caidparam);
long and_conidparam= callcontacts.getconid();
  _changedRecord.put("@conid" ,and_conidparam);
int and_contactidparam= callcontacts.getcontactid();
  _changedRecord.put("@contactid" ,and_contactidparam);
char and_recordActiveparam= callcontacts.getrecordActive();
 _changedRecord.put("@recordActive" ,and_recordActiveparam);
char and_transTypeparam= callcontacts.gettransType();
 _changedRecord.put("@transType" ,and_transTypeparam);
  
              query.updateRow( UpdateCallContacts, _changedRecord);
              break;
            }
            case DELETED:
            	// A row the server has not seen yet (Add) is removed; any other is marked as a delete.
            	RSLBaseQuery.deleteRow(db,callcontacts.getROWID(),callcontacts.gettransType(),"CallContacts");
                break;
        }
        // Reached for every state, so after this call the object reports UNCHANGED whether or not
        // it was deleted.
        callcontacts.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    /**
     * Performs the CRUD operation on the supplied list of CallContacts based on the each CallContacts state.
     * Afterwards the supplied list no longer contains the records that were deleted.
     * 
     * @param db
     * @param callcontactslist
     */
    public static void saveLWList(IDatabase db,List<CallContacts> callcontactslist)
    {
        // Collected before saveLW because saveLW clears the DELETED state, and because the
        // for-each must not remove items itself.
        List<CallContacts> deleted = new ArrayList<CallContacts>();
        
        for(CallContacts callcontacts : callcontactslist)
        {
            if(callcontacts.getLWState()== LWBase.LWStates.DELETED) deleted.add(callcontacts);
            saveLW(db, callcontacts);
        }        

        for(int idx=0;idx<deleted.size();idx++)
            callcontactslist.remove(deleted.get(idx));
    }
    
    public List<CallContacts> loadAllForCall(long caid){
    	// Filters on both transType and recordActive: a row flagged by deleteAllForCall fails both
    	// tests, and an inactive row is excluded even when its transType is not the Delete code.
    	final String query = SelectCallContacts + " WHERE caid = @caid and transType <> @deletedTranstype AND recordActive = 'Y'" ;
    	
    	IQuery iquery = _db.createQuery(query);
    	iquery.addParameter("@caid", caid);
    	iquery.addParameter("@deletedTranstype", TransactionType.Delete.Code);
    	
    	// Handing the cursor to fillListFromCursor also closes it.
    	return fillListFromCursor(_db.execQuery(iquery));
    }
    
	public void deleteAllForCall(long caid) {
    	// mark contacts the server already knows about as deleted
    	final String query1 = "UPDATE CallContacts SET recordActive='N', transType = @transType WHERE caid = @caid AND transType <> @addedTranstype";
    	IQuery iquery1 = _db.createQuery(query1);
    	iquery1.addParameter("@transType", TransactionType.Delete.Code);
    	iquery1.addParameter("@caid", caid);
    	iquery1.addParameter("@addedTranstype", TransactionType.Add.Code);
    	_db.execNonQuery(iquery1);
    	
    	// delete contact records which the server doesn't know about
    	final String query2 = "DELETE FROM CallContacts WHERE caid = @caid AND transType = @addedTranstype";
    	IQuery iquery2 = _db.createQuery(query2);
    	iquery2.addParameter("@caid", caid);
    	iquery2.addParameter("@addedTranstype", TransactionType.Add.Code);
    	_db.execNonQuery(iquery2);
	}

}
