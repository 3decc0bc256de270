package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.RenewStatus;

import java.util.ArrayList;
import java.util.List;

public class RenewStatusQuery extends BaseQuery {
    @SuppressWarnings("cast")
    public RenewStatusQuery(IDatabase db) {
        super(db);
    }


    public static final String SelectRenewStatus = ""+
            "SELECT " +
               "ROWID AS ROWID," +
               "LastUpdated AS LastUpdated," +
               "Name AS Name," +
               "Status AS Status " +
            "FROM RenewStatus as RS ";



    // LWBase query utility methods

    /**
     * Fill a RenewStatus from the current cursor row.
     *
     * @param cursor  The cursor.
     */
    public static RenewStatus fillFromCursor(IQueryResult cursor) {

        // The column names must match the aliases in SelectRenewStatus, so a cursor from any other
        // query needs the same column names.
        RenewStatus renewstatus = new RenewStatus(
    		    cursor.getIntAt("ROWID"),
                cursor.getDateTimeAt("LastUpdated"),
                cursor.getStringAt("Name"),
                cursor.getIntAt("Status")
            );

        // Initialize the object state
        renewstatus.setLWState(LWBase.LWStates.UNCHANGED);
        return renewstatus;
    }


    /**
     * Obtain all records as a List.
     *
     * @param cursor  The cursor from the query. This method will close the cursor.
     *
     * @return The List obtained from the supplied cursor.
     */
    public static List<RenewStatus> fillListFromCursor(IQueryResult cursor) {

        // Create the return list, and ensure the capacity is set correctly.
        List<RenewStatus> renewstatus = new ArrayList<RenewStatus>(cursor.getRowCount());

        // Move through each record and get each object.
        while(cursor.moveNext()) {
            renewstatus.add(fillFromCursor(cursor));
        }

        // Close the cursor
        cursor.close();

        return renewstatus;
    }
}
