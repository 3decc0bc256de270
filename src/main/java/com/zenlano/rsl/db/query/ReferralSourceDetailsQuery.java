/*
 * Turns ReferralSourceDetails rows into lightweight objects. SelectReferralSourceDetails lists
 * every column under its own name plus ROWID. fillFromCursor copies the current row into one
 * object, and fillListFromCursor consumes a whole result.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ReferralSourceDetails;

import java.util.ArrayList;
import java.util.List;

public class ReferralSourceDetailsQuery extends BaseQuery 
{
    public final static String SelectReferralSourceDetails = "SELECT "+
    "ROWID AS ROWID,acid AS acid,adate AS adate,admitted AS admitted,areason  AS areason ,ddate AS ddate,discharged AS discharged,dreason  AS dreason ,name AS name,officeid AS officeid,officetype AS officetype,primarypoid AS primarypoid,rbranch AS rbranch,rcontact AS rcontact,rdate AS rdate,rpayor AS rpayor,rsource AS rsource,slid AS slid,status AS status "+
    "FROM ReferralSourceDetails as RSD ";

    public ReferralSourceDetailsQuery(IDatabase db)
    {
        super(db);
    }

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto a row; the
     * object is marked UNCHANGED, so it starts out matching its stored row.
     */
    public static ReferralSourceDetails fillFromCursor(IQueryResult result)
    {
        ReferralSourceDetails lw = new ReferralSourceDetails(result.getIntAt("ROWID"),result.getIntAt("acid"),result.getDateAt("adate"),result.getIntAt("admitted"),result.getStringAt("areason"),result.getDateAt("ddate"),result.getIntAt("discharged"),result.getStringAt("dreason"),result.getStringAt("name"),result.getIntAt("officeid"),result.getIntAt("officetype"),result.getIntAt("primarypoid"),result.getStringAt("rbranch"),result.getStringAt("rcontact"),result.getDateAt("rdate"),result.getStringAt("rpayor"),result.getStringAt("rsource"),result.getIntAt("slid"),result.getStringAt("status")); 
        lw.setLWState(LWBase.LWStates.UNCHANGED);
        return lw;
    }

    public static List<ReferralSourceDetails> fillListFromCursor(IQueryResult result)
    {
        // The list is presized from the row count, and the result is closed once every row is
        // read, leaving the caller a plain list and no open cursor.
        List<ReferralSourceDetails> lwList = new ArrayList<ReferralSourceDetails>(result.getRowCount());
        while(result.moveNext())
            lwList.add(ReferralSourceDetailsQuery.fillFromCursor(result));
        result.close();
        return lwList;
    }
}
