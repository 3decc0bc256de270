/*
 * Maps rows of a three-table join (physician offices, then location mappings, then locations) into
 * POJoinLocMappingJoinLoc objects. The SQL constant defines the column aliases that fillFromCursor
 * reads by name. fillListFromCursor drains a whole result through fillFromCursor and then closes
 * it. No load method is declared here, so callers run the SQL themselves and pass the result in.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.POJoinLocMappingJoinLoc;

import java.util.ArrayList;
import java.util.List;

public class POJoinLocMappingJoinLocQuery extends BaseQuery {
   
   /**
    * Columns that share a name across tables get a table prefix in their alias, such as PO.locid
    * as POlocid and L.locid as Llocid, so each can be read separately. The inner joins keep only
    * offices whose poid matches a mapping's groupid and whose mapping locid exists in Locations.
    * An office with two such mappings yields two rows.
    */
   public static final String SelectPOJoinLocMappingJoinLoc = "SELECT PO.ROWID AS POROWID,PO.active AS POactive,address AS address,city AS city,fax AS fax,firstname AS firstname,PO.groupType AS POgroupType,lastname AS lastname,PO.locid AS POlocid,phid AS phid,phone AS phone,poid AS poid,spid AS spid,state AS state,zip AS zip,LM.ROWID AS LMROWID,LM.acid AS LMacid,groupid AS groupid,LM.grouptype AS LMgrouptype,LM.locid AS LMlocid,LM.templocid AS LMtemplocid,LM.transType AS LMtransType,L.ROWID AS LROWID,L.acid AS Lacid,L.active AS Lactive,description AS description,L.locid AS Llocid,L.templocid AS Ltemplocid,L.transType AS LtransType,type AS type FROM PhysicianOffices as PO  inner join LocationsMapping as LM on  PO.[poid] = LM.[groupid] inner join Locations as L on  LM.[locid] = L.[locid]";
      
   public POJoinLocMappingJoinLocQuery(IDatabase database)
   { super(database); }
   
   public static POJoinLocMappingJoinLoc fillFromCursor(IQueryResult q)
   {
      POJoinLocMappingJoinLoc obj = 
                              new POJoinLocMappingJoinLoc(q.getIntAt("POROWID"),q.getCharAt("POactive"),q.getStringAt("address"),q.getStringAt("city"),q.getStringAt("fax"),q.getStringAt("firstname"),q.getCharAt("POgroupType"),q.getStringAt("lastname"),q.getIntAt("POlocid"),q.getIntAt("phid"),q.getStringAt("phone"),q.getIntAt("poid"),q.getIntAt("spid"),q.getStringAt("state"),q.getStringAt("zip"),q.getIntAt("LMROWID"),q.getIntAt("LMacid"),q.getIntAt("groupid"),q.getIntAt("LMgrouptype"),q.getIntAt("LMlocid"),q.getIntAt("LMtemplocid"),q.getCharAt("LMtransType"),q.getIntAt("LROWID"),q.getIntAt("Lacid"),q.getCharAt("Lactive"),q.getStringAt("description"),q.getIntAt("Llocid"),q.getIntAt("Ltemplocid"),q.getCharAt("LtransType"),q.getCharAt("type"));
      // The object holds values just read from the database, so its state is set to UNCHANGED.
      obj.setLWState(LWBase.LWStates.UNCHANGED);
      return obj;
    }   

    public static List<POJoinLocMappingJoinLoc> fillListFromCursor(IQueryResult q)
    {
        List<POJoinLocMappingJoinLoc> collection = new ArrayList<POJoinLocMappingJoinLoc>(q.getRowCount());
        while (q.moveNext())
        {
            POJoinLocMappingJoinLoc obj = fillFromCursor(q);
            collection.add(obj);
        }
        q.close();
        return collection;
    }
 }
