/*
 * Maps ACSellingMessages rows to ACSellingMessages objects and writes them back. Reads build SQL
 * from the SelectACSellingMessages prefix plus a WHERE clause, and each row goes through
 * fillFromCursor. fillListFromCursor collects the rows and closes the result. Writes go through
 * saveLW, which picks an INSERT, an UPDATE or the inherited deleteRow from the object's state and
 * then marks it UNCHANGED. The static methods take the database as an argument, while the loadBy
 * overloads use the database given to the constructor. Two bulk helpers act on every row matching
 * one acspid/acsmid/office key: one deletes those rows, the other only flags them.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACSellingMessages;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ACSellingMessagesQuery extends RSLBaseQuery
{
	/**
	 * The recordActive column is read under the alias active, which is the name fillFromCursor
	 * asks for. The string ends in a space, so callers can append "WHERE ..." directly, as
	 * loadByACSpid does.
	 */
	public static final String SelectACSellingMessages = "SELECT "
	            + "ROWID AS ROWID,acid AS acid,acsmid AS acsmid,acspid AS acspid,recordActive AS active,enddate AS enddate,officeid AS officeid,officetype AS officetype,presented AS presented,presenteddate AS presenteddate,smid AS smid,startdate AS startdate,transType AS transType "
	            + "FROM ACSellingMessages as ACSM ";

	public static final String InsertACSellingMessages = " INSERT INTO ACSellingMessages (recordActive,acid,smid,acsmid,acspid,presented,presenteddate,enddate,officeid,officetype,startdate,transType) VALUES (@active,@acid,@smid,@acsmid,@acspid,@presented,@presenteddate,@enddate,@officeid,@officetype,@startdate,@transType)";

	public static final String UpdateACSellingMessages = " UPDATE ACSellingMessages SET recordActive=@active,acid=@acid,smid = @smid,acsmid=@acsmid,acspid=@acspid,presented=@presented,presenteddate=@presenteddate,enddate=@enddate,officeid=@officeid,officetype=@officetype,startdate=@startdate,transType=@transType WHERE ROWID = @ROWID";

        
	public ACSellingMessagesQuery(IDatabase db)
	{
		super(db);
	}
	
	/**
	 * Reads only the current row of an open result and does not move the cursor. The object is
	 * marked UNCHANGED, so a saveLW call before any edit writes nothing to the database.
	 */
	public static ACSellingMessages fillFromCursor(IQueryResult data)
	{
		final ACSellingMessages lw = 
		    new ACSellingMessages(
	              data.getIntAt("ROWID"), // row id
	              data.getIntAt("acid"),
	              data.getLongAt("acsmid"),
	              data.getLongAt("acspid"),
	              data.getCharAt("active"),
	              data.getDateTimeAt("enddate"),
	              data.getIntAt("officeid"),
	              data.getIntAt("officetype"),
	              data.getIntAt("presented"),
	              data.getDateTimeAt("presenteddate"),
	              data.getIntAt("smid"),
	              data.getDateTimeAt("startdate"),
	              data.getCharAt("transType"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);
		
		return lw;
	}

    public static List<ACSellingMessages> fillListFromCursor(IQueryResult data)
    {
        // The list is pre-sized from getRowCount. The loop then advances with moveNext until it
        // returns false, so an empty result gives an empty list.
        final List<ACSellingMessages> list = new ArrayList<ACSellingMessages>(data.getRowCount());
        while(data.moveNext())
        {
            list.add(fillFromCursor(data));
        }
        
        // The result is closed here, so callers must not read from it after this call.
        data.close();
        
        return list;
    }
    
    public static List<ACSellingMessages> loadByACSpid(IDatabase db, int officetype, int officeid, Long acspid)
    {
    	// Only rows with recordActive 'Y' are returned, which leaves out rows that
    	// updateACSellingMessages has flagged 'N'.
    	IQuery query = db.createQuery(SelectACSellingMessages + "WHERE officeid=@oid AND officetype=@ot AND acspid=@acspid AND recordActive = 'Y'");
    	query.addParameter("@oid", officeid);
    	query.addParameter("@ot", officetype);
    	query.addParameter("@acspid", acspid);
    	IQueryResult result = db.execQuery(query);
    	return fillListFromCursor(result);
    }
    
	public List<ACSellingMessages> loadBy(int acid, int grouptypeid, int groupid, int spid, boolean active )
	{
	    IQuery query = _db.createQuery(SelectACSellingMessages+ 
	                    " WHERE (acid = @acid) AND (officeid = @groupid) AND (officetype = @grouptypeid) AND (spid = @spid) AND (recordactive = @active)");
	    query.addParameter("@acid",acid);
	    query.addParameter("@groupid", groupid);
	    query.addParameter("@grouptypeid", grouptypeid);
	    query.addParameter("@spid", spid);
	    // The boolean is turned into the stored flag character so that it can be compared with
	    // recordactive.
	    query.addParameter("@active", Utilities.boolean2DBFlagChar(active));
        IQueryResult result = _db.execQuery(query);
        return fillListFromCursor(result);  
	}
	
	public List<ACSellingMessages> loadBy(int acid, int grouptypeid, int groupid, int spid, boolean active, long acspid )
	{
	    IQuery query = _db.createQuery(SelectACSellingMessages+ 
	                    " WHERE (acid = @acid) AND (officeid = @groupid) AND (officetype = @grouptypeid) AND (spid = @spid) AND (recordactive = @active) AND (acspid = @acspid)");
	    query.addParameter("@acid",acid);
	    query.addParameter("@groupid", groupid);
	    query.addParameter("@grouptypeid", grouptypeid);
	    query.addParameter("@spid", spid);
        query.addParameter("@active", Utilities.boolean2DBFlagChar(active));
        query.addParameter("@acspid", acspid);
        IQueryResult result = _db.execQuery(query);
        return fillListFromCursor(result);  
	}
	
	/**
	 * Unlike the other overloads, this one has no active filter, so it returns both active and
	 * inactive rows for the office.
	 */
	public List<ACSellingMessages> loadBy(int acid, int grouptypeid, int groupid )
	{
	    IQuery query = _db.createQuery(SelectACSellingMessages+ 
	                    " WHERE (acid = @acid) AND (officeid = @groupid) AND (officetype = @grouptypeid)");
	    query.addParameter("@acid",acid);
	    query.addParameter("@groupid", groupid);
	    query.addParameter("@grouptypeid", grouptypeid);
	    IQueryResult result = _db.execQuery(query);
        return fillListFromCursor(result);  
	}
	
    public static List<ACSellingMessages> loadAll(IDatabase db)
    {
    	IQuery query = db.createQuery(SelectACSellingMessages + " WHERE recordActive = 'Y'");
    	IQueryResult result = db.execQuery(query);
    	return fillListFromCursor(result);
    }
    
    public static void saveLW(IDatabase db, ACSellingMessages lw)
    {
        BaseQuery bquery = new BaseQuery(db);
        // States other than NEW, CHANGED and DELETED match no case and write nothing, but they
        // still reach the final reset to UNCHANGED.
        switch(lw.getLWState())
        {
            case NEW:
            {
                HashMap<String,Object> args = new HashMap<String,Object>();
                
                args.put("@active",lw.getactive());
                args.put("@acid",lw.getacid());
                args.put("@smid", lw.getsmid());
                args.put("@acsmid",lw.getacsmid());
                args.put("@acspid",lw.getacspid());
                args.put("@enddate",lw.getenddate());
                args.put("@presented",lw.getpresented() );
                args.put("@presenteddate",lw.getpresenteddate() );
                args.put("@officeid",lw.getofficeid());
                args.put("@officetype",lw.getofficetype());
                args.put("@startdate",lw.getstartdate() );
                args.put("@transType",lw.gettransType() );
                
                // The generated row id comes back as a long and is narrowed to int to fit the int
                // ROWID this class reads in fillFromCursor. Storing it on the object lets a later
                // CHANGED or DELETED save target the right row.
                final int id = (int)bquery.insertRow(InsertACSellingMessages, args);

                lw.setROWID(id);
                break;
            }
            case CHANGED:
            {
                HashMap<String,Object> args = new HashMap<String,Object>();

                args.put("@active",lw.getactive());
                args.put("@acid",lw.getacid());
                args.put("@smid",lw.getsmid());
                args.put("@acspid",lw.getacspid());
                args.put("@acsmid",lw.getacsmid());
                args.put("@enddate",lw.getenddate() );
                args.put("@presented",lw.getpresented() );
                args.put("@presenteddate",lw.getpresenteddate());
                args.put("@officeid",lw.getofficeid());
                args.put("@officetype",lw.getofficetype());
                args.put("@startdate",lw.getstartdate());
                args.put("@transType",lw.gettransType() );
                
                // This is the only key the UPDATE needs beyond the insert's set, and it drives the
                // WHERE clause.
                args.put("@ROWID",lw.getROWID());
                bquery.updateRow(UpdateACSellingMessages, args);
                break;
            }
            case DELETED:
            {
                // The transaction type and table name are passed along with the row id to the
                // inherited deleteRow.
                deleteRow(db, lw.getROWID(), lw.gettransType(), "ACSellingMessages");
                break;
            }
        }
        
        // Reached after every branch, including DELETED, so the object no longer looks dirty once
        // it has been written.
        lw.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    public static void saveLWList(IDatabase db, List<ACSellingMessages> lws)
    {
        final List<ACSellingMessages> deletedLWS = new ArrayList<ACSellingMessages>();
        
        // Deleted items are only collected here. Removing them from lws inside this for-each loop
        // could throw ConcurrentModificationException.
        for (ACSellingMessages lw : lws)
        {
            if(lw.getLWState() == LWBase.LWStates.DELETED)
                deletedLWS.add(lw);
            
            saveLW(db, lw);
        }
        
        // remove(Object) takes out the first element equal to each deleted item, so the list given
        // by the caller ends up holding only live rows.
        for(int i = 0; i < deletedLWS.size();i++)
            lws.remove(deletedLWS.get(i));        
    }
    
    /**
     * A hard delete of every row matching all four key columns. Compare updateACSellingMessages,
     * which keeps the rows.
     */
    public static void deleteACSellingMessages(IDatabase db, Long acspid, Long acsmid, int officeid, int officetype)
    {
    	String q = "DELETE FROM ACSellingMessages " +
                   "WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acsmid = @acsmid)";
    	
    	IQuery query = db.createQuery(q);
    	query.addParameter("@acspid", acspid);
    	query.addParameter("@officeid", officeid);
    	query.addParameter("@officetype", officetype);
    	query.addParameter("@acsmid", acsmid);
    	
    	db.execNonQuery(query);
    }
    
    /**
     * A soft delete: rows matching the same four-column key stay in the table, but their transType
     * is set to the Delete transaction code and recordActive to 'N'. loadByACSpid and loadAll then
     * leave them out.
     */
    public static void updateACSellingMessages(IDatabase db, Long acspid, Long acsmid, int officeid, int officetype)
    {
    	String q = "UPDATE ACSellingMessages " +
    				"SET transType = @tt, recordActive = @active " +
    				"WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acsmid = @acsmid)";
    	
    	IQuery query = db.createQuery(q);
    	query.addParameter("@acspid", acspid);
    	query.addParameter("@officeid", officeid);
    	query.addParameter("@officetype", officetype);
    	query.addParameter("@tt", TransactionType.Delete.Code);
    	query.addParameter("@active", 'N');
    	query.addParameter("@acsmid", acsmid);
    	
    	db.execNonQuery(query);
    }
}
