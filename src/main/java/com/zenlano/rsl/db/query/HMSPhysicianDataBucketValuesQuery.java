/*
 * Converts HMSPhysicianDataBucketValues rows into objects. It supplies the select text and the
 * conversion from a cursor, but no method here runs a query.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.HMSPhysicianDataBucketValues;

import java.util.ArrayList;
import java.util.List;

public class HMSPhysicianDataBucketValuesQuery extends BaseQuery
{
  public static final String SelectHMSPhysicianDataBucketValues = "SELECT ROWID AS ROWID,databucket AS databucket,displayorder AS displayorder,phid AS phid,value AS value FROM HMSPhysicianDataBucketValues as HMSPDBV ";

  // Constructor:
  public HMSPhysicianDataBucketValuesQuery(IDatabase db)
  { 
    super(db);
  }

  public static HMSPhysicianDataBucketValues fillFromCursor(IQueryResult cursor)
  {
    // Columns are read by name; databucket is a string and the others are ints.
    HMSPhysicianDataBucketValues lw = new HMSPhysicianDataBucketValues
    (
      cursor.getIntAt("ROWID"),
      cursor.getStringAt("databucket"),
      cursor.getIntAt("displayorder"),
      cursor.getIntAt("phid"),
      cursor.getIntAt("value")
    );
    
    lw.setLWState(LWBase.LWStates.UNCHANGED);
    return lw;
  }

  public static List<HMSPhysicianDataBucketValues> fillListFromCursor(IQueryResult cursor)
  {
    // Reads until moveNext fails, then closes the cursor, so the caller must not reuse it.
    List<HMSPhysicianDataBucketValues> list = new ArrayList<HMSPhysicianDataBucketValues>(cursor.getRowCount());
    while (cursor.moveNext())
    {
      list.add(fillFromCursor(cursor));
    }
    cursor.close();
    return list;
  }


}
