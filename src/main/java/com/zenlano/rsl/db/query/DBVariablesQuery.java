/*
 * Maps rows of DBVariables, pairs of variablename and value, to DBVariables objects.
 * fillListFromCursor walks a cursor from SelectDBVariables with fillFromCursor and closes it. No
 * query is run here, so the caller builds and executes the query and passes the cursor in.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.DBVariables;

import java.util.ArrayList;
import java.util.List;

public class DBVariablesQuery extends BaseQuery {

	public DBVariablesQuery(IDatabase db) { 
        super(db);
    }

	public static DBVariables fillFromCursor(IQueryResult c){

    DBVariables lw = new DBVariables(
        c.getIntAt("ROWID"), 
        c.getStringAt("value"), 
        c.getStringAt("variablename")
    );

    // Marked UNCHANGED since the values come straight from storage.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
 
    return lw;
}
	public static final String SelectDBVariables = 
   
    "SELECT ROWID AS ROWID,value AS value,variablename AS variablename " +
    "FROM DBVariables as DBV ";


	public static List<DBVariables> fillListFromCursor(IQueryResult c) {
        List<DBVariables> list = new ArrayList<DBVariables>(c.getRowCount());
        
        while (c.moveNext()){
            list.add(fillFromCursor(c));
        }
        
        c.close();
        return list;
    }
	
}
