/*
 * Loads AdmissionCoordinator rows by acid and saves only their coordinates.
 * getAdmissionCoordinator runs the SelectAdmissionCoordinator prefix through execSingleResult and
 * maps the row with fillFromCursor. saveLatLong writes the latitude and longitude back, matching
 * on acid rather than ROWID.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.AdmissionCoordinator;

import java.util.ArrayList;
import java.util.List;

public final class AdmissionCoordinatorQuery extends BaseQuery
{  
  
  /**
   * Ends with a space so that "WHERE ..." can be appended without a separator.
   */
  public final static String SelectAdmissionCoordinator = "SELECT ROWID AS ROWID,acid AS acid,city AS city,defaultserviceline AS defaultserviceline,fullname AS fullname,acname AS acname, acondevice AS acondevice, homebranch AS homebranch,state AS state,street AS street,workerid AS workerid,zip AS zip,latitude AS latitude,longitude AS longitude FROM AdmissionCoordinator as AC ";
  
  /**
   * Matches on acid, so every row with that acid gets the same coordinates.
   */
  public final static String UpdateLatLong = "UPDATE AdmissionCoordinator SET latitude = @latitude, longitude = @longitude WHERE acid = @acid";
  
  public AdmissionCoordinatorQuery(IDatabase db)
  {
    super(db);
  }

  public static AdmissionCoordinator fillFromCursor(IQueryResult data)
  {
    final AdmissionCoordinator lw = 
      new AdmissionCoordinator(
              data.getIntAt("ROWID"), // row id
              data.getIntAt("acid"),
              data.getStringAt("city"),
              data.getIntAt("defaultserviceline"),
              data.getStringAt("fullname"),
              data.getStringAt("acname"),
              data.getCharAt("acondevice"),
              data.getStringAt("homebranch"),
              data.getStringAt("state"),
              data.getStringAt("street"),
              data.getIntAt("workerid"),
              data.getStringAt("zip"),
              data.getDoubleAt("latitude"),
              data.getDoubleAt("longitude"));
    lw.setLWState(LWBase.LWStates.UNCHANGED);
  
    return lw;
  }

public static List<AdmissionCoordinator> fillListFromCursor(IQueryResult data)
{
  // Pre-sizes the list, walks the rows with moveNext, then closes the result.
  final List<AdmissionCoordinator> list = new ArrayList<AdmissionCoordinator>(data.getRowCount());
  while(data.moveNext())
  {
    list.add(fillFromCursor(data));
  }
  
  data.close();
  
  return list;
}

  public static AdmissionCoordinator getAdmissionCoordinator(IDatabase db, int acid)
  {
    AdmissionCoordinator ac;
    IQuery query = db.createQuery(SelectAdmissionCoordinator +"WHERE (acid=@acid)");
    query.addParameter("@acid", acid);
    IQueryResult result = db.execSingleResult(query);
    // Returns null when no row matches, so callers must check for null before use.
    ac = (result.getRowCount()>0)?fillFromCursor(result):null;
    // Closed on both the found and not-found paths, after fillFromCursor has copied any values it
    // needs.
    result.close();
    return ac;
  }
  
  public static void saveLatLong(IDatabase db, AdmissionCoordinator ac)
  {
      final IQuery q = db.createQuery(UpdateLatLong);
      q.addParameter("@latitude", ac.getLatitude());
      q.addParameter("@longitude", ac.getLongitude());
      q.addParameter("@acid", ac.getacid());
      
      db.execNonQuery(q);
  }
}
