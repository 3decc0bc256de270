/*
 * Maps rows of the CalendarSync table to CalendarSync objects and writes them back according to
 * each object's LW state. saveLW handles one object with named parameters. saveLWList splits a
 * list by state, sends inserts and updates as raw SQL text in batches of up to 200, and deletes by
 * CallID in one statement. After each batch insert, markInserted reads last_insert_rowid to give
 * each inserted object its ROWID, and inserted and updated objects then become UNCHANGED. Readers
 * return objects marked UNCHANGED and close the cursor they use.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CalendarSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarSyncQuery extends BaseQuery {

    /**
     * Takes a comma-joined list of CallID values, so rows are matched by CallID rather than by
     * ROWID.
     */
    private static final String BulkDeleteCalendarSync = "DELETE FROM CalendarSync WHERE CallID in (%s)";
    private static final String BulkInsertBatchCont = "UNION ALL SELECT ";
    /**
     * The column order here is the order in which appendInsertString writes its values.
     * InsertCalendarSync lists CallID first, which does not matter there because its values are
     * bound by name.
     */
    private static final String BulkInsertBatchStart = "INSERT INTO CalendarSync (CallDuration, CallID, CallTime, CreationDate, EventID, ModifiedDate, Status, SyncDate) SELECT ";
    /**
     * Filled with literal text for each field plus the ROWID; several filled statements are joined
     * with ';' and a newline into one execRawMultiple call.
     */
    private static final String BulkUpdateCalendarSync = "UPDATE CalendarSync SET CallDuration=%s,CallID=%s,CallTime=%s,CreationDate=%s,EventID=%s,ModifiedDate=%s,Status=%s,SyncDate=%s WHERE ROWID = %s";
    public static final String InsertCalendarSync = " INSERT INTO CalendarSync (CallID, CallDuration, CallTime, CreationDate, EventID, ModifiedDate, Status, SyncDate) VALUES (@CallID, @CallDuration, @CallTime, @CreationDate, @EventID, @ModifiedDate, @Status, @SyncDate)";
    private static final String NullString = "NULL";
    /**
     * The trailing space lets loadAll append ORDER BY and loadForCallID append a WHERE clause.
     */
    public static final String SelectCalendarSync = "SELECT ROWID AS ROWID,CallDuration AS CallDuration,CallID AS CallID,CallTime AS CallTime,CreationDate AS CreationDate,EventID AS EventID,ModifiedDate AS ModifiedDate,Status AS Status,SyncDate AS SyncDate FROM CalendarSync as CS ";
    public static final String UpdateCalendarSync = " UPDATE CalendarSync SET CallDuration=@CallDuration,CallID=@CallID,CallTime=@CallTime,CreationDate=@CreationDate,EventID=@EventID,ModifiedDate=@ModifiedDate,Status=@Status,SyncDate=@SyncDate WHERE ROWID = @ROWID";
    private static final Character Comma = ',';
    private static final Character NewLine = '\n';
    private static final Character SemiColon = ';';
    /**
     * Rows per raw SQL call, so 450 items are sent as 200, 200 and 50.
     */
    private static final Integer MAX_BATCH_SIZE = 200;

    public CalendarSyncQuery(IDatabase db) {
        super(db);
    }

    /**
     * Reads the cursor's current row without advancing it, and the date-like fields are read as
     * longs. The result is marked UNCHANGED.
     */
    public static CalendarSync fillFromCursor(IQueryResult cursor) {
        CalendarSync newLW = new CalendarSync(cursor.getIntAt("ROWID"),
            cursor.getIntAt("CallDuration"),
            cursor.getLongAt("CallID"),
            cursor.getLongAt("CallTime"),
            cursor.getLongAt("CreationDate"),
            cursor.getLongAt("EventID"),
            cursor.getLongAt("ModifiedDate"),
            cursor.getIntAt("Status"),
            cursor.getLongAt("SyncDate"));
        newLW.setLWState(CalendarSync.LWStates.UNCHANGED);
        return newLW;
    }

    /**
     * Consumes every remaining row and then closes the cursor; an empty result gives an empty
     * list.
     */
    public static List<CalendarSync> fillListFromCursor(IQueryResult cursor) {
        List<CalendarSync> newLW = new ArrayList<CalendarSync>();
        while (cursor.moveNext()) {
            newLW.add(fillFromCursor(cursor));
        }
        cursor.close();
        return newLW;
    }

    /**
     * NEW inserts the object and keeps the returned id, narrowed to int, as ROWID; CHANGED updates
     * the row at ROWID; DELETED removes the row at ROWID. Every path, including states the switch
     * does not list, ends with the object marked UNCHANGED.
     */
    public static void saveLW(IDatabase db, CalendarSync newLW) {
        BaseQuery query = new BaseQuery(db);
        switch (newLW.getLWState()) {
            case NEW:
                HashMap<String, Object> paramsForInsert = new HashMap<String, Object>();
                paramsForInsert.put("@CallDuration", newLW.getCallDuration());
                paramsForInsert.put("@CallID", newLW.getCallID());
                paramsForInsert.put("@CallTime", newLW.getCallTime());
                paramsForInsert.put("@CreationDate", newLW.getCreationDate());
                paramsForInsert.put("@EventID", newLW.getEventID());
                paramsForInsert.put("@ModifiedDate", newLW.getModifiedDate());
                paramsForInsert.put("@Status", newLW.getStatus());
                paramsForInsert.put("@SyncDate", newLW.getSyncDate());
                newLW.setROWID((int)query.insertRow(InsertCalendarSync, paramsForInsert));
                break;
            case CHANGED:
                HashMap<String, Object> paramsForUpdate = new HashMap<String, Object>();
                paramsForUpdate.put("@ROWID", newLW.getROWID());
                paramsForUpdate.put("@CallDuration", newLW.getCallDuration());
                paramsForUpdate.put("@CallID", newLW.getCallID());
                paramsForUpdate.put("@CallTime", newLW.getCallTime());
                paramsForUpdate.put("@CreationDate", newLW.getCreationDate());
                paramsForUpdate.put("@EventID", newLW.getEventID());
                paramsForUpdate.put("@ModifiedDate", newLW.getModifiedDate());
                paramsForUpdate.put("@Status", newLW.getStatus());
                paramsForUpdate.put("@SyncDate", newLW.getSyncDate());
                query.updateRow(UpdateCalendarSync, paramsForUpdate);
                break;
            case DELETED:
                CalendarSyncQuery.deleteRow(db, newLW.getROWID());
                break;
        }
        newLW.setLWState(LWBase.LWStates.UNCHANGED);
    }

    /**
     * Calls the inherited instance deleteRow with this table's name; CalendarEventSyncQuery also
     * uses this class for its row deletes.
     */
    private static void deleteRow(IDatabase db, int rowId) {
        CalendarSyncQuery query = new CalendarSyncQuery(db);
        query.deleteRow(rowId, "CalendarSync");
    }

    /**
     * Empties the table, and is skipped when the database is null or closed.
     */
    public static void removeAll(IDatabase db){
        if(db != null && db.isOpen())
            db.execNonQuery(db.createQuery("DELETE FROM CalendarSync"));
    }

    public static List<CalendarSync> loadAll(IDatabase db) {
        // Rows come back sorted by CallTime.
        IQuery query = db.createQuery(SelectCalendarSync + "ORDER BY CallTime");
        IQueryResult cursor = db.execQuery(query);
        return fillListFromCursor(cursor);
    }

    /**
     * Moves to the first matching row and returns it, or returns null when none matches. Any
     * further matches are ignored, and the cursor is always closed.
     */
    public static CalendarSync loadForCallID(IDatabase db, long callId) {
        CalendarSync result;
        IQuery query = db.createQuery(SelectCalendarSync + " WHERE CallID=@CallID");
        query.addParameter("@CallID", callId);
        IQueryResult cursor = db.execQuery(query);
        if (cursor.hasRows()) {
            cursor.moveNext();
            result = fillFromCursor(cursor);
        } else result = null;
        cursor.close();
        return result;
    }

    /********************************
     * BULK INSERT / UPDATE / DELETE
     ********************************/
    public static void saveLWList(IDatabase db, List<CalendarSync> newLW) {
        // Each item lands in at most one list according to its state, and UNCHANGED items are
        // skipped. Inserts run first, then updates, then deletes.
        List<CalendarSync> itemsForInsert = new ArrayList<CalendarSync>();
        List<CalendarSync> itemsForUpdate = new ArrayList<CalendarSync>();
        List<CalendarSync> itemsForDelete = new ArrayList<CalendarSync>();
        for (CalendarSync calSync : newLW) {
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
     * Each batch is one INSERT ... SELECT ... UNION ALL SELECT statement. currentBatch holds the
     * same objects, so markInserted can number them right after that batch runs, before the next
     * batch moves last_insert_rowid.
     */
    private static void insertLWList(IDatabase db, List<CalendarSync> calSyncsForInsert) {
        if (calSyncsForInsert.isEmpty()) {
            return;
        }
        int currentBatchSize = 0;
        StringBuilder bulkInsertQuery = new StringBuilder();
        List<CalendarSync> currentBatch = new ArrayList<CalendarSync>();
        for (CalendarSync newLW : calSyncsForInsert) {
            // Start the batch sql insert
            if (currentBatchSize == 0) {
                bulkInsertQuery.append(BulkInsertBatchStart);
            }
            else {
                bulkInsertQuery.append(BulkInsertBatchCont);
            }
            appendInsertString(bulkInsertQuery, newLW);
            currentBatch.add(newLW);
            currentBatchSize++;
            if (MAX_BATCH_SIZE.equals(currentBatchSize)) {
                db.execRawMultiple(bulkInsertQuery.toString());
                markInserted(db, currentBatch);
                currentBatch = new ArrayList<CalendarSync>();
                bulkInsertQuery = new StringBuilder();
                currentBatchSize = 0;
            }
        }
        // When the count is exactly 200, 400 and so on, nothing is left here because the last
        // batch already ran inside the loop.
        if (currentBatchSize != 0 && bulkInsertQuery.length() > 0) {	// Make sure we leave it clean!
            db.execRawMultiple(bulkInsertQuery.toString());
            markInserted(db, currentBatch);
        }
    }

    /**
     * Derives ROWIDs from last_insert_rowid, taking the batch's rows as consecutive ids that end
     * at that value: with 200 rows and a last id of 1200, the first row gets 1001 and the last
     * gets 1200. It has to run right after the batch's insert, with no other insert in between.
     */
    private static void markInserted(IDatabase db, List<CalendarSync> batch) {
        IQueryResult cursor = db.execQuery(db.createQuery("SELECT last_insert_rowid() AS ROWID"));
        cursor.moveNext();
        int firstRowId = cursor.getIntAt("ROWID") - batch.size() + 1;
        cursor.close();
        for (int i = 0; i < batch.size(); i++) {
            batch.get(i).setROWID(firstRowId + i);
            batch.get(i).setLWState(LWBase.LWStates.UNCHANGED);
        }
    }

    /**
     * Writes one UPDATE per item keyed by ROWID, which must be set because toString is called on
     * it. Statements are sent 200 at a time, and every item is marked UNCHANGED only after all
     * batches have run.
     */
    private static void updateLWList(IDatabase db, List<CalendarSync> calSyncsForUpdate) {
        if (calSyncsForUpdate.isEmpty()) {
            return;
        }
        int currentBatchSize = 0;
        StringBuilder bulkUpdateQuery = new StringBuilder();
        for (CalendarSync newLW : calSyncsForUpdate) {
            bulkUpdateQuery.append(String.format(BulkUpdateCalendarSync,
                newLW.getCallDuration() == null ? NullString : newLW.getCallDuration().toString(),
                newLW.getCallID() == null ? NullString : newLW.getCallID().toString(),
                newLW.getCallTime() == null ? NullString : newLW.getCallTime().toString(),
                newLW.getCreationDate() == null ? NullString : newLW.getCreationDate().toString(),
                newLW.getEventID() == null ? NullString : newLW.getEventID().toString(),
                newLW.getModifiedDate() == null ? NullString : newLW.getModifiedDate().toString(),
                newLW.getStatus() == null ? NullString : newLW.getStatus().toString(),
                newLW.getSyncDate() == null ? NullString : newLW.getSyncDate().toString(),
                newLW.getROWID().toString()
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
        for (CalendarSync newLW : calSyncsForUpdate) {
            newLW.setLWState(LWBase.LWStates.UNCHANGED);
        }
    }

    // Bulk delete by call id
    private static void deleteLWList(IDatabase db, List<CalendarSync> calSyncsForDelete) {
        // Every item contributes its CallID, so all rows that share a CallID with a deleted item
        // are removed. The items keep their DELETED state.
        if (calSyncsForDelete.isEmpty()) {
            return;
        }
        List<Long> uniqueIDs = new ArrayList<Long>();
        for (CalendarSync calSync : calSyncsForDelete) {
            uniqueIDs.add(calSync.getCallID());
        }
        String bulkDeleteQuery = String.format(BulkDeleteCalendarSync, Utilities.join(uniqueIDs, ","));
        IQuery query = db.createQuery(bulkDeleteQuery);
        db.execNonQuery(query);
    }

    /**
     * Writes the eight values as text in the column order of BulkInsertBatchStart, separated by
     * commas and ended by a newline so the next UNION ALL SELECT starts on a fresh line.
     */
    private static void appendInsertString(StringBuilder bulkInsertQuery, CalendarSync cs) {
        bulkInsertQuery.append(cs.getCallDuration() == null ? NullString : cs.getCallDuration().toString()).append(Comma);
        bulkInsertQuery.append(cs.getCallID() == null ? NullString : cs.getCallID().toString()).append(Comma);
        bulkInsertQuery.append(cs.getCallTime() == null ? NullString : cs.getCallTime().toString()).append(Comma);
        bulkInsertQuery.append(cs.getCreationDate() == null ? NullString : cs.getCreationDate().toString()).append(Comma);
        bulkInsertQuery.append(cs.getEventID() == null ? NullString : cs.getEventID().toString()).append(Comma);
        bulkInsertQuery.append(cs.getModifiedDate() == null ? NullString : cs.getModifiedDate().toString()).append(Comma);
        bulkInsertQuery.append(cs.getStatus() == null ? NullString : cs.getStatus().toString()).append(Comma);
        bulkInsertQuery.append(cs.getSyncDate() == null ? NullString : cs.getSyncDate().toString()).append(NewLine);
    }

}
