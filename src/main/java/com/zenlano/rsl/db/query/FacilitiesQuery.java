/*
 * Loads Facilities rows into Facilities objects marked UNCHANGED: one by faid, all active ones,
 * active ones for an acid, or those in a list of ids. It also writes a record's coordinates back.
 * Reads go through fillFromCursor and fillListFromCursor, and fillListFromCursor closes the
 * cursor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Facilities;

import java.util.ArrayList;
import java.util.List;

public class FacilitiesQuery extends BaseQuery {
    /**
     * latitude and longitude are read with getDoubleAt. The trailing space lets loadAll and
     * loadAllForAC append WHERE with no leading space.
     */
    public static final String SelectFacilities = "SELECT ROWID AS ROWID,active  AS active ,address AS address,city AS city,comments AS comments,faid AS faid,fax AS fax,groupType AS groupType,locid AS locid,name AS name,parentcompany AS parentcompany,phone AS phone,state AS state,zip AS zip,latitude AS latitude, longitude AS longitude, acid AS acid FROM Facilities as F ";

	public FacilitiesQuery(IDatabase db) {
		super(db);
	}
	
    public static Facilities fillFromCursor(IQueryResult cur) {
        Facilities t = new Facilities(
                cur.getIntAt("ROWID"),
                cur.getCharAt("active"),
                cur.getStringAt("address"),
                cur.getStringAt("city"),
                cur.getStringAt("comments"),
                cur.getIntAt("faid"),
                cur.getStringAt("fax"),
                cur.getCharAt("groupType"),
                cur.getIntAt("locid"),
                cur.getStringAt("name"),
                cur.getStringAt("parentcompany"),
                cur.getStringAt("phone"),
                cur.getStringAt("state"),
                cur.getStringAt("zip"),
                cur.getDoubleAt("latitude"),
                cur.getDoubleAt("longitude"),
                cur.getIntAt("acid") );
        t.setLWState(LWBase.LWStates.UNCHANGED);
        return t;
    }
    
    public static List<Facilities> fillListFromCursor(IQueryResult cur) {
        List<Facilities> items = new ArrayList<Facilities>(cur.getRowCount());
        
        while (cur.moveNext()) {
            items.add(fillFromCursor(cur));
        }
        
        cur.close();
        return items;
    }

    /**
     * The execSingleResult cursor is read without moveNext. The result is null when no facility
     * has this faid, and the cursor is closed either way.
     */
    public static Facilities loadForID(IDatabase db, int id) {
        StringBuilder sb = new StringBuilder(SelectFacilities);
        sb.append(" WHERE faid=@faid");
        IQuery qry = db.createQuery(sb.toString());            
        qry.addParameter("@faid", id);

        IQueryResult qr = db.execSingleResult(qry);
        
        if (qr.hasRows()) {
            Facilities rec = fillFromCursor(qr);
            qr.close();
            return rec;
        }
        else {
            qr.close();
            return null;
        }
    }

    /**
     * Returns active facilities only, with no ORDER BY and no row limit.
     */
    public static List<Facilities> loadAll(IDatabase db) {
        StringBuilder sb = new StringBuilder(SelectFacilities);
        sb.append("WHERE active='Y'" );
        IQuery qry = db.createQuery(sb.toString());            

        IQueryResult qr = db.execQuery(qry);
        
        List<Facilities> facilities = fillListFromCursor(qr);
        return facilities;
    }

    /**
     * acid is bound as a parameter and combined with the active filter, so inactive facilities for
     * that acid are left out.
     */
    public static List<Facilities> loadAllForAC(IDatabase db, Integer acid) {
        StringBuilder sb = new StringBuilder(SelectFacilities);
        sb.append("WHERE active='Y' and acid=@acid");
        IQuery qry = db.createQuery(sb.toString());            

        qry.addParameter("@acid", acid);

        IQueryResult qr = db.execQuery(qry);
        
        List<Facilities> facilities = fillListFromCursor(qr);
        return facilities;
    }
    /**
     * The ids are formatted into the SQL text by Utilities.join rather than bound as parameters.
     * No active filter is applied.
     */
    public static List<Facilities> loadForIDList(IDatabase db, List<Integer> idList) {
        StringBuilder sb = new StringBuilder(SelectFacilities);
        sb.append(String.format(" WHERE faid IN (%s)", Utilities.join(idList)));
        IQuery qry = db.createQuery(sb.toString());            
        IQueryResult qr = db.execQuery(qry);
        return fillListFromCursor(qr);
    }
    
    public static final String UpdateLatLong = "UPDATE Facilities SET latitude = @latitude, longitude = @longitude WHERE faid = @faid";
    /**
     * Only latitude and longitude are written, keyed by the record's faid. The other fields and
     * the record's LW state are left untouched.
     */
    public static void saveLatLong(IDatabase db, Facilities rec){
        IQuery qry = db.createQuery(FacilitiesQuery.UpdateLatLong);
        qry.addParameter("@latitude", rec.getLatitude());
        qry.addParameter("@longitude", rec.getLongitude());
        qry.addParameter("@faid", rec.getfaid());
        db.execNonQuery(qry);
    }
}
