/*
 * Builds and runs the SQL behind the referral-source activity reports. A report-type character
 * picks a WHERE fragment from buildFilter or buildDetailsFilter. String.format splices that
 * fragment into the %s slot of one of the string templates. Office or group ids are then either
 * appended as literal text or bound as named parameters. The load methods step through the result
 * with moveNext, copy each row into a lightweight report object, close the result and return the
 * list, while getNonAdmitSummary hands back the open result itself.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ActivitySummaryReferralSourceOffice;
import com.zenlano.rsl.db.lw.ActivitySummaryReferralSourcePO;
import com.zenlano.rsl.db.lw.ReferralSourceReportDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state between calls, so each call builds its own
 * query and result.
 */
public class ActivitySummaryQuery 
{
    /**
     * Returns a WHERE fragment for the report type; dates are inlined as their yyyymmdd numbers,
     * so both HDates must be non-null except for 'P'. An unknown type returns "", which leaves
     * "WHERE ()" in the templates and makes the SQL invalid.
     */
    private static String buildFilter(char refType, HDate startDateTMP, HDate endDateTMP)
    {
        String s = "";
        switch (refType)
        {
          // 'A' windows on admission date and requires admitted = 1; both bounds are inclusive, so
          // a start and end with the same yyyymmdd number select exactly that day.
          case 'A':
              s = String.format("( rsd.adate >= %d) AND ( rsd.adate <= %d) AND (rsd.admitted = 1) ", 
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());
            break;
          case 'D':
              s = String.format("( rsd.ddate >= %d) AND ( rsd.ddate <= %d) AND (rsd.discharged = 1)",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt()) ;
            break;
          // 'H' and 'R' window on referral date rather than admission date; 'H' also requires
          // status HOLD.
          case 'H':
              s = String.format("( rsd.rdate >= %d) AND ( rsd.rdate <= %d) AND rsd.status = 'HOLD'",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());
           break;
          // 'N' uses the same admission-date window as 'A' but keeps rows that are not admitted
          // and not pending, so a row cannot match both 'A' and 'N'.
          case 'N':
              s = String.format("( rsd.adate >= %d) AND ( rsd.adate <= %d) AND (rsd.admitted = 0) AND (rsd.status <> 'PENDING') ",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());
            break;
          case 'P':
              // intentionally not filtering on date
              s = "rsd.status = 'PENDING'";
              break;
          case 'R':
              s = String.format("(rsd.rdate >= %d) AND ( rsd.rdate <= %d) ",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());   
              break;

        }
        
        return s;
    }
    
