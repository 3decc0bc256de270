/*
 * Maps NonvisitTime rows, joined to NonvisitTimeTypes for the type's description, pay-by-quantity,
 * payable and productivity-point values, to NonVisitTime objects and writes them back. Loads run a
 * query and hand the cursor to fillListFromCursor, which converts each row with fillFromCursor and
 * closes the cursor. saveLW chooses INSERT, UPDATE or delete from the object's LW state and then
 * marks it UNCHANGED, and saveLWList does this for a list. Instance methods use the inherited _db,
 * while static methods take the database as an argument. getDroveToInfoFor copies address fields
 * into an object from a branch or a worker record.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.constants.DroveToType;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NonVisitTimeQuery
extends BaseQuery
{
	public NonVisitTimeQuery(IDatabase db)
	{
		super(db);
	}
	
	/**
	 * Both tables have a description column, so the row's own keeps the alias description and the
	 * type's becomes NVTDescription; fillFromCursor reads by these aliases. The inner JOIN leaves
	 * out any NonvisitTime row whose typeid has no matching type.
	 */
	public static final String SelectNonVisitTime = 
		    "SELECT NT.ROWID AS ROWID,acid AS acid,branchcode AS branchcode,city AS city,NT.description AS description"
		  + ",endodo AS endodo,endtime AS endtime,facilityID AS facilityID,facilityname AS facilityname,facilitytype AS facilitytype"
		  + ",mileagepaymethod AS mileagepaymethod,nvtid AS nvtid, Quantity AS Quantity"
		  + ",servicelineid AS servicelineid,startodo AS startodo,starttime AS starttime,state AS state"
		  + ",street AS street,tripfees AS tripfees,typeid AS typeid,zip AS zip, NVT.description AS NVTDescription" 
		  + ", NVT.ispaybyqty AS NVTIsPaybyQty, NVT.payable AS NVTPayable, NVT.productivitypoints AS NVTProductivitypoints "
		  + "FROM NonvisitTime as NT JOIN NonvisitTimeTypes as NVT ON NVT.id = NT.typeid";

    public static final String SelectNonVisitTimeTypes = "SELECT id, description FROM NonvisitTimeTypes";

    public static final String SelectserviceLines =
        "SELECT ASL.servicelineid AS id, SL.description AS description " +
        "FROM AgentServiceLines ASL " +
        "INNER JOIN ServiceLines SL " + 
        "ON ASL.servicelineid = SL.slid " +
        "WHERE ASL.Active = 'Y'" ;
    
	public static NonVisitTime fillFromCursor(IQueryResult cr)
	{
		// Arguments are positional and must follow the NonVisitTime constructor order; the last
		// four come from the joined type row and are not written by InsertNonVisitTime or
		// UpdateNonVisitTime.
		NonVisitTime lw = new NonVisitTime(
			   cr.getIntAt("ROWID")	   
			  ,cr.getIntAt("acid")	   
			  ,cr.getStringAt("branchcode")	   
			  ,cr.getStringAt("city")	   
			  ,cr.getStringAt("description")	   
			  ,cr.getIntAt("endodo")	   
			  ,cr.getDateTimeAt("endtime")	   
			  , cr.getStringAt("facilityID")
			  ,cr.getStringAt("facilityname")
			  ,cr.getIntAt("facilitytype")	   
			  ,cr.getStringAt("mileagepaymethod")	   
			  ,cr.getIntAt("nvtid")	   
			  ,cr.getDoubleAt("Quantity")	   
			  ,cr.getIntAt("servicelineid")	   
			  ,cr.getIntAt("startodo")	   
			  ,cr.getDateTimeAt("starttime")	   
			  ,cr.getStringAt("state")	   
			  ,cr.getStringAt("street")	   
			  ,cr.getDoubleAt("tripfees")	   
			  ,cr.getIntAt("typeid")	   
			  ,cr.getStringAt("zip")
			  ,cr.getStringAt("NVTDescription")
			  ,cr.getCharAt("NVTIsPaybyQty")
			  ,cr.getCharAt("NVTPayable")
			  ,cr.getDoubleAt("NVTProductivitypoints"));

		// A freshly loaded object matches its row, so it is marked UNCHANGED and saveLW runs no
		// SQL for it until its state changes.
		lw.setLWState(LWBase.LWStates.UNCHANGED);
		return lw;
	}	
		
	public static List<NonVisitTime> fillListFromCursor(IQueryResult cr)
	{
		// Capacity comes from getRowCount; rows are read until moveNext reports no more, and the
		// cursor is closed here, so callers must not use cr afterwards.
		List<NonVisitTime> list = new ArrayList<NonVisitTime>(cr.getRowCount());
		while (cr.moveNext())
		{
			list.add(fillFromCursor(cr));
		}
		cr.close();
		
		return list;
	}

	public static final String InsertNonVisitTime = " INSERT INTO NonvisitTime ( " 
	   + "acid,branchcode,city,description,endodo,endtime,facilityID,facilityname,facilitytype,mileagepaymethod" 
	   + ",nvtid,Quantity,servicelineid,startodo,starttime,state,street,tripfees,typeid,zip) VALUES " 
	   + "(@acid,@branchcode,@city,@description,@endodo,@endtime,@facilityID,@facilityname,@facilitytype,@mileagepaymethod" 
	   + ",@nvtid,@Quantity,@servicelineid,@startodo,@starttime,@state,@street,@tripfees,@typeid,@zip)";

	public static final String UpdateNonVisitTime = " UPDATE NonvisitTime SET " 
	   + "acid=@acid,branchcode = @branchcode,city = @city,description = @description,endodo = @endodo,endtime = @endtime" 
	   + ",facilityID = @facilityID,facilityname = @facilityname,facilitytype = @facilitytype,mileagepaymethod = @mileagepaymethod" 
	   + ",nvtid = @nvtid, Quantity = @Quantity,servicelineid = @servicelineid,startodo = @startodo,starttime = @starttime" 
	   + ",state = @state,street = @street,tripfees = @tripfees,typeid = @typeid,zip = @zip WHERE ROWID = @ROWID";

	public static void saveLW(IDatabase db, NonVisitTime lw)
	{
		BaseQuery bq = new BaseQuery(db);
		switch (lw.getLWState())
		{			
			case NEW:
				HashMap<String, Object> ins = new HashMap<String, Object>();
				ins.put("@acid", lw.getacid());
				ins.put("@branchcode", lw.getbranchcode());
				ins.put("@city", lw.getcity());
				ins.put("@description", lw.getdescription());
				ins.put("@endodo", lw.getendodo());
				ins.put("@endtime", lw.getendtime());
				ins.put("@facilityID", lw.getfacilityID());
				ins.put("@facilityname", lw.getfacilityname());
				ins.put("@facilitytype", lw.getfacilitytype());
				ins.put("@mileagepaymethod", lw.getmileagepaymethod());
				ins.put("@nvtid", lw.getNvtid());
				ins.put("@Quantity", lw.getQuantity());
				ins.put("@servicelineid", lw.getservicelineid());
				ins.put("@startodo", lw.getstartodo());
				ins.put("@starttime", lw.getstarttime());
				ins.put("@state", lw.getstate());
				ins.put("@street", lw.getstreet());
				ins.put("@tripfees", lw.gettripfees());
				ins.put("@typeid", lw.gettypeid());
				ins.put("@zip", lw.getzip());  
			
				// The long from insertRow is narrowed to int and kept as ROWID, which later
				// CHANGED or DELETED saves use to find the row.
				lw.setROWID((int) bq.insertRow(InsertNonVisitTime, ins));
				break;
				
			case CHANGED:
				HashMap<String, Object> upd = new HashMap<String, Object>();
				upd.put("@ROWID", lw.getROWID());
				upd.put("@acid", lw.getacid());
				upd.put("@branchcode", lw.getbranchcode());
				upd.put("@city", lw.getcity());
				upd.put("@description", lw.getdescription());
				upd.put("@endodo", lw.getendodo());
				upd.put("@endtime", lw.getendtime());
				upd.put("@facilityID", lw.getfacilityID());
				upd.put("@facilityname", lw.getfacilityname());
				upd.put("@facilitytype", lw.getfacilitytype());
				upd.put("@mileagepaymethod", lw.getmileagepaymethod());
				upd.put("@nvtid", lw.getNvtid());
			    upd.put("@Quantity", lw.getQuantity());
				upd.put("@servicelineid", lw.getservicelineid());
			    upd.put("@startodo", lw.getstartodo());
				upd.put("@starttime", lw.getstarttime());
				upd.put("@state", lw.getstate());
				upd.put("@street", lw.getstreet());
				upd.put("@tripfees", lw.gettripfees());
				upd.put("@typeid", lw.gettypeid());
				upd.put("@zip", lw.getzip());  
			
				bq.updateRow(UpdateNonVisitTime, upd); 
				break;
					
			case DELETED:
				bq.deleteRow(lw.getROWID(), "NonvisitTime");
				break;
		}
		// Runs after DELETED too, so a deleted object that stays in a list is not deleted again on
		// a later save.
		lw.setLWState(LWBase.LWStates.UNCHANGED);
	}
	
	/**
	 * The DELETED check must come before saveLW, which resets the state to UNCHANGED. Deleted
	 * objects leave the caller's list only after the loop, since removing during the for-each
	 * would throw ConcurrentModificationException.
	 */
	public static void saveLWList(IDatabase db, List<NonVisitTime> list)
	{
		List<NonVisitTime> deleted = new ArrayList<NonVisitTime>();
		for (NonVisitTime lw : list)
		{
			if (lw.getLWState() == LWBase.LWStates.DELETED)
				deleted.add(lw);
			NonVisitTimeQuery.saveLW(db, lw);
		}
		// remove deleted ones from the list
		for (int i = 0; i < deleted.size(); i++)
			list.remove(deleted.get(i));
	}
	
	public List<NonVisitTime> loadNonVisitTime()
	{
		IQuery query = _db.createQuery(SelectNonVisitTime);	
		IQueryResult cr = _db.execQuery(query);
		return fillListFromCursor(cr);
	}
	
	public HashMap<Integer, String> loadAgentServiceLines()
	{
	    HashMap<Integer, String> result = new HashMap<Integer, String>();
	    
	    IQuery query = _db.createQuery(SelectserviceLines);
	    IQueryResult cr = _db.execQuery(query);
	    while (cr.moveNext())
	    {
	        // Keyed by service line id; if the join yields the same id twice, the later
	        // description replaces the earlier one.
	        result.put(cr.getIntAt("id"), cr.getStringAt("description"));    
	    }
        cr.close();
	    
	    return result;
	}
	
	/**
	 * Retrieves the information for 'Drove To' for the Travel Time NV time type, based on
	 * the 'Drove To' type location
	 * @param facilityId the branch code, used when 'Drove To' is the branch office
	 * @param droveToTypeId - either Worker Home or Branch office
	 * @param workerId the worker id
	 * @param nonvisitTimeLW - the NonVisitTime object to be populated
	 */
	public void getDroveToInfoFor(String facilityId, int droveToTypeId, int workerId, NonVisitTime nonvisitTimeLW)
	{
	    // Stays null when droveToTypeId matches neither code; then nothing is queried and
	    // nonvisitTimeLW is left as it was.
	    IQuery query = null;
	    
	    // if drove to is the branch office...
	    if (droveToTypeId == DroveToType.BRANCH_OFFICE.Code)
	    {
	        // Both queries must list name, street, city, state and zip in this order, because the
	        // result is read by position below.
	        query = _db.createQuery("SELECT Name as Name, Street as Street, City as City, State as State, Zip as Zip" +
	        		" FROM Branches WHERE Code=@code");
	        query.addParameter("@code", facilityId);
	    }
	    // we want to use worker home address
	    else if (droveToTypeId == DroveToType.WORKER_HOME.Code)
	    {
	        // Looked up by acid equal to workerId; FullName fills column 0 in place of the branch
	        // Name.
	        query = _db.createQuery("SELECT FullName, Street, City, State, Zip FROM AdmissionCoordinator WHERE acid = @id");
	        query.addParameter("@id", workerId);
	    }
	    
	    /* Only execute the query if it was set above */
	    if (query != null) {
	        IQueryResult cr = _db.execSingleResult(query);
	        // With no matching row the address fields are not touched, though the cursor is still
	        // closed.
	        if (cr.hasRows()) {
	            nonvisitTimeLW.setfacilityname(cr.getStringAt(0));
	            nonvisitTimeLW.setstreet(cr.getStringAt(1));
	            nonvisitTimeLW.setcity(cr.getStringAt(2));
	            nonvisitTimeLW.setstate(cr.getStringAt(3));
	            nonvisitTimeLW.setzip(cr.getStringAt(4));
	        }
	        cr.close();
	    }
	}

    /**
     * Load non visit times from db ordered by startime
     * @return the non visit times in ascending start time order
     */
	public List<NonVisitTime> loadNonVisitTimeOrderedByDate()
	{
		// Appending works because SelectNonVisitTime ends with its ON clause and has no WHERE or
		// ORDER BY.
		IQuery query = _db.createQuery(SelectNonVisitTime + " ORDER BY starttime asc");	
		IQueryResult cr = _db.execQuery(query);
		return fillListFromCursor(cr);
	}

}
