/*
 * Reads and writes rows of the Locations table as Locations objects. Loads go through
 * SelectLocations, which renames recordActive to active so fillFromCursor can read it, and
 * loadForID and loadAll return only rows whose recordActive is 'Y'. Saving follows each object's
 * state: NEW inserts and records the generated row id, CHANGED updates by ROWID, and DELETED goes
 * to the shared deleteRow. Afterwards every object is UNCHANGED, and saveLWList also drops deleted
 * objects from the caller's list.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Locations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationsQuery extends RSLBaseQuery 
{
	
    public LocationsQuery(IDatabase db)
    {
        super(db);
    }

    public static Locations fillFromCursor(IQueryResult c){
    	Locations thisOne = new Locations(c.getIntAt("ROWID"), c.getIntAt("locid"), c.getLongAt("templocid"), c.getIntAt("acid"), c.getStringAt("description"), c.getCharAt("type"), c.getCharAt("active"), c.getCharAt("transType"));
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    public static List<Locations> fillListFromCursor(IQueryResult c){
    	List<Locations> list = new ArrayList<Locations>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(LocationsQuery.fillFromCursor(c));
    	}
    	c.close();
		return list;
    }

    public static final String InsertLocations = new StringBuilder(
    " INSERT INTO Locations ( ").append( "acid,recordActive,description,locid,templocid,transType,type").append( ") VALUES (").append( "@acid,@active,@description,@locid,@templocid,@transType,@type").append(")")
		.toString();
    public static final String SelectLocations = new StringBuilder(
    	"SELECT ROWID, locid, templocid, acid, recordActive as active, type, transType, description ")
    	.append("FROM Locations ")
    	.toString(); 
    	
    public static final String UpdateLocations = new StringBuilder(
		" UPDATE Locations SET ").append( "acid = @acid,recordActive = @active,description = @description,locid = @locid,templocid = @templocid,transType = @transType,type = @type").append(" WHERE ").append( "ROWID = @ROWID")
		.toString();
	
    /**
     * Saves a single LW according its own state
     */
    public static void saveLW(IDatabase db, Locations lw){
    	BaseQuery q = new BaseQuery(db);
		switch(lw.getLWState()){
			case NEW:
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("@acid", lw.get_acid());
					params.put("@active", lw.getactive());
					params.put("@description", lw.get_description());
					params.put("@locid", lw.get_locid());
					params.put("@templocid", lw.get_templocid());
					params.put("@transType", lw.gettranstype());
					params.put("@type", lw.gettype());
					
					// insertRow returns the generated id, which is stored so that a later CHANGED
					// save can find the row by ROWID.
					Long id = q.insertRow(LocationsQuery.InsertLocations, params);
					lw.setROWID(id.intValue());
				break;
			
			case CHANGED:
				HashMap<String,Object> columns = new HashMap<String, Object>();
				columns.put("@ROWID", lw.getROWID());
				columns.put("@acid", lw.get_acid());
				columns.put("@active", lw.getactive());
				columns.put("@description", lw.get_description());
				columns.put("@locid", lw.get_locid());
				columns.put("@templocid", lw.get_templocid());
				columns.put("@transType", lw.gettranstype());
				columns.put("@type", lw.gettype());
				q.updateRow(LocationsQuery.UpdateLocations, columns);
				break;
			case UNCHANGED:
				break;
			case DELETED:
				// Deletion uses only the row id and the transaction type; the rest of the object
				// is not written.
				LocationsQuery.deleteRow(db, lw.getROWID(), lw.gettranstype(), "Locations");
				break;
		}
	
		lw.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    public static void saveLWList(IDatabase db, List<Locations> list){
    	List<Locations> remove = new ArrayList<Locations>();
		
		for (Locations lw : list) {
			// Deleted items are noted before saveLW runs, because saveLW resets their state to
			// UNCHANGED and the check could not be made afterwards.
			if (lw.getLWState() == LWBase.LWStates.DELETED) {
				remove.add(lw);
			}
           
			LocationsQuery.saveLW(db,lw);
        }

		// Remove any records we deleted
		for (int i = 0; i < remove.size(); i++) {
			// Removal happens after the loop, since changing the list inside the for-each would
			// throw ConcurrentModificationException.
			list.remove( remove.get((i)));
        }
    }
    
    public static String loadForID(IDatabase db, Integer id) {

		String description = "";
		// For a locid with no active row, the description stays empty rather than null.
		IQuery q = db.createQuery(SelectLocations + " WHERE locid = @locid" + " AND recordActive = 'Y'");
		q.addParameter("@locid", id);
		final IQueryResult c = db.execSingleResult(q);

		if(c.hasRows()) {
			description = c.getStringAt("description");
		}
		c.close();

		return description;
	}
    
    public static List<Locations> loadAll(IDatabase db) {

		List<Locations> list = new ArrayList<Locations>();

		// Results are ordered by description. SelectLocations ends with a space, so the WHERE is
		// separated from the table name.
		IQuery q = db.createQuery(SelectLocations	+ "WHERE recordActive = 'Y' ORDER BY description");
		list = fillListFromCursor(db.execQuery(q));

		return list;
	}
    
    public static void deleteRecord(IDatabase db, Locations l) {
        
        // Deletes by row id and transaction type without going through saveLW, so the object's
        // state is left as it was.
        LocationsQuery.deleteRow(db, l.getROWID(), l.gettranstype(), "Locations");
    }
	
}
