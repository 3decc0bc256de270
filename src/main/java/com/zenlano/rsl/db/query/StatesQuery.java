package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.States;

import java.util.ArrayList;
import java.util.List;

/**
 * Read access to the States table; final, so it cannot be subclassed.
 */
public final class StatesQuery extends BaseQuery
   {
      public static final String SelectStates = "SELECT ROWID AS ROWID"
                                + ",active AS active"
                                + ",Description AS Description"
                                + ",StateID AS StateID"
                                + " FROM States as S ";

      public StatesQuery(IDatabase db)
      {
         super(db);
      }

      /// <summary>
      /// Creates a States entity from a query result
      /// </summary>
      /// 
      public static States fillFromCursor(IQueryResult qr)
      {
         // Description and StateID use the capitalised aliases from SelectStates, which must stay
         // in step with them.
         States s = new States(qr.getIntAt("ROWID")
                                       , qr.getCharAt("active")
                                       , qr.getStringAt("Description")
                                       , qr.getIntAt("StateID")
                     );
         // Rows read from the database start as UNCHANGED.
         s.setLWState(LWBase.LWStates.UNCHANGED);
         return s;
      }

      /// <summary>
      /// Creates a list of States entities from a cursor from a query result
      /// </summary>
      /// 
      public static List<States> fillListFromCursor(IQueryResult qr)
      {
         List<States> objectList = new ArrayList<>(qr.getRowCount());

         while (qr.moveNext())
            objectList.add(fillFromCursor(qr));

         qr.close();

         return objectList;
      }

      /// <summary>
      /// Loads and returns a list of all active States entities, ordered by description.
      /// </summary>
      /// 
      public static List<States> loadAllActive(IDatabase db)
      {

         // Only active states ('Y') are returned, sorted by Description.
         final String activeOnly = " WHERE (active = 'Y') ORDER BY Description";
                                  
         IQuery q = db.createQuery(SelectStates + activeOnly);

         IQueryResult qr = db.execQuery(q);

         // fillListFromCursor closes the cursor before returning.
         return fillListFromCursor(qr);
      }

   }
