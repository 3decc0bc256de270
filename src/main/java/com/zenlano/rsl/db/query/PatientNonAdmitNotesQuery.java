/*
 * Loads the non-admit notes of one episode from PatientNonAdmitNotes as PatientNonAdmitNotes
 * objects. The load method binds the epiid, fillListFromCursor walks the result, and
 * fillFromCursor maps each row.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientNonAdmitNotes;

import java.util.ArrayList;
import java.util.List;

public final class PatientNonAdmitNotesQuery extends BaseQuery
{
   
   /**
    * These are the same columns and aliases as the intake notes query, read from
    * PatientNonAdmitNotes, and fillFromCursor depends on these alias names.
    */
   public static final String SelectPatientNonAdmitNotes = "SELECT ROWID AS ROWID,epiid AS epiid,notedate AS notedate,notetext AS notetext,notetype AS notetype,workername AS workername FROM PatientNonAdmitNotes as PIN ";

   public PatientNonAdmitNotesQuery(IDatabase database)
   { super(database); }

   public static PatientNonAdmitNotes fillFromCursor(IQueryResult q)
   {
       PatientNonAdmitNotes obj = new PatientNonAdmitNotes(q.getIntAt("ROWID"),q.getIntAt("epiid"),q.getDateTimeAt("notedate"),q.getStringAt("notetext"),q.getStringAt("notetype"),q.getStringAt("workername"));
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   public static List<PatientNonAdmitNotes> fillListFromCursor(IQueryResult q)
   {
       List<PatientNonAdmitNotes> collection = new ArrayList<PatientNonAdmitNotes>(q.getRowCount());
       while (q.moveNext())
       {
           PatientNonAdmitNotes obj = fillFromCursor(q);
           collection.add(obj);
       }
       // The result is closed after the last row is read, so it cannot be walked again.
       q.close();
       return collection;
   }

   public List<PatientNonAdmitNotes> loadByPatientNonAdmitNotesEpiid(int epiid)
   {
       IQuery query = _db.createQuery(SelectPatientNonAdmitNotes +
                                      " where epiid = @epiid");
       query.addParameter("@epiid", epiid);
       return fillListFromCursor(_db.execQuery(query));
   }
}
