/*
 * Turns rows of the SellingMaterials table into SellingMaterials entities: fillFromCursor maps the
 * current row, and fillListFromCursor walks a whole cursor through it and closes the cursor. No
 * load method exists here, so a caller runs SelectSellingMaterials itself and passes the result
 * in.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.SellingMaterials;

import java.util.ArrayList;
import java.util.List;

public class SellingMaterialsQuery extends BaseQuery
{


   /// <summary>
   /// SELECT statement for SellingMaterials Entity
   /// </summary>
   /// 
   public static final String SelectSellingMaterials = "SELECT ROWID AS ROWID"
         + ",active  AS active "
         + ",description  AS description "
         + ",enddate AS enddate"
         + ",smid AS smid"
         + ",spid AS spid"
         + ",startdate AS startdate"
         + " FROM SellingMaterials as SM ";

   
   public SellingMaterialsQuery(IDatabase db)
   {
      super(db);
   }

   /// <summary>
   /// Creates a SellingMaterials entity from a query result
   /// </summary>
   /// 
   public static SellingMaterials fillFromCursor(IQueryResult qr)
   {
      // Columns are read by the alias names given in SelectSellingMaterials, so renaming an alias
      // there means changing the matching getter call here.
      SellingMaterials sm = new SellingMaterials( qr.getIntAt("ROWID")
               , qr.getCharAt("active")
               , qr.getStringAt("description")
               , qr.getDateTimeAt("enddate")
               , qr.getIntAt("smid")
               , qr.getIntAt("spid")
               , qr.getDateTimeAt("startdate")
         );
      // A freshly read entity is marked UNCHANGED because it matches its stored row.
      sm.setLWState(LWBase.LWStates.UNCHANGED);
      return sm;
   }

   /// <summary>
   /// Creates a list of SellingMaterials entities from a cursor from a query result
   /// </summary>
   /// 
   public static List<SellingMaterials> fillListFromCursor(IQueryResult qr)
   {
      List<SellingMaterials> objectList = new ArrayList<>(qr.getRowCount());

      while (qr.moveNext())
         objectList.add(fillFromCursor(qr));

      // The cursor is closed here, so the caller must not use it after this call.
      qr.close();

      return objectList;
   }

}
