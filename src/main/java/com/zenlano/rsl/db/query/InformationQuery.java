/*
 * Reads rows of the Information table into Information objects. SelectInformation supplies the
 * aliased columns, and fillFromCursor builds one object per row marked UNCHANGED.
 * fillListFromCursor walks the cursor, collects the objects and closes the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Information;

import java.util.ArrayList;
import java.util.List;

public class InformationQuery extends BaseQuery
{
    public InformationQuery(IDatabase db)
    {
        super(db);
    }

    public static Information fillFromCursor(IQueryResult c){
    	// Code, Data and LastUpdated are read by the aliases in SelectInformation, which must stay
    	// in step with these names.
    	Information thisOne = new Information(c.getIntAt("ROWID"), c.getIntAt("Code"), c.getStringAt("Data"), c.getDateTimeAt("LastUpdated"));
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    public static List<Information> fillListFromCursor(IQueryResult c){
    	List<Information> list = new ArrayList<Information>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(InformationQuery.fillFromCursor(c));
    	}
    	c.close();
		return list;
    }

    public static final String SelectInformation = new StringBuilder(
    	"SELECT ROWID AS ROWID,").append( "Code AS Code,Data AS Data,LastUpdated AS LastUpdated").append(" FROM Information as I ")
    	.toString();
	
}
