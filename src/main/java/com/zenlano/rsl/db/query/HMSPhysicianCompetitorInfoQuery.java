/*
 * Reads per-physician competitor market-share rows into HMSPhysicianCompetitorInfo objects. Two
 * selects split a physician's rows for one service line: getAllCompetitors returns individual
 * competitors, highest share first and capped at topX, while getReportCompetitors returns only the
 * summary rows whose name ends in " ALL". Both pass the cursor to fillListFromCursor, which builds
 * the list and closes it.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.HMSPhysicianCompetitorInfo;

import java.util.ArrayList;
import java.util.List;

public class HMSPhysicianCompetitorInfoQuery extends BaseQuery
{
  public static final String SelectHMSPhysicianCompetitorInfo = "SELECT ROWID AS ROWID,competitor AS competitor,marketsharepercentage AS marketsharepercentage,phid AS phid,serviceline FROM HMSPhysicianCompetitorInfo as HMSPCI ";
  /**
   * LIKE '% ALL' on the trimmed name matches names ending in a space followed by ALL, such as
   * "North ALL"; those rows are excluded here and are exactly what SelectReportCompetitors
   * returns. Rows are ordered by share descending, with ties broken by name.
   */
  public static final String SelectAllCompetitors = "SELECT ROWID AS ROWID,competitor AS competitor,marketsharepercentage AS marketsharepercentage,phid AS phid,serviceline FROM HMSPhysicianCompetitorInfo as HMSPCI WHERE phid = @physicianid and serviceline = @serviceline  AND RTRIM(LTRIM(competitor)) NOT LIKE '% ALL' ORDER BY marketsharepercentage desc, competitor ";
  public static final String SelectReportCompetitors = "SELECT ROWID AS ROWID,competitor AS competitor,marketsharepercentage AS marketsharepercentage,phid AS phid,serviceline FROM HMSPhysicianCompetitorInfo as HMSPCI WHERE phid = @physicianid and serviceline = @serviceline AND RTRIM(LTRIM(competitor)) LIKE '% ALL'";

  // Constructor:
  public HMSPhysicianCompetitorInfoQuery(IDatabase db)
  { 
    super(db);
  }

  public static HMSPhysicianCompetitorInfo fillFromCursor(IQueryResult cursor)
  {
    HMSPhysicianCompetitorInfo lw = new HMSPhysicianCompetitorInfo
    (
      cursor.getIntAt("ROWID"),
      cursor.getStringAt("competitor"),
      cursor.getDoubleAt("marketsharepercentage"),
      cursor.getIntAt("phid"),
      cursor.getIntAt("serviceline")
    );
    
    // Objects start UNCHANGED since they mirror their rows.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
    return lw;
  }

  public static List<HMSPhysicianCompetitorInfo> fillListFromCursor(IQueryResult cursor)
  {
    // Empty results give an empty list; the cursor is closed before returning.
    List<HMSPhysicianCompetitorInfo> list = new ArrayList<HMSPhysicianCompetitorInfo>(cursor.getRowCount());
    while (cursor.moveNext())
    {
      list.add(fillFromCursor(cursor));
    }
    cursor.close();
    return list;
  }



public static List<HMSPhysicianCompetitorInfo> getAllCompetitors(IDatabase db, int physicianId, int topX, int serviceLineId)
  {
    // topX is an int, so only its digits are concatenated. For example, topX 5 appends " LIMIT 5"
    // after the ORDER BY clause.
    IQuery query = db.createQuery(SelectAllCompetitors + " LIMIT "  + topX );
    query.addParameter("@physicianid", physicianId);
    query.addParameter("@serviceline", serviceLineId);

    IQueryResult result = db.execQuery(query);
     return  fillListFromCursor(result);
  }
  public static List<HMSPhysicianCompetitorInfo> getReportCompetitors(IDatabase db, int physicianId, int serviceLineId)
  {
    // Returns no LIMIT, so every matching summary row is returned.
    IQuery query = db.createQuery(SelectReportCompetitors );
    query.addParameter("@physicianid", physicianId);
    query.addParameter("@serviceline", serviceLineId);

    IQueryResult result = db.execQuery(query);
    return  fillListFromCursor(result);
  }
}