    /**
     * Counts referrals per primary physician office over the chosen report window through
     * SelectPOQuery, optionally narrowed to one referring office.
     */
    public static List<ActivitySummaryReferralSourcePO> loadReferralSourcePO(IDatabase db, char refType,
                                                                             HDate startDate, HDate endDate,
                                                                             Integer officeId)
    {
        StringBuilder filter = new StringBuilder();
        filter.append(buildFilter(refType, startDate, endDate));
        // A null officeId keeps all offices; otherwise the id is appended as literal SQL, e.g.
        // officeId 7 with refType 'P' gives "rsd.status = 'PENDING' AND rsd.officeid = 7".
        if (officeId != null)
            filter.append(" AND rsd.officeid = " + officeId );
        IQuery q = db.createQuery(String.format(ActivitySummaryQuery.SelectPOQuery, filter.toString()));
        
        IQueryResult result = db.execQuery(q);
        // The list is presized from the row count; rows arrive ordered by pocount descending, then
        // by last name, as SelectPOQuery specifies.
        List<ActivitySummaryReferralSourcePO> list = new ArrayList<ActivitySummaryReferralSourcePO>(result.getRowCount());
        while (result.moveNext())
        {
            list.add(new ActivitySummaryReferralSourcePO(result.getIntAt("poid"),result.getIntAt("pocount"),
                                                         result.getStringAt("firstname"),
                                                         result.getStringAt("lastname")));
        }
        // The result is closed before returning, so the caller gets a plain list and no open
        // cursor.
        result.close();
        return list;
    }

    
    /**
     * Counts referrals per referral source office with SelectOfficeQuery; each row yields office
     * id, office type, count and the rsource text, which travels in the lastname slot with an
     * empty firstname.
     */
    public static List<ActivitySummaryReferralSourceOffice> loadReferralSourceOffice(IDatabase db, char refType, 
                HDate startDate, HDate endDate, Integer officeId)
    {
        StringBuilder filter = new StringBuilder();
        filter.append(buildFilter(refType, startDate,endDate));
        if (officeId != null)
            filter.append(" AND rsd.officeid = " + officeId );
        // The StringBuilder itself is passed; %s formats it through toString, giving the same text
        // as in loadReferralSourcePO.
        IQuery q = db.createQuery(String.format(ActivitySummaryQuery.SelectOfficeQuery, filter));
        
        IQueryResult result = db.execQuery(q);
        List<ActivitySummaryReferralSourceOffice> list = new ArrayList<ActivitySummaryReferralSourceOffice>();
        while (result.moveNext())
        {
            list.add(new ActivitySummaryReferralSourceOffice(result.getIntAt("officeid"),result.getIntAt("officetype"),
                                                             result.getIntAt("rcount"),
                                                             result.getStringAt("firstname"),
                                                             result.getStringAt("lastname")));
        }
        result.close();
        return list;    
    }
    
    /**
     * Differs from buildFilter in three cases: 'D' keeps every discharged row with no date window,
     * 'P' is parenthesized, and any other type falls to the default and matches all rows instead
     * of yielding an empty fragment. Dates are read only for 'A', 'H', 'N' and 'R', so they may be
     * null for 'D', 'P' or an unknown type.
     */
    private static String buildDetailsFilter(char refType, HDate startDateTMP, HDate endDateTMP)
    {
        String s = "";
        switch (refType)
        {
          case 'A':
              s = String.format("( rsd.adate >= %d) AND ( rsd.adate <= %d) AND (rsd.admitted = 1) ", 
                      startDateTMP.getDateInt(), endDateTMP.getDateInt());
            break;
          case 'D':
              s = "(rsd.discharged = 1)";
            break;
          case 'H':
              s = String.format("( rsd.rdate >= %d) AND ( rsd.rdate <= %d) AND (rsd.status = 'HOLD')",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());                
           break;
          case 'N':
              s = String.format("( rsd.adate >= %d) AND ( rsd.adate <= %d) AND (rsd.admitted = 0) AND (rsd.status <> 'PENDING') ",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());              
            break;
          case 'P':
              s = "(rsd.status = 'PENDING')";
              break;
          case 'R':
              s = String.format("( rsd.rdate >= %d) AND ( rsd.rdate <= %d) ",
                      startDateTMP.getDateInt(),endDateTMP.getDateInt());                
              break;

          default:
              // match everything for filter types we don't know
              s = "(1 = 1)";
              break;
        }
        
        return s;
    }
    
