/*
 * Turns Events table rows into Events objects marked UNCHANGED, reading start and end dates as
 * date-times. fillListFromCursor drains and closes the cursor it is given.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Events;

import java.util.ArrayList;
import java.util.List;

public class EventsQuery extends BaseQuery {
    /**
     * fillFromCursor reads these aliases by name. The trailing space allows a WHERE clause to be
     * appended.
     */
    public static final String SelectEvents = "SELECT ROWID AS ROWID,active  AS active ,enddate AS enddate,evid AS evid,evtype AS evtype,mode AS mode,startdate AS startdate,text  AS text ,title AS title FROM Events as E ";

	public EventsQuery(IDatabase db) {
		super(db);
	}
	
    public static Events fillFromCursor(IQueryResult cur) {
        Events t = new Events(
                cur.getIntAt("ROWID"),
                cur.getCharAt("active"),
                cur.getDateTimeAt("enddate"),
                cur.getIntAt("evid"),
                cur.getIntAt("evtype"),
                cur.getIntAt("mode"),
                cur.getDateTimeAt("startdate"),
                cur.getStringAt("text"),
                cur.getStringAt("title") );
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    /**
     * The list is presized from the row count, filled by moveNext until the rows run out, and the
     * cursor is closed before returning.
     */
    public static List<Events> fillListFromCursor(IQueryResult cur) {
        List<Events> items = new ArrayList<Events>(cur.getRowCount());
        
        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }
        
        cur.close();
        return items;
    }

}
