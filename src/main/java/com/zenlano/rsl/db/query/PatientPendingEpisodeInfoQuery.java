/*
 * Loads the PatientPendingEpisodeInfo rows for one epiid and turns each into a
 * PatientPendingEpisodeInfo object. loadByPatientPendingEpisodeInfoEpiid appends a WHERE clause to
 * the shared select string, binds the id, and runs the query on the inherited database. It then
 * hands the result to fillListFromCursor, which maps each row through fillFromCursor and closes
 * the result.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientPendingEpisodeInfo;

import java.util.ArrayList;
import java.util.List;

public final class PatientPendingEpisodeInfoQuery extends BaseQuery {

    /**
     * Each column is aliased to the exact name fillFromCursor reads, so renaming one here means
     * renaming it there too. The trailing space lets a WHERE clause be appended directly.
     */
    public static final String SelectPatientPendingEpisodeInfo = "SELECT ROWID AS ROWID," +
    "agentname AS agentname," +
    "epiid AS epiid," +
    "stage AS stage," +
    "stageid AS stageid," +
    "visitdate AS visitdate," +
    "visitstatus AS visitstatus " +
    "FROM PatientPendingEpisodeInfo as PPEI ";

    public PatientPendingEpisodeInfoQuery(IDatabase database) {
        super(database);
    }

    public static PatientPendingEpisodeInfo fillFromCursor(IQueryResult cursor) {
        PatientPendingEpisodeInfo lw = new PatientPendingEpisodeInfo(
            cursor.getIntAt("ROWID"),
            cursor.getStringAt("agentname"),
            cursor.getIntAt("epiid"),
            cursor.getStringAt("stage"),
            cursor.getIntAt("stageid"),
            cursor.getDateTimeAt("visitdate"),
            cursor.getCharAt("visitstatus"));
        // The values come straight from a stored row, so the object starts in the UNCHANGED state.
        lw.setLWState(LWBase.LWStates.UNCHANGED);

        return lw;
    }

    public static List<PatientPendingEpisodeInfo> fillListFromCursor(IQueryResult resultSet)
    {
        // The row count only sizes the list up front; the moveNext loop decides how many objects
        // are added, and no rows gives an empty list.
        List<PatientPendingEpisodeInfo> list = new ArrayList<PatientPendingEpisodeInfo>(resultSet.getRowCount());
        while (resultSet.moveNext())
            list.add(fillFromCursor(resultSet));
        resultSet.close();
        return list;
    }

    public List<PatientPendingEpisodeInfo> loadByPatientPendingEpisodeInfoEpiid(final int val1) {
        IQuery q = _db.createQuery(SelectPatientPendingEpisodeInfo
        + " where epiid = @epiid");
        // epiid is bound as a parameter rather than concatenated into the SQL text.
        q.addParameter("@epiid", val1);
        return fillListFromCursor(_db.execQuery(q));
    }

}
