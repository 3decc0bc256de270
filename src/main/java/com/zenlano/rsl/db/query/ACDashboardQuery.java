/*
 * Reads rows from the ACDashboard table into ACDashboard objects. loadAll builds the SQL from the
 * SelectACDashboard constant, runs it, and passes the cursor to fillListFromCursor, which calls
 * fillFromCursor once per row and then closes the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACDashboard;

import java.util.ArrayList;
import java.util.List;

public class ACDashboardQuery extends BaseQuery
{
   public ACDashboardQuery(IDatabase db)
   {
      super(db);
   }

   /**
    * Reads only the cursor's current row and does not advance it; the caller positions the cursor
    * first.
    */
   public static ACDashboard fillFromCursor(IQueryResult cursor)
   {
      ACDashboard retval = new com.zenlano.rsl.db.lw.ACDashboard(cursor.getIntAt("ROWID"),
                                                              cursor.getStringAt("hhmedicare"),
                                                              cursor.getStringAt("hhnonmedicare"),
                                                              cursor.getStringAt("hosmedicare"),
                                                              cursor.getStringAt("hosnonmedicare"),
                                                              cursor.getStringAt("item"),
                                                              cursor.getIntAt("rowid"),
                                                              cursor.getStringAt("total")
                                                              );

      // Marks the freshly read object as unmodified, since it matches what is stored.
      retval.setLWState(LWBase.LWStates.UNCHANGED);

      return retval;
   }

   public static List<ACDashboard> fillListFromCursor(IQueryResult cursor)
   {
      // The row count only sizes the list up front; the loop below decides how many items are
      // actually added.
      List<ACDashboard> retval = new ArrayList<ACDashboard>(cursor.getRowCount());

      while (cursor.moveNext())
      {
         retval.add(fillFromCursor(cursor));
      }

      // The cursor is closed here, so the caller must not read from it after this returns.
      cursor.close();

      return retval;
   }


   public static List<ACDashboard> loadAll(IDatabase db)
   {
      IQuery query = db.createQuery(SelectACDashboard + " ORDER BY rowid");
      return fillListFromCursor(db.execQuery(query));
   }

   /**
    * Ends with a space so clauses such as ORDER BY can be appended directly.
    */
   public static final String SelectACDashboard = "SELECT ROWID AS ROWID,hhmedicare AS hhmedicare,hhnonmedicare AS hhnonmedicare,hosmedicare AS hosmedicare,hosnonmedicare AS hosnonmedicare,item AS item,rowid AS rowid,total AS total FROM ACDashboard as ACD ";

}
