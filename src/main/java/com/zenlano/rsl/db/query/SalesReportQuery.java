/*
 * Holds the SQL behind a sales report on one sales program, and static methods that bind named
 * parameters and hand back the raw IQueryResult. No rows are mapped to entities here, so the
 * caller must step through each returned cursor and close it. The four queries give the program's
 * header fields by spid, its active selling messages with one office's presentation status, its
 * selling-material descriptions, and the notes one office keeps for an office-program link.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

public class SalesReportQuery extends BaseQuery
   {
      public static final String SelectSalesPrograms = "SELECT title, description, smcomment, startdate, enddate "
                                       + "FROM SalesPrograms "
                                       + "WHERE (spid = @spid)";
      /**
       * The office, type and acspid filters sit in the ON clause of the LEFT OUTER JOIN, so every
       * active message of the program is returned even when that office has no ACSellingMessages
       * row for it; presented and presenteddate then come back null. Moving those tests into WHERE
       * would drop the messages that office has not presented.
       */
      public static final String SelectSellingMessages = "SELECT acsm.presented, acsm.presenteddate, sm.message "
                                         + "FROM SellingMessages sm "
                                         + "LEFT OUTER JOIN ACSellingMessages acsm ON "
                                            + "(sm.smid = acsm.smid) AND "
                                            + "(acsm.officeid = @officeid) AND "
                                            + "(acsm.officetype = @officetype) AND "
                                            + "(acsm.acspid = @acspid) "
                                         + "WHERE (sm.spid = @spid) AND "
                                         + "(sm.active = 'Y') "
                                         + "ORDER BY sm.sortorder ASC";
      
      public static final String SelectSellingMessageDesc = "SELECT description "
                                            + "FROM SellingMaterials "
                                            + "WHERE (spid = @spid)";


      public static final String SelectSalesProgramNotes = "SELECT note FROM ACSalesProgramsNotes "
                                                + "WHERE (acspid = @acspid) AND "
                                                + "(officeid = @groupid) AND "
                                                + "(officetype = @grouptype)";

      public SalesReportQuery(IDatabase db) { super(db); }


      public static IQueryResult getSalesPrograms(IDatabase db, int spid)
      {
         IQuery q = db.createQuery(SelectSalesPrograms);
         q.addParameter("@spid", spid);

         return db.execQuery(q);
      }

      /**
       * Parameters are bound by name, so the order of the addParameter calls does not matter; each
       * name must match its @ placeholder in SelectSellingMessages exactly.
       */
      public static IQueryResult getSellingMessages(IDatabase db, int officeid, int officetype, Long acspid, int spid)
      {
         IQuery q = db.createQuery(SelectSellingMessages);

         q.addParameter("@officeid", officeid);
         q.addParameter("@officetype", officetype);
         q.addParameter("@acspid", acspid);
         q.addParameter("@spid", spid);

         return db.execQuery(q);
      }

      public static IQueryResult getSellingMessageDesc(IDatabase db, int spid)
      {
         IQuery q = db.createQuery(SelectSellingMessageDesc);
         q.addParameter("@spid", spid);

         return db.execQuery(q);
      }


      public static IQueryResult getSalesProgramNotes(IDatabase db, int groupid, int grouptype, Long acspid)
      {
         IQuery q = db.createQuery(SelectSalesProgramNotes);

         q.addParameter("@acspid", acspid);
         q.addParameter("@groupid", groupid);
         q.addParameter("@grouptype", grouptype);

         return db.execQuery(q);
      }

   }
