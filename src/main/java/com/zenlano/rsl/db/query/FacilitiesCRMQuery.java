/*
 * Maps FacilitiesCRM rows, each holding a facid and a single-character priority, to objects marked
 * UNCHANGED. fillListFromCursor drains and closes the cursor it receives.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.FacilitiesCRM;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesCRMQuery extends BaseQuery {
    /**
     * fillFromCursor reads these three aliases by name.
     */
    public static final String SelectFacilitiesCRM = "SELECT ROWID AS ROWID,facid AS facid,priority  AS priority  FROM FacilitiesCRM as FCRM ";

	public FacilitiesCRMQuery(IDatabase db) {
		super(db);
	}
	
    public static FacilitiesCRM fillFromCursor(IQueryResult cur) {
        FacilitiesCRM t = new FacilitiesCRM(
                cur.getIntAt("ROWID"),
                cur.getIntAt("facid"),
                cur.getCharAt("priority") );
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    /**
     * The cursor is closed after the last row, so it must not be read again.
     */
    public static List<FacilitiesCRM> fillListFromCursor(IQueryResult cur) {
        List<FacilitiesCRM> items = new ArrayList<FacilitiesCRM>(cur.getRowCount());
        
        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }
        
        cur.close();
        return items;
    }

}
