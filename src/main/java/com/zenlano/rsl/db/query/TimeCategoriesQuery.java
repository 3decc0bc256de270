package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.TimeCategories;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access for TimeCategories rows, mapping each cursor row to an entity.
 */
public class TimeCategoriesQuery extends BaseQuery
{


   /// <summary>
   /// SELECT statement for TimeCategories Entity
   /// </summary>
   /// 
   public static final String SelectTimeCategories = "SELECT ROWID AS ROWID"
      + ",description AS description"
      + ",tcid AS tcid"
      + " FROM TimeCategories as TC ";


   public TimeCategoriesQuery(IDatabase db)
   {
      super(db);
   }

   /// <summary>
   /// Creates a TimeCategories entity from a query result
   /// </summary>
   /// 
   public static TimeCategories fillFromCursor(IQueryResult qr)
   {
      // Column names match the aliases in SelectTimeCategories; the argument order must match the
      // TimeCategories constructor.
      TimeCategories tc = new TimeCategories(qr.getIntAt("ROWID")
         , qr.getStringAt("description")
         , qr.getIntAt("tcid")
         );
      // Rows read from the database start as UNCHANGED.
      tc.setLWState(LWBase.LWStates.UNCHANGED);
      return tc;
   }

   /// <summary>
   /// Creates a list of TimeCategories entities from a cursor from a query result
   /// </summary>
   /// 
   public static List<TimeCategories> fillListFromCursor(IQueryResult qr)
   {
      List<TimeCategories> objectList = new ArrayList<>(qr.getRowCount());

      while (qr.moveNext())
         objectList.add(fillFromCursor(qr));

      // The cursor is closed here, so callers must not reuse qr.
      qr.close();

      return objectList;
   }

}
