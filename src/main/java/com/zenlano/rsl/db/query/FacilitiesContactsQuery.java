/*
 * Loads contact records from FacilitiesContacts: one by conid, all for a groupid, all active, or
 * active ones whose birthday or anniversary falls in a given month. Every query extends
 * SelectFacilitiesContacts, and every row goes through fillFromCursor, which marks it UNCHANGED.
 * Month matching is done in Java after loading, not in SQL.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.FacilitiesContacts;
import com.zenlano.rsl.interfaces.constants.SpecialDateType;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesContactsQuery extends BaseQuery {
    /**
     * recordActive is selected under the alias active, which is the name fillFromCursor reads.
     */
    public static final String SelectFacilitiesContacts = "SELECT ROWID AS ROWID,recordActive AS active,anniversary AS anniversary,besttime AS besttime,birthday AS birthday,children AS children,companion AS companion,conid AS conid,ctid AS ctid,date1 AS date1,date1desc AS date1desc,date2 AS date2,date2desc AS date2desc,education AS education,email AS email,extension AS extension,firstname AS firstname,foods AS foods,groupid AS groupid,hobbies AS hobbies,homephone AS homephone,lastname AS lastname,mobilephone AS mobilephone,notes AS notes,prid AS prid,professionalOrg AS professionalOrg,restaurants AS restaurants,schedule AS schedule,title AS title,transType AS transType,voiddate AS voiddate,workphone AS workphone FROM FacilitiesContacts as FC ";

    public FacilitiesContactsQuery(IDatabase db) {
        super(db);
    }

    public static FacilitiesContacts fillFromCursor(IQueryResult cur) {
        FacilitiesContacts t = new FacilitiesContacts(
                cur.getIntAt("ROWID"),
                cur.getCharAt("active"),
                cur.getDateTimeAt("anniversary"),
                cur.getStringAt("besttime"),
                cur.getDateTimeAt("birthday"),
                cur.getStringAt("children"),
                cur.getStringAt("companion"),
                cur.getIntAt("conid"),
                cur.getIntAt("ctid"),
                cur.getDateTimeAt("date1"),
                cur.getStringAt("date1desc"),
                cur.getDateTimeAt("date2"),
                cur.getStringAt("date2desc"),
                cur.getStringAt("education"),
                cur.getStringAt("email"),
                cur.getStringAt("extension"),
                cur.getStringAt("firstname"),
                cur.getStringAt("foods"),
                cur.getIntAt("groupid"),
                cur.getStringAt("hobbies"),
                cur.getStringAt("homephone"),
                cur.getStringAt("lastname"),
                cur.getStringAt("mobilephone"),
                cur.getStringAt("notes"),
                cur.getIntAt("prid"),
                cur.getStringAt("professionalOrg"),
                cur.getStringAt("restaurants"),
                cur.getStringAt("schedule"),
                cur.getStringAt("title"),
                cur.getCharAt("transType"),
                cur.getDateTimeAt("voiddate"),
                cur.getStringAt("workphone"));
        // The UNCHANGED flag marks the object as matching the stored row.
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }

    public static List<FacilitiesContacts> fillListFromCursor(IQueryResult cur) {
        List<FacilitiesContacts> items = new ArrayList<FacilitiesContacts>(cur.getRowCount());

        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }

        cur.close();
        return items;
    }

    /**
     * The execSingleResult cursor is read with no moveNext call, unlike the execQuery path in
     * fillListFromCursor. The result is null when no contact has this conid, and the cursor is
     * closed in both branches.
     */
    public static FacilitiesContacts loadForID(IDatabase db, int id) {
        StringBuilder sb = new StringBuilder(SelectFacilitiesContacts);
        sb.append(" WHERE conid=@conid");
        IQuery qry = db.createQuery(sb.toString());
        qry.addParameter("@conid", id);
        IQueryResult qr = db.execSingleResult(qry);
        if (qr.hasRows()) {
            FacilitiesContacts rec = fillFromCursor(qr);
            qr.close();
            return rec;
        } else {
            qr.close();
            return null;
        }
    }

    /**
     * There is no ORDER BY, so contacts come back in whatever order the database returns them.
     */
    public static List<FacilitiesContacts> loadForGroupID(IDatabase db, int id) {
        StringBuilder sb = new StringBuilder(SelectFacilitiesContacts);
        sb.append(" WHERE groupid=@groupid");
        IQuery qry = db.createQuery(sb.toString());

        qry.addParameter("@groupid", id);
        IQueryResult qr = db.execQuery(qry);
        return fillListFromCursor(qr);
    }
    
    public static List<FacilitiesContacts> loadAll(IDatabase db) {
        IQueryResult qr = null;
	    StringBuilder sb = new StringBuilder(SelectFacilitiesContacts);

	    // No space precedes WHERE, so this relies on the trailing space in
	    // SelectFacilitiesContacts.
	    sb.append("WHERE active='Y' ORDER BY lastname");
        qr = db.execQuery(db.createQuery(sb.toString()));
	    List<FacilitiesContacts> contacts = FacilitiesContactsQuery.fillListFromCursor(qr);
	    return contacts;
    }
    
    /**
     * month is 1-based and is compared with getMonth() - 1, so month 3 matches dates whose
     * getMonth() is 2. The SQL only narrows the rows to active contacts with at least one of the
     * two dates. Birthday checks only birthdays, Anniversary checks only anniversaries, and any
     * other value, including null, checks both.
     */
    public static List<FacilitiesContacts> loadForSpecialDates(IDatabase db, int month, SpecialDateType specialDateType) {
        StringBuilder query = new StringBuilder(SelectFacilitiesContacts);
        query.append("WHERE (active='Y') AND (birthday NOT NULL OR anniversary NOT NULL)");

        List<FacilitiesContacts> result = new ArrayList<FacilitiesContacts>();
        IQueryResult qr = db.execQuery(db.createQuery(query.toString()));
        List<FacilitiesContacts> list = FacilitiesContactsQuery.fillListFromCursor(qr);
        
        HDateTime bday;
        HDateTime annday;
        for (FacilitiesContacts fc : list) {
			bday = fc.getbirthday();
			annday = fc.getanniversary();
			boolean add = false;
			
            // A null date is skipped before getMonth is called on it.
            if (bday != null && specialDateType != SpecialDateType.Anniversary)
                if (bday.getMonth() == month-1) // months are 0 based
                    add = true;
            if (annday != null && specialDateType != SpecialDateType.Birthday)
                if (annday.getMonth() == month-1) // months are 0 based
                    add = true;
            
            // A contact is added once even when both dates fall in the month; a specialDateType of
            // Birthday or Anniversary counts only that date.
            if (add)
                result.add(fc);
		}
	    // The list holds contacts in query order, and it is empty when nothing matches.
	    return result;
    }

}
