/*
 * Reads and writes rows of the CalendarEventSync table, mapping each row to a CalendarEventSync
 * object whose LW state decides what gets written. Single objects go through saveLW with named
 * parameters. Lists go through saveLWList, which splits items by state, sends inserts and updates
 * as raw SQL text in batches of up to 200, and then runs one delete statement. Cursor readers
 * build objects marked UNCHANGED and close the cursor they consume. Every method is static, and
 * the constructor only hands the database to BaseQuery.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CalendarEventSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarEventSyncQuery extends BaseQuery {

    /**
     * %s is filled with a comma-joined list of EventID values, so one statement removes every row
     * whose EventID appears in that list.
     */
    private static final String BulkDeleteCalendarSync = "DELETE FROM CalendarEventSync WHERE EventID in (%s)";
    /**
     * Each further row of a batch is added as another SELECT, so a batch reads INSERT ... SELECT
     * a,b,c,d, then UNION ALL SELECT e,f,g,h, with one row per line.
     */
    private static final String BulkInsertBatchCont = "UNION ALL SELECT ";
    private static final String BulkInsertBatchStart = "INSERT INTO CalendarEventSync (EventID, EventType, RslEventID, SyncDate) SELECT ";
    /**
     * Filled by String.format with literal values, where null fields become the NULL text; a batch
     * joins several of these with ';' and a newline.
     */
    private static final String BulkUpdateCalendarSync = "UPDATE CalendarEventSync SET EventID=%s,EventType=%s,RslEventID=%s,SyncDate=%s WHERE ROWID = %s";
    public static final String InsertCalendarSync = " INSERT INTO CalendarEventSync (EventID, EventType, RslEventID, SyncDate) VALUES (@EventID, @EventType, @RslEventID, @SyncDate)";
    /**
     * Written in place of a null field so the raw SQL text carries a SQL NULL.
     */
    private static final String NullString = "NULL";
    /**
     * Ends with a space after the alias so callers can append a WHERE clause directly.
     */
    public static final String SelectCalendarSync = "SELECT ROWID AS ROWID, EventID AS EventID, EventType AS EventType, RslEventID AS RslEventID, SyncDate AS SyncDate FROM CalendarEventSync as CS ";
    public static final String UpdateCalendarSync = " UPDATE CalendarEventSync SET EventID=@EventID, EventType=@EventType, RslEventID=@RslEventID, SyncDate=@SyncDate WHERE ROWID = @ROWID";
    private static final Character Comma = ',';
    private static final Character NewLine = '\n';
    private static final Character SemiColon = ';';
    /**
     * Number of rows sent per execRawMultiple call, so 450 items go out as 200, 200 and 50.
     */
    private static final Integer MAX_BATCH_SIZE = 200;


    public CalendarEventSyncQuery(IDatabase db) {
        super(db);
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first. The object is marked UNCHANGED, so a later save writes nothing until the object is
     * edited.
     */
    public static CalendarEventSync fillFromCursor(IQueryResult cursor) {
        CalendarEventSync newLW = new CalendarEventSync(cursor.getIntAt("ROWID"),
            cursor.getLongAt("EventID"),
            cursor.getIntAt("EventType"),
            cursor.getLongAt("RSLEventID"),
            cursor.getDateTimeAt("SyncDate"));
        newLW.setLWState(CalendarEventSync.LWStates.UNCHANGED);
        return newLW;
    }
    /**
     * Walks every remaining row and then closes the cursor, so the cursor can't be used after this
     * returns; a result with no rows gives an empty list.
     */
    public static List<CalendarEventSync> fillListFromCursor(IQueryResult cursor) {
        List<CalendarEventSync> newLW = new ArrayList<CalendarEventSync>();
        while (cursor.moveNext()) {
            newLW.add(fillFromCursor(cursor));
        }
        cursor.close();
        return newLW;
    }

    /**
     * Writes one object by its state: NEW inserts it and stores the returned id, narrowed to int,
     * as ROWID; CHANGED updates the row at ROWID; DELETED removes the row by ROWID. Whatever the
     * state, including states the switch does not list, the object ends up UNCHANGED.
     */
    public static void saveLW(IDatabase db, CalendarEventSync newLW) {
        BaseQuery query = new BaseQuery(db);
        switch (newLW.getLWState()) {
            case NEW:
                HashMap<String, Object> paramsForInsert = new HashMap<String, Object>();
                paramsForInsert.put("@EventID", newLW.getEventID());
                paramsForInsert.put("@EventType", newLW.getEventType());
                paramsForInsert.put("@RslEventID", newLW.getRSLEventID());
                paramsForInsert.put("@SyncDate", newLW.getSyncDate());
                newLW.setROWID((int)query.insertRow(InsertCalendarSync, paramsForInsert));
                break;
            case CHANGED:
                HashMap<String, Object> paramsForUpdate = new HashMap<String, Object>();
                paramsForUpdate.put("@EventID", newLW.getEventID());
                paramsForUpdate.put("@EventType", newLW.getEventType());
                paramsForUpdate.put("@RslEventID", newLW.getRSLEventID());
                paramsForUpdate.put("@SyncDate", newLW.getSyncDate());
                paramsForUpdate.put("@ROWID", newLW.getROWID());
                query.updateRow(UpdateCalendarSync, paramsForUpdate);
                break;
            case DELETED:
                // An object that was never saved has no ROWID, so there is no row to remove.
                if (newLW.getROWID() != null) {
                    CalendarEventSyncQuery.deleteRow(db, newLW.getROWID());
                }
                break;
        }
        newLW.setLWState(LWBase.LWStates.UNCHANGED);
    }
    /**
     * Delegates to the deleteRow of a CalendarSyncQuery instance and passes this table's name, so
     * the row is removed from CalendarEventSync.
     */
    private static void deleteRow(IDatabase db, int rowId) {
        CalendarSyncQuery query = new CalendarSyncQuery(db);
        query.deleteRow(rowId, "CalendarEventSync");
    }

    /**
     * Does nothing when the database is null or not open.
     */
    public static void removeAll(IDatabase db){
        if(db != null && db.isOpen())
            db.execNonQuery(db.createQuery("DELETE FROM CalendarEventSync"));
    }

    public static List<CalendarEventSync> loadAll(IDatabase db) {
        IQuery query = db.createQuery(SelectCalendarSync);
        IQueryResult cursor = db.execQuery(query);
        return fillListFromCursor(cursor);
    }

    /**
     * Looks up a row by the pair of RslEventID and EventType and returns null when no row matches;
     * the cursor is closed either way.
     */
    public static CalendarEventSync load(Long rslEventID, Integer eventType, IDatabase db) {
        CalendarEventSync result = null;
        IQuery query = db.createQuery(SelectCalendarSync + " WHERE RslEventID = @RslEventID AND EventType = @EventType");
        query.addParameter("@RslEventID", rslEventID);
        query.addParameter("@EventType", eventType);
        IQueryResult cursor = db.execSingleResult(query);
        if (cursor.hasRows()) {
            result = fillFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Sorts items by state into three lists and ignores any other state, then runs inserts,
     * updates and deletes in that order.
     */
    public static void saveLWList(IDatabase db, List<CalendarEventSync> newLW) {
        List<CalendarEventSync> itemsForInsert = new ArrayList<CalendarEventSync>();
        List<CalendarEventSync> itemsForUpdate = new ArrayList<CalendarEventSync>();
        List<CalendarEventSync> itemsForDelete = new ArrayList<CalendarEventSync>();
        for (CalendarEventSync calSync : newLW) {
            switch(calSync.getLWState()) {
                case NEW:
                    itemsForInsert.add(calSync);
                    break;
                case CHANGED:
                    itemsForUpdate.add(calSync);
                    break;
                case DELETED:
                    itemsForDelete.add(calSync);
                    break;
            }
        }

        insertLWList(db, itemsForInsert);
        updateLWList(db, itemsForUpdate);
        deleteLWList(db, itemsForDelete);
    }

    /**
     * Builds one INSERT ... SELECT statement per batch; when a batch reaches 200 rows it is sent
     * and a fresh builder is started, and the remainder is sent after the loop. The objects' ROWID
     * and state are not changed here.
     */
    private static void insertLWList(IDatabase db, List<CalendarEventSync> calSyncsForInsert) {
        if (calSyncsForInsert.isEmpty()) {
            return;
        }
        int currentBatchSize = 0;
        StringBuilder bulkInsertQuery = new StringBuilder();
        for (CalendarEventSync newLW : calSyncsForInsert) {
            // Start the batch sql insert
            if (currentBatchSize == 0) {
                bulkInsertQuery.append(BulkInsertBatchStart);
            }
            else {
                bulkInsertQuery.append(BulkInsertBatchCont);
            }
            appendInsertString(bulkInsertQuery, newLW);
            currentBatchSize++;
            if (MAX_BATCH_SIZE.equals(currentBatchSize)) {
                db.execRawMultiple(bulkInsertQuery.toString());
                bulkInsertQuery = new StringBuilder();
                currentBatchSize = 0;
            }
        }
        // With exactly 400 items, the last batch was already sent inside the loop, so
        // currentBatchSize is 0 and nothing more runs here.
        if (currentBatchSize != 0 && bulkInsertQuery.length() > 0) {	// Make sure we leave it clean!
            db.execRawMultiple(bulkInsertQuery.toString());
        }
    }

    /**
     * Emits one UPDATE per item with literal values, each ended by ';' and a newline, and sends
     * them in groups of 200 through execRawMultiple. SyncDate is written as its getTime() number.
     */
    private static void updateLWList(IDatabase db, List<CalendarEventSync> calSyncsForUpdate) {
        if (calSyncsForUpdate.isEmpty()) {
            return;
        }
        int currentBatchSize = 0;
        StringBuilder bulkUpdateQuery = new StringBuilder();
        for (CalendarEventSync newLW : calSyncsForUpdate) {
            bulkUpdateQuery.append(String.format(BulkUpdateCalendarSync,
                newLW.getEventID() == null ? NullString : newLW.getEventID(),
                newLW.getEventType() == null ? NullString : newLW.getEventType(),
                newLW.getRSLEventID() == null ? NullString : newLW.getRSLEventID(),
                newLW.getSyncDate() == null ? NullString : newLW.getSyncDate().getTime(),
                newLW.getROWID()
                ));
            bulkUpdateQuery.append(SemiColon).append(NewLine);
            currentBatchSize++;
            if (MAX_BATCH_SIZE.equals(currentBatchSize)) {
                db.execRawMultiple(bulkUpdateQuery.toString());
                bulkUpdateQuery = new StringBuilder();
                currentBatchSize = 0;
            }
        }
        if (currentBatchSize != 0 && bulkUpdateQuery.length() > 0) {
            db.execRawMultiple(bulkUpdateQuery.toString());
        }
    }

    // Bulk delete all that have non-null event ids
    private static void deleteLWList(IDatabase db, List<CalendarEventSync> calSyncsForDelete) {
        // Items without an EventID are skipped. Each listed EventID deletes every row that carries
        // it, not only the item's own ROWID.
        if (calSyncsForDelete.isEmpty()) {
            return;
        }
        List<Long> uniqueIDs = new ArrayList<Long>();
        for (CalendarEventSync calSync : calSyncsForDelete) {
            if (calSync.getEventID() != null) {
                uniqueIDs.add(calSync.getEventID());
            }
        }
        String bulkDeleteQuery = String.format(BulkDeleteCalendarSync, Utilities.join(uniqueIDs, ","));
        IQuery query = db.createQuery(bulkDeleteQuery);
        db.execNonQuery(query);
    }

    /**
     * Appends the four values in the column order of BulkInsertBatchStart, separated by commas and
     * ended by a newline; changing either order would misalign the columns.
     */
    private static void appendInsertString(StringBuilder bulkInsertQuery, CalendarEventSync cs) {
        bulkInsertQuery.append(cs.getEventID() == null ? NullString : cs.getEventID()).append(Comma);
        bulkInsertQuery.append(cs.getEventType() == null ? NullString : cs.getEventType()).append(Comma);
        bulkInsertQuery.append(cs.getRSLEventID() == null ? NullString : cs.getRSLEventID()).append(Comma);
        bulkInsertQuery.append(cs.getSyncDate() == null ? NullString : cs.getSyncDate().getTime()).append(NewLine);
    }

}
