/*
 * Reads the ServiceLines table in two ways: loadAll maps every row into a ServiceLines entity
 * through fillListFromCursor, which closes the cursor when done, and
 * getServiceLineTypeFromServiceLineID runs a scalar query for the type of one line. Both instance
 * methods use the _db passed to the constructor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ServiceLines;

import java.util.ArrayList;
import java.util.List;

public class ServiceLinesQuery extends BaseQuery
{


   /// <summary>
   /// SELECT statement for ServiceLines Entity
   /// </summary>
   /// 
   public static final String SelectServiceLines = "SELECT ROWID AS ROWID"
         + ",active  AS active"
         + ",description  AS description "
         + ",slid AS slid"
         + ",type AS type"
         + " FROM ServiceLines as SL ";

   /// <summary>
   /// SELECT statement for the type of a ServiceLines Entity
   /// </summary>
   /// 
   public static final String SelectServiceLineType = "SELECT sl.type AS type"
      + " FROM ServiceLines AS sl ";

   public ServiceLinesQuery(IDatabase db)
   {
      super(db);
   }

   /// <summary>
   /// Creates a ServiceLines entity from a query result
   /// </summary>
   /// 
   public static ServiceLines fillFromCursor(IQueryResult qr)
   {
      // Each value is read by the alias given in SelectServiceLines, in the order the ServiceLines
      // constructor takes them.
      ServiceLines sl = new ServiceLines( qr.getIntAt("ROWID")
               , qr.getCharAt("active")
               , qr.getStringAt("description")
               , qr.getIntAt("slid")
               , qr.getIntAt("type")
         );
      sl.setLWState(LWBase.LWStates.UNCHANGED);
      return sl;
   }

   /// <summary>
   /// Creates a list of ServiceLines entities from a cursor from a query result
   /// </summary>
   /// 
   public static List<ServiceLines> fillListFromCursor(IQueryResult qr)
   {
      List<ServiceLines> objectList = new ArrayList<>(qr.getRowCount());

      while (qr.moveNext())
         objectList.add(fillFromCursor(qr));

      qr.close();

      return objectList;
   }

   public Integer getServiceLineTypeFromServiceLineID(Integer slid)
   {
      // The placeholder is named @sl, not @slid, so the addParameter call below must use the same
      // name.
      final String strSelectRecord = " WHERE sl.slid=@sl";
      
      IQuery q = _db.createQuery(SelectServiceLineType
               + strSelectRecord
         );

      q.addParameter("@sl", slid);

      Integer type = _db.execIntScalar(q);
      // A null scalar becomes -1, so this method never returns null; callers must treat -1 as no
      // type found.
      return type == null ? -1 : type;
   }


   /**
    * No WHERE or ORDER BY is added, so inactive lines are included and row order is left to the
    * database.
    */
   public List<ServiceLines> loadAll()
   {
      IQuery q = _db.createQuery(SelectServiceLines);

      return fillListFromCursor(_db.execQuery(q));
   }

}
