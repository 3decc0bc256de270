/*
 * Runs two parameterized summary reads for the activity report. Each static method builds a query
 * from its SQL constant and binds the timeframe character as a named parameter; the referral
 * version also binds an office id and type. It then returns the open result from execQuery to the
 * caller.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;

public class ActivityReportQuery extends BaseQuery
{
    public ActivityReportQuery(IDatabase db)
    {
        super(db);
    }

    public static final String SelectActivitySummary =
    "SELECT item, total, medicare, medicaid, private, other FROM ActivitySummary " +
    "WHERE (timeframe = @timeframe)";
    public static IQueryResult getActivitySummary(IDatabase db, char timeFrame)
    {
        IQuery q = db.createQuery(SelectActivitySummary);
        q.addParameter("@timeframe", timeFrame);
        return db.execQuery(q);
    }

    public static final String SelectReferralSummary =
    "SELECT item, total, medicare, medicaid, private, other FROM ReferralSourceActivity " +
    "WHERE (timeframe = @timeframe) AND (officeid = @groupid) AND (officetype = @grouptype)";
    /**
     * groupId and groupType are bound to officeid and officetype, so the summary rows come from
     * one referral source within the given timeframe.
     */
    public static IQueryResult getReferralSummary(IDatabase db, char timeFrame, int groupId, int groupType)
    {
        IQuery q = db.createQuery(SelectReferralSummary);
        q.addParameter("@timeframe", timeFrame);
        q.addParameter("@groupid", groupId);
        q.addParameter("@grouptype", groupType);
        return db.execQuery(q);
    }
}
