/*
 * Loads MobileAlerts rows joined with their category and type names, and writes back the
 * read-tracking fields. loadAll and loadClearedAlerts extend the private SelectMobileAlerts with a
 * cleared or uncleared filter and a fixed ordering. They pass the cursor to fillListFromCursor,
 * which builds each object through fillFromCursor and closes the cursor. saveLW updates by ROWID
 * only for CHANGED objects, and saveLWList applies it to each list item in order.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.MobileAlerts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MobileAlertsQuery extends RSLBaseQuery
{
    public MobileAlertsQuery(IDatabase db)
    {
        super(db);
    }

    public static MobileAlerts fillFromCursor(IQueryResult c){
    	// alertCategoryName and alertTypeName come from the joined tables, not from MobileAlerts
    	// itself.
    	MobileAlerts thisOne = new MobileAlerts(c.getIntAt("ROWID"), 
                                c.getIntAt("alertID"), 
                                c.getIntAt("acid"), 
                                c.getIntAt("alertCategoryID"), 
                                c.getStringAt("alertCategoryName"), 
                                c.getIntAt("alertTypeID"), 
                                c.getStringAt("alertTypeName"), 
                                c.getStringAt("description"), 
                                c.getDateTimeAt("alertDate"), 
                                c.getDateTimeAt("receivedDate"), 
                                c.getDateTimeAt("readDate"), 
                                c.getDateTimeAt("clearedDate"), 
                                c.getCharAt("transType"));
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    protected static List<MobileAlerts> fillListFromCursor(IQueryResult c){
    	List<MobileAlerts> list = new ArrayList<MobileAlerts>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(MobileAlertsQuery.fillFromCursor(c));
    	}
    	c.close();
		return list;
    }

    /**
     * Both joins are inner joins, so an alert whose category or type id has no matching row in
     * AlertCategories or AlertTypes is left out of every load.
     */
    private static final String SelectMobileAlerts = new StringBuilder(
        "SELECT MA.ROWID,").append("MA.alertID,MA.acid,MA.alertCategoryID,AC.alertCategoryName,MA.alertTypeID,AT.alertTypeName,MA.description,MA.alertDate,MA.receivedDate,MA.readDate,MA.clearedDate,MA.transType")
                        .append(" FROM MobileAlerts MA JOIN AlertCategories AC ON MA.alertCategoryID = AC.alertCategoryID JOIN AlertTypes AT ON MA.alertTypeID = AT.alertTypeID").toString();
    
    /**
     * Only receivedDate, readDate, clearedDate and transType are written back; the other columns
     * keep their stored values.
     */
    private static final String UpdateMobileAlerts = new StringBuilder(
        "UPDATE MobileAlerts SET ").append("receivedDate = @receivedDate, readDate = @readDate, clearedDate = @clearedDate, transType = @transType").append(" WHERE ").append("ROWID = @ROWID")
        .toString();

    public static void saveLW(IDatabase db, MobileAlerts lw){
    	BaseQuery q = new BaseQuery(db);
        switch(lw.getLWState()){
            case NEW:
                break;      
            case CHANGED:
                HashMap<String,Object> columns = new HashMap<String, Object>();
                
                columns.put("@ROWID", lw.getROWID());
                columns.put("@receivedDate", lw.getReceivedDate());
                columns.put("@readDate", lw.getReadDate());
                columns.put("@clearedDate", lw.getClearedDate());
                columns.put("@transType", lw.getTransType());
                q.updateRow(MobileAlertsQuery.UpdateMobileAlerts, columns);
                break;
            case UNCHANGED:
                break;
        }
        // NEW, or a state with no case here, writes nothing but is still reset to UNCHANGED.
        lw.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    public static void saveLWList(IDatabase db, List<MobileAlerts> list){
        // The list itself is not modified.
        for (MobileAlerts lw : list)
            MobileAlertsQuery.saveLW(db,lw);
    }
    
	public static List<MobileAlerts> loadAll(IDatabase db, String alertTypes){
		String select = SelectMobileAlerts;
		select += " WHERE MA.clearedDate IS NULL";
		// alertTypes is pasted after IN as text, not bound, so it must already be a parenthesised
		// list such as (3,7).
		String select_alerts = " AND MA.alertTypeID in " + alertTypes ;
		// Categories come first by their sort order, then types by theirs, then the newest
		// alertDate first within each type.
		select += select_alerts
				+" ORDER BY AC.alertCategorySortOrder, AT.alertTypeSortOrder, MA.alertDate desc";
		IQuery q = db.createQuery(select);
        IQueryResult c = db.execQuery(q);
        List<MobileAlerts> listMA = fillListFromCursor(c);
        return listMA;

	}
	
	public static List<MobileAlerts> loadClearedAlerts(IDatabase db){
		String select = SelectMobileAlerts;
		// Cleared alerts are those with a clearedDate, and no alert type filter applies here.
		select += " WHERE MA.clearedDate IS NOT NULL";
		
		select +=" ORDER BY AC.alertCategorySortOrder, AT.alertTypeSortOrder, MA.alertDate desc";
		IQuery q = db.createQuery(select);
        IQueryResult c = db.execQuery(q);
        List<MobileAlerts> listMA = fillListFromCursor(c);
        return listMA;

	}
}
