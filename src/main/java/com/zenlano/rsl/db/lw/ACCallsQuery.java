/*
 * Reads every ACCalls row into ACCalls objects. loadACCalls runs SelectACCalls through the
 * database held by BaseQuery. fillListFromCursor turns each cursor row into an object with
 * fillFromCursor and then closes the cursor.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

import java.util.ArrayList;
import java.util.List;

public final class ACCallsQuery extends BaseQuery
{
    public ACCallsQuery(final IDatabase db)
    {
        super(db);
    }

    /**
     * Each column is aliased to its own name because fillFromCursor reads values by these aliases;
     * with no WHERE clause, every row in the table is returned.
     */
    public static final String SelectACCalls = "SELECT "
        + "ROWID AS ROWID,"
        + "active AS active,"
        + "caid AS caid,"
        + "calldate AS calldate,"
        + "ctid AS ctid,"
        + "duration AS duration,"
        + "endodometer AS endodometer,"
        + "mileage AS mileage,"
        + "nomileage AS nomileage,"
        + "officeid AS officeid,"
        + "officetype AS officetype,"
        + "primarycontactid AS primarycontactid,"
        + "startodometer AS startodometer,"
        + "status AS status"
        + " FROM ACCalls as ACC ";

    public static ACCalls fillFromCursor(final IQueryResult cursor)
    {
        // Arguments must stay in the constructor's parameter order, and the getter kind for each
        // column (int, char, long, date-time) must match the field type.
        ACCalls item = new ACCalls(
            cursor.getIntAt("ROWID"),
            cursor.getCharAt("active"),
            cursor.getLongAt("caid"),
            cursor.getDateTimeAt("calldate"),
            cursor.getIntAt("ctid"),
            cursor.getIntAt("duration"),
            cursor.getIntAt("endodometer"),
            cursor.getIntAt("mileage"),
            cursor.getIntAt("nomileage"),
            cursor.getIntAt("officeid"),
            cursor.getIntAt("officetype"),
            cursor.getIntAt("primarycontactid"),
            cursor.getIntAt("startodometer"),
            cursor.getCharAt("status")
        );

        // The constructor sets no state, so the row is marked UNCHANGED here; a later setter call
        // updates it through updateLWState().
        item.setLWState(LWBase.LWStates.UNCHANGED);
        return item;
    }

    public static List<ACCalls> fillListFromCursor(final IQueryResult cursor)
    {
         // Presized from the row count; the loop consumes the cursor and closes it, so the caller
         // cannot read it again.
         List<ACCalls> list = new ArrayList<ACCalls>(cursor.getRowCount());
         while(cursor.moveNext())
         {
            list.add(ACCallsQuery.fillFromCursor(cursor));
         }
         cursor.close();
         return list;
    }

        public List<ACCalls> loadACCalls()
    {
        // Uses _db, inherited from BaseQuery and passed in through the constructor.
        String theQuery = ACCallsQuery.SelectACCalls;
        IQuery query = _db.createQuery(theQuery);
        return fillListFromCursor(_db.execQuery(query));
    }
}
