/*
 * Maps PhysicianOfficesCRM rows, each holding a poid and a priority, into PhysicianOfficesCRM
 * objects. The class supplies the select string and the two mapping helpers but runs no query
 * itself. fillListFromCursor reads every row through fillFromCursor and then closes the result.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.PhysicianOfficesCRM;

import java.util.ArrayList;
import java.util.List;

public class PhysicianOfficesCRMQuery extends BaseQuery {

    /**
     * The aliases must match the names fillFromCursor reads, and the trailing space allows a WHERE
     * clause to be appended.
     */
    public static final String SelectPhysicianOfficesCRM = "SELECT " +
                    "ROWID AS ROWID," +
                    "poid AS poid," +
                    "priority  AS priority  " +
                    "FROM PhysicianOfficesCRM as POCRM ";

    public PhysicianOfficesCRMQuery(IDatabase database) {
        super(database);
    }

    public static PhysicianOfficesCRM fillFromCursor(IQueryResult resultSet) {
        PhysicianOfficesCRM lw = new PhysicianOfficesCRM(
            resultSet.getIntAt("ROWID"),
            resultSet.getIntAt("poid"),
            resultSet.getCharAt("priority"));
        // The values come straight from a stored row, so the object starts in the UNCHANGED state.
        lw.setLWState(LWBase.LWStates.UNCHANGED);
        return lw;
    }

    public static List<PhysicianOfficesCRM> fillListFromCursor(IQueryResult resultSet) {
        // The result is closed after the loop, so the caller must not read from it afterward; an
        // empty result gives an empty list.
        List<PhysicianOfficesCRM> lwList = new ArrayList<PhysicianOfficesCRM>(resultSet.getRowCount());
        while (resultSet.moveNext())
            lwList.add(fillFromCursor(resultSet));
        resultSet.close();
        return lwList;
    }
}
