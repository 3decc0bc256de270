/*
 * Maps ReferralSourceActivity rows from a query result into lightweight objects.
 * SelectReferralSourceActivity supplies the aliased columns, and fillFromCursor reads the current
 * row and marks it UNCHANGED. fillListFromCursor drains the whole result into a list and closes
 * it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ReferralSourceActivity;

import java.util.ArrayList;
import java.util.List;

public class ReferralSourceActivityQuery extends BaseQuery 
{
    public final static String SelectReferralSourceActivity = "SELECT "+
    "ROWID AS ROWID,acid AS acid,item  AS item ,medicaid AS medicaid,medicare AS medicare,officeid AS officeid,officetype AS officetype,other AS other,private AS private,timeframe  AS timeframe ,total AS total "+
    "FROM ReferralSourceActivity as RSA ";

    public ReferralSourceActivityQuery(IDatabase db)
    {
        super(db);
    }

    public static ReferralSourceActivity fillFromCursor(IQueryResult result)
    {
        // item and timeframe are read as single chars, matching the char timeframe bound by
        // ActivityReportQuery; the count columns are ints.
        ReferralSourceActivity lw = new ReferralSourceActivity(result.getIntAt("ROWID"),result.getIntAt("acid"),result.getCharAt("item"),result.getIntAt("medicaid"),result.getIntAt("medicare"),result.getIntAt("officeid"),result.getIntAt("officetype"),result.getIntAt("other"),result.getIntAt("private"),result.getCharAt("timeframe"),result.getIntAt("total")); 
        lw.setLWState(LWBase.LWStates.UNCHANGED);
        return lw;
    }

    public static List<ReferralSourceActivity> fillListFromCursor(IQueryResult result)
    {
        List<ReferralSourceActivity> lwList = new ArrayList<ReferralSourceActivity>(result.getRowCount());
        while(result.moveNext())
            lwList.add(ReferralSourceActivityQuery.fillFromCursor(result));
        // Closing here means the passed result cannot be read again after this call returns.
        result.close();
        return lwList;
    }
}
