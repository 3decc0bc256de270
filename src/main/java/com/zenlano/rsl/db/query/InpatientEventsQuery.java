/*
 * Loads rows of the InpatientEvents table into InpatientEvents objects. loadByInpatientEventsEpiid
 * appends an epiid filter to SelectInpatientEvents and runs it on the instance's database. It
 * hands the cursor to fillListFromCursor, which builds each object through fillFromCursor and
 * closes the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.InpatientEvents;

import java.util.ArrayList;
import java.util.List;

public final class InpatientEventsQuery extends BaseQuery
{
    public InpatientEventsQuery(IDatabase db)
    {
        super(db);
    }

    public static InpatientEvents fillFromCursor(IQueryResult c){
    	// Each value is read by its alias in SelectInpatientEvents, including the surgurydate
    	// spelling, so both places must change together.
    	InpatientEvents thisOne = new InpatientEvents(c.getIntAt("ROWID"), c.getDateTimeAt("admitdate"), c.getDateTimeAt("dischargedate"), c.getIntAt("epiid"), c.getStringAt("facility"), c.getStringAt("mrnumber"), c.getStringAt("reasonforadmission"), c.getDateTimeAt("surgurydate"));
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    public static List<InpatientEvents> fillListFromCursor(IQueryResult c){
    	List<InpatientEvents> list = new ArrayList<InpatientEvents>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(InpatientEventsQuery.fillFromCursor(c));
    	}
    	c.close();
		return list;
    }

    public static final String SelectInpatientEvents = new StringBuilder(
    	"SELECT ROWID AS ROWID,").append( "admitdate AS admitdate,dischargedate AS dischargedate,epiid AS epiid,facility AS facility,mrnumber AS mrnumber,reasonforadmission AS reasonforadmission,surgurydate AS surgurydate").append(" FROM InpatientEvents as IE ")
    	.toString();
	
    public List<InpatientEvents> loadByInpatientEventsEpiid(int epiid){
    	// epiid is bound as a parameter rather than joined into the text. This method uses the
    	// instance's _db instead of taking a database argument like the static methods.
    	IQuery q = _db.createQuery(SelectInpatientEvents+" where "+"epiid = @epiid");
    	q.addParameter("@epiid", epiid);
        IQueryResult c = _db.execQuery(q);
        List<InpatientEvents> thisList = fillListFromCursor(c);
        return thisList;
    }

}
