/*
 * Runs the small lookups for a contacts report: the name and location of a physician office or the
 * name of a facility for a group id, and the description of a contact type. Each static method
 * binds one parameter, runs the query and returns the cursor unread, so the caller moves through
 * it and closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

public class ContactsReportQuery extends BaseQuery{

	public ContactsReportQuery(IDatabase db) {
        super(db);
    }
	
		public final static String SelectFacilitiesGroupInfo = "SELECT name FROM Facilities WHERE (faid = @groupid)";

	    public final static String SelectPhysicianOfficesGroupInfo = "SELECT firstname, lastname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";

	/**
	 * Matches ContactTypes on its id column, not on ROWID.
	 */
	public final static String SelectContactTypeDescription = "SELECT description FROM ContactTypes WHERE id=@ctid";
	/**
	 * Reads the same row as the physician office group info but lists lastname before firstname,
	 * so callers reading by position get a different order.
	 */
	public final static String SelectPOInfo = "SELECT lastname, firstname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";
	public final static String SelectFacilitiesName= "SELECT name FROM Facilities WHERE (faid = @groupid)";
	
	// type 0 selects physician offices, anything else facilities
	public static IQueryResult getGroupInfo(IDatabase db, int id, int type) {
		IQuery query = db.createQuery(type == 0 ? SelectPhysicianOfficesGroupInfo : SelectFacilitiesGroupInfo);
		query.addParameter("@groupid", id);
		
		IQueryResult r = db.execQuery(query);
		
		return r;
	}
	
		public static IQueryResult getContactTypeDescription(IDatabase db, int id) {
			IQuery query = db.createQuery(SelectContactTypeDescription);
		
			query.addParameter("@ctid", id);
			
			IQueryResult r = db.execQuery(query);
			
			return r;
		}
		
		public static IQueryResult getPOInfo(IDatabase db, int id) {
					IQuery query = db.createQuery(SelectPOInfo);
				
					query.addParameter("@groupid", id);
					
					IQueryResult r = db.execQuery(query);
					
					return r;
				}
				/**
				 * Gives the same result as getGroupInfo with a non-zero type.
				 */
				public static IQueryResult getFacilitiesName(IDatabase db, int id) {
					IQuery query = db.createQuery(SelectFacilitiesName);
				
					query.addParameter("@groupid", id);
					
					IQueryResult r = db.execQuery(query);
					
					return r;
				}
}
