/*
 * Maps HmacsInfo table rows to HmacsInfo objects and writes new ones back. fillFromCursor turns
 * the current cursor row into an object marked UNCHANGED, and fillListFromCursor drains a whole
 * cursor through it and then closes the cursor. saveLW uses the object's state to decide whether
 * InsertHmacsInfo runs, then stores the generated row id on the object.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.HmacsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HmacsInfoQuery extends RSLBaseQuery
{
    public HmacsInfoQuery(IDatabase db)
    {
        super(db);
    }

    public static HmacsInfo fillFromCursor(IQueryResult c){
    	// Columns are read by the aliases that SelectHmacsInfo gives them, so a renamed alias
    	// there must be renamed here too.
    	HmacsInfo thisOne = new HmacsInfo(c.getIntAt("ROWID"), c.getIntAt("acid"), c.getDateTimeAt("appinstalltime"), c.getStringAt("appversion"), c.getStringAt("connection"), c.getDoubleAt("dbsize"), c.getStringAt("devicemodel"), c.getStringAt("deviceserialnumber"), c.getStringAt("phonenumber"), c.getStringAt("schemaversion"));
    	// A freshly loaded row matches the database, so it starts UNCHANGED, and saveLW writes
    	// nothing for it until its state changes.
    	thisOne.setLWState(LWBase.LWStates.UNCHANGED);
    	return thisOne;
    }

    public static List<HmacsInfo> fillListFromCursor(IQueryResult c){
    	List<HmacsInfo> list = new ArrayList<HmacsInfo>(c.getRowCount());
    	while(c.moveNext())
    	{
    		list.add(HmacsInfoQuery.fillFromCursor(c));
    	}
    	// The cursor is closed here, so callers must not read from it after this returns.
    	c.close();
		return list;
    }

    public static final String InsertHmacsInfo = new StringBuilder(
    " INSERT INTO HmacsInfo ( ").append( "acid,appinstalltime,appversion,connection,dbsize,devicemodel,deviceserialnumber,phonenumber,schemaversion").append( ") VALUES (").append( "@acid,@appinstalltime,@appversion,@connection,@dbsize,@devicemodel,@deviceserialnumber,@phonenumber,@schemaversion").append(")")
		.toString();
    public static final String SelectHmacsInfo = new StringBuilder(
    	"SELECT ROWID AS ROWID,").append( "acid AS acid,appinstalltime AS appinstalltime,appversion AS appversion,connection AS connection,dbsize AS dbsize,devicemodel AS devicemodel,deviceserialnumber AS deviceserialnumber,phonenumber AS phonenumber,schemaversion AS schemaversion").append(" FROM HmacsInfo as HI ")
    	.toString();
	
    /**
     * Saves a single LW according its own state
     */
    public static void saveLW(IDatabase db, HmacsInfo lw){
    	BaseQuery q = new BaseQuery(db);
		switch(lw.getLWState()){
			case NEW:
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("@acid", lw.getacid());
					params.put("@appinstalltime", lw.getappinstalltime());
					params.put("@appversion", lw.getappversion());
					params.put("@connection", lw.getconnection());
					params.put("@dbsize", lw.getdbsize());
					params.put("@devicemodel", lw.getdevicemodel());
					params.put("@deviceserialnumber", lw.getdeviceserialnumber());
					params.put("@phonenumber", lw.getphonenumber());
					params.put("@schemaversion", lw.getschemaversion());
					
					// Each key in params must match an @ placeholder in InsertHmacsInfo. ROWID is
					// left out because insertRow returns the generated id, which intValue narrows
					// to an int.
					Long id = q.insertRow(HmacsInfoQuery.InsertHmacsInfo, params);
					lw.setROWID(id.intValue());
				break;
			
			case CHANGED:
				
				break;
			case UNCHANGED:
			default:
				// Nothing to do
		}
		
		// Every path ends with the object marked UNCHANGED, so saving it again does not insert a
		// second row.
		lw.setLWState(LWBase.LWStates.UNCHANGED);
    }

}
