/*
 * Loads ClientCareTypes records for one epiid and turns each result row into a ClientCareTypes
 * object. loadByClientCareTypesEpiid appends a where clause to SelectClientCareTypes and runs it
 * through the database handle kept by BaseQuery. It then hands the cursor to fillListFromCursor,
 * which maps each row with fillFromCursor and closes the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.ClientCareTypes;

import java.util.ArrayList;
import java.util.List;

public final class ClientCareTypesQuery extends BaseQuery {

		public ClientCareTypesQuery(IDatabase db) { 
	        super(db);
	    }

		public static ClientCareTypes fillFromCursor(IQueryResult c){

	    ClientCareTypes lw = new ClientCareTypes(
	        c.getIntAt("ROWID"), 
	        c.getStringAt("description"), 
	        c.getDateTimeAt("effectivefrom"), 
	        c.getDateTimeAt("effectiveto"), 
	        c.getIntAt("epiid"), 
	        c.getCharAt("primaryflag")
	    );

	    // Marked UNCHANGED because the object holds exactly the values just read.
	    lw.setLWState(LWBase.LWStates.UNCHANGED);
	 
	    return lw;
	}
		public static final String SelectClientCareTypes = 
	   
	    "SELECT ROWID AS ROWID,description AS description,effectivefrom AS effectivefrom,effectiveto AS effectiveto,epiid AS epiid,primaryflag AS primaryflag " +
	    "FROM ClientCareTypes as CCT ";

		public static List<ClientCareTypes> fillListFromCursor(IQueryResult c) {
	        List<ClientCareTypes> list = new ArrayList<ClientCareTypes>(c.getRowCount());
	        
	        while (c.moveNext()){
	            list.add(fillFromCursor(c));
	        }
	        
	        c.close();
	        return list;
	    }
	    
	    
	    
	    public List<ClientCareTypes> loadByClientCareTypesEpiid(int epiid) {
	    // Unlike the static helpers, this needs an instance because it uses the inherited _db; the
	    // appended clause starts with its own space.
	    IQuery query = _db.createQuery(SelectClientCareTypes + " where epiid = @epiid");
	    query.addParameter("@epiid", epiid);
	
	    IQueryResult cursor = _db.execQuery(query);
	    return fillListFromCursor(cursor);
	}

}
