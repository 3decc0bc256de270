/*
 * Reads and writes the RSLInfo table of variablename and value pairs. saveLW stores one RSLInfo
 * object according to its state flag, and saveLWList does that for each item in a list, then drops
 * the deleted items from the list. The instance methods deleteAll and insertEntry use the database
 * given to the constructor, while the static methods take it as an argument.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.RSLInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RSLInfoQuery  extends BaseQuery
{

	// Constructor
	public RSLInfoQuery(IDatabase db)
	{
		super(db);
	}	

	public final static String SelectRSLInfo = "SELECT "
		 + "ROWID AS ROWID,"
		 + "value,"
		 + "variablename"
		 + " FROM RSLInfo ";
		
		 // Helpers
		 public static RSLInfo fillFromCursor(IQueryResult cursor)
		 {
		
			 RSLInfo o = new RSLInfo(
				cursor.getIntAt("ROWID")					/* rowid */,
				cursor.getStringAt("value")					/* value */,
				cursor.getStringAt("variablename")			/* variablename */
			);
			
			o.setLWState(LWBase.LWStates.UNCHANGED);
			return o;
		 }
		 
		 public static List<RSLInfo> fillListFromCursor(IQueryResult cursor)
		 {
			List<RSLInfo> list = new ArrayList<RSLInfo>(cursor.getRowCount());
			while (cursor.moveNext())
			{
				list.add(fillFromCursor(cursor));
			}
			cursor.close();
		
			return list;
		 }


	    public static final String InsertRSLInfo = "INSERT INTO RSLInfo (value,variablename) VALUES (@variablevalue,@variablename)";
	    public static final String UpdateRSLInfo = "UPDATE RSLInfo SET value=@variablevalue,variablename=@variablename WHERE ROWID=@ROWID";

	    public static void saveLW(IDatabase db, RSLInfo item)
	    {
	        // A BaseQuery on the given database supplies updateRow, insertRow and deleteRow for
	        // the three write cases.
	        BaseQuery aqb = new BaseQuery(db);

            switch (item.getLWState())
			{
				case CHANGED:
	                HashMap<String,Object> params = new HashMap<String,Object>();
	                params.put("@variablevalue", item.getvalue());
	                params.put("@variablename", item.getvariablename());
	                params.put("@ROWID", item.getROWID());
	                // The two value parameters and @ROWID, which UpdateRSLInfo also names, are put
	                // in the map.
	                aqb.updateRow(UpdateRSLInfo,params);
	                break;
	            case NEW:
	                HashMap<String,Object> newparams = new HashMap<String,Object>();
		            newparams.put("@variablevalue", item.getvalue());
		            newparams.put("@variablename", item.getvariablename());
	                // The id returned by insertRow is cast to int and stored on the item, so a
	                // later CHANGED save can find the row by its ROWID.
	                int rowid = (int)aqb.insertRow(InsertRSLInfo,newparams);
	                item.setROWID(rowid);
	                break;
	            case DELETED:
	                aqb.deleteRow(item.getROWID(), "RSLInfo");
	                break;
			}

	        // This runs for every state. A state the switch does not handle causes no write, so an
	        // item saved twice in a row writes nothing the second time.
	        item.setLWState(LWBase.LWStates.UNCHANGED);
	    }

        public static void saveLWList(IDatabase db, List<RSLInfo> lwList)
        {
            // Save the changes and check for deletes
            List<RSLInfo> deleteList = new ArrayList<RSLInfo>();
            for(RSLInfo item : lwList)
            {
                // Deleted items are recorded before saveLW resets their state to UNCHANGED,
                // because after that they could no longer be told apart.
                if( item.getLWState() == LWBase.LWStates.DELETED )
                    deleteList.add(item);
                saveLW(db,item);
            }

            // Perform the LW deletes outside the save loop as we do not want to modify the struct we are enumerating
            for(int i=0;i<deleteList.size();i++)
            {
                // remove(Object) drops the first element equal to the deleted item.
                lwList.remove(deleteList.get(i));
            }
        }

		public void deleteAll()
		{
			// Removes every row of RSLInfo, with no condition.
			_db.execNonQuery(_db.createQuery("DELETE FROM RSLInfo"));
		}

		public void insertEntry(String variableName, String value)
		{
			// Unlike saveLW, this does not read back the new row id.
			IQuery qb = _db.createQuery(InsertRSLInfo);
			qb.addParameter("@variablevalue", value);
			qb.addParameter("@variablename", variableName);
			_db.execNonQuery(qb);
		}
}
