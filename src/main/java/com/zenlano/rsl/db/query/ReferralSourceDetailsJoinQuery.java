/*
 * Loads referral source detail rows joined with service line, payor type, branch and primary
 * physician office data, and turns each row into a ReferralSourceDetailsJoin marked unchanged.
 * Each loader appends a WHERE clause to one shared SELECT string, binds named parameters on an
 * IQuery, runs it and hands the cursor to fillListFromCursor, which reads it to the end and closes
 * it. loadEpisodeInformation builds its filter piece by piece from whichever arguments are
 * supplied and caps the result size. A static helper counts admitted referrals for a set of
 * offices within a date range.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;

import java.util.ArrayList;
import java.util.List;

public final class ReferralSourceDetailsJoinQuery extends BaseQuery {

    /**
     * Instance loaders run against the database handle passed to the base class here.
     */
    public ReferralSourceDetailsJoinQuery(IDatabase db){
    super(db);
    }

    /**
     * Columns are aliased so fillFromCursor can read them by name, and several get prefixed
     * aliases such as RSDROWID, RSDslid and POPactive. The INNER JOINs drop any detail row with no
     * matching service line or branch code. The LEFT JOINs keep the row and leave the payor type
     * and physician office columns null when nothing matches.
     */
    public final static String SelectReferralSourceDetailsJoin = "SELECT RSD.ROWID AS RSDROWID,acid AS acid,adate AS adate,admitted AS admitted,areason AS areason,ddate AS ddate,discharged AS discharged,dreason AS dreason,epiid AS epiid,RSD.name AS name,officeid AS officeid,officetype AS officetype,primarypoid AS primarypoid,RSD.ptid AS ptid,rbranch AS rbranch,rcontact AS rcontact,rdate AS rdate,reqdateeval AS reqdateeval,rpayor AS rpayor,rsource AS rsource,RSD.slid AS RSDslid,status AS status,POP.active AS POPactive,firstname AS firstname,groupType AS groupType,lastname AS lastname,locid AS locid,phone AS phone,poid AS poid,spid AS spid,POP.state AS state,POP.zip AS zip,SL.description AS description,type AS type, PT.wfid AS wfid, BR.name AS rbranchname, RSD.dateofbirth AS DateOfBirth, RSD.episodestatus AS EpisodeStatus, RSD.startofepisodedate AS StartOfEpisodeDate, RSD.endofepisodedate AS EndOfEpisodeDate, RSD.primaryDiagnosisID AS PrimaryDiagnosisID, RSD.patientid AS PatientID, RSD.ACCredittedForReferral AS ACCredittedForReferral, RSD.overrideacid AS OverrideACID FROM ReferralSourceDetails as RSD INNER JOIN ServiceLines as SL on  RSD.[slid] = SL.[slid] LEFT JOIN PayorTypes PT ON PT.ptid = RSD.ptid INNER JOIN Branches BR ON BR.code = RSD.rbranch LEFT JOIN PhysicianOfficesPrimary as POP ON  RSD.[primarypoid] = POP.[poid]";

    /**
     * Reads the row the cursor is on without advancing it. Each value is fetched by alias and
     * passed by position, so the argument order must match the ReferralSourceDetailsJoin
     * constructor exactly.
     */
    public static ReferralSourceDetailsJoin fillFromCursor(IQueryResult cursor){
        ReferralSourceDetailsJoin retObject = new ReferralSourceDetailsJoin(cursor.getIntAt("RSDROWID"), cursor.getIntAt("acid"), cursor.getDateTimeAt("adate"), cursor.getIntAt("admitted") ,  cursor.getStringAt("areason"), cursor.getDateTimeAt("ddate"), cursor.getIntAt("discharged") ,  cursor.getStringAt("dreason"), cursor.getIntAt("epiid"), cursor.getStringAt("name"), cursor.getIntAt("officeid") ,  cursor.getIntAt("officetype"), cursor.getIntAt("primarypoid"), cursor.getIntAt("ptid"), cursor.getStringAt("rbranch"), cursor.getStringAt("rcontact"), cursor.getDateTimeAt("rdate"), cursor.getDateTimeAt("reqdateeval") ,  cursor.getStringAt("rpayor"), cursor.getStringAt("rsource"), cursor.getIntAt("RSDslid"), cursor.getStringAt("status") ,  cursor.getCharAt("POPactive"), cursor.getStringAt("firstname"), cursor.getCharAt("groupType"), cursor.getStringAt("lastname") ,  cursor.getIntAt("locid"), cursor.getStringAt("phone"), cursor.getIntAt("poid"), cursor.getIntAt("spid") ,  cursor.getStringAt("state"), cursor.getStringAt("zip"), cursor.getStringAt("description"), cursor.getIntAt("type") ,  cursor.getIntAt("wfid"), cursor.getStringAt("rbranchname"), cursor.getDateTimeAt("DateOfBirth"), cursor.getStringAt("EpisodeStatus") ,  cursor.getDateTimeAt("StartOfEpisodeDate"), cursor.getDateTimeAt("EndOfEpisodeDate"), cursor.getIntAt("PrimaryDiagnosisID"), cursor.getIntAt("PatientID") ,  cursor.getStringAt("ACCredittedForReferral"), cursor.getIntAt("OverrideACID"));
        retObject.setLWState(LWBase.LWStates.UNCHANGED);
        return retObject;
    }

    public static List<ReferralSourceDetailsJoin> fillListFromCursor(IQueryResult cursor) {
        // The row count only sets the initial capacity.
        List<ReferralSourceDetailsJoin> retList = new ArrayList<ReferralSourceDetailsJoin>(cursor.getRowCount());

        // moveNext is called before each read, so the first call lands on the first row, and an
        // empty result gives an empty list.
        while (cursor.moveNext())
            retList.add(fillFromCursor(cursor));

        // The cursor is closed here, so callers must not use it after this method returns.
        cursor.close();
        return retList;
    }

    /**
     * Returns every joined row for one episode id. The list is empty if none match.
     */
    public List<ReferralSourceDetailsJoin> loadByReferralSourceDetailsJoinEpiid(int epiid) {
        IQuery q = _db.createQuery(SelectReferralSourceDetailsJoin + " where epiid = @epiid");
        q.addParameter("@epiid", epiid);
        return fillListFromCursor(_db.execQuery(q));
    }

    /**
     * Returns rows for one acid whose startdate and enddate both fall inside the given range, with
     * both bounds inclusive.
     */
    public List<ReferralSourceDetailsJoin> loadReferralSourceDetailsBy(int acid, HDateTime startdate, HDateTime enddate) {
        IQuery q = _db.createQuery(SelectReferralSourceDetailsJoin + " WHERE (RSD.acid = @acid) AND (RSD.startdate >= @startdate) AND (RSD.enddate <= @enddate)");
        q.addParameter("@acid", acid);
        q.addParameter("@startdate", startdate);
        q.addParameter("@enddate", enddate);
        return fillListFromCursor(_db.execQuery(q));
    }

    /**
     * Each placeholder is bound separately even where the value repeats. A row must match the acid
     * directly or through overrideacid. It then qualifies as a non-admit with adate on or after
     * the start, as discharged with ddate on or after it, or in any status when its admit date, or
     * its referral date if adate is null, is on or after the start. For example, a row with a null
     * adate and a later rdate passes the third branch.
     */
    public List<ReferralSourceDetailsJoin> loadReferralSourceDetailsBy(int acid, HDateTime QueryStartDate) {
        IQuery q = _db.createQuery(SelectReferralSourceDetailsJoin + " WHERE (RSD.acid = @acid OR RSD.overrideacid = @acid1) AND ( (RSD.status = 'NON-ADMIT' AND RSD.adate >= @QueryStartDate) OR (RSD.status = 'DISCHARGED' AND RSD.ddate >= @QueryStartDate1) OR (IFNULL(adate,rdate) >= CAST(@QueryStartDate2 AS integer)) )");
        q.addParameter("@acid", acid);
        q.addParameter("@acid1", acid);
        q.addParameter("@QueryStartDate", QueryStartDate);
        q.addParameter("@QueryStartDate1", QueryStartDate);
        q.addParameter("@QueryStartDate2", QueryStartDate);
        return fillListFromCursor(_db.execQuery(q));
    }

    public static final String CountAdmitted = "select count(*) from ReferralSourceDetails";
    /**
     * Counts rows with admitted = 1 and officetype 0 whose officeid is in the list and whose adate
     * lies in the inclusive range.
     */
    public static int getAdmitCountForDateRangeAndOffices(IDatabase db, List<Integer> officeIds, HDateTime startDate, HDateTime endDate)
    {
        IQuery query = db.createQuery(CountAdmitted + " WHERE (adate >= @startDate AND adate <= @endDate) AND (admitted = 1) AND officetype = 0 AND officeid IN (@listOffices)");
        query.addParameter("@startDate",startDate);
        query.addParameter("@endDate",endDate);
        query.addParameter("@listOffices",officeIds);

        int count = 0;
        IQueryResult cr = db.execQuery(query);
        // If the result is null or has no row, the count stays 0.
        if (cr != null && cr.moveNext())
        {
            count = cr.getIntAt(0);
            cr.close();
        }
        return count;
    }

    /**
     * Sets the LIMIT applied to loadEpisodeInformation.
     */
    private static final int maxRowsToReturn = 200;

    /**
     * Get Episodes associated to clients filtered on the relevant parameters
     */
    public List<ReferralSourceDetailsJoin> loadEpisodeInformation(HDateTime startOfEpisodeFrom,
            HDateTime startOfEpisodeTo,  HDateTime referralDateFrom, HDateTime referralDateTo,
            int[] serviceLineIds, int[] primaryDiagnosisIds, ReferralSourceSummary referralSourceSummary, String searchText)
    {
        // The query starts with no SQL so parameters can be bound while the text is built. setSQL
        // supplies the finished text before the query runs.
        IQuery query = _db.createQuery(null);
        // The 1=1 condition lets every optional filter begin with AND.
        StringBuilder command = new StringBuilder(SelectReferralSourceDetailsJoin + " WHERE 1=1 ");

        // A null bound adds no condition, so that side of the range stays open.
        if (startOfEpisodeFrom != null)
        {
            command.append(" AND RSD.startofepisodedate >= @startOfEpisodeFrom");
            query.addParameter("@startOfEpisodeFrom", startOfEpisodeFrom);
        }

        if (startOfEpisodeTo != null)
        {
            command.append(" AND RSD.startofepisodedate <= @startOfEpisodeTo");
            query.addParameter("@startOfEpisodeTo", startOfEpisodeTo);
        }

        if (referralDateFrom != null)
        {
            command.append(" AND RSD.rdate >= @referralDateFrom");
            query.addParameter("@referralDateFrom", referralDateFrom);
        }

        if (referralDateTo != null)
        {
            command.append(" AND RSD.rdate <= @referralDateTo");
            query.addParameter("@referralDateTo", referralDateTo);
        }

        // A null or empty array adds no filter, so an empty array means all service lines, not
        // none.
        if (serviceLineIds != null && serviceLineIds.length > 0)
        {
            // Integer ids are joined into a comma-separated list placed directly in the SQL
            command.append(String.format(" AND RSD.slid IN (%s)", Utilities.join(serviceLineIds)));
        }

        if (primaryDiagnosisIds != null && primaryDiagnosisIds.length > 0)
        {
            // Integer ids are joined into a comma-separated list placed directly in the SQL
            command.append(String.format(" AND RSD.primaryDiagnosisID IN (%s)", Utilities.join(primaryDiagnosisIds)));
        }

        // Restricts results to one office type code and one office or group id taken from the
        // summary.
        if(referralSourceSummary != null)
        {
            command.append(" AND RSD.officetype = @referralSourceTypeID AND RSD.officeid = @physicianOrFacilityID");
            query.addParameter("@referralSourceTypeID", referralSourceSummary.getReferralSourceType().Code);
            query.addParameter("@physicianOrFacilityID", referralSourceSummary.getGroupId().intValue());
        }

        if (!Utilities.isNullOrEmpty(searchText))
        {
           // The text is escaped for LIKE and wrapped in % signs, so "ann" becomes "%ann%" and
           // matches names such as "Joanne". The ESCAPE '~' in the clause must match the escape
           // character used by escapeLikeClauseText.
           String searchExpression = "%" + Utilities.escapeLikeClauseText(searchText) + "%";
           command.append(" AND RSD.name LIKE @searchExpression ESCAPE '~' ");
           query.addParameter("@searchExpression", searchExpression);
        }

        // Rows are sorted by name before the limit applies, so the result holds the first 200
        // names in order.
        command.append(" ORDER BY RSD.name LIMIT " + maxRowsToReturn);

        query.setSQL(command.toString());
        return fillListFromCursor(_db.execQuery(query));
    }

    /**
     * Returns every joined row for one patient id, matched on RSD.patientID.
     */
    public List<ReferralSourceDetailsJoin> loadEpisodesForClient(int currentPatientId)
    {
        IQuery query = _db.createQuery(SelectReferralSourceDetailsJoin + " WHERE (RSD.patientID = @patientid)");
        query.addParameter("@patientid", currentPatientId);
        return fillListFromCursor(_db.execQuery(query));
    }
}