    /**
     * Returns the admission reasons of one referral source's rows that pass the details filter,
     * newest referral first; SelectNonAdmit drops rows whose areason is null. The result is
     * returned open, so closing it falls to the caller.
     */
    public static IQueryResult getNonAdmitSummary(IDatabase db, int groupId, int groupType, char refType,HDate startDate, HDate endDate )
    {
        IQuery q = db.createQuery(String.format(SelectNonAdmit,
                buildDetailsFilter(refType, startDate, endDate)));
        // These names match the @groupId/@groupType spelling in SelectNonAdmit, which differs in
        // case from the @groupid/@grouptype used by the other templates.
        q.addParameter("@groupId", groupId);
        q.addParameter("@groupType", groupType);
        
        return db.execQuery(q);
    }      
    
    
    /** 
     * Query for referral source details of a specific referral source (officeid/officetype)
     */
    private static final String SelectReferralSourceDetails =
    "SELECT rsd.acid as acid, rsd.officeid as officeid, rsd.officetype as officetype, rsd.name as name, rsd.rbranch as rbranch, rsd.rdate as rdate , rsd.rsource as rsource ," +
    " rsd.rcontact as rcontact, rsd.rpayor as rpayor, rsd.admitted as admitted, rsd.adate as adate, rsd.areason as areason, rsd.discharged as discharged, " +
    "rsd.ddate as ddate, rsd.dreason as dreason, rsd.status as status, rsd.slid as slid, "+
    " rsd.rdate AS refdate, "+
    " rsd.adate AS admitdate, " +
    " rsd.ddate AS dischargedate, " +
    "sl.description as description, pop.lastname || ', ' || pop.firstname as primaryphysicianname " +
    "FROM ReferralSourceDetails rsd " +
    "LEFT OUTER JOIN ServiceLines sl ON (rsd.slid=sl.slid) " +
    "LEFT OUTER JOIN PhysicianOfficesPrimary pop ON (pop.poid = rsd.primarypoid) " +
    "WHERE (%s) AND (rsd.officeid = @groupid) AND (rsd.officetype = @grouptype)" + 
    " ORDER BY rsd.rdate DESC";   

    private static final String SelectReferralSourceDetailsHold =
        "SELECT rsd.acid as acid, rsd.officeid as officeid, rsd.officetype as officetype, rsd.name as name, rsd.rbranch as rbranch, rsd.rdate as rdate , rsd.rsource as rsource ," +
        " rsd.rcontact as rcontact, rsd.rpayor as rpayor, rsd.admitted as admitted, rsd.adate as adate, rsd.areason as areason, rsd.discharged as discharged, " +
        "rsd.ddate as ddate, rsd.dreason as dreason, rsd.status as status, rsd.slid as slid, "+
        " rsd.rdate AS refdate, "+
        " rsd.adate AS admitdate, " +
        " rsd.ddate AS dischargedate, " +
        "sl.description as description, pop.lastname || ', ' || pop.firstname as primaryphysicianname " +
        "FROM ReferralSourceDetails rsd " +
        "JOIN ServiceLines sl ON (rsd.slid=sl.slid) " +
        "JOIN PhysicianOfficesPrimary pop ON (pop.poid = rsd.primarypoid) " +
        "WHERE (%s) AND (rsd.primarypoid = @groupid)" + 
        " ORDER BY rsd.rdate DESC";  

    
    /**
     * Filters through buildFilter, not buildDetailsFilter, so 'D' here keeps its discharge-date
     * window and dates must be non-null for every type but 'P'.
     */
    public static List<ReferralSourceReportDetails> loadReferralSourceDetailsHold(IDatabase db, 
            int groupID, char refType, HDate startDate, HDate endDate)
    {      
        IQuery q = db.createQuery(String.format(SelectReferralSourceDetailsHold,
                ActivitySummaryQuery.buildFilter( refType,  startDate,  endDate)));
        q.addParameter("@groupid", groupID);
        IQueryResult result = db.execQuery(q);
        List<ReferralSourceReportDetails> list = new ArrayList<ReferralSourceReportDetails>();
       
        while (result.moveNext())
        {
            // Each column is read by its alias from the SELECT list, which both detail templates
            // share. The same mapping appears in loadReferralSourceDetails, so a column added to
            // one template needs a matching read in both loaders.
            list.add(new ReferralSourceReportDetails(result.getIntAt("acid"),result.getIntAt("officeid"),result.getIntAt("officetype"),
                                                     result.getStringAt("name"),result.getStringAt("rbranch"),
                                                     result.getDateAt("rdate"), 
                                                     result.getDateAt("refDate"),result.getDateAt("admitDate"),result.getDateAt("dischargeDate"),
                                                     result.getStringAt("rsource"),
                                                     result.getStringAt("rcontact"), result.getStringAt("rpayor"),result.getIntAt("admitted"),
                                                     result.getDateAt("adate"),result.getStringAt("areason"),result.getIntAt("discharged"),
                                                     result.getDateAt("ddate"),result.getStringAt("dreason"),result.getStringAt("status"),
                                                     result.getIntAt("slid"),result.getStringAt("primaryphysicianname"),
                                                     result.getStringAt("description")
                                                     ));

        }
        result.close();
        return list;
    }   
    
