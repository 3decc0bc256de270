/*
 * Loads the active deliverables sorted by description and maps each row to a Deliverables object
 * through fillFromCursor, with fillListFromCursor collecting them and closing the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Deliverables;

import java.util.ArrayList;
import java.util.List;

public class DeliverablesQuery extends BaseQuery {
	public DeliverablesQuery(IDatabase db) { 
        super(db);
    }

	public static Deliverables fillFromCursor(IQueryResult c){

    Deliverables lw = new Deliverables(
        c.getIntAt("ROWID"), 
        c.getCharAt("active"), 
        c.getIntAt("delid"), 
        c.getStringAt("description")
    );

    lw.setLWState(LWBase.LWStates.UNCHANGED);
 
    return lw;
}
	public static final String SelectDeliverables = 
   
    "SELECT ROWID AS ROWID,active  AS active ,delid AS delid,description AS description " +
    "FROM Deliverables as D ";


	/**
	 * Presizes the list to the row count and fills it while moveNext finds rows, then closes the
	 * cursor before returning, so an empty result gives an empty list.
	 */
	public static List<Deliverables> fillListFromCursor(IQueryResult c) {
        List<Deliverables> list = new ArrayList<Deliverables>(c.getRowCount());
        
        while (c.moveNext()){
            list.add(fillFromCursor(c));
        }
        
        c.close();
        return list;
    }
    
    public static List<Deliverables> loadAll(IDatabase db) {
    	// The base string ends with a space, so WHERE can follow directly; inactive deliverables
    	// are left out.
    	IQuery query = db.createQuery(SelectDeliverables + "WHERE (active='Y') ORDER BY Description");

        IQueryResult result = db.execQuery(query);
        return fillListFromCursor(result);
    }
}
