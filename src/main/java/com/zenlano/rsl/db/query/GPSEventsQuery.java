/*
 * Maps rows of the GPSEvents table to GPSEvents objects and writes them back. Reads go through
 * fillFromCursor, which builds one object per row and marks it UNCHANGED, and fillListFromCursor,
 * which drains a cursor into a list and closes it. Writes go through saveLW, which picks an
 * insert, update or delete from the object's state and then resets that state to UNCHANGED.
 * Because of that reset, saveLWList has to note deleted items before it saves them.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.GPSEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GPSEventsQuery extends BaseQuery
{
  /**
   * The trailing GPSE alias and space let a WHERE clause be appended directly, as
   * loadAllNotDeleted does; ROWID is selected so later updates and deletes can find the row.
   */
  private static final String SelectGPSEvents = "SELECT ROWID,acid,actionType,featureID,featureType,gpseid,gpslid,refusedRedo,timestamp,transType,undoTimestamp FROM GPSEvents GPSE ";
  private static final String InsertGPSEvents = "INSERT INTO GPSEvents (acid,actionType,featureID,featureType,gpseid,gpslid,refusedRedo,timestamp,transType,undoTimestamp) VALUES (@acid,@actionType,@featureID,@featureType,@gpseid,@gpslid,@refusedRedo,@timestamp,@transType,@undoTimestamp)";
  private static final String UpdateGPSEvents = "UPDATE GPSEvents SET acid=@acid,actionType=@actionType,featureID=@featureID,featureType=@featureType,gpseid=@gpseid,gpslid=@gpslid,refusedRedo=@refusedRedo,timestamp=@timestamp,transType=@transType,undoTimestamp=@undoTimestamp WHERE ROWID=@ROWID";

  // Constructor:
  public GPSEventsQuery(IDatabase db)
  { 
    super(db);
  }

  public static GPSEvents fillFromCursor(IQueryResult cursor)
  {
    // ROWID is read with getIntAt and boxed into a Long for the constructor; every other column is
    // read by name with the getter for its type.
    GPSEvents lw = new GPSEvents
    (
      Long.valueOf(cursor.getIntAt("ROWID")),
      cursor.getIntAt("acid"),
      cursor.getStringAt("actionType"),
      cursor.getLongAt("featureID"),
      cursor.getStringAt("featureType"),
      cursor.getLongAt("gpseid"),
      cursor.getLongAt("gpslid"),
      cursor.getCharAt("refusedRedo"),
      cursor.getDateTimeAt("timestamp"),
      cursor.getCharAt("transType"),
      cursor.getDateTimeAt("undoTimestamp")
    );
    
    // A freshly read object matches its row, so saveLW skips it until a caller changes its state.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
    return lw;
  }

  protected static List<GPSEvents> fillListFromCursor(IQueryResult cursor)
  {
    // The row count only pre-sizes the list; moveNext drives the loop, so an empty result gives an
    // empty list and the cursor is still closed. Callers must not read the cursor again
    // afterwards.
    List<GPSEvents> list = new ArrayList<GPSEvents>(cursor.getRowCount());
    while (cursor.moveNext())
    {
      list.add(fillFromCursor(cursor));
    }
    cursor.close();
    return list;
  }

  private static HashMap<String,Object> getSchemaFieldsFromLW(GPSEvents lw)
  {
    HashMap<String,Object> fields = new HashMap<String,Object>();
    
    fields.put("@acid", lw.getAcid());
    fields.put("@actionType", lw.getActionType());
    fields.put("@featureID", lw.getFeatureID());
    fields.put("@featureType", lw.getFeatureType());
    fields.put("@gpseid", lw.getGpseid());
    fields.put("@gpslid", lw.getGpslid());
    fields.put("@refusedRedo", lw.getRefusedRedo());
    fields.put("@timestamp", lw.getTimestamp());
    fields.put("@transType", lw.getTransType());
    fields.put("@undoTimestamp", lw.getUndoTimestamp());
    
    return fields;
  }

  public static void saveLW(IDatabase db, GPSEvents lw)
  {
    switch(lw.getLWState())
		{
    case NEW:
      // The value insertRow returns is stored as the ROWID, so a later CHANGED or DELETED save
      // targets the new row.
      lw.setROWID(insertRow(db, InsertGPSEvents, getSchemaFieldsFromLW(lw)));
      break;
    case CHANGED:
      {
        HashMap<String,Object> fields = getSchemaFieldsFromLW(lw);
        // Only the update needs the key; the insert map leaves it out.
        fields.put("@ROWID", lw.getROWID());
      
        updateRow(db, UpdateGPSEvents, fields);
      }
      break;
    case DELETED:
      deleteRow(db, lw.getROWID(), "GPSEvents");
      break;
    case UNCHANGED:
      //Nothing to do here
      break;
		}
    
    // Runs after every branch, including DELETED, so a deleted object ends up UNCHANGED and a
    // second save does nothing.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
  }

  public static void saveLWList(IDatabase db, List<GPSEvents> list)
  {
    List<GPSEvents> deleteList = new ArrayList<GPSEvents>();
    for (GPSEvents lw : list)
    {
      // Checked before saveLW because saveLW resets the state to UNCHANGED.
      if (lw.getLWState() == LWBase.LWStates.DELETED)
      {
        deleteList.add(lw);
      }
      saveLW(db, lw);
    }
    // Removal waits until after the for-each loop, since removing from an ArrayList while
    // iterating it throws ConcurrentModificationException.
    for (GPSEvents lw : deleteList)
    {
      list.remove(lw);
    }
  }

  public List<GPSEvents> loadAllNotDeleted()
  {
    // In SQL a NULL transType fails the != test, so those rows are left out along with rows marked
    // 'D' or carrying an undoTimestamp.
    String sWhere = " WHERE transType != 'D' AND undoTimestamp IS NULL";
    // Instance method: it uses the _db held by BaseQuery rather than a db argument.
    IQuery query = _db.createQuery(SelectGPSEvents + sWhere);
    
    IQueryResult result = _db.execQuery(query);
    return fillListFromCursor(result);
  }

}
