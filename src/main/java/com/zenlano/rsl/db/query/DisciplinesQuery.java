/*
 * Turns Disciplines table rows into Disciplines objects marked UNCHANGED, one at a time or as a
 * whole cursor. The cursor is closed once the list is built.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Disciplines;

import java.util.ArrayList;
import java.util.List;

public class DisciplinesQuery extends BaseQuery {
    /**
     * The ORDER BY is already part of this string, so any WHERE condition has to go before it
     * rather than be appended.
     */
    public static final String SelectDisciplines = "SELECT ROWID AS ROWID,active  AS active ,code AS code,description AS description,dscid AS dscid FROM Disciplines as D ORDER BY description ASC";

	public DisciplinesQuery(IDatabase db) {
		super(db);
	}
	
    public static Disciplines fillFromCursor(IQueryResult cur) {
        Disciplines t = new Disciplines(
                cur.getIntAt("ROWID"),
                cur.getCharAt("active"),
                cur.getStringAt("code"),
                cur.getStringAt("description"),
                cur.getIntAt("dscid") );
        // The UNCHANGED flag marks the object as matching the stored row.
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    /**
     * The cursor is read to its end and then closed, so it cannot be reused afterwards.
     */
    public static List<Disciplines> fillListFromCursor(IQueryResult cur) {
        List<Disciplines> items = new ArrayList<Disciplines>(cur.getRowCount());
        
        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }
        
        cur.close();
        return items;
    }

}
