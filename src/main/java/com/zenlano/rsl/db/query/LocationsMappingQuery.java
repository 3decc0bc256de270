package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.LocationsMapping;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Query helpers for LocationsMapping; deletes either remove the row or mark it through transType.
 */
public class LocationsMappingQuery extends BaseQuery
{
    public LocationsMappingQuery(IDatabase db)
    {
        super(db);
    }

    public static LocationsMapping fillFromCursor(IQueryResult c){
    	LocationsMapping thisOne = new LocationsMapping(c.getIntAt("ROWID"), c.getIntAt("acid"), c.getIntAt("groupid"), c.getIntAt("grouptype"), c.getIntAt("locid"), c.getLongAt("templocid"), c.getCharAt("transType"));
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    public static List<LocationsMapping> fillListFromCursor(IQueryResult c){
    	List<LocationsMapping> list = new ArrayList<LocationsMapping>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(LocationsMappingQuery.fillFromCursor(c));
    	}
    	c.close();
		return list;
    }

    public static final String InsertLocationsMapping = new StringBuilder(
    " INSERT INTO LocationsMapping ( ").append( "acid,groupid,grouptype,locid,templocid,transType").append( ") VALUES (").append( "@acid,@groupid,@grouptype,@locid,@templocid,@transType").append(")")
		.toString();
    public static final String SelectLocationsMapping = new StringBuilder(
    	"SELECT ROWID AS ROWID,").append( "acid AS acid,groupid AS groupid,grouptype AS grouptype,locid AS locid,templocid AS templocid,transType AS transType").append(" FROM LocationsMapping as LM ")
    	.toString();
    public static final String UpdateLocationsMapping = new StringBuilder(
		" UPDATE LocationsMapping SET ").append( "acid = @acid,groupid = @groupid,grouptype = @grouptype,locid = @locid,templocid = @templocid,transType = @transType").append(" WHERE ").append( "ROWID = @ROWID")
		.toString();
	
    /**
     * Saves a single LW according its own state
     */
    public static void saveLW(IDatabase db, LocationsMapping lw){
    	BaseQuery q = new BaseQuery(db);
		switch(lw.getLWState()){
			case NEW:
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("@acid", lw.getacid());
					params.put("@groupid", lw.getgroupid());
					params.put("@grouptype", lw.getgrouptype());
					params.put("@locid", lw.getlocid());
					params.put("@templocid", lw.gettemplocid());
					params.put("@transType", lw.gettransType());
					
					Long id = q.insertRow(LocationsMappingQuery.InsertLocationsMapping, params);
					// Stores the new row id so a later CHANGED or DELETED save can target this
					// row.
					lw.setROWID(id.intValue());
				break;
			
			case CHANGED:
				HashMap<String,Object> columns = new HashMap<String, Object>();
				columns.put("@ROWID", lw.getROWID());
				columns.put("@acid", lw.getacid());
				columns.put("@groupid", lw.getgroupid());
				columns.put("@grouptype", lw.getgrouptype());
				columns.put("@locid", lw.getlocid());
				columns.put("@templocid", lw.gettemplocid());
				columns.put("@transType", lw.gettransType());
				q.updateRow(LocationsMappingQuery.UpdateLocationsMapping, columns);
				break;
			case UNCHANGED:
				break;
			case DELETED:
				// Depending on transType this removes the row or only marks it, as deleteRow
				// explains.
				deleteRow(db, lw, "LocationsMapping");
				break;
		}
		
		// Even after a delete the state is reset to UNCHANGED, so saveLWList must take such
		// objects out of the list itself.
		lw.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    public static void saveLWList(IDatabase db, List<LocationsMapping> list){
		List<LocationsMapping> remove = new ArrayList<LocationsMapping>();
		
		// Deleted objects are only collected here, because removing from the list while iterating
		// it would throw.
		for (LocationsMapping lw : list) {
			if (lw.getLWState() == LWBase.LWStates.DELETED) {
				remove.add(lw);
			}
           
			LocationsMappingQuery.saveLW(db,lw);
        }

		// Remove any records we deleted
		for (int i = 0; i < remove.size(); i++) {
			// Removal uses equals on the object, dropping the first matching entry for each
			// deleted one.
			list.remove( remove.get((i)));
        }
    }
    
    /**
	 * Load a particular LocationsMapping row by group ID and type
	 * @param db Instance of the database
	 * @param id Id of the Group that this location belongs to.
	 * @param type ID Type of the elements in this location group
	 * @return LocationsMapping instance of this location, or null if none
	 */
	public static LocationsMapping loadForId(IDatabase db, int id, int type) {

		LocationsMapping thisOne = null;

		// Mappings already marked with the delete code are excluded, so a soft-deleted row is
		// never returned.
		IQuery q = db.createQuery(SelectLocationsMapping +
				" WHERE (groupid=@id) AND (grouptype=@type)" + " AND transType <> @tt ");
			
		q.addParameter("@id", id);
		q.addParameter("@type", type);
		q.addParameter("@tt", TransactionType.Delete.Code);
		// Only the first match is read; if several mappings share group id and type, the rest are
		// ignored.
		final IQueryResult c = db.execSingleResult(q);
		if(c.hasRows())
			thisOne = fillFromCursor(c);

		c.close();

		return thisOne;
	}
	
	/**
	 * Return all the location mappings that are not marked deleted
	 * 
	 * @param db
	 *            Instance of the database
	 * @return The list of location mappings, or an empty list if none.
	 */
	public static List<LocationsMapping> loadAll(IDatabase db) {

		List<LocationsMapping> list = new ArrayList<LocationsMapping>();

		// No space is added before WHERE; it relies on SelectLocationsMapping ending in a space.
		IQuery q = db.createQuery(SelectLocationsMapping	+ "WHERE transType <> @tt");
		q.addParameter("@tt", TransactionType.Delete.Code);
		
		list = fillListFromCursor(db.execQuery(q));

		return list;
	}
	
	/**
	 * This is a default implementation for deleting a record For any record that has been added
	 * and then deleted they will be actually deleted. For any companion records that have been
	 * synced down to the device, and then deleted after, they need to be marked as deleted in
	 * the transType column.
	 * 
	 * @param db Database object
	 * @param lw Lw object that has just been deleted
	 * @param table The name of the table that  this record came from
	 * 
	 */
    public static void deleteRow(IDatabase db, LocationsMapping lw, String table) {
        // If the sync type is ADD then it was done on the device, otherwise
        // mark it deleted using the delete code
        Integer id = lw.getROWID();  // Only Delete if we have a valid id.
        // A null or non-positive id means the row was never stored, so nothing is deleted.
        if (id != null && id > 0) {
            // Choose how to delete this record.
            if (lw.gettransType().equals(TransactionType.Add.Code)) {
                // The table name is formatted into the statement text, so it must be a known table
                // name, never outside input.
                IQuery q = db.createQuery(String.format("DELETE FROM %s WHERE rowid = @id", table));
                q.addParameter("@id", id);
                db.execNonQuery(q);
    
            } else {
                IQuery q = db.createQuery(
                        String.format("UPDATE %s SET transType = @transType WHERE rowid = @id", table));
                q.addParameter("@transType", TransactionType.Delete.Code);
                q.addParameter("@id", id);
                db.execNonQuery(q);
            }
        }
    }



	
}
