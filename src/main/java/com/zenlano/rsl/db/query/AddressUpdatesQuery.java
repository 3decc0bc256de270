/*
 * Saves AddressUpdates objects to the AddressUpdates table and loads them back. Insert and update
 * share one parameter map built by getSchemaFieldsFromLW, and saveLW adds @ROWID only for the
 * update. saveLW picks the statement from the object's state and resets it to UNCHANGED.
 * saveLWList saves a whole list and then takes the deleted entries out of it. Rows read through
 * fillFromCursor start out UNCHANGED.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.AddressUpdates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AddressUpdatesQuery extends BaseQuery
{
    
    /**
     * The parameter names must match the keys in getSchemaFieldsFromLW.
     */
    private final static String InsertAddressUpdates =  " INSERT INTO AddressUpdates (acid,address,city,faid,latitude,longitude,poid,state,zip) VALUES (@acid,@address,@city,@faid,@latitude,@longitude,@poid,@state,@zip)";
    
    private final static String UpdateAddressUpdates =  " UPDATE AddressUpdates SET acid=@acid,address=@address,city=@city,faid=@faid,latitude=@latitude,longitude=@longitude,poid=@poid,state=@state,zip=@zip WHERE ROWID=@ROWID";
    
    public AddressUpdatesQuery(IDatabase db)
    {
        super(db);
    }

    public static AddressUpdates fillFromCursor(IQueryResult data)
    {
      final AddressUpdates lw = 
        new AddressUpdates(
                data.getLongAt("ROWID"), // row id
                data.getIntAt("acid"),
                data.getStringAt("address"),
                data.getStringAt("city"),
                data.getIntAt("faid"),
                data.getDoubleAt("latitude"),
                data.getDoubleAt("longitude"),
                data.getIntAt("poid"),
                data.getStringAt("state"),
                data.getStringAt("zip"));
      lw.setLWState(LWBase.LWStates.UNCHANGED);
    
      return lw;
    }

    protected static List<AddressUpdates> fillListFromCursor(IQueryResult data)
    {
      // Pre-sized from the row count; the result is closed after the last row, so it cannot be
      // read again.
      final List<AddressUpdates> list = new ArrayList<AddressUpdates>(data.getRowCount());
      while(data.moveNext())
      {
        list.add(fillFromCursor(data));
      }
      
      data.close();
      
      return list;
    }
    
    /**
     * One map serves both the INSERT and the UPDATE, so a new column only needs adding here and in
     * both SQL strings.
     */
    private static HashMap<String, Object> getSchemaFieldsFromLW(AddressUpdates lw)
    {
      HashMap<String,Object> args = new HashMap<String,Object>();
      args.put("@acid",lw.getAcid());
      args.put("@address",lw.getaddress());
      args.put("@city",lw.getcity());
      args.put("@faid",lw.getfaid());
      args.put("@latitude",lw.getlatitude());
      args.put("@longitude",lw.getlongitude());
      args.put("@poid",lw.getpoid());
      args.put("@state",lw.getstate());
      args.put("@zip",lw.getzip());
      return args;
    }
    
    public static void saveLW(IDatabase db, AddressUpdates lw)
    { 
      // Objects that are UNCHANGED match no case; they are only given the UNCHANGED state again.
      switch(lw.getLWState())
      {
          case NEW:
          {
              long id = insertRow(db, InsertAddressUpdates, getSchemaFieldsFromLW(lw));
              lw.setROWID(id);
              break;
          }
          case CHANGED:
          {
              HashMap<String,Object> args = getSchemaFieldsFromLW(lw);
              // Only the update needs the row id, so it is added to the shared map after it is
              // built.
              args.put("@ROWID",lw.getROWID());
              updateRow(db, UpdateAddressUpdates, args);
              break;
          }
          case DELETED:
          {
              deleteRow(db, lw.getROWID(), "AddressUpdates");
              break;
          }
      }
      
      lw.setLWState(LWBase.LWStates.UNCHANGED);
    }
    
    public static void saveLWList(IDatabase db, List<AddressUpdates> lws)
     {
         final List<AddressUpdates> deletedLWS = new ArrayList<AddressUpdates>();
         
         // Deleted entries are removed after the loop, because changing the list while iterating
         // it could throw ConcurrentModificationException.
         for(AddressUpdates lw : lws)
         {
             if(lw.getLWState() == LWBase.LWStates.DELETED)
                 deletedLWS.add(lw);
             
             saveLW(db, lw);
         }
         
         for(int i = 0; i < deletedLWS.size();i++)
             lws.remove(deletedLWS.get(i));        
     }    
   
}
