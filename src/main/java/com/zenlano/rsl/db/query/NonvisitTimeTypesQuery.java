/*
 * Reads NonvisitTimeTypes rows into NonvisitTimeTypes objects and lists which branches serve a
 * service line. Each loader takes SelectNonvisitTimeTypes or SelectServiceLineBranches, appends a
 * WHERE, runs it and, for types, passes the cursor to fillListFromCursor, which converts each row
 * with fillFromCursor, marks it UNCHANGED and closes the cursor. The two loadActive overloads
 * differ in whether branch assignment counts. Nothing here writes to the database.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.NonvisitTimeTypes;

import java.util.ArrayList;
import java.util.List;

public final class NonvisitTimeTypesQuery
extends BaseQuery
{
	public NonvisitTimeTypesQuery(IDatabase db)
	{
		super(db);
	}
	
	/**
	 * Ends with the table alias and a space and has no WHERE, so callers append their own WHERE
	 * directly.
	 */
	public static final String SelectNonvisitTimeTypes = 
		    "SELECT ROWID AS ROWID,active AS active,assigntospecificbranches AS assigntospecificbranches"
		  + ",collecttime AS collecttime,collecttravel AS collecttravel,description AS description"
		  + ",droveToTypeId AS droveToTypeId,id AS id,ispaybyqty AS ispaybyqty,maxapprovalhours AS maxapprovalhours"
		  + ",maxapprovalqty AS maxapprovalqty,maxhours AS maxhours,maxqty AS maxqty"
		  + ",minqty AS minqty,payable AS payable,productivitypoints AS productivitypoints,qtydefault AS qtydefault"
		  + ",qtyincrement AS qtyincrement,qtylabel AS qtylabel FROM NonvisitTimeTypes as NTT ";

	public static final String SelectServiceLineBranches = 
		    "SELECT SLB.slid, SLB.branchcode, SLB.active from ServiceLineBranches as SLB "+
		    "INNER JOIN AgentBranches as AB ON AB.code = SLB.branchcode";

	
	
	
	public static NonvisitTimeTypes fillFromCursor(IQueryResult cr)
	{
		// Values are positional and must follow the NonvisitTimeTypes constructor order;
		// single-character flags such as active and payable are read with getCharAt.
		NonvisitTimeTypes lw = new NonvisitTimeTypes(
			   cr.getIntAt("ROWID")	   
			  ,cr.getCharAt("active")	   
			  ,cr.getCharAt("assigntospecificbranches")	   
			  ,cr.getCharAt("collecttime")	   
			  ,cr.getCharAt("collecttravel")	   
			  ,cr.getStringAt("description")
			  ,cr.getIntAt("droveToTypeId")
			  ,cr.getIntAt("id")
			  , cr.getCharAt("ispaybyqty")
			  ,cr.getDoubleAt("maxapprovalhours")
			  ,cr.getDoubleAt("maxapprovalqty")	   
			  ,cr.getDoubleAt("maxhours")	   
			  ,cr.getDoubleAt("maxqty")	   
			  ,cr.getDoubleAt("minqty")	   
			  ,cr.getCharAt("payable")	   
			  ,cr.getDoubleAt("productivitypoints")
			  ,cr.getDoubleAt("qtydefault")	   
			  ,cr.getDoubleAt("qtyincrement")	   
			  , cr.getStringAt("qtylabel"));
		lw.setLWState(LWBase.LWStates.UNCHANGED);
		return lw;
	}	
		
	public static List<NonvisitTimeTypes> fillListFromCursor(IQueryResult cr)
	{
		List<NonvisitTimeTypes> list = new ArrayList<NonvisitTimeTypes>(cr.getRowCount());
		while (cr.moveNext())
		{
			list.add(fillFromCursor(cr));
		}
		cr.close();
		
		return list;
	}
	
	/**
	 * returns the list of active time types available for the given branch:
	 * those assigned to that branch plus those not assigned to specific branches
	 * @param db the database
	 * @param branchKey the branch code
	 * @return the active time types
	 */
	
	public static List<NonvisitTimeTypes> loadActive(IDatabase db,String branchKey)
	{
		// The first half keeps active types flagged for specific branches only if
		// NonVisitTimeTypeBranches maps their id to this branch; the second adds active types
		// whose flag is NULL or not 'Y'. The second SELECT repeats the column list in the same
		// order because UNION matches columns by position and drops duplicate rows. For example, a
		// type flagged 'Y' but mapped only to another branch is left out, while an unflagged type
		// appears for every branch.
		IQuery query = db.createQuery(SelectNonvisitTimeTypes + 
			    " WHERE active = 'Y' AND assigntospecificbranches = 'Y' AND " +
			    "id IN (SELECT DISTINCT nvttpid FROM  NonVisitTimeTypeBranches WHERE branchcode = @branchcode)" +
			     " UNION " + 
			     "SELECT ROWID AS ROWID, active AS active,assigntospecificbranches AS assigntospecificbranches" +
			     ", collecttime AS collecttime,collecttravel AS collecttravel,description AS description" +
			     ", droveToTypeId AS droveToTypeId,id AS id,ispaybyqty AS ispaybyqty,maxapprovalhours AS maxapprovalhours" +
			     ",maxapprovalqty AS maxapprovalqty,maxhours AS maxhours, maxqty AS maxqty" +
			     ",minqty AS minqty,payable AS payable,productivitypoints AS productivitypoints, qtydefault AS qtydefault" +
			     ",qtyincrement AS qtyincrement,qtylabel AS qtylabel  FROM NonvisitTimeTypes as NTT" +
			     " WHERE active = 'Y' " +
			     " AND " +
			     " (assigntospecificbranches IS NULL OR assigntospecificbranches != 'Y')");
		query.addParameter("@branchcode",branchKey);
		IQueryResult cr = db.execQuery(query);
		return fillListFromCursor(cr);
	}
	
	public static List<NonvisitTimeTypes> loadActive(IDatabase db)
	{
		// Ignores branch assignment and returns every active type, run as a raw query with no
		// parameters.
		IQueryResult cr = db.execRawQuery(SelectNonvisitTimeTypes + " WHERE active = 'Y'");
		return fillListFromCursor(cr);
	}
	
	/**
	 * returns the list of branches mapped to servicelines
	 * @param db the database
	 * @param serviceLineId the service line id
	 * @return the codes of the active branches for the service line
	 */
	public static List<String> loadServiceLineBranches(IDatabase db, int serviceLineId)
	{
		// A branch code is returned only when both its ServiceLineBranches row and its
		// AgentBranches row are active.
		IQuery query = db.createQuery(SelectServiceLineBranches + " WHERE SLB.active = 'Y' AND slid=@sl  and AB.active='Y'");
		query.addParameter("@sl", serviceLineId);
		IQueryResult cr = db.execQuery(query);
		List<String> list = new ArrayList<String>(cr.getRowCount());
		while(cr.moveNext()){
			list.add(cr.getStringAt("branchcode"));
		}
		cr.close();
		return list;
	}
}
