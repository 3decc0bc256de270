/*
 * Reads the diagnosis rows of one episode from PatientDiagnosis into PatientDiagnosis objects.
 * loadByPatientDiagnosisEpiid binds the episode id onto the shared SELECT. fillListFromCursor then
 * maps each row through fillFromCursor and closes the result.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientDiagnosis;

import java.util.ArrayList;
import java.util.List;

public final class PatientDiagnosisQuery extends BaseQuery
{
   public static final String SelectPatientDiagnosis = "SELECT ROWID AS ROWID,diagnoses AS diagnoses,epiid AS epiid,epistatus AS epistatus,icdcode AS icdcode,isdiag AS isdiag,needsapproval AS needsapproval,onset AS onset,severity AS severity,timestamp AS timestamp,ICDVersionID AS ICDVersionID FROM PatientDiagnosis as PD ";

   public PatientDiagnosisQuery(IDatabase database)
   { super(database); }

   public static PatientDiagnosis fillFromCursor(IQueryResult q)
   {
       // The getters fix each column's type: isdiag and onset are read as single characters,
       // severity and ICDVersionID as ints, and timestamp as a date-time. Changing a column's type
       // in the table means changing its getter here.
       PatientDiagnosis obj = new PatientDiagnosis(q.getIntAt("ROWID"),q.getStringAt("diagnoses"),q.getIntAt("epiid"),q.getStringAt("epistatus"),q.getStringAt("icdcode"),q.getCharAt("isdiag"),q.getStringAt("needsapproval"),q.getCharAt("onset"),q.getIntAt("severity"),q.getDateTimeAt("timestamp"),q.getIntAt("ICDVersionID"));
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   public static List<PatientDiagnosis> fillListFromCursor(IQueryResult q)
   {
       // The list is presized to the row count, and the result is closed only after the last row
       // is read.
       List<PatientDiagnosis> collection = new ArrayList<PatientDiagnosis>(q.getRowCount());
       while (q.moveNext())
       {
           PatientDiagnosis obj = fillFromCursor(q);
           collection.add(obj);
       }
       q.close();
       return collection;
   }

   public List<PatientDiagnosis> loadByPatientDiagnosisEpiid(int epiid)
   {
       IQuery query = _db.createQuery(SelectPatientDiagnosis +
                                      " where epiid = @epiid");
       query.addParameter("@epiid", epiid);
       return fillListFromCursor(_db.execQuery(query));
   }

}
