/*
 * Reads home-health face-to-face records together with the linked physician's name. They come
 * either for one episode or as the set still awaiting a physician signature. Both loads start from
 * the shared SELECT and hand the result to fillListFromCursor, which maps each row through
 * fillFromCursor and closes the result. loadUnsigned is static and takes the database as an
 * argument, so it runs without an instance.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientFaceToFaceHomeHealth;

import java.util.ArrayList;
import java.util.List;

public final class PatientFaceToFaceHomeHealthQuery extends BaseQuery
{
   
   /**
    * The plain JOIN is an inner join, so a record whose poid matches no physician office is left
    * out of every result. The office's firstname and lastname are aliased phyfirstname and
    * phylastname to keep them apart from ClientFirstName and ClientLastName.
    */
   public static final String SelectPatientFaceToFaceHomeHealth = "SELECT PFTFHH.CompletedAndSignedOnPaper AS CompletedAndSignedOnPaper,PFTFHH.dateentered AS dateentered,PFTFHH.encounterdate AS encounterdate,PFTFHH.epiid AS epiid,PO.firstname AS phyfirstname,PO.lastname AS phylastname,PFTFHH.processid AS processid,PFTFHH.signaturedate AS signaturedate,PFTFHH.worker AS worker,PFTFHH.poid AS poid,PFTFHH.required AS required ,PFTFHH.datesent AS datesent,PFTFHH.howsent AS howsent,PFTFHH.sendtophysician AS sendtophysician,PFTFHH.SOCDate AS SOCDate,PFTFHH.StartDate AS StartDate,PFTFHH.DueDate AS DueDate,PFTFHH.ClientFirstName AS ClientFirstName,PFTFHH.ClientLastName AS ClientLastName FROM PatientFaceToFaceHomeHealth as PFTFHH  JOIN PhysicianOffices as PO ON PO.poid = PFTFHH.poid ";

   public PatientFaceToFaceHomeHealthQuery(IDatabase database)
   { super(database); }

   public static PatientFaceToFaceHomeHealth fillFromCursor(IQueryResult q)
   {
       PatientFaceToFaceHomeHealth obj = new PatientFaceToFaceHomeHealth(
               q.getCharAt("CompletedAndSignedOnPaper"),
               q.getDateTimeAt("dateentered"),
               q.getDateTimeAt("encounterdate"),
               q.getIntAt("epiid"),
               q.getStringAt("phyfirstname"),
               q.getStringAt("phylastname"), 
               q.getIntAt("processid"),
               q.getDateTimeAt("signaturedate"),
               q.getStringAt("worker"),
               q.getIntAt("poid"),
               q.getIntAt("required"),
               q.getDateTimeAt("datesent"),
               q.getIntAt("howsent"),
               q.getIntAt("sendtophysician"),
               q.getDateTimeAt("SOCDate"),
               q.getDateTimeAt("StartDate"),
               q.getDateTimeAt("DueDate"),
               q.getStringAt("ClientFirstName"),
               q.getStringAt("ClientLastName"));
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   public static List<PatientFaceToFaceHomeHealth> fillListFromCursor(IQueryResult q)
   {
       List<PatientFaceToFaceHomeHealth> collection = new ArrayList<PatientFaceToFaceHomeHealth>(q.getRowCount());
       while (q.moveNext())
       {
           PatientFaceToFaceHomeHealth obj = fillFromCursor(q);
           collection.add(obj);
       }
       q.close();
       return collection;
   }

   public List<PatientFaceToFaceHomeHealth> loadByPatientFaceToFaceHomeHealthEpiid(int epiid)
   {
       IQuery query = _db.createQuery(SelectPatientFaceToFaceHomeHealth +
                                      " where epiid = @epiid");
       query.addParameter("@epiid", epiid);
       return fillListFromCursor(_db.execQuery(query));
   }
   
   /**
    * Matches records that have no signature date, are required, were sent (datesent and howsent
    * both set) and are flagged to go to the physician. A null or -1 pofilter means all offices.
    * Any other value adds a poid condition, so a pofilter of 42 returns only rows with poid 42.
    */
   public static List<PatientFaceToFaceHomeHealth> loadUnsigned(IDatabase db, Integer pofilter)
   {
       StringBuilder builder = new StringBuilder(SelectPatientFaceToFaceHomeHealth);
       IQuery query;
       
       builder.append(" WHERE PFTFHH.signaturedate IS NULL");
       builder.append(" AND PFTFHH.required = 1");
       builder.append(" AND PFTFHH.datesent is not null");
       builder.append(" AND PFTFHH.howsent is not null");
       builder.append(" AND PFTFHH.sendtophysician = 1");
       
       // apply a poid filter if specified
       if (pofilter == null || pofilter == -1)
       {
           // Null is tested before -1, so the comparison, which unboxes pofilter, never sees a
           // null. With no filter the SQL has no @poid placeholder and no parameter is bound.
           query = db.createQuery(builder.toString());
       }
       else
       {
           // The poid condition and its bound parameter are added together, so the placeholder
           // always has a value.
           builder.append(" AND PFTFHH.poid = @poid");
           query = db.createQuery(builder.toString());
           query.addParameter("@poid", pofilter);
       }
       return fillListFromCursor(db.execQuery(query));
   }
}
