/*
 * Reads CallExpenses rows into CallExpenses objects. The select text aliases each column to the
 * name fillFromCursor reads, with recordActive becoming active. fillListFromCursor steps through a
 * result, calling fillFromCursor once per row, and then closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallExpenses;

import java.util.ArrayList;
import java.util.List;

public class CallExpensesQuery extends BaseQuery {

    /**
     * The text ends with a space after the table alias, so a WHERE or ORDER BY clause can be
     * appended directly.
     */
    public static final String SelectCallExpenses =
    		"SELECT ROWID AS ROWID," +
    		"acid AS acid," +
    		"recordActive AS active," +
    		"amount AS amount," +
    		"caid AS caid," +
    		"expid AS expid," +
    		"exptype AS exptype," +
    		"reason AS reason," +
    		"transType AS transType," +
    		"vendor AS vendor" +
    		" FROM CallExpenses as CE ";


    public static CallExpenses fillFromCursor(IQueryResult result) {
        CallExpenses callexpenses = new CallExpenses(
        	result.getIntAt("ROWID"),
        	result.getIntAt("acid"),
        	result.getCharAt("active"),
        	result.getDoubleAt("amount"),
        	result.getLongAt("caid"),
        	result.getLongAt("expid"),
        	result.getIntAt("exptype"),
        	result.getStringAt("reason"),
        	result.getCharAt("transType"),
        	result.getStringAt("vendor")
        );
        // Marks the new object as matching its stored row rather than as new or changed.
        callexpenses.setLWState(LWBase.LWStates.UNCHANGED);
        return callexpenses;
    }

    public static List<CallExpenses> fillListFromCursor(IQueryResult result) {
        List<CallExpenses> callexpensesList = new ArrayList<CallExpenses>(result.getRowCount());
        while (result.moveNext()) {
            callexpensesList.add(fillFromCursor(result));
        }
        // The result is closed once every row is read, so the caller must not read from it
        // afterwards.
        result.close();
        return callexpensesList;
    }

    public CallExpensesQuery(IDatabase db) {
        super(db);
    }

}
