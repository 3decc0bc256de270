/*
 * Runs the database side of a sync cycle: it picks the rows to upload for each table, deletes rows
 * after upload, and clears tables before download. A snapshot table, VisitInfoBeforeSync, is
 * filled from Patients1 by fillVisitInfoBeforeSync. Episode, patient and csvid lists are read from
 * it, joined with commas and pasted into IN clauses; paused lists start from rows in status U or
 * S. Each list is cached in a field on first use and this class never clears it, so the snapshot
 * must be filled before the first delete that reads a list, and one instance reflects one
 * snapshot.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.interfaces.ISyncHelper;
import com.zenlano.interfaces.ITableInfo;

import java.util.List;

public class RslSyncHelper implements ISyncHelper {
    private static final String DELETE_ALL = "DELETE FROM %s";
    /**
     * Matches finished-status rows whose episode is not in the paused list, and finished-status
     * rows with transtype 'D' whatever their episode. Two format arguments are needed: the table,
     * then the paused list.
     */
    private static final String DELETE_BY_EPISODE = "DELETE FROM %s WHERE (VisitStatus IN ('M','D','R','O','N','C')  AND (epiid NOT IN (%s))) OR (VisitStatus IN ('M','D','R','O','N','C') AND (transtype='D'))";
    private static final String DELETE_BY_EPISODE_SIMPLE = "DELETE FROM %s WHERE VisitStatus IN ('M','D','R','O','N','C')";
    private static final String DELETE_BY_VISIT_WITH_CSVID = "DELETE FROM %s WHERE VisitStatus IN ('M','D','R','O','N','C') AND (epiid NOT IN (%s))";
    private static final String DELETE_CHANGED_RECORDS = "DELETE FROM %s WHERE (TransType != 'S')";
    private static final String DELETE_DONE = "DELETE FROM %s WHERE VisitStatus IN ('M','D','R','O','N','C')";
    private static final String DELETE_ORDER_BY_CLIENT_EPIID = "DELETE FROM NEWORDERS WHERE clientepiid in (%s)";
    private static final String DELETE_ORDER_DETAILS_BY_ORDER_ID = "DELETE FROM NEWORDERDETAIL WHERE ORDERID in (%s)";
    private static final String GET_ALL = "SELECT * FROM %s";
    private static final String GET_ALL_CSVIDS = "SELECT DISTINCT(csvid) FROM VisitInfoBeforeSync";
    private static final String GET_ALL_EPIS = "SELECT DISTINCT(epiid) FROM VisitInfoBeforeSync";
    private static final String GET_ALL_PATIENTIDS = "SELECT DISTINCT(PatientID) FROM VisitInfoBeforeSync";
    private static final String GET_CHANGED_RECORDS = "SELECT * FROM %s WHERE (TransType != 'S')";
    private static final String GET_CHANGED_VISITS_ONLY = "SELECT * FROM %s WHERE (TransType != 'S') AND VisitStatus IN ('M','D','R','O','N','C')";
    private static final String GET_DONE = "SELECT * FROM %s WHERE VisitStatus IN ('M','D','R','O','N','C')";
    private static final String GET_PAUSED_CSVIDS = "SELECT DISTINCT(csvid) FROM VisitInfoBeforeSync WHERE epiid IN (%s)";
    private static final String GET_PAUSED_EPIS = "SELECT DISTINCT(epiid) FROM VisitInfoBeforeSync WHERE VisitStatus IN ('U','S')";
    private static final String GET_PAUSED_ORDERIDS = "SELECT ORDERID FROM NEWORDERS WHERE CLIENTEPIID IN (%s)";
    private static final String GET_PAUSED_PATIENTIDS = "SELECT DISTINCT(PatientID) FROM VisitInfoBeforeSync WHERE VisitStatus IN ('U','S')";
    private static final String GET_UNPAUSED_CSVIDS = "SELECT DISTINCT(csvid) FROM VisitInfoBeforeSync WHERE csvid NOT IN (%s)";
    private static final String GET_UNPAUSED_EPIS = "SELECT DISTINCT(epiid) FROM VisitInfoBeforeSync WHERE epiid NOT IN (%s)";
    private static final String GET_UNPAUSED_PATIENTIDS = "SELECT DISTINCT(PatientID) FROM VisitInfoBeforeSync WHERE PatientID NOT IN (%s)";
    private static final String GET_VISITS_WITH_CSVID = "SELECT * FROM %s WHERE (csvid IS NOT NULL) AND VisitStatus IN ('M','D','R','O','N','C')";
    private static final String LOCAL_DELETE_COMPLETEDITEMS = "DELETE FROM CompletedItems WHERE VisitStatus IN ('M','D','R','O','N','C')";
    private static final String LOCAL_DELETE_PATIENTSTATUS = "DELETE FROM PatientStatus WHERE (VisitStatus NOT IN ('A','U','S'))";
    private static final String LOCAL_DELETE_PATIENTVALIDATIONS = "DELETE FROM PatientValidationAnswers WHERE VisitStatus NOT IN ('A','U','S')";
    private static final String LOCAL_UPDATE_PATIENT_STATUS = "UPDATE PatientStatus SET AcceptSync = 2 WHERE VisitStatus = 'A'";
    private static final String RX_DELETE_ALL = "DELETE FROM %s";
    private static final String RX_DELETE_ALL_CSVIDS = "DELETE FROM %s WHERE (csvid NOT IN (%s))";
    private static final String RX_DELETE_NO_UNPAUSED = "DELETE FROM %s WHERE (epiid NOT IN (%s))";
    private static final String RX_DELETE_NO_UNPAUSED_PATIENTIDS = "DELETE FROM %s WHERE (PatientID NOT IN (%s))";
    private static final String RX_DELETE_PATIENTS = "DELETE FROM %s WHERE VisitStatus IN ('A','P','X','L')";
    /**
     * The arguments are the table, the unpaused list and then the paused list. Only rows whose
     * epiid is in the paused list survive: with paused "5" and unpaused "7,9", epiid 7 matches the
     * first test, epiid 12 matches NOT IN (5), and epiid 5 matches neither.
     */
    private static final String RX_DELETE_PAUSED_EPIS = "DELETE FROM %s WHERE (epiid IN (%s)) OR (epiid NOT IN (%s))";
    private static final String RX_DELETE_PAUSED_PATIENTIDS = "DELETE FROM %s WHERE (PatientID IN (%s)) OR (PatientID NOT IN (%s))";
    /**
     * The arguments are the table, the unpaused csvids and then every snapshot csvid. Rows whose
     * csvid is in the snapshot but not unpaused (the paused ones) are kept. Under standard SQL a
     * NULL csvid makes both tests unknown, so such rows are kept too.
     */
    private static final String RX_DELETE_UNPAUSED_CSVIDS = "DELETE FROM %s WHERE (csvid IN (%s)) OR (csvid NOT IN (%s))";
    private static final String UPDATE_PAUSED_CSVID = "UPDATE %s SET VisitStatus='U', csvid=NULL WHERE VisitStatus IN ('M','D','R','O','N','C') AND (epiid IN (%s))";
    /**
     * Also sets transtype to 'S', which takes these rows out of GET_CHANGED_RECORDS (TransType !=
     * 'S') on the next upload. UPDATE_PAUSED_CSVID leaves transtype as it is.
     */
    private static final String UPDATE_PAUSED_EPISODE = "UPDATE %s SET VisitStatus='U', transtype='S', csvid=NULL WHERE VisitStatus IN ('M','D','R','O','N','C') AND (epiid IN (%s))";
    private static final String VISIT_SYNC_INFO_DELETE = "DELETE FROM VisitInfoBeforeSync";
    /**
     * DISTINCT collapses duplicate Patients1 rows, so each combination of csvid, epiid, PatientID
     * and VisitStatus appears once in the snapshot.
     */
    private static final String VISIT_SYNC_INFO_SELECT_FROM_PATIENTS1 = "INSERT INTO VisitInfoBeforeSync (csvid, epiid, PatientID, VisitStatus) SELECT DISTINCT csvid, PATIENTS1.epiid,PatientID,VisitStatus FROM Patients1";

    IDatabase _db;
    /**
     * Cache of comma-joined lists. Null means not yet computed, and the empty string means
     * computed with no rows, which the getters check to choose a branch.
     */
    String _pausedEpis = null, _unpausedEpis = null, _allEpis = null;
    String _pausedCsvids = null, _unpausedCsvids = null, _allCsvids = null;
    String _pausedPatientIds = null, _unpausedPatientIds = null, _allPatientIds = null;

    public RslSyncHelper(IDatabase db) {
        _db = db;
    }

    /**
     * Removes finished rows from the local-only tables and flags
     * accepted patient status rows for sync.
     */
    public void processLocalTables() {
        // The PatientStatus update only touches status 'A', a status the delete before it keeps,
        // so reordering these statements would not change which rows are flagged.
        _db.execNonQueryRaw(LOCAL_DELETE_COMPLETEDITEMS);
        _db.execNonQueryRaw(LOCAL_DELETE_PATIENTSTATUS);
        _db.execNonQueryRaw(LOCAL_DELETE_PATIENTVALIDATIONS);
        _db.execNonQueryRaw(LOCAL_UPDATE_PATIENT_STATUS);
    }

    /**
     * Logs one line per Patients1 row, ordered by csvid: the header at info level, then each row
     * at verbose level. It does not change any data.
     */
    public void logPatients1Tx() {
        String sql;
        Logger.info("Sync", "csvid, epiid, patientid, visitstatus");
        sql = "SELECT csvid,epiid,patientid,visitstatus FROM Patients1 ORDER BY csvid";
        IQuery q = _db.createQuery(sql);
        IQueryResult qr = _db.execQuery(q);
        while(qr.moveNext()) {
            Integer csvid = qr.getIntAt(0);
            Integer epiid = qr.getIntAt(1);
            Integer patientid = qr.getIntAt(2);
            Character visitStatus = qr.getCharAt(3);
            Logger.verbose("Sync", String.format("%d, %d, %d, %c", csvid, epiid, patientid, visitStatus));
        }
        qr.close();
    }

    /**
     * Convenience method for selecting the records from the specified table according to
     * the TX type for that table.
     *
     * @param tableInfo - The table for which rows must be selected
     * @return An IQueryResult representing the rows for the table according to the TX type
     */
    @Override
    public IQueryResult selectRowsForUpload(ITableInfo tableInfo) {
        ITableInfo.TXSelect txType = tableInfo.getTxSelect();
        IQueryResult qr = null;
        // Only CHANGED_RECORDS and ALL are handled; any other TXSelect value is logged and then
        // throws. The result is returned open for the caller to read.
        switch (txType) {
            case CHANGED_RECORDS:
                qr = getChangedRecords(tableInfo.getTableName());
                break;
            case ALL:
                qr = getAll(tableInfo.getTableName());
                break;
            default:
                Logger.error("RSL", "Invalid transmit type: " + txType.toString());
                throw new RuntimeException("Invalid transmit type: " + txType.toString());
        }
        return qr;
    }

    /**
     * Joins the distinct paused epiid values unquoted with commas, so rows 5 and 7 give "5,7".
     * With no rows it caches "", and later calls return that value without querying again.
     */
    private String getPausedEpiids() {
        if (_pausedEpis == null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            IQueryResult qr = _db.execRawQuery(GET_PAUSED_EPIS);
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }
            }
            _pausedEpis = sb.toString();
        }
        return _pausedEpis;
    }

    private String getAllEpiids() {
        if (_allEpis == null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            IQueryResult qr = _db.execRawQuery(GET_ALL_EPIS);
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }
            }
            _allEpis = sb.toString();
        }
        return _allEpis;
    }

    /**
     * With no paused episodes it reuses the all-episode list and skips the query that would
     * otherwise embed an empty list. Example: snapshot episodes 5 (U), 7 (M) and 9 (C) give a
     * paused list of "5" and an unpaused list of "7,9".
     */
    private String getUnpausedEpiis() {
        if (_unpausedEpis == null) {
            StringBuilder sb = new StringBuilder();
            String pauseList = getPausedEpiids();
            if (pauseList.length() == 0)
                _unpausedEpis = getAllEpiids();
            else {
                boolean first = true;
                String query = String.format(GET_UNPAUSED_EPIS, pauseList);
                IQueryResult qr = _db.execRawQuery(query);
                while (qr.moveNext()) {
                    if (first) {
                        sb.append(qr.getStringAt(0));
                        first = false;
                    } else {
                        sb.append("," + qr.getStringAt(0));
                    }
                }
                _unpausedEpis = sb.toString();
            }
        }
        return _unpausedEpis;
    }

    /**
     * Same joining and caching as getPausedEpiids, but keyed by PatientID for rows in status U or
     * S.
     */
    private String getPausedPatientIds() {
        if (_pausedPatientIds == null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            IQueryResult qr = _db.execRawQuery(GET_PAUSED_PATIENTIDS);
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }
            }
            _pausedPatientIds = sb.toString();
        }
        return _pausedPatientIds;
    }

    /**
     * Falls back to every snapshot patient id when none are paused; otherwise it lists the
     * snapshot patient ids absent from the paused list.
     */
    private String getUnpausedPatientIds() {
        if (_unpausedPatientIds == null) {
            StringBuilder sb = new StringBuilder();
            String pausedList = getPausedPatientIds();
            if (pausedList.length() == 0)
                _unpausedPatientIds = getAllPatientIds();
            else {
                boolean first = true;
                String query = String.format(GET_UNPAUSED_PATIENTIDS, pausedList);
                IQueryResult qr = _db.execRawQuery(query);
                while (qr.moveNext()) {
                    if (first) {
                        sb.append(qr.getStringAt(0));
                        first = false;
                    } else {
                        sb.append("," + qr.getStringAt(0));
                    }
                }
                _unpausedPatientIds = sb.toString();
            }
        }
        return _unpausedPatientIds;
    }
    
    /**
     * Every distinct PatientID in the snapshot, comma-joined and cached.
     */
    private String getAllPatientIds() {
        if (_allPatientIds == null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            IQueryResult qr = _db.execRawQuery(GET_ALL_PATIENTIDS);
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }
            }
            _allPatientIds = sb.toString();
        }
        return _allPatientIds;
    }

    /**
     * Every distinct csvid in the snapshot, comma-joined and cached. deleteCsvidNotPausedRX uses
     * it directly as the list of csvids to keep.
     */
    private String getAllCsvids() {
        if (_allCsvids == null) {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            IQueryResult qr = _db.execRawQuery(GET_ALL_CSVIDS);
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }
            }
            _allCsvids = sb.toString();
        }
        return _allCsvids;
    }

    /**
     * The csvids in the snapshot that are not in the paused csvid list. When the paused list is
     * empty, the full csvid list is returned instead.
     */
    private String getUnpausedCsvids() {
        if (_unpausedCsvids == null) {
            String pauseList = getPausedCsvids();
            if (pauseList.length() == 0)
                _unpausedCsvids = getAllCsvids();
            else {
                boolean first = true;
                String query = String.format(GET_UNPAUSED_CSVIDS, pauseList);
                IQueryResult qr = _db.execRawQuery(query);
                StringBuilder sb = new StringBuilder();
                while (qr.moveNext()) {
                    if (first) {
                        sb.append(qr.getStringAt(0));
                        first = false;
                    } else {
                        sb.append("," + qr.getStringAt(0));
                    }
                }
                _unpausedCsvids = sb.toString();
            }
        }
        return _unpausedCsvids;
    }

    /**
     * Paused csvids are found through paused episodes, not through status: any snapshot row whose
     * epiid is paused adds its csvid, even if that row's own status is not U or S. Values are read
     * as integers here, unlike the other lists, which are read as strings.
     */
    private String getPausedCsvids() {
        if (_pausedCsvids == null) {
            StringBuilder sb = new StringBuilder();
            String pauseList = getPausedEpiids();
            if (pauseList.length() > 0) {
                boolean first = true;
                String query = String.format(GET_PAUSED_CSVIDS, pauseList);
                IQueryResult qr = _db.execRawQuery(query);
                while (qr.moveNext()) {
                    if (first) {
                        sb.append(qr.getIntAt(0).toString());
                        first = false;
                    } else {
                        sb.append("," + qr.getIntAt(0).toString());
                    }
                }
            }
            _pausedCsvids = sb.toString();
        }
        return _pausedCsvids;
    }

    //***************************************************************/
