/*
 * Loads SellingMessages rows as entities. Each load method appends a WHERE or ORDER BY to
 * SelectSellingMessages, runs it, and passes the cursor to fillListFromCursor, which maps every
 * row through fillFromCursor and then closes the cursor. loadAll and loadForSalesProgram are
 * static and take the database as an argument, while loadBy is an instance method that uses the
 * _db given to the constructor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.SellingMessages;

import java.util.ArrayList;
import java.util.List;

public class SellingMessagesQuery extends BaseQuery
{


   /// <summary>
   /// SELECT statement for SellingMessages Entity
   /// </summary>
   /// 
   public static final String SelectSellingMessages = "SELECT ROWID AS ROWID"
         + ",active  AS active "
         + ",enddate AS enddate"
         + ",message AS message"
         + ",smid AS smid"
         + ",sortorder AS sortorder"
         + ",spid AS spid"
         + ",startdate AS startdate"
         + " FROM SellingMessages as SM ";

   
   public SellingMessagesQuery(IDatabase db)
   {
      super(db);
   }

   /// <summary>
   /// Creates a SellingMessages entity from a query result
   /// </summary>
   /// 
   public static SellingMessages fillFromCursor(IQueryResult qr)
   {
      // The getter calls follow the order of the SellingMessages constructor arguments, reading
      // each value by its alias from SelectSellingMessages.
      SellingMessages sm = new SellingMessages( qr.getIntAt("ROWID")
               , qr.getCharAt("active")
               , qr.getDateTimeAt("enddate")
               , qr.getStringAt("message")
               , qr.getIntAt("smid")
               , qr.getIntAt("sortorder")
               , qr.getIntAt("spid")
               , qr.getDateTimeAt("startdate")
         );
      sm.setLWState(LWBase.LWStates.UNCHANGED);
      return sm;
   }

   /// <summary>
   /// Creates a list of SellingMessages entities from a cursor from a query result
   /// </summary>
   /// 
   public static List<SellingMessages> fillListFromCursor(IQueryResult qr)
   {
      // getRowCount only sets the starting capacity; the list holds as many entities as moveNext
      // yields.
      List<SellingMessages> objectList = new ArrayList<>(qr.getRowCount());

      while (qr.moveNext())
         objectList.add(fillFromCursor(qr));

      qr.close();

      return objectList;
   }

   /// <summary>
   /// Loads and returns a list of all SellingMessages entities. 
   /// </summary>
   /// 
   public static List<SellingMessages> loadAll(IDatabase db)
   {
      // With no WHERE or ORDER BY, inactive messages are included and row order is whatever the
      // database returns.
      IQuery q = db.createQuery(SelectSellingMessages);

      IQueryResult qr = db.execQuery(q);

      return fillListFromCursor(qr);
   }

   /// <summary>
   /// Loads and returns a list of SellingMessages entities filling the parameters as needed.
   /// </summary>
   /// 
   public List<SellingMessages> loadBy(int officeid, int officetypeid, int spid, boolean active)
   {
      // The filter starts with a space because the SELECT ends at the table alias, and it sorts by
      // SM.sortorder using that alias.
      final String filterMessages = " WHERE " +
                                    "(spid = @spid) AND (active = @active) ORDER BY SM.sortorder ASC";

      IQuery query = _db.createQuery(SelectSellingMessages + filterMessages);

      query.addParameter("@spid", spid);
      // The boolean is turned into the flag character stored in the active column before binding.
      query.addParameter("@active", Utilities.boolean2DBFlagChar(active));

      return fillListFromCursor(_db.execQuery(query));
   }

   public static List<SellingMessages> loadForSalesProgram(IDatabase db, int spid)
   {
      // The active flag is fixed to 'Y' in the SQL, so only active messages of the program come
      // back, sorted by sortorder; a program with none yields an empty list.
      final String filterMessages = " WHERE (spid = @spid) AND (active = 'Y') ORDER BY SM.sortorder ASC";

      IQuery query = db.createQuery(SelectSellingMessages + filterMessages);

      query.addParameter("@spid", spid);

      return fillListFromCursor(db.execQuery(query));
   }

}
