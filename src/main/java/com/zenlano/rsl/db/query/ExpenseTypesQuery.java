/*
 * Maps ExpenseTypes rows to ExpenseTypes objects marked UNCHANGED. loadAll builds the query for
 * active types in description order, runs it, and hands the cursor to fillListFromCursor, which
 * closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ExpenseTypes;

import java.util.ArrayList;
import java.util.List;

public class ExpenseTypesQuery extends BaseQuery {
    /**
     * The trailing space matters, because loadAll appends "WHERE" with no leading space.
     */
    public static final String SelectExpenseTypes = "SELECT ROWID AS ROWID,active  AS active ,description AS description,etid AS etid FROM ExpenseTypes as ET ";

	public ExpenseTypesQuery(IDatabase db) {
		super(db);
	}
	
    public static ExpenseTypes fillFromCursor(IQueryResult cur) {
        ExpenseTypes t = new ExpenseTypes(
                cur.getIntAt("ROWID"),
                cur.getCharAt("active"),
                cur.getStringAt("description"),
                cur.getIntAt("etid") );
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    /**
     * The cursor is read to its end and closed here, so callers get a finished list.
     */
    public static List<ExpenseTypes> fillListFromCursor(IQueryResult cur) {
        List<ExpenseTypes> items = new ArrayList<ExpenseTypes>(cur.getRowCount());
        
        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }
        
        cur.close();
        return items;
    }

    /**
     * Builds "... FROM ExpenseTypes as ET WHERE (active='Y') ORDER BY Description". Inactive types
     * are left out, and there is no row limit.
     */
    public static List<ExpenseTypes> loadAll(IDatabase db) {
        StringBuilder sb = new StringBuilder(SelectExpenseTypes);
        sb.append("WHERE (");
        sb.append("active");
        sb.append("='Y') ");
        sb.append("ORDER BY ");
        sb.append("Description");

        IQuery qry = db.createQuery(sb.toString());
        IQueryResult cur = db.execQuery(qry);
        List<ExpenseTypes> list = fillListFromCursor(cur);
        return list;
    }

}
