/*
 * Reads one epiid's patient visits, joined to their service codes, and splits them into pending
 * and completed lists by visitstatus. Both load methods append a WHERE and ORDER BY to the shared
 * select and bind @epiid. They pass the result to fillListFromCursor, which maps each row through
 * fillFromCursor and then closes the result. The two filters are complements over the statuses 'n'
 * and 'c', so a visit with a non-null status lands in exactly one of the two lists.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientVisits;

import java.util.ArrayList;
import java.util.List;

public final class PatientVisitsJoinServiceCodesQuery extends BaseQuery {

    /**
     * Both tables have a ROWID, so they are aliased PVROWID and SCROWID, and fillFromCursor reads
     * those aliases rather than ROWID. The INNER JOIN drops any visit whose scid matches no
     * SvcCodeID.
     */
    private static final String SelectPatientVisitsJoinServiceCodes =
            "SELECT " +
                "PV.ROWID PVROWID," +
                "epiid," +
                "scid," +
                "visitdate," +
                "visitstatus," +
                "SC.ROWID SCROWID," +
                "active," +
                "Billable," +
                "DiscCode," +
                "Description," +
                "payable," +
                "PointCareFormat," +
                "sctid," +
                "SvcCode," +
                "SvcCodeID," +
                "VisitType " +
            "FROM PatientVisits PV " +
            " INNER JOIN ServiceCodes SC ON PV.scid=SC.SvcCodeID";

    public PatientVisitsJoinServiceCodesQuery(IDatabase database) {
        super(database);
    }

    public static PatientVisits fillFromCursor(IQueryResult cursor) {
        // The argument order must match the PatientVisits constructor: the visit columns come
        // first, then the service code columns.
        PatientVisits lw = new PatientVisits(
            cursor.getLongAt("PVROWID"),
            cursor.getIntAt("epiid"),
            cursor.getIntAt("scid"),
            cursor.getDateTimeAt("visitdate"),
            cursor.getCharAt("visitstatus"),
            cursor.getLongAt("SCROWID"),
            cursor.getCharAt("active"),
            cursor.getCharAt("Billable"),
            cursor.getStringAt("DiscCode"),
            cursor.getStringAt("Description"),
            cursor.getCharAt("payable"),
            cursor.getStringAt("PointCareFormat"),
            cursor.getIntAt("sctid"),
            cursor.getStringAt("SvcCode"),
            cursor.getIntAt("SvcCodeID"),
            cursor.getStringAt("VisitType"));
        lw.setLWState(LWBase.LWStates.UNCHANGED);

        return lw;
    }

    protected static List<PatientVisits> fillListFromCursor(IQueryResult resultSet)
    {
        // The row count only presizes the list; an empty result yields an empty list, and the
        // result is closed once the last row has been read.
        List<PatientVisits> list = new ArrayList<PatientVisits>(resultSet.getRowCount());
        while (resultSet.moveNext())
            list.add(fillFromCursor(resultSet));
        resultSet.close();
        return list;
    }

    public List<PatientVisits> loadByPatientPendingVisitsJoinServiceCodesEpiid(final int epiid) {
        // Any status other than 'n' or 'c' counts as pending, with the earliest visitdate first
        // and visitnumber breaking ties on the same date. visitnumber is only sorted on and never
        // selected. A NULL visitstatus fails both the NOT IN and the IN test, so such a visit
        // appears in neither list.
        IQuery q = _db.createQuery(SelectPatientVisitsJoinServiceCodes
                    + " WHERE epiid=@epiid"
                    + " and visitstatus not in ('n','c')"
                    + " order by visitdate, visitnumber");
        q.addParameter("@epiid", epiid);
        return fillListFromCursor(_db.execQuery(q));
    }

    public List<PatientVisits> loadByPatientCompletedVisitsJoinServiceCodesEpiid(final int epiid) {
        // Completed visits, those with status 'n' or 'c', come newest first. Both sort keys are
        // descending, so visits on the same day are also reversed.
        IQuery q = _db.createQuery(SelectPatientVisitsJoinServiceCodes
                    + " WHERE epiid=@epiid"
                    + " and visitstatus in ('n','c')"
                    + " order by visitdate desc, visitnumber desc");
        q.addParameter("@epiid", epiid);
        return fillListFromCursor(_db.execQuery(q));
    }
}
