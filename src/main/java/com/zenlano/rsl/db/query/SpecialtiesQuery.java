/*
 * Reads the Specialties table. loadAll returns the active specialties, sorted by description, as
 * entities built by fillFromCursor, and loadForID returns only the description of the specialty
 * with a given spid. Both close their cursor before returning.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Specialties;

import java.util.ArrayList;
import java.util.List;

public class SpecialtiesQuery extends BaseQuery
   {
      /**
       * The SELECT ends with a trailing space after the table name, so a filter appended without a
       * leading space, as in loadAll, still forms valid SQL.
       */
      public static final String SelectSpecialties = "SELECT ROWID AS ROWID"
                                     + ",active AS active"
                                     + ", description AS description"
                                     + ", spid AS spid "
                                     + "FROM Specialties ";
                                     

      public SpecialtiesQuery(IDatabase db)
      {
         super(db);
      }

      public static Specialties fillFromCursor(IQueryResult qr)
      {
         Specialties sp = new Specialties( qr.getIntAt("ROWID")
                                          , qr.getCharAt("active")
                                          , qr.getStringAt("description")
                                          , qr.getIntAt("spid").intValue()
                                       );
         sp.setLWState(LWBase.LWStates.UNCHANGED);
         return sp;
      }

      public static List<Specialties> fillListFromCursor(IQueryResult qr)
      {
         List<Specialties> objectList = new ArrayList<>(qr.getRowCount());

         while (qr.moveNext())
            objectList.add(fillFromCursor(qr));

         qr.close();

         return objectList;
      }


      public static List<Specialties> loadAll(IDatabase db)
      {
         // Only rows with active set to 'Y' are returned, sorted by description.
         final String FilterSpecialties = "WHERE active='Y' "
                                        + "ORDER BY description";  

         IQuery q = db.createQuery(SelectSpecialties + FilterSpecialties);

         IQueryResult qr = db.execQuery(q);

         return fillListFromCursor(qr);
      }

      public static String loadForID(IDatabase db, Integer spid)
      {
         final String filterSpecialty = " WHERE spid = @spid";

         IQuery q = db.createQuery(SelectSpecialties + filterSpecialty);
         q.addParameter("@spid", spid);

         // The query runs as a single result; only that row's description is read.
         IQueryResult qr = db.execSingleResult(q);

         // When no row matches, the empty string is returned rather than null.
         String specialtyDesc = "";

         if (qr.hasRows())
         {
            specialtyDesc = qr.getStringAt("description");
         }

         // The cursor is closed whether or not a row was found.
         qr.close();

         return specialtyDesc;
      
      }

   }
