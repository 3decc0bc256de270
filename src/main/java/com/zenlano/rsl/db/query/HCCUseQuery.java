/*
 * Reads HCCUse rows into HCCUse objects, either every row or only those for one group id and type;
 * there is no write path. Each loader runs one query and hands the cursor to fillListFromCursor,
 * which builds the list and closes the cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.HCCUse;

import java.util.ArrayList;
import java.util.List;

public class HCCUseQuery extends BaseQuery
{
  /**
   * Each column is aliased to its own name, so the names passed to the cursor getters match the
   * result columns.
   */
  public static final String SelectHCCUse = "SELECT ROWID AS ROWID,firstname AS firstname,groupid AS groupid,grouptype AS grouptype,lastname AS lastname,lastsignin AS lastsignin,role AS role FROM HCCUse as HCCU ";

  // Constructor:
  public HCCUseQuery(IDatabase db)
  { 
    super(db);
  }

  public static HCCUse fillFromCursor(IQueryResult cursor)
  {
    HCCUse lw = new HCCUse
    (
      cursor.getIntAt("ROWID"),
      cursor.getStringAt("firstname"),
      cursor.getIntAt("groupid"),
      cursor.getIntAt("grouptype"),
      cursor.getStringAt("lastname"),
      cursor.getDateTimeAt("lastsignin"),
      cursor.getStringAt("role")
    );
    
    // Marked UNCHANGED because the object matches its row as read.
    lw.setLWState(LWBase.LWStates.UNCHANGED);
    return lw;
  }

  public static List<HCCUse> fillListFromCursor(IQueryResult cursor)
  {
    // The row count only sizes the list; an empty result returns an empty list and still closes
    // the cursor.
    List<HCCUse> list = new ArrayList<HCCUse>(cursor.getRowCount());
    while (cursor.moveNext())
    {
      list.add(fillFromCursor(cursor));
    }
    cursor.close();
    return list;
  }

  public static List<HCCUse> loadForID(IDatabase db, int oid, int otype)
  {
    StringBuilder sWhere = new StringBuilder(64);
    // Both conditions must hold, so a group id stored under another type is not returned.
    sWhere.append(" WHERE (groupid=@oid) AND (grouptype=@otype)");
    IQuery query = db.createQuery(SelectHCCUse + sWhere.toString());
    
    query.addParameter("@oid", oid);
    query.addParameter("@otype", otype);

    IQueryResult result = db.execQuery(query);
    return fillListFromCursor(result);
  }

  public static List<HCCUse> loadAll(IDatabase db)
  {
    IQuery query = db.createQuery(SelectHCCUse);
    IQueryResult result = db.execQuery(query);
    return  fillListFromCursor(result);

  }
}
