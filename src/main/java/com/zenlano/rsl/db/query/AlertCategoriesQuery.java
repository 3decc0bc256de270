/*
 * Loads every alert category, ordered by alertCategorySortOrder. loadAll appends the ORDER BY
 * clause to SelectAlertCategories, runs the query and turns each row into an AlertCategories
 * object through fillListFromCursor, which closes the result when done.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.AlertCategories;

import java.util.ArrayList;
import java.util.List;

public final class AlertCategoriesQuery extends BaseQuery
{
    
    /**
     * Ends with a space (after the alias AC), so loadAll can append its ORDER BY clause.
     */
    private final static String SelectAlertCategories =  "SELECT ROWID,alertCategoryID,alertCategoryName,alertCategorySortOrder FROM AlertCategories AC ";
    
    public AlertCategoriesQuery(IDatabase db)
    {
        super(db);
    }

    public static AlertCategories fillFromCursor(IQueryResult data)
    {
      final AlertCategories lw = 
        new AlertCategories(
                data.getIntAt("ROWID"), // row id
                data.getIntAt("alertCategoryID"),
                data.getStringAt("alertCategoryName"),
                data.getIntAt("alertCategorySortOrder"));
      // Marked UNCHANGED because the values match what is stored in the database.
      lw.setLWState(LWBase.LWStates.UNCHANGED);
    
      return lw;
    }

    protected static List<AlertCategories> fillListFromCursor(IQueryResult data)
    {
      final List<AlertCategories> list = new ArrayList<AlertCategories>(data.getRowCount());
      while(data.moveNext())
      {
        list.add(fillFromCursor(data));
      }
      
      data.close();
      
      return list;
    }
    
    public static List<AlertCategories> loadAll(IDatabase db)
    {
        IQuery dbquery = db.createQuery(SelectAlertCategories + " ORDER BY alertCategorySortOrder");
        IQueryResult result = db.execQuery(dbquery);
        return fillListFromCursor(result);
    }
   
}
