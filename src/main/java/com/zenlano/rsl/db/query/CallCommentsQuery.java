/*
 * Maps rows of the CallComments table to CallComments objects and writes them back according to
 * each object's LW state. Reads use SelectCallComments, with extra WHERE text appended by the
 * custom loader. fillListFromCursor drains and closes the cursor and builds one object per row
 * through fillFromCursor, marking each one UNCHANGED. saveLW picks an insert, update or delete
 * from the state and then resets the state to UNCHANGED; saveLWList applies it to a list and
 * removes the deleted items from that list. The SELECT aliases and the @-names in the INSERT and
 * UPDATE are what the mapping and the parameter maps depend on.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallComments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallCommentsQuery extends RSLBaseQuery {
    /**
     * The trailing space lets callers append a WHERE clause directly; recordActive is aliased to
     * active, the name fillFromCursor reads, so the two must change together.
     */
    public static final String SelectCallComments = "SELECT ROWID AS ROWID" +
        ",acid AS acid" +
        ",recordActive AS active" +
        ",caid AS caid" +
        ",noteid AS noteid" +
        ",notetext AS notetext" +
        ",notetime AS notetime" +
        ",transType AS transType" +
         " FROM CallComments as CC" + " ";

    public static final String UpdateCallComments = " UPDATE CallComments SET acid = @acid" +
        ",recordActive = @active" +
        ",caid = @caid" +
        ",noteid = @noteid" +
        ",notetext = @notetext" +
        ",notetime = @notetime" +
        ",transType = @transType" +
         " WHERE ROWID = @ROWID";

    /**
     * ROWID is left out so the database assigns it; saveLW reads the new id back from insertRow.
     */
    public static final String InsertCallComments = " INSERT INTO CallComments ( acid" +
        ",recordActive" +
        ",caid" +
        ",noteid" +
        ",notetext" +
        ",notetime" +
        ",transType)" +
        " VALUES (@acid" +
        ",@active" +
        ",@caid" +
        ",@noteid" +
        ",@notetext" +
        ",@notetime" +
        ",@transType)";


    public CallCommentsQuery(IDatabase db)
    {
        super(db);
    }
    /**
     * 
     * @param adb dbCursor that was returned from a call to query (CallComments)
     * @return CallComments object 
     */
    public static CallComments fillFromCursor(IQueryResult adb)
    {
        // Each getter names an alias from SelectCallComments, so the cursor must come from that
        // SELECT or from one with the same aliases.
        CallComments callcomments = new 
            CallComments(adb.getIntAt("ROWID")
,adb.getIntAt("acid")
,adb.getCharAt("active")
,adb.getLongAt("caid")
,adb.getLongAt("noteid")
,adb.getStringAt("notetext")
,adb.getDateTimeAt("notetime")
,adb.getCharAt("transType")
        );
        // A freshly loaded object matches its row, so it starts UNCHANGED and a later saveLW
        // writes nothing until its state is changed.
        callcomments.setLWState(LWBase.LWStates.UNCHANGED);

        return callcomments;
    }   

	public static List<CallComments> fillListFromCursor(IQueryResult adb)
	{
		// The list is sized from the row count up front; an empty result yields an empty list, and
		// the cursor is closed before returning, so callers must not read it afterwards.
		List<CallComments> callcommentss = new ArrayList<CallComments>(adb.getRowCount());
		while(adb.moveNext())
			callcommentss.add(fillFromCursor(adb));
		adb.close();
		
		return callcommentss;
	}
    

    /**
     * Performs the CRUD operation on the supplied CallComments record based on the CallComments state.
     * 
     * @param db
     * @param callcomments
     */
    public static void saveLW(IDatabase db, CallComments callcomments)
    {
    	BaseQuery query = new BaseQuery(db);
    	
        // UNCHANGED has no case, so such an object passes through with no database call.
        switch (callcomments.getLWState())
        {
            case NEW:
            {
            	HashMap<String,Object> _newRecord = new HashMap<String,Object>();
int and_acidparam= callcomments.getacid();
			_newRecord.put("@acid" ,and_acidparam);
char and_activeparam= callcomments.getactive();
			_newRecord.put("@active" ,and_activeparam);
long and_caidparam= callcomments.getcaid();
			_newRecord.put("@caid" ,and_caidparam);
long and_noteidparam= callcomments.getnoteid();
			_newRecord.put("@noteid" ,and_noteidparam);
String and_notetextparam= callcomments.getnotetext();
			_newRecord.put("@notetext" ,and_notetextparam);
Object and_notetimeparam= callcomments.getnotetime();
			_newRecord.put("@notetime" ,and_notetimeparam);
char and_transTypeparam= callcomments.gettransType();
			_newRecord.put("@transType" ,and_transTypeparam);

                // The long id from insertRow is narrowed to int to fit ROWID; storing it lets a
                // later CHANGED or DELETED save address this row.
                long rowid = query.insertRow(InsertCallComments, _newRecord);
                callcomments.setROWID((int)rowid);
                break;
            }

            case CHANGED:
            {
            	HashMap<String,Object> _changedRecord = new HashMap<String,Object>();
// ROWID is only used by the WHERE clause of UpdateCallComments; it is not itself updated.
int upd_ROWIDparam= callcomments.getROWID();
			_changedRecord.put("@ROWID" ,upd_ROWIDparam);
int and_acidparam= callcomments.getacid();
			_changedRecord.put("@acid" ,and_acidparam);
char and_activeparam= callcomments.getactive();
			_changedRecord.put("@active" ,and_activeparam);
long and_caidparam= callcomments.getcaid();
			_changedRecord.put("@caid" ,and_caidparam);
long and_noteidparam= callcomments.getnoteid();
			_changedRecord.put("@noteid" ,and_noteidparam);
String and_notetextparam= callcomments.getnotetext();
			_changedRecord.put("@notetext" ,and_notetextparam);
Object and_notetimeparam= callcomments.getnotetime();
			_changedRecord.put("@notetime" ,and_notetimeparam);
char and_transTypeparam= callcomments.gettransType();
			_changedRecord.put("@transType" ,and_transTypeparam);

                query.updateRow( UpdateCallComments, _changedRecord);
                break;
            }
            case DELETED:
            	// The row id, transType and table name go to the shared helper, so how the row is
            	// removed is decided there and not in this class.
            	RSLBaseQuery.deleteRow(db,callcomments.getROWID(),callcomments.gettransType(),"CallComments");
                break;
        }
        // Runs after every branch, so a deleted object is left UNCHANGED as well; saveLWList
        // therefore records deleted items before calling this.
        callcomments.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    /**
     * Performs the CRUD operation on the supplied list of CallComments based on the each CallComments state.
     * Afterwards the supplied list no longer contains the records that were deleted.
     * 
     * @param db
     * @param callcommentslist
     */
    public static void saveLWList(IDatabase db,List<CallComments> callcommentslist)
    {
        // Deleted items are gathered first because saveLW resets their state and because removing
        // them inside the for-each would break the iteration.
        List<CallComments> deleted = new ArrayList<CallComments>();
        
        for(CallComments callcomments : callcommentslist)
        {
            if(callcomments.getLWState()== LWBase.LWStates.DELETED) deleted.add(callcomments);
            saveLW(db, callcomments);
        }        

        // List.remove(Object) drops the first element equal to each deleted item.
        for(int idx=0;idx<deleted.size();idx++)
        	callcommentslist.remove(deleted.get(idx));
    }

	/**********[[CUSTOM QUERIES]]**********/
    public static List<CallComments> loadForCallID(IDatabase db,Long callid)
    {
		// Returns only the active rows for the given call, oldest note time first; the WHERE text
		// relies on the trailing space of SelectCallComments.
		final String query_1 = SelectCallComments + 
			"WHERE (caid=@caid) " +
			"AND (recordActive='Y') " + 
			"ORDER BY notetime ASC";
		
		IQuery query = db.createQuery(query_1);
		query.addParameter("@caid", callid);
		
		IQueryResult result = db.execQuery(query);
    	return fillListFromCursor(result);
	}

	public static void deleteRecord(IDatabase db,CallComments record)
	{
		// Same call as the DELETED branch of saveLW, but the record's LW state is left untouched.
		deleteRow(db,record.getROWID(),record.gettransType(),"CallComments");
	}
	
}