//   **
//   **             RX / TX QUERIES
//    **
//          **************************************************************/

    public void fillVisitInfoBeforeSync() {
        // The table is emptied first so the snapshot holds only current Patients1 rows. The cached
        // lists are not reset, so refilling after a list has been read leaves that list unchanged.
        _db.execNonQueryRaw(VISIT_SYNC_INFO_DELETE);
        _db.execNonQueryRaw(VISIT_SYNC_INFO_SELECT_FROM_PATIENTS1);
    }

    /**
     * Selects every row whose TransType is not 'S', the same set deleteChangedRecords removes
     * after upload.
     */
    public IQueryResult getChangedRecords(String table) {
        String query = String.format(GET_CHANGED_RECORDS, table);
        return _db.execRawQuery(query);
    }

    /**
     * Narrows getChangedRecords to rows that are also in a finished status.
     */
    public IQueryResult getChangedVisitsOnly(String table) {
        String query = String.format(GET_CHANGED_VISITS_ONLY, table);
        return _db.execRawQuery(query);
    }

    /**
     * Finished-status rows that carry a csvid. Rows with a NULL csvid are excluded.
     */
    public IQueryResult getVisitsWithCsvid(String table) {
        String query = String.format(GET_VISITS_WITH_CSVID, table);
        return _db.execRawQuery(query);
    }

    public IQueryResult getAll(String table) {
        String query = String.format(GET_ALL, table);
        return _db.execRawQuery(query);
    }

    public IQueryResult getDone(String table) {
        String query = String.format(GET_DONE, table);
        return _db.execRawQuery(query);
    }

    /**
     * With no paused episodes, every finished row is deleted. Otherwise it deletes first and
     * updates second. If the order were reversed, a finished transtype 'D' row in a paused episode
     * would already be U/'S' and would escape the delete; in this order it is removed.
     */
    private void deleteEpisode(String table) {
        String pauseList = getPausedEpiids();

        if (pauseList.length() == 0) {
            _db.execNonQueryRaw(String.format(DELETE_BY_EPISODE_SIMPLE, table));
        } else {
            _db.execNonQueryRaw(String.format(DELETE_BY_EPISODE, table, pauseList));
            _db.execNonQueryRaw(String.format(UPDATE_PAUSED_EPISODE, table, pauseList));
        }
    }

    /**
     * Despite its name, this method never tests csvid. NEWORDERDETAIL is skipped here because its
     * rows are removed only through the NEWORDERS branch, by order id.
     */
    private void deleteOnlyVisitWithCsvid(String table) {

        String pauseList = getPausedEpiids();

        if (table.compareToIgnoreCase("NEWORDERDETAIL") == 0) {
            return;
        } else if (table.compareToIgnoreCase("NEWORDERS") == 0) {
            // The paused list goes into an IN clause here, so an empty list has no orders to clean
            // up.
            if (pauseList.length() == 0) {
                return;
            }
            // Order ids are read before the orders are deleted; deleting NEWORDERS first would
            // lose the ids needed to find their detail rows.
            String sql = String.format(GET_PAUSED_ORDERIDS, pauseList);
            IQueryResult qr = _db.execRawQuery(sql);
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            while (qr.moveNext()) {
                if (first) {
                    sb.append(qr.getStringAt(0));
                    first = false;
                } else {
                    sb.append("," + qr.getStringAt(0));
                }

            }
            // Paused episodes can have no orders. In that case no detail delete runs, but the
            // order delete below still runs.
            if (sb.length() > 0) {
                _db.execNonQueryRaw(String.format(DELETE_ORDER_DETAILS_BY_ORDER_ID, sb.toString()));
            }
            // Removes NEWORDERS rows whose client episode is in the paused list, the same rows
            // whose ids were just collected.
            _db.execNonQueryRaw(String.format(DELETE_ORDER_BY_CLIENT_EPIID, pauseList));
            return;
        }
        // For other tables it acts like deleteEpisode without the transtype 'D' clause, and paused
        // rows keep their transtype.
        if (pauseList.length() == 0) {
            _db.execNonQueryRaw(String.format(DELETE_DONE, table));
        } else {
            _db.execNonQueryRaw(String.format(DELETE_BY_VISIT_WITH_CSVID, table, pauseList));
            _db.execNonQueryRaw(String.format(UPDATE_PAUSED_CSVID, table, pauseList));
        }
    }

    private void deleteAll(String table) {
        String sql = String.format(DELETE_ALL, table);
        _db.execNonQueryRaw(sql);
    }

    /**
     * Removes every row whose TransType is not 'S', matching what getChangedRecords selected for
     * upload.
     */
    private void deleteChangedRecords(String table) {
        String sql = String.format(DELETE_CHANGED_RECORDS, table);
        _db.execNonQueryRaw(sql);
    }

    /**
     * Deletes the same finished-status rows that getDone selects.
     */
    private void deleteDone(String table) {
        String sql = String.format(DELETE_DONE, table);
        _db.execNonQueryRaw(sql);
    }

    @Override
    public IQueryResult selectRowsForUploadIncomplete(ITableInfo tableInfo) {
        // Returns null for every table, so callers get no result object from this method.
        return null;
    }

    /**
     * Ownership of execution of post-upload deletions that may be necessary on a per-table basis
     */
    @Override
    public void performPostUploadDeletes(List<ITableInfo> tableInfoList) {
        // Tables are processed in list order. An unknown TXDelete value throws partway through,
        // leaving deletes on earlier tables in place. The paused lists are read once, on the first
        // DONE_EPI or VISITS_WITH_CSVID table, and reused for the later ones.
        for (ITableInfo ti : tableInfoList) {
            String tablename = ti.getTableName();
            ITableInfo.TXDelete txType = ti.getTxDelete();
            switch (txType) {
                case DONE_EPI:
                    deleteEpisode(tablename);
                    break;
                case DONE:
                    deleteDone(tablename);
                    break;
                case ALL:
                    deleteAll(tablename);
                    break;
                case CHANGED_RECORDS:
                    deleteChangedRecords(tablename);
                    break;
                case VISITS_WITH_CSVID:
                    deleteOnlyVisitWithCsvid(tablename);
                    break;
                case UNDEFINED:
                    // No post-upload delete for this table. Tables after it in the list are still
                    // handled.
                    break;
                default:
                    throw new RuntimeException("Invalid post-transmit deletion type for table " + tablename + ": " + txType.toString());
            }
        }
    }

    private void deleteAllRowsRX(String table) {
        String sql = String.format(RX_DELETE_ALL, table);
        _db.execNonQueryRaw(sql);
    }

    /**
     * Three cases. With no paused episodes the table is emptied. If every snapshot episode is
     * paused, only rows of paused episodes are kept. Otherwise RX_DELETE_PAUSED_EPIS removes
     * unpaused episodes and any episode outside the paused list.
     */
    private void deleteEpisodeRX(String table) {
        String pauseList = getPausedEpiids();

        if (pauseList.length() == 0) {
            String sql = String.format(RX_DELETE_ALL, table);
            _db.execNonQueryRaw(sql);
        } else {
            String unpauseList = getUnpausedEpiis();
            if (unpauseList.length() == 0) {
                // Every snapshot episode is paused, so the unpaused list is empty and cannot go
                // into an IN clause. Deleting rows outside the paused list keeps the same rows.
                String sql = String.format(RX_DELETE_NO_UNPAUSED, table, pauseList);
                _db.execNonQueryRaw(sql);
            } else {
                // The unpaused list must come before the paused list to match the placeholders of
                // RX_DELETE_PAUSED_EPIS.
                String sql = String.format(RX_DELETE_PAUSED_EPIS, table, unpauseList, pauseList);
                _db.execNonQueryRaw(sql);
            }
        }
    }

    /**
     * Same three-way choice as deleteEpisodeRX, keyed by PatientID. With paused patients "3" and
     * unpaused "4", patient 4 and any id other than 3 are deleted.
     */
    private void deletePatientIDRX(String table) {
        String pauseList = getPausedPatientIds();

        if (pauseList.length() == 0) {
            String sql = String.format(RX_DELETE_ALL, table);
            _db.execNonQueryRaw(sql);
        } else {
            String unpauseList = getUnpausedPatientIds();
            if (unpauseList.length() == 0) {
                String sql = String.format(RX_DELETE_NO_UNPAUSED_PATIENTIDS, table, pauseList);
                _db.execNonQueryRaw(sql);
            } else {
                String sql = String.format(RX_DELETE_PAUSED_PATIENTIDS, table, unpauseList, pauseList);
                _db.execNonQueryRaw(sql);
            }
        }
    }
    
    /**
     * With no paused csvids the table is emptied. Otherwise only rows whose csvid is in the
     * snapshot but not unpaused survive.
     */
    private void deleteCsvidNotPausedRX(String table) {
        String pauseList = getPausedCsvids();

        if (pauseList.length() == 0) {
            String sql = String.format(RX_DELETE_ALL, table);
            _db.execNonQueryRaw(sql);
        } else {
            String unpauseList = getUnpausedCsvids();
            if (unpauseList.length() == 0) {
                // Every snapshot csvid is paused here, so keeping the rows whose csvid appears in
                // the full snapshot list keeps exactly the paused ones.
                String sql = String.format(RX_DELETE_ALL_CSVIDS, table, getAllCsvids());
                _db.execNonQueryRaw(sql);
            } else {
                // The arguments are the unpaused csvids first, then the full snapshot list,
                // matching RX_DELETE_UNPAUSED_CSVIDS.
                String sql = String.format(RX_DELETE_UNPAUSED_CSVIDS, table, unpauseList, getAllCsvids());
                _db.execNonQueryRaw(sql);
            }
        }
    }

    /**
     * Deletes rows in status A, P, X or L and keeps every other status, including U, S and the
     * finished statuses.
     */
    private void deletePatientTableRX(String table) {
        String sql = String.format(RX_DELETE_PATIENTS, table);
        _db.execNonQueryRaw(sql);
    }

    @Override
    public void performPreDownloadDeletes(List<ITableInfo> tableInfoList) {
        /**
         * Based on the deletion type flag, perform the appropriate deletion
         */
        for (ITableInfo ti : tableInfoList) {
            String tablename = ti.getTableName();
            ITableInfo.RXDelete rxType = ti.getRxDelete();
            // Unlike performPostUploadDeletes, there is no case that skips a table. Any RXDelete
            // value outside these five throws and stops the loop, with earlier tables already
            // cleared.
            switch (rxType) {
                case ALL:
                    deleteAllRowsRX(tablename);
                    break;
                case EPI:
                    deleteEpisodeRX(tablename);
                    break;
                case EPI_NOT_PAUSED:
                    deleteCsvidNotPausedRX(tablename);
                    break;
                case VISIT_STATUS:
                    deletePatientTableRX(tablename);
                    break;
                case PATIENTID:
                    deletePatientIDRX(tablename);
                    break;
                default:
                    throw new RuntimeException("Invalid pre-download deletion type for table " + tablename + ": " + rxType.toString());
            }
        }
    }
}
