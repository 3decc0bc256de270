/*
 * Builds a per-office summary of outstanding unsigned items from one SQL statement and maps each
 * result row into an UnsignedItemSummary. getUnsignedItems runs SelectSummary through the database
 * passed to the constructor. fillListFromCursor then walks and closes the cursor, and
 * fillFromCursor maps each row by its column aliases.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.UnsignedItemSummary;

import java.util.ArrayList;
import java.util.List;

public class UnsignedItemsSummaryQuery extends BaseQuery
{
	public UnsignedItemsSummaryQuery(IDatabase database)
	{
		super(database);
	}

    /**
     * The slt_count CTE counts unsigned orders per office and service line type, and the main
     * query joins it three times, for types 1, 2 and 3, with ifnull turning a missing type into 0.
     * A face-to-face row is counted only when it is unsigned, required, sent with a recorded
     * method and flagged for the physician. HAVING drops offices that have neither orders nor such
     * rows, so an office with 2 distinct orders and 0 face-to-face rows is kept.
     */
    private static final String SelectSummary =
    	"WITH slt_count AS" +
    	"(SELECT UO.officeid,UO.servicelinetype,COUNT(UO.officeid) AS ServiceLineCount FROM UnsignedOrders UO GROUP BY UO.officeid, UO.servicelinetype)" +
        "SELECT PO.poid AS poid " +
		",PO.firstname AS firstname " +
		",PO.lastname AS lastname " +
		"           ,PO.address AS address " +
		",PO.city AS city " +
		",PO.state AS state " +
		",PO.zip AS zip " +
		",PO.phone AS phone " +
		",COUNT(DISTINCT UO.ordernumber) AS ordercount " +
		",COUNT(DISTINCT FTF.processid) AS ftfcount " +
		", ifnull(hh_slt.ServiceLineCount,0) AS hhcount " +
		", ifnull(hosp_slt.ServiceLineCount,0) AS hospcount " +
		", ifnull(pd_slt.ServiceLineCount,0) AS pdcount " +
		",UO.servicelinetype AS servicelinetype " +
		"FROM PhysicianOffices AS PO " +
		"LEFT JOIN UnsignedOrders UO ON PO.poid = UO.officeid " +
		"LEFT JOIN slt_count AS hh_slt ON hh_slt.officeid = UO.officeid AND hh_slt.servicelinetype = 1 " +
		"LEFT JOIN  slt_count AS hosp_slt ON hosp_slt.officeid = UO.officeid AND hosp_slt.servicelinetype = 2 " +
		"LEFT JOIN  slt_count AS pd_slt ON pd_slt.officeid = UO.officeid AND pd_slt.servicelinetype = 3 " +
		"LEFT JOIN PatientFaceToFaceHomeHealth FTF ON (PO.poid = FTF.poid AND " +
		"FTF.signaturedate IS NULL AND FTF.required = 1 AND FTF.datesent IS NOT NULL AND FTF.howsent IS NOT NULL AND FTF.sendtophysician = 1)" +
		"GROUP BY PO.poid, PO.firstname, PO.lastname, PO.address, PO.city, PO.state, PO.zip, PO.phone " +
		"HAVING ftfcount > 0 OR ordercount > 0 ORDER BY PO.lastname, PO.firstname ";

	/**
	 * Fill an Web from a Cursor.
	 */
	public UnsignedItemSummary fillFromCursor(IQueryResult res)
	{
		// Arguments follow the constructor's parameter order and read the aliases defined in
		// SelectSummary, so ordercount and ftfcount are the distinct counts computed per office.
		UnsignedItemSummary i = new UnsignedItemSummary(res.getIntAt("poid"),
		      res.getStringAt("firstname"),
		  	res.getStringAt("lastname"),
		  		res.getStringAt("address"),
		  	res.getStringAt("city"),
		  	res.getStringAt("state"),
		  	res.getStringAt("zip"),
		  	res.getStringAt("phone"),
		  	res.getIntAt("ordercount"),
		  	res.getIntAt("ftfcount"),
		  	res.getIntAt("servicelinetype"),
		  	res.getIntAt("hhcount"),
		  	res.getIntAt("hospcount"),
		  	res.getIntAt("pdcount")
		);

		// Marks the summary as matching what was just read.
		i.setLWState(LWBase.LWStates.UNCHANGED);
		return i;
	}

    public List<UnsignedItemSummary> fillListFromCursor(IQueryResult c)
	{
		List<UnsignedItemSummary> itemList = new ArrayList<UnsignedItemSummary>(c.getRowCount());
		while (c.moveNext())
			itemList.add(fillFromCursor(c));

		// The cursor is closed here after the last row, so callers must not read from it again.
		c.close();
		return itemList;
	}

	/**
	 * Provide filtered summary list of physician offices and unsigned items
	 */
	public List<UnsignedItemSummary> getUnsignedItems()
	{
		IQuery command = _db.createQuery(SelectSummary);
		IQueryResult cursor = _db.execQuery(command);
		return fillListFromCursor(cursor);
	}

}
