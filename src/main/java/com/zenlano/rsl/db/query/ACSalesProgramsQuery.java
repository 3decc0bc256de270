/*
 * Maps rows of the ACSalesPrograms table to ACSalesPrograms entities and writes them back, binding
 * @-named parameters through IQuery or a parameter map. Every loader extends one shared SELECT
 * whose column aliases fillFromCursor reads by name, and fillListFromCursor turns a whole result
 * into a list and closes it. Saving follows each entity's LW state: saveLW chooses insert, update
 * or delete and then marks the entity UNCHANGED, and saveLWList applies this to a whole list. The
 * remaining methods act on rows picked by acspid, office id and office type, including a cascade
 * that removes or deactivates a sales program along with its selling messages and notes.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACSalesPrograms;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACSalesProgramsQuery extends RSLBaseQuery
{
    /**
     * Base SELECT that each loader extends with its own WHERE clause, which is why it ends with
     * the table alias and a trailing space. recordActive is aliased to active, the name
     * fillFromCursor reads, so renaming an alias here needs the matching change there.
     */
    public static final String SelectACSalesPrograms = "SELECT ROWID AS ROWID," + "acid AS acid,"
            + "acspid AS acspid," + "recordActive AS active," + "closed AS closed,"
            + "closeddate AS closeddate," + "enddate AS enddate," + "introduced AS introduced,"
            + "introductiondate AS introductiondate," + "officeid AS officeid," + "officetype AS officetype,"
            + "spid AS spid," + "startdate AS startdate," + "transType AS transType"
            + " FROM ACSalesPrograms as ACSP ";

    /**
     * Columns and parameters pair up in the same order. ROWID is left out because the database
     * assigns it, and saveLW reads it back from insertRow.
     */
    public static final String InsertACSalesPrograms = " INSERT INTO ACSalesPrograms (recordActive,acid,acspid,closed,closeddate,enddate,introduced,introductiondate,officeid,officetype,spid,startdate,transType) VALUES (@active,@acid,@acspid,@closed,@closeddate,@enddate,@introduced,@introductiondate,@officeid,@officetype,@spid,@startdate,@transType)";

    /**
     * Overwrites every column of the single row matched by ROWID, so the entity must hold a ROWID
     * from a load or an earlier insert.
     */
    public static final String UpdateACSalesPrograms = " UPDATE ACSalesPrograms SET recordActive=@active,acid=@acid,acspid=@acspid,closed=@closed,closeddate=@closeddate,enddate=@enddate,introduced=@introduced,introductiondate=@introductiondate,officeid=@officeid,officetype=@officetype,spid=@spid,startdate=@startdate,transType=@transType WHERE ROWID = @ROWID";

    public ACSalesProgramsQuery(IDatabase database)
    {
        super(database);
    }

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto a row. The
     * state is set after all setters, so the entity comes back UNCHANGED and saveLW will not write
     * it until it is edited.
     */
    public static ACSalesPrograms fillFromCursor(IQueryResult cursor)
    {
        ACSalesPrograms al = new ACSalesPrograms();
        al.setROWID(cursor.getIntAt("ROWID"));
        al.setacid(cursor.getIntAt("acid"));
        al.setacspid(cursor.getLongAt("acspid"));
        al.setactive(cursor.getCharAt("active"));
        al.setclosed(cursor.getIntAt("closed"));
        al.setcloseddate(cursor.getDateTimeAt("closeddate"));
        al.setenddate(cursor.getDateTimeAt("enddate"));
        al.setintroduced(cursor.getIntAt("introduced"));
        al.setintroductiondate(cursor.getDateTimeAt("introductiondate"));
        al.setofficeid(cursor.getIntAt("officeid"));
        al.setofficetype(cursor.getIntAt("officetype"));
        al.setspid(cursor.getIntAt("spid"));
        al.setstartdate(cursor.getDateTimeAt("startdate"));
        al.settransType(cursor.getCharAt("transType"));

        al.setLWState(LWBase.LWStates.UNCHANGED);
        return al;
    }

    /**
     * Fills one entity per row, starting from before the first row, and closes the cursor before
     * returning, so the caller cannot reuse it. The list is presized to the row count, and an
     * empty result gives an empty list.
     */
    public static List<ACSalesPrograms> fillListFromCursor(IQueryResult cursor)
    {
        List<ACSalesPrograms> list = new ArrayList<ACSalesPrograms>(cursor.getRowCount());
        while (cursor.moveNext())
        {
            list.add(ACSalesProgramsQuery.fillFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every row, including those whose recordActive is not 'Y'.
     */
    public static List<ACSalesPrograms> loadAll(IDatabase db)
    {
        return fillListFromCursor(db.execQuery(db.createQuery(SelectACSalesPrograms)));
    }

    /**
     * Filters only by office id and type with no recordActive check, so rows soft-deleted by
     * deleteACSalesRecords are returned too.
     */
    public static List<ACSalesPrograms> loadByOfficeID(IDatabase db, int ofType, int ofid)
    {
        IQuery query = db.createQuery(SelectACSalesPrograms + " WHERE officeid=@oid AND officetype=@ot");

        query.addParameter("@oid", ofid);
        query.addParameter("@ot", ofType);

        return fillListFromCursor(db.execQuery(query));
    }

    /**
     * NEW inserts the row and stores the generated ROWID on the entity, CHANGED updates by ROWID,
     * DELETED passes ROWID, transaction type and table name to the inherited deleteRow, and any
     * other state writes nothing.
     */
    public static void saveLW(IDatabase db, ACSalesPrograms e)
    {
        BaseQuery query = new BaseQuery(db);

        switch (e.getLWState())
        {
        case NEW:
        {
            Map<String, Object> insertParams = new HashMap<String, Object>();

            insertParams.put("@active", e.getactive());
            insertParams.put("@acid", e.getacid());
            insertParams.put("@acspid", e.getacspid());
            insertParams.put("@enddate", e.getenddate());
            insertParams.put("@closed", e.getclosed());
            insertParams.put("@closeddate", e.getcloseddate());
            insertParams.put("@spid", e.getspid());
            insertParams.put("@introduced", e.getintroduced());
            insertParams.put("@introductiondate", e.getintroductiondate());
            insertParams.put("@officeid", e.getofficeid());
            insertParams.put("@officetype", e.getofficetype());
            insertParams.put("@spid", e.getspid());
            insertParams.put("@startdate", e.getstartdate());
            insertParams.put("@transType", e.gettransType());

            // The generated key is narrowed to int to fit the ROWID field.
            e.setROWID((int) query.insertRow(InsertACSalesPrograms, insertParams));
            break;
        }
        case CHANGED:
        {
            Map<String, Object> insertParams = new HashMap<String, Object>();

            insertParams.put("@active", e.getactive());
            insertParams.put("@acid", e.getacid());
            insertParams.put("@acspid", e.getacspid());
            insertParams.put("@enddate", e.getenddate());
            insertParams.put("@closed", e.getclosed());
            insertParams.put("@closeddate", e.getcloseddate());
            insertParams.put("@spid", e.getspid());
            insertParams.put("@introduced", e.getintroduced());
            insertParams.put("@introductiondate", e.getintroductiondate());
            insertParams.put("@officeid", e.getofficeid());
            insertParams.put("@officetype", e.getofficetype());
            insertParams.put("@spid", e.getspid());
            insertParams.put("@startdate", e.getstartdate());
            insertParams.put("@transType", e.gettransType());
            insertParams.put("@ROWID", e.getROWID());

            query.updateRow(UpdateACSalesPrograms, insertParams);
            break;
        }

        case DELETED:
        {

            deleteRow(db, e.getROWID(), e.gettransType(), "ACSalesPrograms");
            break;
        }

        default:
            break;
        }

        // Reached after every branch, including default, so even a DELETED entity ends UNCHANGED
        // and a second save does not repeat the write.
        e.setLWState(LWBase.LWStates.UNCHANGED);
    }

    /**
     * Saves each entity in order, then drops from the caller's list those that were DELETED before
     * saving. For example, a list of three holding one DELETED item gets three saves and ends with
     * two elements. The list passed in must support remove.
     */
    public static void saveLWList(IDatabase db, List<ACSalesPrograms> list)
    {
        // Removal waits for a second loop because removing from the list inside the for-each over
        // it would throw ConcurrentModificationException.
        List<ACSalesPrograms> rowsToDelete = new ArrayList<ACSalesPrograms>();
        for (ACSalesPrograms item : list)
        {
            if (item.getLWState() == LWBase.LWStates.DELETED) // Can't save this object. It's state disappears after it is saved.
            {
                rowsToDelete.add(item);
            }
            ACSalesProgramsQuery.saveLW(db, item);
        }
        for (int i = 0; i < rowsToDelete.size(); i++) // However, this is still in the list that the interface uses for display that next time it is displayed.
        {
            // remove(Object) drops the first element equal to the recorded item.
            list.remove(rowsToDelete.get(i)); // Thus, we use a foreach/for combination to remove the rows from the list.
        }
    }
    
    /**
     * Unlike loadByOfficeID, returns only rows whose recordActive is 'Y'; acspid is bound as a
     * long.
     */
    public static List<ACSalesPrograms> loadByAcspid(IDatabase db, long acspid, int officeid, int officetype)
    {
        IQuery query = db.createQuery(SelectACSalesPrograms + " WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (recordActive = 'Y')");
        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officetype);

        return fillListFromCursor(db.execQuery(query));
    }

    /**
     * Returns the cursor of transType and spid unread and unclosed, so the caller must step
     * through it and close it. No recordActive filter is applied.
     */
    public static IQueryResult getTransTypeForSpid(IDatabase db, int officeType, int officeid, Long acspid)
    {
        IQuery query = db
                .createQuery("SELECT transType, spid FROM ACSalesPrograms WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

        query.addParameter("@acspid", acspid);
        
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officeType);

        return db.execQuery(query);
    }

    /**
     * Sets introduced to 1, the introduction date and the given transaction type on active rows of
     * one program. The third argument binds to officeid and the fourth to officetype, the same
     * order loadByAcspid uses.
     */
    public static void updateIntroduction(IDatabase d, Long acspid, int over, int ofid, char tt)
    {
        IQuery query = d.createQuery("UPDATE ACSalesPrograms SET introduced = @introduced, introductiondate = @introdate, transType = @tt WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (recordActive='Y')");
        query.addParameter("@introduced", 1);
        // The stored date is whatever a newly constructed HDateTime holds.
        query.addParameter("@introdate", new HDateTime());
        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", over);
        query.addParameter("@officetype", ofid);
        query.addParameter("@tt", tt);

        d.execNonQuery(query);
    }

    /**
     * Works like updateIntroduction but writes closeValue into closed and a new HDateTime into
     * closeddate, again only on rows whose recordActive is 'Y'. The third argument binds to
     * officeid and the fourth to officetype.
     */
    public static void updateClosed(IDatabase d, Long acspid, int over, int ofid, char tt, int closeValue)
    {
        IQuery query = d.createQuery("UPDATE ACSalesPrograms SET closed = @closed, closeddate = @closeddate, transType = @tt WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (recordActive='Y')");
        query.addParameter("@closed", closeValue);
        query.addParameter("@closeddate", new HDateTime());
        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", over);
        query.addParameter("@officetype", ofid);
        query.addParameter("@tt", tt);

        d.execNonQuery(query);
    }

    /**
     * Removes a sales program for one office together with its selling messages and notes. Rows
     * whose transaction type is still Add are deleted outright, while other rows are kept, flagged
     * Delete and set inactive.
     */
    public static void deleteACSalesRecords(IDatabase db, Long acspid, int officeid, int officetype)
    {
        IQueryResult something;
        IQuery query;

        query = db.createQuery("SELECT transType, spid FROM ACSalesPrograms WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officetype);

        something = db.execQuery(query);

        // Written into recordActive by each soft-delete branch below.
        Character selected_no = 'N';

        // Only the first returned row's transaction type is read, and its decision applies to all
        // matching program rows. For example, if the first row is Add, every row with that acspid
        // and office is deleted, even ones carrying another type.
        if (something.hasRows())
        {
            something.moveNext();

            Character currentTT = something.getCharAt(0);
            TransactionType transType = TransactionType.transTypeDBStringToEnum(currentTT);

            // Any type other than Add, including Delete, falls to the soft-delete branch.
            TransactionType newTT = ((transType == TransactionType.Add) ? TransactionType.Add : TransactionType.Update);

            if (newTT == TransactionType.Add)
            {
                // If newTT is an add, just delete.
                query = db.createQuery("DELETE FROM ACSalesPrograms WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

                query.addParameter("@acspid", acspid);
                query.addParameter("@officeid", officeid);
                query.addParameter("@officetype", officetype);

                db.execNonQuery(query);
            }
            else
            {
                // Only rows with closed=0 and introduced=0 are flagged, so closed or introduced
                // rows keep their type and stay active.
                query = db.createQuery("UPDATE ACSalesPrograms SET transType = @tt, recordActive = @active WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (closed=0) AND (introduced=0)");

                query.addParameter("@acspid", acspid);
                query.addParameter("@officeid", officeid);
                query.addParameter("@officetype", officetype);
                query.addParameter("@tt", TransactionType.Delete.Code);
                query.addParameter("@active", selected_no);

                db.execNonQuery(query);
            }

            something.close();
        }

        // Messages and notes are handled whether or not a program row was found above.
        query = db.createQuery("SELECT transType, acsmid FROM ACSellingMessages WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officetype);

        IQueryResult messages = db.execQuery(query);
        
        if (messages.hasRows())
        {
            // Each message is decided by its own transaction type and targeted by the acsmid read
            // from column 1.
            while (messages.moveNext())
            {

                Character currentTT = messages.getCharAt(0);
                TransactionType transType = TransactionType.transTypeDBStringToEnum(currentTT);
                int id = messages.getIntAt(1);

                if (transType == TransactionType.Add)
                {
                    query = db.createQuery("DELETE FROM ACSellingMessages WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acsmid = @acsmid)");

                    query.addParameter("@acspid", acspid);
                    query.addParameter("@officeid", officeid);
                    query.addParameter("@officetype", officetype);
                    query.addParameter("@acsmid", id);

                    db.execNonQuery(query);
                }
                else
                {
                    query = db.createQuery("UPDATE ACSellingMessages SET transType = @tt, recordActive = @active WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acsmid = @acsmid)");

                    query.addParameter("@acspid", acspid);
                    query.addParameter("@officeid", officeid);
                    query.addParameter("@officetype", officetype);
                    query.addParameter("@tt", TransactionType.Delete.Code);
                    query.addParameter("@active", selected_no);
                    query.addParameter("@acsmid", id);

                    db.execNonQuery(query);
                }
            }

            messages.close();
        }

        // Notes follow the same per-row rule as messages, keyed by acspnid. Unlike the program
        // update, there is no closed or introduced condition here.
        query = db.createQuery("SELECT transType, acspnid FROM ACSalesProgramsNotes WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officetype);

        IQueryResult notes = db.execQuery(query);

        if (notes.hasRows())
        {
            while (notes.moveNext())
            {

                Character currentTT = notes.getCharAt(0);
                TransactionType transType = TransactionType.transTypeDBStringToEnum(currentTT);
                int id = notes.getIntAt(1);

                if (transType == TransactionType.Add)
                {
                    query = db.createQuery("DELETE FROM ACSalesProgramsNotes WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acspnid = @acspnid)");

                    query.addParameter("@acspid", acspid);
                    query.addParameter("@officeid", officeid);
                    query.addParameter("@officetype", officetype);
                    query.addParameter("@acspnid", id);

                    db.execNonQuery(query);
                }
                else
                {
                    query = db.createQuery("UPDATE ACSalesProgramsNotes SET transType = @tt, recordActive = @active WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype) AND (acspnid = @acspnid)");

                    query.addParameter("@acspid", acspid);
                    query.addParameter("@officeid", officeid);
                    query.addParameter("@officetype", officetype);
                    query.addParameter("@acspnid", id);
                    query.addParameter("@tt", TransactionType.Delete.Code);
                    query.addParameter("@active", selected_no);

                    db.execNonQuery(query);
                }
            }

            notes.close();
        }
    }

    /**
     * Hard-deletes every program row for this acspid and office regardless of transaction type,
     * closed or introduced. This method issues no statement against ACSellingMessages or
     * ACSalesProgramsNotes.
     */
    public static void unintroduceSalesProgram(IDatabase db, Long acspid, int officeid, int officetype)
    {
        IQuery query;

        query = db.createQuery("DELETE FROM ACSalesPrograms WHERE (acspid = @acspid) AND (officeid = @officeid) AND (officetype = @officetype)");

        query.addParameter("@acspid", acspid);
        query.addParameter("@officeid", officeid);
        query.addParameter("@officetype", officetype);
        
        db.execNonQuery(query);
    }
}
