/*
 * Loads the intake notes of one episode from PatientIntakeNotes, newest first, as
 * PatientIntakeNotes objects. The load method binds the epiid, fillListFromCursor walks the
 * result, and fillFromCursor maps each row.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientIntakeNotes;

import java.util.ArrayList;
import java.util.List;

public final class PatientIntakeNotesQuery extends BaseQuery
{
   
   public static final String SelectPatientIntakeNotes = "SELECT ROWID AS ROWID,epiid AS epiid,notedate AS notedate,notetext AS notetext,notetype AS notetype,workername AS workername FROM PatientIntakeNotes as PIN ";

   public PatientIntakeNotesQuery(IDatabase database)
   { super(database); }

   public static PatientIntakeNotes fillFromCursor(IQueryResult q)
   {
       // ROWID and epiid are read as ints and notedate as a date-time, using the aliases defined
       // in SelectPatientIntakeNotes.
       PatientIntakeNotes obj = new PatientIntakeNotes(q.getIntAt("ROWID"),q.getIntAt("epiid"),q.getDateTimeAt("notedate"),q.getStringAt("notetext"),q.getStringAt("notetype"),q.getStringAt("workername"));
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   public static List<PatientIntakeNotes> fillListFromCursor(IQueryResult q)
   {
       List<PatientIntakeNotes> collection = new ArrayList<PatientIntakeNotes>(q.getRowCount());
       while (q.moveNext())
       {
           PatientIntakeNotes obj = fillFromCursor(q);
           collection.add(obj);
       }
       // The result is closed after the loop, once moveNext has returned false past the last row.
       q.close();
       return collection;
   }

   public List<PatientIntakeNotes> loadByPatientIntakeNotesEpiid(int epiid)
   {
       IQuery query = _db.createQuery(SelectPatientIntakeNotes +
                                      " where epiid = @epiid ORDER BY notedate DESC");
       query.addParameter("@epiid", epiid);
       return fillListFromCursor(_db.execQuery(query));
   }
}
