/*
 * Loads the active contact types and maps each row to a ContactTypes object. loadAll appends an
 * active filter to SelectContactTypes and runs it on the given IDatabase. The cursor then goes to
 * fillListFromCursor, which builds one object per row through fillFromCursor and closes the
 * cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ContactTypes;

import java.util.ArrayList;
import java.util.List;

public class ContactTypesQuery extends BaseQuery {
	public ContactTypesQuery(IDatabase db) { 
        super(db);
    }

    public static ContactTypes fillFromCursor(IQueryResult c){

    ContactTypes lw = new ContactTypes(
        c.getIntAt("ROWID"), 
        c.getCharAt("active"), 
        c.getStringAt("description"), 
        c.getIntAt("id")
    );

    // Freshly read objects are marked UNCHANGED, matching what is stored.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
 
    return lw;
}
	public static final String SelectContactTypes = 
   
    "SELECT ROWID AS ROWID,active  AS active ,description AS description,id AS id " +
    "FROM ContactTypes as CT ";


	public static List<ContactTypes> fillListFromCursor(IQueryResult c) {
        List<ContactTypes> list = new ArrayList<ContactTypes>(c.getRowCount());
        
        while (c.moveNext()){
            list.add(fillFromCursor(c));
        }
        
        c.close();
        return list;
    }
    
    
    public static List<ContactTypes> loadAll(IDatabase db) {
    	// Only rows whose active flag is 'Y' are returned, in whatever order the database gives,
    	// since no ORDER BY is set.
    	IQuery query = db.createQuery(SelectContactTypes + " WHERE active = 'Y'");

        IQueryResult result = db.execQuery(query);
        return fillListFromCursor(result);
    }
}
