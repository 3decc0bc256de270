/*
 * Converts rows of the ReferralRequests table to ReferralRequests objects and writes them back.
 * The SQL constants use @-named parameters and column aliases that the mapping methods rely on.
 * fillFromCursor builds one object from the current cursor row, and fillListFromCursor drains a
 * whole cursor through it. saveLW runs an insert, update or delete according to the object's LW
 * state and then marks it UNCHANGED. saveLWList applies saveLW to a list and then drops the
 * deleted entries from it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ReferralRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Defines the ReferralRequests query that inherits from BaseQuery
 *
 */
public class ReferralRequestsQuery extends BaseQuery
{    
	/**
	 * The aliases, such as recordActive AS active, are the names fillFromCursor reads, so renaming
	 * a column means changing both places. The trailing space lets loadAll append ORDER BY
	 * directly.
	 */
	public static final String SelectReferralRequests = "SELECT ROWID AS ROWID,acid AS acid,recordActive AS active,branch AS branch,dateofbirth AS dateofbirth,did AS did,dscid AS dscid,firstname AS firstname,gender AS gender,groupid AS groupid,grouptype AS grouptype,lastname AS lastname,oedate AS oedate,onsetexac AS onsetexac,ordserv AS ordserv,phone AS phone,ptid AS ptid,psid AS psid,rrid AS rrid,slid AS slid FROM ReferralRequests as RR ";

	public static final String UpdateReferralRequests = " UPDATE ReferralRequests " +
            "SET" +
			     " acid = @acid" +
				",recordActive=@active" +
				",branch=@branch" +
				",dateofbirth=@dateofbirth" +
				",did=@did" +
				",dscid=@dscid" +
				",firstname=@firstname" +
				",gender=@gender" +
				",groupid=@groupid" +
				",grouptype=@grouptype" +
				",lastname=@lastname" +
				",oedate=@oedate" +
				",onsetexac=@onsetexac" +
				",ordserv=@ordserv" +
				",phone=@phone" +
				",ptid=@ptid" +
				",psid=@psid" +
				",rrid=@rrid" +
				",slid=@slid" +
				" WHERE ROWID = @ROWID";

	/**
	 * ROWID is left out because the database assigns it; saveLW copies the returned id back into
	 * the object.
	 */
	public static final String InsertReferralRequests = " INSERT INTO ReferralRequests (acid,recordActive,branch,dateofbirth,did,dscid,firstname,gender,groupid,grouptype,lastname,oedate,onsetexac,ordserv,phone,ptid,psid,rrid,slid) " +
            "VALUES (@acid,@active,@branch,@dateofbirth,@did,@dscid,@firstname,@gender,@groupid,@grouptype,@lastname,@oedate,@onsetexac,@ordserv,@phone,@ptid,@psid,@rrid,@slid)";

	public static ReferralRequests fillFromCursor(IQueryResult cursor) {
		// The arguments are positional, so their order must match the ReferralRequests
		// constructor.
		ReferralRequests orm = new ReferralRequests(
		cursor.getIntAt("ROWID"),
		cursor.getIntAt("acid"),
		cursor.getCharAt("active"),
		cursor.getStringAt("branch"),
		cursor.getDateTimeAt("dateofbirth"),
		cursor.getIntAt("did"),
		cursor.getIntAt("dscid"),
		cursor.getStringAt("firstname"),
		cursor.getStringAt("gender"),
		cursor.getIntAt("groupid"),
		cursor.getCharAt("grouptype"),
		cursor.getStringAt("lastname"),
		cursor.getDateTimeAt("oedate"),
		cursor.getStringAt("onsetexac"),
		cursor.getStringAt("ordserv"),
		cursor.getStringAt("phone"),
		cursor.getIntAt("ptid"),
		cursor.getIntAt("psid"),
		cursor.getIntAt("rrid"),
		cursor.getIntAt("slid"));
		// A freshly loaded object is UNCHANGED, so saveLW skips it until its state is changed.
		orm.setLWState(LWBase.LWStates.UNCHANGED);
		return orm;
	}
	
	public static List<ReferralRequests> fillListFromCursor(IQueryResult cursor)
	{
		// getRowCount only sets the initial capacity; the rows actually come from moveNext.
		List<ReferralRequests> list = new ArrayList<ReferralRequests>(cursor.getRowCount());
		while(cursor.moveNext())
		{
			list.add(fillFromCursor(cursor));
		}
		// The cursor is closed here, so callers must not read it afterwards.
		cursor.close();
		return list;
	}
	
