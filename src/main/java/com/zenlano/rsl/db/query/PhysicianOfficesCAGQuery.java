/*
 * Loads the PhysicianOfficesCAG rows joined to their PhysicianOffices record. loadAll returns
 * every joined row in priority order. The static loadForID fetches one office by poid using the
 * database passed in, and returns null when nothing matches. Both methods build on the same select
 * string and map rows through fillFromCursor. List results are closed by fillListFromCursor, and
 * the single result is closed by loadForID itself.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PhysicianOfficesCAG;

import java.util.ArrayList;
import java.util.List;

public final class PhysicianOfficesCAGQuery extends BaseQuery {

    /**
     * Both tables have ROWID and poid, so the CAG side is aliased POCAGROWID and POCAGpoid and the
     * office side POpoid. fillFromCursor relies on these aliases. The inner join leaves out any
     * CAG row with no matching office.
     */
    private static final String SelectPhysicianOfficesCAG = "SELECT POCAG.ROWID AS POCAGROWID," +
    "acpid AS acpid," +
    "CurrentMarketShare AS CurrentMarketShare," +
    "DecileRank AS DecileRank," +
    "DesiredMarketShare AS DesiredMarketShare," +
    "ExpectedCalls AS ExpectedCalls," +
    "POCAG.poid AS POCAGpoid," +
    "PotentialAnnualAdmits AS PotentialAnnualAdmits," +
    "priority AS priority," +
    "sortorder AS sortorder," +
    "address AS address," +
    "city AS city," +
    "fax AS fax," +
    "firstname AS firstname," +
    "lastname AS lastname," +
    "latitude AS latitude," +
    "phid AS phid," +
    "phone AS phone," +
    "PO.poid AS POpoid," +
    "spid AS spid," +
    "state AS state," +
    "zip AS zip " +
    "FROM PhysicianOfficesCAG as POCAG  inner join PhysicianOffices as PO on  POCAG.[poid] = PO.[poid]";

    public PhysicianOfficesCAGQuery(IDatabase database) {
        super(database);
    }

    public static PhysicianOfficesCAG fillFromCursor(IQueryResult cursor) {
        // latitude is read as a double and priority as a char; the other numeric columns are read
        // as int.
        PhysicianOfficesCAG lw = new PhysicianOfficesCAG(
            cursor.getLongAt("POCAGROWID"),
            cursor.getIntAt("acpid"),
            cursor.getIntAt("CurrentMarketShare"),
            cursor.getIntAt("DecileRank"),
            cursor.getIntAt("DesiredMarketShare"),
            cursor.getIntAt("ExpectedCalls"),
            cursor.getIntAt("POCAGpoid"),
            cursor.getIntAt("PotentialAnnualAdmits"),
            cursor.getCharAt("priority"),
            cursor.getIntAt("sortorder"),
            cursor.getStringAt("address"),
            cursor.getStringAt("city"),
            cursor.getStringAt("fax"),
            cursor.getStringAt("firstname"),
            cursor.getStringAt("lastname"),
            cursor.getDoubleAt("latitude"),
            cursor.getIntAt("phid"),
            cursor.getStringAt("phone"),
            cursor.getIntAt("POpoid"),
            cursor.getIntAt("spid"),
            cursor.getStringAt("state"),
            cursor.getStringAt("zip"));
        lw.setLWState(LWBase.LWStates.UNCHANGED);

        return lw;
    }

    protected static List<PhysicianOfficesCAG> fillListFromCursor(IQueryResult resultSet)
    {
        // The row count only presizes the list; the loop adds one object per row, and the result
        // is closed after the last one.
        List<PhysicianOfficesCAG> list = new ArrayList<PhysicianOfficesCAG>(resultSet.getRowCount());
        while (resultSet.moveNext())
            list.add(fillFromCursor(resultSet));
        resultSet.close();
        return list;
    }

    public List<PhysicianOfficesCAG> loadAll() {
        // Rows are sorted by priority, then by sortorder within the same priority.
        IQuery q = _db.createQuery(SelectPhysicianOfficesCAG
            + " ORDER BY priority ASC, sortorder ASC");
        return fillListFromCursor(_db.execQuery(q));
    }

    public static PhysicianOfficesCAG loadForID(int id, IDatabase db) {
        IQuery q = db.createQuery(SelectPhysicianOfficesCAG
            + " WHERE PO.poid = @poid");
        q.addParameter("@poid", id);
        IQueryResult cursor = db.execSingleResult(q);
        PhysicianOfficesCAG result = null;
        // The row is read right after hasRows, with no moveNext call, unlike the list path. When
        // hasRows is false, result stays null and null is returned.
        if (cursor.hasRows())
        {
            result = fillFromCursor(cursor);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return result;
    }
}
