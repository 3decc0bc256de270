/*
 * Loads sales programs joined with their ACSalesPrograms rows into SalesProgramsJoinACSP objects.
 * loadAll runs the join, fillListFromCursor walks the cursor, and fillFromCursor maps the current
 * row into one object. Columns found in both tables, such as ROWID, active, enddate and spid, are
 * aliased with SP or ACSP prefixes in the SQL so the two values stay distinct. Each loaded object
 * starts in the UNCHANGED state.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.SalesProgramsJoinACSP;

import java.util.ArrayList;
import java.util.List;

public class SalesProgramsJoinACSPQuery extends BaseQuery
{
	public SalesProgramsJoinACSPQuery(IDatabase database)
  {
		super(database);
	}
	/**
	 * Reads the current cursor row by the aliases used in SelectSalesProgramsJoinACSP and passes
	 * them positionally, so the argument order must match the SalesProgramsJoinACSP constructor.
	 */
	public static SalesProgramsJoinACSP fillFromCursor(IQueryResult res)
	{
		SalesProgramsJoinACSP rstitem = new SalesProgramsJoinACSP(res.getIntAt("SPROWID"),res.getCharAt("active "),res.getStringAt("description"),res.getDateTimeAt("SPenddate"),res.getCharAt("priority "),res.getStringAt("smcomment"),res.getIntAt("SPspid"),res.getDateTimeAt("startdate"),res.getStringAt("title"),res.getIntAt("ACSPROWID"),res.getIntAt("acid"),res.getIntAt("acspid"),res.getCharAt("acspactive"),res.getIntAt("closed"),res.getDateTimeAt("closeddate"),res.getDateTimeAt("ACSPenddate"),res.getIntAt("introduced"),res.getDateTimeAt("introductiondate"),res.getIntAt("officeid"),res.getIntAt("officetype"),res.getIntAt("ACSPspid"),res.getDateTimeAt("starttime"),res.getCharAt("transType"));
		rstitem.setLWState(LWBase.LWStates.UNCHANGED);
		return rstitem;
	}
	/**
	 * Sizes the list from the row count, advances until moveNext returns false, then closes the
	 * result, so rst cannot be read again; an empty result gives an empty list.
	 */
	public static List<SalesProgramsJoinACSP> fillListFromCursor(IQueryResult rst)
	{
		List<SalesProgramsJoinACSP> items = new ArrayList<SalesProgramsJoinACSP>(rst.getRowCount());
		while(rst.moveNext())
			items.add(fillFromCursor(rst));
		rst.close();
		return items;
	}
	/**
	 * Because the join is inner, a sales program with no ACSalesPrograms row is left out, and one
	 * with several rows appears once per row.
	 */
	public static List<SalesProgramsJoinACSP> loadAll(IDatabase database)
	{
		return fillListFromCursor(database.execQuery(database.createQuery(SelectSalesProgramsJoinACSP)));
	}
	////////////////////////// FORM SPECIFIC SQL STATEMENTS ///////////////////////// DO NOT REMOVE THIS COMMENT
	public final static String SelectSalesProgramsJoinACSP = "SELECT SP.ROWID AS SPROWID,SP.active  AS active ,description AS description,SP.enddate AS SPenddate,priority  AS priority ,smcomment AS smcomment,SP.spid AS SPspid,startdate AS startdate,title AS title,ACSP.ROWID AS ACSPROWID,acid AS acid,acspid AS acspid,ACSP.active AS acspactive,closed AS closed,closeddate AS closeddate,ACSP.enddate AS ACSPenddate,introduced AS introduced,introductiondate AS introductiondate,officeid AS officeid,officetype AS officetype,ACSP.spid AS ACSPspid,starttime AS starttime,transType AS transType FROM SalesPrograms as SP  inner join ACSalesPrograms as ACSP on  SP.spid = ACSP.spid";
}
