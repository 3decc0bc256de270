/*
 * Loads alert types together with their category's sort order. The SELECT joins AlertTypes to
 * AlertCategories on alertCategoryID, so loadAll can sort by category first and by type within
 * each category. fillFromCursor copies the joined alertCategorySortOrder into each AlertTypes
 * object.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.AlertTypes;

import java.util.ArrayList;
import java.util.List;

public final class AlertTypesQuery extends BaseQuery
{
    
    /**
     * Uses an inner join, so an alert type whose alertCategoryID has no matching category row is
     * not returned.
     */
    private final static String SelectAlertTypes =  "SELECT AT.ROWID,AT.alertTypeID,AT.alertCategoryID,AT.alertTypeName,AT.alertTypeSortOrder,AC.alertCategorySortOrder " +
                                            "FROM AlertTypes AT JOIN AlertCategories AC on AT.alertCategoryID = AC.alertCategoryID";
    
    public AlertTypesQuery(IDatabase db)
    {
        super(db);
    }

    public static AlertTypes fillFromCursor(IQueryResult data)
    {
      final AlertTypes lw = 
        new AlertTypes(
                data.getIntAt("ROWID"), // row id
                data.getIntAt("alertTypeID"),
                data.getIntAt("alertCategoryID"),
                data.getStringAt("alertTypeName"),
                data.getIntAt("alertTypeSortOrder"),
                data.getIntAt("alertCategorySortOrder"));
      lw.setLWState(LWBase.LWStates.UNCHANGED);
    
      return lw;
    }

    protected static List<AlertTypes> fillListFromCursor(IQueryResult data)
    {
      final List<AlertTypes> list = new ArrayList<AlertTypes>(data.getRowCount());
      while(data.moveNext())
      {
        list.add(fillFromCursor(data));
      }
      
      data.close();
      
      return list;
    }

    public static List<AlertTypes> loadAll(IDatabase db)
    {
        // A type in a category with sort order 1 comes before every type in a category with sort
        // order 2, whatever the type sort orders are.
        IQuery dbquery = db.createQuery(SelectAlertTypes + " ORDER BY alertCategorySortOrder, alertTypeSortOrder");
        IQueryResult result = db.execQuery(dbquery);
        return fillListFromCursor(result);
    }
    
   
}
