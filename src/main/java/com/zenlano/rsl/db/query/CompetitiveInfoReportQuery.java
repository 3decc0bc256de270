/*
 * Reads the data for a per-physician report: ranking values by data bucket for one service line,
 * distinct related facility names, a count of data-bucket rows, and a header row from
 * PhysicianOffices. Each static method builds an IQuery on the passed IDatabase, binds its
 * parameters and runs it. getRelatedFacilties and getPhysicianDataBucketCount return plain values,
 * while getReportRankings and getPhysicianHeader return open cursors for the caller to read and
 * close.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

import java.util.ArrayList;
import java.util.List;

public class CompetitiveInfoReportQuery extends BaseQuery{

    public CompetitiveInfoReportQuery(IDatabase db) {
        super(db);
    }
	
    /**
     * DISTINCT drops repeated databucket, value and serviceline rows; results follow displayorder.
     */
    public final static String SelectReportRankings =
            "SELECT DISTINCT databucket, value,serviceline FROM HMSPhysicianDataBucketValues " +
                    "WHERE phid = @physicianid and serviceline = @serviceline ORDER BY displayorder" ;

    public final static String SelectRelatedFacilities =
            "SELECT distinct facilityname FROM HMSRelatedFacilities where phid = @phid order by facilityname " ;
	            
    public final static String SelectPhysicianHeader =
            "SELECT phid, firstname, lastname FROM PhysicianOffices WHERE poid = @physicianofficeid";
            
    public final static String SelectPhysicianDataBucketCount =
	        	"SELECT COUNT(*) FROM HMSPhysicianDataBucketValues WHERE phid = @physicianid";
    
    
    public final static String SelectFacilitiesGroupInfo =
	    		"SELECT name FROM Facilities WHERE (faid = @groupid)";

	    public final static String SelectPhysicianOfficesGroupInfo =
			"SELECT firstname, lastname, city, address FROM PhysicianOffices WHERE (poid = @groupid)";
    
	    
    public static IQueryResult getReportRankings(IDatabase db, int physicianid, int serviceline) {
        IQuery q = db.createQuery(SelectReportRankings);

        q.addParameter("@physicianid", physicianid);
        q.addParameter("@serviceline", serviceline);


        return db.execQuery(q);
    }
    
    
    /**
     * Copies every name into a list, already unique and sorted by the query, then closes the
     * cursor; a physician with no related facilities gives an empty list.
     */
    public static List<String> getRelatedFacilties(IDatabase db, int phid) {
        IQuery q = db.createQuery(SelectRelatedFacilities);

        q.addParameter("@phid", phid);


        IQueryResult ret =  db.execQuery(q);
        ArrayList<String> aryString = new ArrayList<String>();
        while(ret.moveNext()) {
        	aryString.add(ret.getStringAt("facilityname"));
        }
        		
        ret.close();
        return aryString;
    }

    public static int getPhysicianDataBucketCount(IDatabase db, int physicianId) {

        IQuery q = db.createQuery(SelectPhysicianDataBucketCount);

        q.addParameter("physicianid", physicianId);

        // COUNT(*) always yields a single row, which execIntScalar returns as an int; a physician
        // with no bucket values gives 0.
        return db.execIntScalar(q);
    }

    /**
     * Looks up the office by poid and returns its phid along with the name; the other lookups here
     * are keyed by phid.
     */
    public static IQueryResult getPhysicianHeader(IDatabase db, int physicianOfficeId) {
        IQuery q = db.createQuery(SelectPhysicianHeader);

        q.addParameter("physicianofficeid", physicianOfficeId);

        return db.execQuery(q);
    }

}