    public static List<ReferralSourceReportDetails> loadReferralSourceDetails(IDatabase db, 
                    int groupID, int groupType, 
                    char refType, HDate startDate, HDate endDate)
    {
      
        IQuery q = db.createQuery(String.format(SelectReferralSourceDetails,
                ActivitySummaryQuery.buildFilter( refType,  startDate,  endDate)));
        q.addParameter("@groupid", groupID);
        q.addParameter("@grouptype", groupType);
        IQueryResult result = db.execQuery(q);
        List<ReferralSourceReportDetails> list = new ArrayList<ReferralSourceReportDetails>();
       
        while (result.moveNext())
        {
            list.add(new ReferralSourceReportDetails(result.getIntAt("acid"),result.getIntAt("officeid"),result.getIntAt("officetype"),
                                                     result.getStringAt("name"),result.getStringAt("rbranch"),
                                                     result.getDateAt("rdate"), 
                                                     result.getDateAt("refDate"),result.getDateAt("admitDate"),result.getDateAt("dischargeDate"),
                                                     result.getStringAt("rsource"),
                                                     result.getStringAt("rcontact"), result.getStringAt("rpayor"),result.getIntAt("admitted"),
                                                     result.getDateAt("adate"),result.getStringAt("areason"),result.getIntAt("discharged"),
                                                     result.getDateAt("ddate"),result.getStringAt("dreason"),result.getStringAt("status"),
                                                     result.getIntAt("slid"),result.getStringAt("primaryphysicianname"),
                                                     result.getStringAt("description")
                                                     ));

        }
        result.close();
        return list;
    }
    
    /**
     * The %s slot receives buildDetailsFilter output, while the office id and type arrive as bound
     * parameters.
     */
    public final static String SelectNonAdmit = "SELECT areason FROM ReferralSourceDetails rsd " +
                                                "WHERE (%s) AND (areason IS NOT NULL) AND (rsd.officeid = @groupId) AND (rsd.officetype = @groupType)" +
                                                " ORDER BY rsd.rdate DESC";


    /**
     * firstname is the constant '' and lastname is rsd.rsource, so grouping by them splits an
     * office's count by referral source text; one office with rows under two rsource values yields
     * two rows.
     */
    public final static String SelectOfficeQuery = "SELECT rsd.officeid as officeid, rsd.officetype as officetype, COUNT(rsd.officeid) AS rcount, '' AS firstname, rsd.rsource AS lastname "+
                               "FROM ReferralSourceDetails rsd "+
                               "WHERE (%s) GROUP BY rsd.officeid, rsd.officetype, firstname, lastname ORDER BY rcount DESC, lastname ASC"; 


    /**
     * The inner join on primarypoid leaves out referrals without a primary physician office, and
     * COUNT(po.poid) gives the number of matching referrals per poid.
     */
    public final static String SelectPOQuery =
        "SELECT rsd.officeid as officeid, po.poid as poid, COUNT(po.poid) AS pocount, po.lastname as lastname, po.firstname as firstname "+
        "FROM PhysicianOfficesPrimary as po JOIN ReferralSourceDetails as rsd ON (rsd.primarypoid = po.poid) "+
        "WHERE (%s) GROUP BY po.poid, po.lastname, po.firstname ORDER BY pocount DESC, po.lastname ASC ";

}
