/*
 * Loads the contact rows stored for one episode from PatientContacts as PatientContacts objects.
 * The load method builds the SQL, fillListFromCursor walks the result, and fillFromCursor maps one
 * row.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientContacts;

import java.util.ArrayList;
import java.util.List;

public final class PatientContactsQuery extends BaseQuery
{
   private static final String SelectPatientContacts = "SELECT altphone,epiid,firstname,homephone,lastname,relationship,workphone FROM PatientContacts PC ";

   public PatientContactsQuery(IDatabase database)
   { super(database); }

   public static PatientContacts fillFromCursor(IQueryResult q)
   {
       PatientContacts obj = new PatientContacts(q.getStringAt("altphone"), q.getIntAt("epiid"), q.getStringAt("firstname"), q.getStringAt("homephone"), q.getStringAt("lastname"), q.getStringAt("relationship"), q.getStringAt("workphone"));
       // The object holds values just read from the table, so its state is set to UNCHANGED.
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   protected static List<PatientContacts> fillListFromCursor(IQueryResult q)
   {
       // The list is presized to the row count, and the result is closed once moveNext returns
       // false after the last row.
       List<PatientContacts> collection = new ArrayList<PatientContacts>(q.getRowCount());
       while (q.moveNext())
       {
           PatientContacts obj = fillFromCursor(q);
           collection.add(obj);
       }
       q.close();
       return collection;
   }

   public List<PatientContacts> loadByPatientEmergencyContactsEpiid(int epiid)
   {
       IQuery query = _db.createQuery(SelectPatientContacts +
                                      " WHERE epiid=@epiid");
       query.addParameter("@epiid", epiid);
       return fillListFromCursor(_db.execQuery(query));
   }
}
