/*
 * Reads and writes ACSalesProgramsNotes rows. Static fillFromCursor and fillListFromCursor map
 * query results, and saveLW and saveLWList persist objects according to their LW state, as in the
 * sibling query classes. The instance loadBy overloads query through the inherited _db, so they
 * need a constructed ACSalesProgramsNotesQuery. The static methods instead take the database as a
 * parameter. Notes can be removed in two ways: deleteACSalesProgramsNotes deletes the matching
 * rows outright, while updateACSalesProgramsNotes keeps them and marks them void.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACSalesProgramsNotes;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

	public class ACSalesProgramsNotesQuery extends RSLBaseQuery
	{
		public ACSalesProgramsNotesQuery(IDatabase db)
		{
			super(db);
		}

		public static ACSalesProgramsNotes fillFromCursor(IQueryResult cursor)
		{
			// Argument order must match the ACSalesProgramsNotes constructor; acspid and acspnid
			// are both longs, so swapping them would compile unnoticed.
			ACSalesProgramsNotes retval = new ACSalesProgramsNotes(
					  cursor.getIntAt("ROWID"),
					  cursor.getIntAt("acid"),
					  cursor.getLongAt("acspid"),
					  cursor.getLongAt("acspnid"),
					  cursor.getCharAt("active"),
					  cursor.getDateTimeAt("enddate"),
					  cursor.getStringAt("note"),
					  cursor.getIntAt("officeid"),
					  cursor.getIntAt("officetype"),
					  cursor.getDateTimeAt("startdate"),
					  cursor.getCharAt("transType"));

			retval.setLWState(LWBase.LWStates.UNCHANGED);

			return retval;
		}

		public static List<ACSalesProgramsNotes> fillListFromCursor(IQueryResult cursor)
		{
			List<ACSalesProgramsNotes> retval = new ArrayList<ACSalesProgramsNotes>(cursor.getRowCount());

			while (cursor.moveNext())
			{
				retval.add(fillFromCursor(cursor));
			}

			cursor.close();

			return retval;
		}


		/**
		 * NEW inserts and stores the returned ROWID, CHANGED updates by ROWID, and DELETED calls
		 * the inherited deleteRow with the row's transType; the state is then reset to UNCHANGED
		 * in every case.
		 */
		public static void saveLW(IDatabase database, ACSalesProgramsNotes row)
		{
			BaseQuery query = new BaseQuery(database);
			HashMap<String, Object> args = null;

			switch (row.getLWState())
			{
				case NEW:
					args = new HashMap<String, Object>();
					args.put("@active", row.getactive());
					args.put("@note", row.getnote());
					args.put("@acid", row.getacid());
					args.put("@acspnid", row.getacspnid());
					args.put("@acspid", row.getacspid());
					args.put("@enddate", row.getenddate());
					args.put("@officeid", row.getofficeid());
					args.put("@officetype", row.getofficetype());
					args.put("@startdate", row.getstartdate());
					args.put("@transType", row.gettransType());
					// The generated key is cast to int before it is stored on the row.
					row.setROWID((int)query.insertRow(InsertACSalesProgramsNotes, args));
					break;

				case CHANGED:
					args = new HashMap<String, Object>();
					args.put("@active", row.getactive());
					args.put("@note", row.getnote());
					args.put("@acid", row.getacid());
					args.put("@acspid", row.getacspid());
					args.put("@acspnid", row.getacspnid());
					args.put("@enddate", row.getenddate());
					args.put("@officeid", row.getofficeid());
					args.put("@officetype", row.getofficetype());
					args.put("@startdate", row.getstartdate());
					args.put("@transType", row.gettransType());
					// ROWID is the only key in the update's WHERE clause; every other column is
					// overwritten with the object's current values.
					args.put("@ROWID", row.getROWID());

					query.updateRow(UpdateACSalesProgramsNotes, args);
					break;

				case DELETED:
					deleteRow(database, row.getROWID(), row.gettransType(), "ACSalesProgramsNotes");
					break;

				case UNCHANGED:
					break;
			}

			row.setLWState(LWBase.LWStates.UNCHANGED);
		}

		/**
		 * Deleted rows are removed only after the loop ends, so the for-each never modifies the
		 * list it is walking.
		 */
		public static void saveLWList(IDatabase database, List<ACSalesProgramsNotes> rows)
		{
			List<ACSalesProgramsNotes> deleted = new ArrayList<ACSalesProgramsNotes>();

			for(ACSalesProgramsNotes row : rows)
			{
				if(row.getLWState() == LWBase.LWStates.DELETED)
					deleted.add(row);

				saveLW(database, row);
			}

			for(int i = 0; i < deleted.size(); i++)
				rows.remove(deleted.get(i));
		}

		/**
		 * Matches on acid, office and active flag, and returns only notes with no program
		 * attached, meaning acspid is NULL or not positive.
		 */
		public List<ACSalesProgramsNotes> loadBy(int acid, int officeid, int officetypeid, boolean active)
		{
			IQuery query = _db.createQuery(SelectACSalesProgramsNotes + " WHERE (acid = @acid) AND (officeid = @officeid) AND " +
				    "(officetype = @officetypeid) AND (recordActive = @active) AND (acspid IS NULL OR acspid <= 0)");
			query.addParameter("@acid", acid);
			query.addParameter("@officeid", officeid);
			query.addParameter("@officetypeid", officetypeid);
			// The boolean is turned into the stored flag character so it compares against
			// recordActive.
			query.addParameter("@active", Utilities.boolean2DBFlagChar(active));
			return fillListFromCursor(_db.execQuery(query));
		}

          /**
           * Ignores both recordActive and acspid, so this overload returns active, voided,
           * program-linked and unlinked notes together.
           */
          public List<ACSalesProgramsNotes> loadBy(int acid, int officeid, int officetypeid)
          {
              IQuery query = _db.createQuery(SelectACSalesProgramsNotes + " WHERE (acid = @acid) AND (officeid = @officeid) AND " +
                "(officetype = @officetypeid)");
              query.addParameter("@acid", acid);
              query.addParameter("@officeid", officeid);
              query.addParameter("@officetypeid", officetypeid);
              return fillListFromCursor(_db.execQuery(query));
          }

		/**
		 * Returns only the notes tied to the given program id; unlike the first overload it does
		 * not match rows where acspid is NULL.
		 */
		public List<ACSalesProgramsNotes> loadBy(int acid, int officeid, int officetypeid, boolean active, long acspid)
		{
          IQuery query = _db.createQuery(SelectACSalesProgramsNotes + " WHERE (acid = @acid) AND (officeid = @officeid) AND " +
                "(officetype = @officetypeid) AND (recordActive = @active) AND (acspid = @acspid)");
			query.addParameter("@acid", acid);
			query.addParameter("@officeid", officeid);
			query.addParameter("@officetypeid", officetypeid);
			query.addParameter("@active", Utilities.boolean2DBFlagChar(active));
			query.addParameter("@acspid", acspid);
			return fillListFromCursor(_db.execQuery(query));
		}

          /**
           * Removes the matching rows entirely; all four keys must match for a row to be deleted.
           */
          public static void deleteACSalesProgramsNotes(IDatabase db, Long acspid, Long acspnid, int officeid, int officetype)
          {
              IQuery query = db.createQuery(DeleteBy);
              query.addParameter("@acspid", acspid);
              query.addParameter("@officeid", officeid);
              query.addParameter("@officetype", officetype);
              query.addParameter("@acspnid", acspnid);

              db.execNonQuery(query);
          }

		/**
		 * Keeps the matching rows but sets their transType to the Delete code and recordActive to
		 * 'N'.
		 */
		public static void updateACSalesProgramsNotes(IDatabase db, Long acspid, Long acspnid, int officeid, int officetype)
		{
			IQuery query = db.createQuery(updateVoidStatus);
			query.addParameter("@acspid", acspid);
			query.addParameter("@officeid", officeid);
			query.addParameter("@officetype", officetype);
			query.addParameter("@acspnid", acspnid);
			query.addParameter("@tt", TransactionType.Delete.Code);
			query.addParameter("@active", 'N');

			db.execNonQuery(query);
		}

		public static final String
		SelectACSalesProgramsNotes =
			"SELECT ROWID AS ROWID,acid AS acid,acspid AS acspid,acspnid AS acspnid,recordActive AS active,enddate AS enddate,note AS note,officeid AS officeid,officetype AS officetype,startdate AS startdate,transType AS transType FROM ACSalesProgramsNotes as ACSPN ";

		/**
		 * ROWID is not supplied; the database generates it.
		 */
		public static final String
		InsertACSalesProgramsNotes =
          " INSERT INTO ACSalesProgramsNotes (recordActive,note,acid,acspnid,acspid,enddate,officeid,officetype,startdate,transType) VALUES (@active,@note,@acid,@acspnid,@acspid,@enddate,@officeid,@officetype,@startdate,@transType)";

		public static final String
		UpdateACSalesProgramsNotes =
			" UPDATE ACSalesProgramsNotes SET recordActive=@active,note=@note,acid=@acid,acspnid=@acspnid,acspid=@acspid,enddate=@enddate,officeid=@officeid,officetype=@officetype,startdate=@startdate,transType=@transType WHERE ROWID = @ROWID";

		/**
		 * Uses the same four-key match as DeleteBy, but changes only the two status columns.
		 */
		private static final String
		updateVoidStatus = "UPDATE ACSalesProgramsNotes SET transType = @tt, recordActive = @active WHERE " +
					"(acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acspnid = @acspnid)";

        /**
         * Hard delete used by deleteACSalesProgramsNotes; unlike saveLW's DELETED path, it matches
         * by the business keys rather than by ROWID.
         */
        private static final String
        DeleteBy =
          "DELETE FROM ACSalesProgramsNotes WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acspnid = @acspnid)";
	}
