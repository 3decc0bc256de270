package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.SalesPrograms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data access for the SalesPrograms table: column SQL, cursor-to-entity mapping, and saving
 * entities according to their LW state.
 */
public class SalesProgramsQuery extends BaseQuery
{


   /// <summary>
   /// SELECT statement for SalesPrograms Entity
   /// </summary>
   /// 
   public static final String SelectSalesPrograms = "SELECT ROWID AS ROWID"
         + ",active  AS active "
         + ",description AS description"
         + ",enddate AS enddate"
         + ",priority  AS priority "
         + ",smcomment AS smcomment"
         + ",spid AS spid"
         + ",startdate AS startdate"
         + ",title AS title"
         + " FROM SalesPrograms as SP ";

   /// <summary>
   /// INSERT statement for SalesPrograms Entity
   /// </summary>
   /// 
   public static final String InsertSalesPrograms = " INSERT INTO SalesPrograms (active,description,enddate,priority,smcomment,spid,startdate,title) VALUES (@active,@description,@enddate,@priority,@smcomment,@spid,@startdate,@title)";

   /// <summary>
   /// UPDATE statement for SalesPrograms Entity
   /// </summary>
   /// 
   public static final String UpdateSalesPrograms = " UPDATE SalesPrograms SET active=@active,description=@description,enddate=@enddate,priority=@priority,smcomment=@smcomment,spid=@spid,startdate=@startdate,title=@title WHERE ROWID = @ROWID";

   
   public SalesProgramsQuery(IDatabase db)
   {
      super(db);
   }

   /// <summary>
   /// Creates a SalesPrograms entity from a query result
   /// </summary>
   /// 
   public static SalesPrograms fillFromCursor(IQueryResult qr)
   {
      // Column names must match the aliases in SelectSalesPrograms, and the argument order must
      // match the SalesPrograms constructor.
      SalesPrograms sp = new SalesPrograms( qr.getIntAt("ROWID")
               , qr.getCharAt("active")
               , qr.getStringAt("description")
               , qr.getDateTimeAt("enddate")
               , qr.getCharAt("priority")
               , qr.getStringAt("smcomment")
               , qr.getIntAt("spid")
               , qr.getDateTimeAt("startdate")
               , qr.getStringAt("title")
         );
      // A freshly read row matches the database, so it starts UNCHANGED and saveLW leaves it alone
      // until it is edited.
      sp.setLWState(LWBase.LWStates.UNCHANGED);
      return sp;
   }

   /// <summary>
   /// Creates a list of SalesPrograms entities from a cursor from a query result
   /// </summary>
   /// 
   public static List<SalesPrograms> fillListFromCursor(IQueryResult qr)
   {
      // getRowCount only sizes the list up front; rows are still read one by one through moveNext.
      List<SalesPrograms> objectList = new ArrayList<>(qr.getRowCount());

      while (qr.moveNext())
         objectList.add(fillFromCursor(qr));

      // The cursor is closed here, so the caller must not use qr after this returns.
      qr.close();

      return objectList;
   }

   /// <summary>
   /// Loads and returns a list of all (based on the order by clause) SalesPrograms entities. 
   /// </summary>
   /// 
   public static List<SalesPrograms> loadAll(IDatabase db)
   {
      // Rows come back in priority order; priority is read as a char, so the ordering follows the
      // column's stored values.
      IQuery q = db.createQuery(SelectSalesPrograms + " ORDER BY SP.priority");

      IQueryResult qr = db.execQuery(q);

      return fillListFromCursor(qr);
   }

   /// <summary>
   /// Stores passed SalesPrograms entity in the database, inserting, updating or deleting as needed.
   /// </summary>
   /// 
   public static void saveLW(IDatabase db, SalesPrograms ent)
   {
      // The save runs on db through a plain BaseQuery, since this method is static and has no
      // instance of its own.
      BaseQuery bq = new BaseQuery(db);

      switch (ent.getLWState())
      {
         case NEW:
            {
               HashMap<String, Object> paramDic = new HashMap<>();
               paramDic.put("@active", ent.getactive());
               paramDic.put("@description", ent.getdescription());
               paramDic.put("@enddate", ent.getenddate());
               paramDic.put("@priority", ent.getpriority());
               paramDic.put("@smcomment", ent.getsmcomment());
               paramDic.put("@spid", ent.getspid());
               paramDic.put("@startdate", ent.getstartdate());
               paramDic.put("@title", ent.gettitle());

               // insertRow's long result is narrowed to int and becomes the entity's ROWID, so
               // later CHANGED or DELETED saves can find the row.
               ent.setROWID((int)bq.insertRow(InsertSalesPrograms, paramDic));
            }
            break;
         case CHANGED:
            {
               HashMap<String, Object> paramDic = new HashMap<>();
               paramDic.put("@active", ent.getactive());
               paramDic.put("@description", ent.getdescription());
               paramDic.put("@enddate", ent.getenddate());
               paramDic.put("@priority", ent.getpriority());
               paramDic.put("@smcomment", ent.getsmcomment());
               paramDic.put("@spid", ent.getspid());
               paramDic.put("@startdate", ent.getstartdate());
               paramDic.put("@title", ent.gettitle());
               // ROWID is only needed for UPDATE, where it selects the row in the WHERE clause.
               paramDic.put("@ROWID", ent.getROWID());

               bq.updateRow(UpdateSalesPrograms, paramDic);
            }
            break;
         case DELETED:
            // A delete needs only the ROWID and the table name; the other fields are ignored.
            bq.deleteRow(ent.getROWID(), "SalesPrograms");
            break;
         default:
            break;
      }

      // Every state, including DELETED, ends as UNCHANGED, so a second save of the same entity
      // does nothing.
      ent.setLWState(LWBase.LWStates.UNCHANGED);
   }

   /// <summary>
   /// Stores passed list of SalesPrograms entities in the database, inserting, updating or deleting as needed.
   /// </summary>
   /// 
   public static void saveLWList(IDatabase db, List<SalesPrograms> list)
   {
      // Deleted entries are collected first and removed only after the loop, because removing from
      // list while iterating it with for-each would throw ConcurrentModificationException.
      List<SalesPrograms> delList = new ArrayList<>();

      for (SalesPrograms sp : list)
      {
         // The DELETED check must come before saveLW, which resets the state to UNCHANGED.
         if (sp.getLWState() == LWBase.LWStates.DELETED)
            delList.add(sp);

         saveLW(db, sp);
      }

      for (int i = 0; i < delList.size(); i++)
         list.remove(delList.get(i));
   }

   /// <summary>
   /// Loads and returns a SalesPrograms entities for the passed in primary key.
   /// Returns null if not found.
   /// </summary>
   /// 
   public static SalesPrograms loadForSpid(IDatabase db, int spid)
   {
      SalesPrograms sp;
      IQuery q = db.createQuery(SelectSalesPrograms
               + " WHERE spid=@spid"
         );

      q.addParameter("@spid", spid);

      // execSingleResult is used on the assumption that spid is unique, so at most the first
      // matching row is read.
      IQueryResult qr = db.execSingleResult(q);

      if (qr.hasRows())
      {
         sp = fillFromCursor(qr);
         // The cursor is closed on both branches, including when no row matched.
         qr.close();
      }
      else
      {
         qr.close();
         sp = null;
      }

      return sp;
   }

}