	public static void saveLW(IDatabase database, ReferralRequests orm){		
		BaseQuery bq = new BaseQuery(database);
		int insertID;
		switch(orm.getLWState()){
			case NEW:
				HashMap<String, Object> mapNewMap = new HashMap<String, Object>();
				mapNewMap.put("@acid",orm.getacid());
				mapNewMap.put("@active",orm.getactive());
				mapNewMap.put("@branch",orm.getbranch());
				mapNewMap.put("@dateofbirth",orm.getdateofbirth());
				mapNewMap.put("@did",orm.getdid());
				mapNewMap.put("@dscid",orm.getdscid());
				mapNewMap.put("@firstname",orm.getfirstname());
				mapNewMap.put("@gender",orm.getgender());
				mapNewMap.put("@groupid",orm.getgroupid());
				mapNewMap.put("@grouptype",orm.getgrouptype());
				mapNewMap.put("@lastname",orm.getlastname());
				mapNewMap.put("@oedate",orm.getoedate());
				mapNewMap.put("@onsetexac",orm.getonsetexac());
				mapNewMap.put("@ordserv",orm.getordserv());
				mapNewMap.put("@phone",orm.getphone());
				mapNewMap.put("@ptid",orm.getptid());
				mapNewMap.put("@psid",orm.getpsid());
				mapNewMap.put("@rrid",orm.getrrid());
				mapNewMap.put("@slid",orm.getslid());
				// The id returned by insertRow becomes ROWID, so a later CHANGED or DELETED save
				// targets the new row.
				insertID = (int)bq.insertRow(InsertReferralRequests,mapNewMap);
				orm.setROWID(insertID);
				break;
			case CHANGED:
				HashMap<String, Object> mapUpdatedMap = new HashMap<String, Object>();
				mapUpdatedMap.put("@acid", orm.getacid());
				mapUpdatedMap.put("@active",orm.getactive());
				mapUpdatedMap.put("@branch",orm.getbranch());
				mapUpdatedMap.put("@dateofbirth",orm.getdateofbirth());
				mapUpdatedMap.put("@did",orm.getdid());
				mapUpdatedMap.put("@dscid",orm.getdscid());
				mapUpdatedMap.put("@firstname",orm.getfirstname());
				mapUpdatedMap.put("@gender",orm.getgender());
				mapUpdatedMap.put("@groupid",orm.getgroupid());
				mapUpdatedMap.put("@grouptype",orm.getgrouptype());
				mapUpdatedMap.put("@lastname",orm.getlastname());
				mapUpdatedMap.put("@oedate",orm.getoedate());
				mapUpdatedMap.put("@onsetexac",orm.getonsetexac());
				mapUpdatedMap.put("@ordserv",orm.getordserv());
				mapUpdatedMap.put("@phone",orm.getphone());
				mapUpdatedMap.put("@ptid",orm.getptid());
				mapUpdatedMap.put("@psid",orm.getpsid());
				mapUpdatedMap.put("@rrid",orm.getrrid());
				mapUpdatedMap.put("@slid",orm.getslid());
				// Only the update map carries @ROWID, which drives the WHERE clause.
				mapUpdatedMap.put("@ROWID", orm.getROWID());
				bq.updateRow(UpdateReferralRequests,mapUpdatedMap);
				break;
			case DELETED:
				// Deletion needs only ROWID and the table name; the other fields are ignored.
				bq.deleteRow(orm.getROWID(), "ReferralRequests");
				break;
			default:
				break;
		}
		// Runs for every state, including after a delete, so saving the same object twice does
		// nothing the second time.
		orm.setLWState(LWBase.LWStates.UNCHANGED);
		
	}
	public static void saveLWList(IDatabase database, List<ReferralRequests> ormList)
	{
	    // DELETED must be checked before saveLW, because saveLW resets the state to UNCHANGED.
	    // Removal is deferred because removing from ormList inside the for-each would break the
	    // iteration.
	    List<ReferralRequests> deletedEntries = new ArrayList<ReferralRequests>();
		for(ReferralRequests orm: ormList)
		{
			if (orm.getLWState() == LWBase.LWStates.DELETED)
			{
			    deletedEntries.add(orm);
			}
            saveLW(database, orm);
		}
		
		for(int i = 0; i < deletedEntries.size(); i++)
		{
		    // remove(Object) drops the first element equal to the entry.
		    ormList.remove(deletedEntries.get(i));
		}
	}
	
	public static List<ReferralRequests> loadAll(IDatabase database){
		// Relies on the trailing space at the end of SelectReferralRequests.
		IQuery query = database.createQuery(SelectReferralRequests+"ORDER BY lastname,firstname");
		IQueryResult cursor = database.execQuery(query);
		return fillListFromCursor(cursor);
	}


	
	/**
	 * The static methods build their own BaseQuery, so this constructor only hands the database to
	 * BaseQuery.
	 */
	public ReferralRequestsQuery(IDatabase database)
	{
		super(database);
	}
}
