/*
 * Maps rows of the GPSLocations table to GPSLocations objects and saves changes back.
 * fillFromCursor turns the current cursor row into an UNCHANGED object, fillListFromCursor
 * collects all rows and closes the cursor, and loadAll feeds it an unfiltered select. saveLW runs
 * an insert, update or delete according to the object's state and then marks it UNCHANGED.
 * saveLWList saves each item and afterwards drops the deleted ones from the caller's list.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.GPSLocations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GPSLocationsQuery extends BaseQuery
{
  /**
   * loadAll runs this text unchanged, so every row in the table is returned.
   */
  private static final String SelectGPSLocations = "SELECT ROWID,elapsedReadingTime,errorMsg,gpslid,latitude,longitude,transType,validReading FROM GPSLocations GPSL ";
  private static final String InsertGPSLocations = "INSERT INTO GPSLocations (elapsedReadingTime,errorMsg,gpslid,latitude,longitude,transType,validReading) VALUES (@elapsedReadingTime,@errorMsg,@gpslid,@latitude,@longitude,@transType,@validReading)";
  private static final String UpdateGPSLocations = "UPDATE GPSLocations SET elapsedReadingTime=@elapsedReadingTime,errorMsg=@errorMsg,gpslid=@gpslid,latitude=@latitude,longitude=@longitude,transType=@transType,validReading=@validReading WHERE ROWID=@ROWID";

  // Constructor:
  public GPSLocationsQuery(IDatabase db)
  { 
    super(db);
  }

  public static GPSLocations fillFromCursor(IQueryResult cursor)
  {
    GPSLocations lw = new GPSLocations
    (
      Long.valueOf(cursor.getIntAt("ROWID")),
      cursor.getIntAt("elapsedReadingTime"),
      cursor.getStringAt("errorMsg"),
      cursor.getLongAt("gpslid"),
      cursor.getDoubleAt("latitude"),
      cursor.getDoubleAt("longitude"),
      cursor.getCharAt("transType"),
      cursor.getCharAt("validReading")
    );
    
    lw.setLWState(LWBase.LWStates.UNCHANGED);
    return lw;
  }

  protected static List<GPSLocations> fillListFromCursor(IQueryResult cursor)
  {
    // Pre-sized from the row count; an empty cursor yields an empty list, and the cursor is closed
    // either way.
    List<GPSLocations> list = new ArrayList<GPSLocations>(cursor.getRowCount());
    while (cursor.moveNext())
    {
      list.add(fillFromCursor(cursor));
    }
    cursor.close();
    return list;
  }

  private static HashMap<String,Object> getSchemaFieldsFromLW(GPSLocations lw)
  {
    HashMap<String,Object> fields = new HashMap<String,Object>();
    
    fields.put("@elapsedReadingTime", lw.getElapsedReadingTime());
    fields.put("@errorMsg", lw.getErrorMsg());
    fields.put("@gpslid", lw.getGpslid());
    fields.put("@latitude", lw.getLatitude());
    fields.put("@longitude", lw.getLongitude());
    fields.put("@transType", lw.getTransType());
    fields.put("@validReading", lw.getValidReading());
    
    return fields;
  }

  public static void saveLW(IDatabase db, GPSLocations lw)
  {
    switch(lw.getLWState())
		{
    case NEW:
      // insertRow's return value becomes the ROWID, which later updates and deletes depend on.
      lw.setROWID(insertRow(db, InsertGPSLocations, getSchemaFieldsFromLW(lw)));
      break;
    case CHANGED:
      {
        HashMap<String,Object> fields = getSchemaFieldsFromLW(lw);
        // Added only for updates; it binds the WHERE ROWID condition.
        fields.put("@ROWID", lw.getROWID());
      
        updateRow(db, UpdateGPSLocations, fields);
      }
      break;
    case DELETED:
      deleteRow(db, lw.getROWID(), "GPSLocations");
      break;
    case UNCHANGED:
      //Nothing to do here
      break;
		}
    
    // Also runs for DELETED, which is why saveLWList reads the state before calling saveLW.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
  }

  public static void saveLWList(IDatabase db, List<GPSLocations> list)
  {
    List<GPSLocations> deleteList = new ArrayList<GPSLocations>();
    for (GPSLocations lw : list)
    {
      // Must be read before saveLW runs, since afterwards the state is always UNCHANGED.
      if (lw.getLWState() == LWBase.LWStates.DELETED)
      {
        deleteList.add(lw);
      }
      saveLW(db, lw);
    }
    // Deleted items are removed in a second loop to avoid modifying the list while the for-each
    // iterates it.
    for (GPSLocations lw : deleteList)
    {
      list.remove(lw);
    }
  }

  public List<GPSLocations> loadAll()
  {
    // Uses the BaseQuery _db field, so this needs an instance built with a database.
    IQuery query = _db.createQuery(SelectGPSLocations);
    
    IQueryResult result = _db.execQuery(query);
    return fillListFromCursor(result);
  }

}
