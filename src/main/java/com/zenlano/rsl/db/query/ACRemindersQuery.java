/*
 * Loads and saves ACReminders rows. The load methods append a WHERE clause to SelectACReminders,
 * bind parameters and turn the result into objects through fillFromCursor or fillListFromCursor.
 * The save methods go the other way: saveLW picks insert, update or delete from each object's LW
 * state, and then resets that state to UNCHANGED. saveLWList applies saveLW to a whole list and
 * drops the deleted rows from it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACReminders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ACRemindersQuery extends RSLBaseQuery
{
   public ACRemindersQuery(IDatabase db)
   {
      super(db);
   }

   /**
    * Maps the current cursor row by column alias; "active" is the recordActive column aliased in
    * SelectACReminders.
    */
   public static ACReminders fillFromCursor(IQueryResult cursor)
   {
      ACReminders retval = new ACReminders(
                  cursor.getIntAt("ROWID"),
                  cursor.getIntAt("acid"),
                  cursor.getCharAt("active"),
                  cursor.getStringAt("description"),
                  cursor.getDateTimeAt("rdate"),
                  cursor.getLongAt("rid"),
                  cursor.getCharAt("transType"));

      retval.setLWState(LWBase.LWStates.UNCHANGED);

      return retval;
   }

   public static List<ACReminders> fillListFromCursor(IQueryResult cursor)
   {
      List<ACReminders> retval = new ArrayList<ACReminders>(cursor.getRowCount());

      while (cursor.moveNext())
      {
         retval.add(fillFromCursor(cursor));
      }

      cursor.close();

      return retval;
   }


   /**
    * NEW rows are inserted and receive the database-assigned ROWID, CHANGED rows are updated by
    * ROWID, and DELETED rows are handed to the inherited deleteRow together with their transType
    * and the table name.
    */
   public static void saveLW(IDatabase database, ACReminders row)
   {
      BaseQuery query = new BaseQuery(database);
      HashMap<String, Object> args = null;

      switch(row.getLWState())
      {
         case NEW:
            args = new HashMap<String, Object>();
            args.put("@acid", row.getacid());
            args.put("@active", row.getactive());
            args.put("@description", row.getdescription());
            args.put("@rdate", row.getrdate());
            args.put("@rid", row.getrid());
            args.put("@transType", row.gettranstype());
            // The generated key is narrowed to int, so values beyond Integer.MAX_VALUE would not
            // survive the cast.
            row.setROWID((int)query.insertRow(InsertACReminders, args));
            break;

         case CHANGED:
            args = new HashMap<String, Object>();
            args.put("@ROWID", row.getROWID());
            args.put("@acid", row.getacid());
            args.put("@active", row.getactive());
            args.put("@description", row.getdescription());
            args.put("@rdate", row.getrdate());
            args.put("@rid", row.getrid());
            args.put("@transType", row.gettranstype());
            query.updateRow(UpdateACReminders, args);
            break;

         case DELETED:
            deleteRow(database, row.getROWID(), row.gettranstype(), "ACReminders");
            break;

         case UNCHANGED:
            break;
      }

      // The state is reset whatever branch ran, so calling saveLW twice on a NEW row inserts it
      // only once.
      row.setLWState(LWBase.LWStates.UNCHANGED);
   }

   /**
    * Deleted rows are gathered first and removed after the loop, because removing from the list
    * inside the for-each would throw ConcurrentModificationException.
    */
   public static void saveLWList(IDatabase database, List<ACReminders> rows)
   {
      List<ACReminders> deleted = new ArrayList<ACReminders>();

      for (ACReminders row : rows)
      {
         if(row.getLWState() == LWBase.LWStates.DELETED)
            deleted.add(row);

         saveLW(database, row);
      }

      for (int i = 0; i < deleted.size(); i++)
         rows.remove(deleted.get(i));
   }
   public static List<ACReminders> loadForDate(IDatabase database, HDateTime date)
   {
       // Truncating to midnight and adding one day gives a half-open window; for a date at 14:30,
       // the query covers 00:00 that day up to, but not including, 00:00 the next day.
       HDateTime startdate = date.setTimePartZero();
       HDateTime edate = startdate.add(Calendar.DATE, 1);

       final String sql = SelectACReminders + " WHERE rdate >= @startDate AND rdate < @endDate AND recordActive = 'Y' ORDER BY rdate";

       IQuery query = database.createQuery(sql);
       query.addParameter("@startDate", startdate);
       query.addParameter("@endDate", edate);
       return fillListFromCursor(database.execQuery(query));
   }

   /**
    * Deletes straight away through deleteRow, without looking at or changing the row's LW state.
    */
   public static void deleteRecord(IDatabase database, ACReminders row)
   {
       deleteRow(database,row.getROWID(),row.gettranstype(),"ACReminders");
   }

   /**
    * Returns active reminders in whatever order the database yields, since no ORDER BY is added.
    */
   public static List<ACReminders> loadAll(IDatabase database)
   {
       final String sql = SelectACReminders + " WHERE recordActive = 'Y'";

       IQuery query = database.createQuery(sql);
       return fillListFromCursor(database.execQuery(query));
   }

   public static List<ACReminders> loadForDateRange(IDatabase database, HDateTime startdate, HDateTime enddate)
   {

       // Both bounds are truncated to midnight and the end is exclusive, so reminders on the end
       // date's own day are left out; equal start and end dates give an empty list.
       HDateTime startDate = startdate.setTimePartZero();
       HDateTime endDate = enddate.setTimePartZero();

       final String sql = SelectACReminders + " WHERE (rdate >= @startDate AND rdate < @endDate AND recordActive='Y') ORDER BY rdate";

       IQuery query = database.createQuery(sql);
       query.addParameter("@startDate", startDate);
       query.addParameter("@endDate", endDate);
       return fillListFromCursor(database.execQuery(query));
   }

   /**
    * Returns null when no reminder has the given rid; otherwise only the single row from
    * execSingleResult is mapped.
    */
   public static ACReminders loadForID(IDatabase database, Long rid)
   {
       final String sql = SelectACReminders + " WHERE rid = @rid";

       IQuery query = database.createQuery(sql);
       query.addParameter("@rid", rid);

       IQueryResult result = database.execSingleResult(query);

       ACReminders retval = null;
       if (result.hasRows())
           retval = fillFromCursor(result);

       // The result is closed on both paths, whether a row was found or not.
       result.close();

       return retval;
   }


   //*** QUERY CONSTANTS ***/

   public static final String
   SelectACReminders =
      "SELECT ROWID AS ROWID,acid AS acid,recordActive AS active,description AS description,rdate AS rdate,rid AS rid,transType AS transType FROM ACReminders as ACR ";

    /**
     * ROWID is left out of the column list; the database assigns it and insertRow returns it to
     * saveLW.
     */
    public static final String
   InsertACReminders =
      " INSERT INTO ACReminders ( acid,recordActive,description,rdate,rid,transType) VALUES (@acid,@active,@description,@rdate,@rid,@transType)";

    /**
     * Rewrites every column, rid included, for the one row whose ROWID matches.
     */
    public static final String
   UpdateACReminders =
      " UPDATE ACReminders SET acid = @acid,recordActive = @active,description = @description,rdate = @rdate,rid = @rid,transType = @transType WHERE ROWID = @ROWID";

}
