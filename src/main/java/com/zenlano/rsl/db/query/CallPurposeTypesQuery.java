/*
 * Loads call purpose types in two ways: as CallPurposeTypes objects for the active types sorted by
 * description, or as a raw result for one call that also keeps types no longer active.
 * fillListFromCursor drives fillFromCursor row by row and closes the result, while
 * loadCallPurposeItems returns its result open.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.CallPurposeTypes;

import java.util.ArrayList;
import java.util.List;

public class CallPurposeTypesQuery extends BaseQuery {

    /**
     * The trailing space after the alias lets loadAll append its WHERE clause directly.
     */
    public static final String SelectCallPurposeTypes =
    		"SELECT ROWID AS ROWID," +
    		"active  AS active ," +
    		"cpid AS cpid," +
    		"description AS description" +
    		" FROM CallPurposeTypes as CPT ";


    public static CallPurposeTypes fillFromCursor(IQueryResult result) {
        CallPurposeTypes callpurposetypes = new CallPurposeTypes(
        	result.getIntAt("ROWID"),
        	result.getCharAt("active"),
        	result.getIntAt("cpid"),
        	result.getStringAt("description")
        );
        // Freshly loaded objects are marked unchanged, so they read as matching the stored row.
        callpurposetypes.setLWState(LWBase.LWStates.UNCHANGED);
        return callpurposetypes;
    }

    public static List<CallPurposeTypes> fillListFromCursor(IQueryResult result) {
        // getRowCount only sizes the list; the loop ends when moveNext returns false.
        List<CallPurposeTypes> callpurposetypesList = new ArrayList<CallPurposeTypes>(result.getRowCount());
        while (result.moveNext()) {
            callpurposetypesList.add(fillFromCursor(result));
        }
        result.close();
        return callpurposetypesList;
    }

    public CallPurposeTypesQuery(IDatabase db) {
        super(db);
    }

    /**
     * Execute a query to get a list of CallPurposeTypes objects from the database.
     * @param db IDatabase instance
     * @return List of CallPurposeTypes
     */
    public static List<CallPurposeTypes> loadAll(IDatabase db) {
    	// Rows with any other active value, including inactive types, are left out.
    	IQuery query = db.createQuery(SelectCallPurposeTypes + "WHERE active='Y' ORDER BY description");
        return CallPurposeTypesQuery.fillListFromCursor(db.execQuery(query));
    }

    /**
     * This method loads all of the active CallPurposeTypes together with
     * the types of any existing CallPurpose for the given caid.
     */
    public static IQueryResult loadCallPurposeItems(IDatabase db, Long callId) {
		// UNION combines the active types with every type used by a purpose of this call, whatever
		// that purpose's recordActive value, so a type made inactive after the call chose it still
		// appears. UNION also drops duplicates, so an active type the call uses is listed once,
		// and the ORDER BY sorts the combined rows.
		final String query = "SELECT cpt2.cpid AS cpid, " +
					         "       cpt2.description AS description " +
					         "  FROM CallPurposeTypes AS cpt2 " +
					         " WHERE cpt2.active = 'Y' " +
					         " UNION " +
					         "SELECT cpt.cpid, " +
					         "       cpt.description " +
					         "  FROM CallPurposeTypes AS cpt " +
					         "  JOIN CallPurposes AS cp ON cp.cptype = cpt.cpid " +
					         " WHERE (cp.caid = @callid) " +
					         " ORDER BY description";
		IQuery queryObj = db.createQuery(query);
		queryObj.addParameter("@callid", callId);
		// The result is returned unread and open; nothing here closes it.
		IQueryResult result = db.execQuery(queryObj);
		return result;
    }
}
