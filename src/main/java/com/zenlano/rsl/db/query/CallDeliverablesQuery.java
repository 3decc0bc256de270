/*
 * Reads CallDeliverables rows into CallDeliverables objects without any join. Unlike the joined
 * variant it has no INSERT, UPDATE or save methods, only the SELECT text and the cursor mappers.
 * Callers append their own WHERE text to SelectCallDeliverables and pass the resulting cursor to
 * fillListFromCursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallDeliverables;

import java.util.ArrayList;
import java.util.List;

public class CallDeliverablesQuery extends BaseQuery {
    /**
     * recordActive is aliased to active, the name fillFromCursor reads; the trailing space lets a
     * WHERE clause be appended.
     */
    public static final String SelectCallDeliverables = "SELECT ROWID AS ROWID" +
        ",acid AS acid" +
        ",recordActive AS active" +
        ",caid AS caid" +
        ",delid AS delid" +
        ",deltype AS deltype" +
        ",quantity AS quantity" +
        ",transType AS transType" +
         " FROM CallDeliverables as CD" + " ";

    public CallDeliverablesQuery(IDatabase db)
    {
        super(db);
    }
    /**
     * 
     * @param adb dbCursor that was returned from a call to query (CallDeliverables)
     * @return CallDeliverables object 
     */
    public static CallDeliverables fillFromCursor(IQueryResult adb)
    {
        CallDeliverables calldeliverables = new 
            CallDeliverables(adb.getIntAt("ROWID")
,adb.getIntAt("acid")
,adb.getCharAt("active")
,adb.getLongAt("caid")
,adb.getLongAt("delid")
,adb.getIntAt("deltype")
,adb.getIntAt("quantity")
,adb.getCharAt("transType")
        );
        calldeliverables.setLWState(LWBase.LWStates.UNCHANGED);

        return calldeliverables;
    }   

	public static List<CallDeliverables> fillListFromCursor(IQueryResult adb)
	{
		// Reads every remaining row, marks each UNCHANGED through fillFromCursor, then closes the
		// cursor.
		List<CallDeliverables> calldeliverabless = new ArrayList<CallDeliverables>(adb.getRowCount());
		while(adb.moveNext())
			calldeliverabless.add(fillFromCursor(adb));
		adb.close();
		
		return calldeliverabless;
	}
    

}
