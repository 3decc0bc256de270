/*
 * Builds an HTML activity summary of call and referral counts split by payer, plus the drill-down
 * lists behind it, all computed in memory. The constructor loads the state's referral source
 * detail records and the call records once. Every later public call filters those two lists by a
 * TimeFrame's start and end dates, and optionally by office, without querying again. The two table
 * builders store one ActivitySummary per referral type in _activitySummaryItems and then render
 * them, so rendering always reads the list the same call just built. The office, physician office
 * and detail loaders reuse the same per-type date rules and sort their results through this
 * object's own compare method.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.db.lw.ACCalls;
import com.zenlano.rsl.db.lw.ACCallsQuery;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.query.ReferralSourceDetailsJoinQuery;
import com.zenlano.rsl.interfaces.constants.GroupType;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;
import com.zenlano.rsl.interfaces.constants.WorkFlowType;
import com.zenlano.rsl.interfaces.lw.customs.ActivitySummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Comparator so one instance can sort the three result element types it produces.
 * Comparing two objects of different or unsupported types throws.
 */
public class ActivityReportHelper implements Comparator<Object> {
    private IDatabase _db;
    private RslState _state;
    /**
     * Holds the summaries from the latest table build and is replaced on each build. The renderer
     * reads it and expects an entry for every referral type, including both yields.
     */
    private List<ActivitySummary> _activitySummaryItems;
    /**
     * Loaded once in the constructor, so records excluded by the minimum load date never reach any
     * report method.
     */
    private List<ReferralSourceDetailsJoin> _referralSourceDetails;
    /**
     * All call records from loadACCalls; date and office filtering for calls happens later, in
     * getActivitySummaryForCalls.
     */
    private List<ACCalls> _calls;

    /**
     * When true, the Admits, Pending, Non-Admits, Discharges and Hospital Holds rows render as
     * bold text rather than drill-down links.
     */
    private boolean _hideDetailsLinks = false;
    /**
     * Row template: a label cell followed by five integer cells in the header's order Total,
     * Medicare, Medicaid, Private, Other. Every caller must pass the counts in that order.
     */
    private final String DATA_ROW = "<TR class=rowstylenormal><TD class='rownamestylenormal'>%s</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD></TR>";


    /**
     * Both arguments are checked before any query runs, so a null fails with a RuntimeException
     * and nothing is loaded. The two loads here are the only database reads the class makes.
     */
    public ActivityReportHelper(IDatabase db, RslState state) {
        if (state == null) {
            throw new RuntimeException("state cannot be null");
        }
        if (db == null) {
            throw new RuntimeException("db cannot be null");
        }

        _db = db;
        _state = state;
        ReferralSourceDetailsJoinQuery queries = new ReferralSourceDetailsJoinQuery(_db);
        // Records are limited by the state's ACID and the computed minimum date.
        _referralSourceDetails = queries.loadReferralSourceDetailsBy(_state.getACID(), getMinimumDateToLoadData());
        ACCallsQuery acCallsQuery = new ACCallsQuery(_db);
        _calls = acCallsQuery.loadACCalls();
    }

    /**
     * Company-wide view: passing a null office id and type disables office filtering in both
     * counting methods.
     */
    public String buildActivitySummaryTable(TimeFrames timeFrame) {
        return buildActivitySummaryTable_aux(timeFrame, null, null);
    }

    /**
     * officeTypeId is mapped through GroupType.findByID. The office filter then matches records on
     * both id and type, or on id alone if the lookup yields null.
     */
    public String buildReferralSourceSummaryTable(TimeFrames timeFrame, int officeId, int officeTypeId) {
        GroupType officeType = GroupType.findByID(officeTypeId);
        return buildActivitySummaryTable_aux(timeFrame, officeId, officeType);
    }

    /**
     * Picks the earliest date to load. From month value 6 onward it is January 1 of the current
     * year. Otherwise it is the first of the current month moved back six months, which falls in
     * the previous year: month value 2 gives the first of month value 8 last year.
     */
    private HDateTime getMinimumDateToLoadData() {
        HDateTime today = new HDateTime().setTimePartZero();
        Logger.info("cloch", String.format("%d-%d-%d", today.getYear(), today.getMonth(), today.getDate()));
        if (today.getMonth() >= 6) {
            return new HDateTime(today.getYear(), 0, 1).setTimePartZero();
        } else {
            // field 2 is the month: go back six months from the start of the current month
            return new HDateTime(today.getYear(), today.getMonth(), 1).setTimePartZero().add(2, -6);
        }
    }

    /**
     * Stores the freshly computed summaries in the field before rendering, because
     * buildHtmlActivitySummaryTable takes no list and reads _activitySummaryItems.
     */
    private String buildActivitySummaryTable_aux(TimeFrames timeFrame, Integer officeId, GroupType officeType) {
        this._activitySummaryItems = this.loadActivitySummaryItems(timeFrame, officeId, officeType);
        return buildHtmlActivitySummaryTable(timeFrame);
    }

    /**
     * Each non-yield referral type gets its own summary first. The two yield entries are appended
     * afterwards because they look up CALLS, REFERRAL and ADMIT in this same list, and
     * findByReferralType would throw if those were not already there.
     */
    private List<ActivitySummary> loadActivitySummaryItems(TimeFrames timeFrame, Integer officeId, GroupType officeType) {
        TimeFrame tf = new TimeFrame(timeFrame);
        List<ActivitySummary> activitySummarys = new ArrayList<ActivitySummary>();
        // Adding a ReferralType constant requires a case in calculateActivitySummaryFor, whose
        // default throws for anything not listed there.
        for (ReferralType rt : ReferralType.values()) {
            if (rt == ReferralType.CALL_YIELD || rt == ReferralType.REFERRAL_YIELD) {
                continue;
            }
            activitySummarys.add(calculateActivitySummaryFor(tf.getStartDate(), tf.getEndDate(), rt, officeId, officeType));
        }

        activitySummarys.add(calculateCallYieldPercentage(activitySummarys));

        activitySummarys.add(calculateReferralYieldPercentage(activitySummarys));
        return activitySummarys;
    }


    /**
     * Dispatches by type: CALLS counts call records, and the six listed referral types count
     * referral source details. The yield types reach the default only if passed in directly.
     */
    private ActivitySummary calculateActivitySummaryFor(HDateTime startDate, HDateTime endDate, ReferralType referralType, Integer officeId, GroupType officeType) {
        ActivitySummary as = null;
        switch (referralType) {
            case CALLS:
                as = getActivitySummaryForCalls(startDate, endDate, officeId, officeType);
                break;
            case REFERRAL:
            case ADMIT:
            case PENDING:
            case NON_ADMIT:
            case DISCHARGED:
            case HOLD:
                as = getActivitySummaryForOtherReferralType(referralType, startDate, endDate, officeId, officeType);
                break;
            default:
                throw new RuntimeException("This method doesn't support ReferralType: " + referralType.toString());
        }
        return as;
    }

    /**
     * Counts matching referral records by payer workflow. Total is the sum of the four buckets,
     * and each counted record lands in exactly one bucket.
     */
    private ActivitySummary getActivitySummaryForOtherReferralType(ReferralType referralType, HDateTime startDate, HDateTime endDate, Integer officeId, GroupType officeType) {
        int medicareCount = 0;
        int privateCount = 0;
        int medicaidCount = 0;
        int otherCount = 0;

        for (ReferralSourceDetailsJoin referralSource : this._referralSourceDetails) {

            // Office filter with three active cases. When id and type are both given, both must
            // match; when only one is given, that one must match; when both are null, every record
            // passes. A record with a null field that the filter needs is dropped. For example,
            // officeId 7 with a null type keeps any record whose office id is 7, whatever its
            // type.
            if ((officeId != null && officeType != null && (referralSource.getofficeid() == null || !referralSource.getofficeid().equals(officeId) || referralSource.getofficetype() == null || !referralSource.getofficetype().equals(officeType.ID)))
                    || (officeId != null && officeType == null && (referralSource.getofficeid() == null || !referralSource.getofficeid().equals(officeId)))
                    || (officeId == null && officeType != null && (referralSource.getofficetype() == null || !referralSource.getofficetype().equals(officeType.ID)))) {
                continue;
            }

            // hospital holds are not counted for facility offices
            if (referralType == ReferralType.HOLD && officeType != null && officeType == GroupType.Facility) {
                continue;
            }

            if (isReferralSourceDetailWithinSpecifiedFilters(referralSource, referralType, startDate, endDate)) {
                // A record without a workflow id counts as Other, as do SELF_PAY and BEREAVEMENT.
                // Any other workflow type makes the whole summary fail with a RuntimeException.
                if (referralSource.getwfid() != null) {
                    WorkFlowType workflow = WorkFlowType.findByID(referralSource.getwfid());
                    switch (workflow) {
                        case MEDICARE:
                            medicareCount++;
                            break;
                        case PRIVATE_INSURANCE:
                            privateCount++;
                            break;
                        case MEDICAID:
                            medicaidCount++;
                            break;
                        case SELF_PAY:
                        case BEREAVEMENT:
                            otherCount++;
                            break;
                        default:
                            throw new RuntimeException("Unsupported Workflow Type ID: " + referralSource.getwfid().toString());
                    }
                } else {
                    otherCount++;
                }
            }
        }

        ActivitySummary as = new ActivitySummary();
        as.setReferralType(referralType);
        as.setMedicareCount(medicareCount);
        as.setPrivateCount(privateCount);
        as.setMedicaidCount(medicaidCount);
        as.setOtherCount(otherCount);

        as.setTotal(medicareCount + privateCount + medicaidCount + otherCount);
        return as;
    }

    /**
     * Applies the per-type status flag and date rule. The date must be non-null and lie between
     * startDate and endDate inclusive, since only dates strictly before or after are rejected.
     * REFERRAL, PENDING and HOLD test the referral date, ADMIT and NON_ADMIT the admit date, and
     * DISCHARGED the discharge date. Types without a case, such as CALLS, fall through and return
     * true.
     */
    private boolean isReferralSourceDetailWithinSpecifiedFilters(ReferralSourceDetailsJoin referralSourceDetail, ReferralType referralType, HDateTime startDate, HDateTime endDate) {
        switch (referralType) {
            case REFERRAL:
                if (referralSourceDetail.getrdate() == null) {
                    return false;
                } else {
                    if (referralSourceDetail.getrdate().before(startDate) || referralSourceDetail.getrdate().after(endDate)) {
                        return false;
                    }
                }
                break;
            case ADMIT:
                if (!Utilities.toBoolean(referralSourceDetail.getadmitted())) {
                    return false;
                } else {
                    if (referralSourceDetail.getadate() == null) {
                        return false;
                    }
                    if (referralSourceDetail.getadate().before(startDate) || referralSourceDetail.getadate().after(endDate)) {
                        return false;
                    }
                }
                break;
            case PENDING:
                // The status match ignores case, so 'pending' and 'Pending' both count.
                if (referralSourceDetail.getstatus() == null || !referralSourceDetail.getstatus().equalsIgnoreCase("PENDING")) {
                    return false;
                } else {
                    if (referralSourceDetail.getrdate() == null) {
                        return false;
                    }
                    if (referralSourceDetail.getrdate().before(startDate) || referralSourceDetail.getrdate().after(endDate)) {
                        return false;
                    }
                }
                break;
            case NON_ADMIT:
                // A non-admit is a record that is not flagged admitted and not pending but still
                // has an admit date in range. A null status passes the pending test.
                if (Utilities.toBoolean(referralSourceDetail.getadmitted())) {
                    return false;
                }
                if (referralSourceDetail.getstatus() != null && referralSourceDetail.getstatus().equalsIgnoreCase("PENDING")) {
                    return false;
                }
                if (referralSourceDetail.getadate() == null) {
                    return false;
                }
                if (referralSourceDetail.getadate().before(startDate) || referralSourceDetail.getadate().after(endDate)) {
                    return false;
                }
                break;
            case DISCHARGED:
                if (!Utilities.toBoolean(referralSourceDetail.getdischarged())) {
                    return false;
                }
                if (referralSourceDetail.getddate() == null) {
                    return false;
                }
                if (referralSourceDetail.getddate().before(startDate) || referralSourceDetail.getddate().after(endDate)) {
                    return false;
                }
                break;
            case HOLD:
                if (referralSourceDetail.getstatus() == null || !referralSourceDetail.getstatus().equalsIgnoreCase("HOLD")) {
                    return false;
                }
                if (referralSourceDetail.getrdate() == null) {
                    return false;
                }
                if (referralSourceDetail.getrdate().before(startDate) || referralSourceDetail.getrdate().after(endDate)) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Counts calls dated within the inclusive range that pass the same office filter as the
     * referral counts. Calls carry no payer split, so all four payer counts are zero and only
     * Total carries data.
     */
    private ActivitySummary getActivitySummaryForCalls(HDateTime startDate, HDateTime endDate, Integer officeId, GroupType officeType) {
        if (startDate == null) {
            throw new RuntimeException("startdate cannot be null");
        }
        if (endDate == null) {
            throw new RuntimeException("enddate cannot be null");
        }

        int totalCount = 0;

        for (ACCalls acCalls : this._calls) {

            // The date test runs first, so calls with null dates are skipped before any office
            // field is read.
            if (acCalls.getcalldate() == null || acCalls.getcalldate().before(startDate) || acCalls.getcalldate().after(endDate))
                continue;

            if ((officeId != null && officeType != null && (acCalls.getofficeid() == null || !acCalls.getofficeid().equals(officeId) || acCalls.getofficetype() == null || !acCalls.getofficetype().equals(officeType.ID)))
                    || (officeId != null && officeType == null && (acCalls.getofficeid() == null || !acCalls.getofficeid().equals(officeId)))
                    || (officeId == null && officeType != null && (acCalls.getofficetype() == null || !acCalls.getofficetype().equals(officeType.ID)))) {
                continue;
            }

            totalCount++;
        }

        ActivitySummary as = new ActivitySummary();
        as.setReferralType(ReferralType.CALLS);
        as.setTotal(totalCount);
        as.setMedicareCount(0);
        as.setPrivateCount(0);
        as.setMedicaidCount(0);
        as.setOtherCount(0);
        return as;
    }

    /**
     * Renders the title, links to the other summary time frames, the header row, and then fixed
     * rows in the order Calls, Referrals, Call Yield, Admits, Referral Yield, Pending, Non-Admits,
     * Discharges, Hospital Holds. Each findByReferralType call throws if its type is absent from
     * _activitySummaryItems.
     */
    private String buildHtmlActivitySummaryTable(TimeFrames timeFrames) {
        ReferralType filter = null;
        StringBuilder html = new StringBuilder("<TABLE CELLPADDING=3 CELLSPACING=0 BORDER=1 BGCOLOR=#F0F0F0>");
        html.append(String.format("<span class='reportnamestyle'>%s</span>", this.getActivitySummaryHtmlTitle(timeFrames, filter)));
        html.append("<BR>");
        // Skips the selected frame and any frame isAsrTimeFrame rejects. So three links appear
        // when the selected frame is one of the four accepted frames, and four otherwise.
        for (TimeFrames tf : TimeFrames.values()) {
            if (tf == timeFrames || !this.isAsrTimeFrame(tf)) {
                continue;
            }
            // Code is formatted with %c, so it must be a char or a code point. The description is
            // escaped through htmlSafe.
            html.append(String.format("<A HREF='%c' class=linkstylelargefont><B>%s</B></A>", tf.Code, Utilities.htmlSafe(tf.Description)));
            html.append("&nbsp; &nbsp;");
        }

        if (this._activitySummaryItems != null && this._activitySummaryItems.size() > 0) {
            html.append("<TR><TD></TD><TH class='colnamestyle'>Total</TH><TH class='colnamestyle'>Medicare</TH><TH class='colnamestyle'>Medicaid</TH><TH class='colnamestyle'>Private</TH><TH class='colnamestyle'>Other</TH></TR>");

            ActivitySummary calls = findByReferralType(ReferralType.CALLS, this._activitySummaryItems);
            // Only the Total cell shows a count here, since the calls summary sets every payer
            // count to zero.
            html.append(String.format(DATA_ROW, Utilities.htmlSafe(ReferralType.CALLS.Description), calls.getTotal(), calls.getMedicareCount(), calls.getMedicaidCount(), calls.getPrivateCount(), calls.getOtherCount()));

            ActivitySummary referral = findByReferralType(ReferralType.REFERRAL, this._activitySummaryItems);
            // The Referrals label always links to R, whatever _hideDetailsLinks says.
            html.append(String.format(DATA_ROW, "<A HREF=\"R\" class=linkstylelargefont><B>Referrals</B></A>", referral.getTotal(), referral.getMedicareCount(), referral.getMedicaidCount(), referral.getPrivateCount(), referral.getOtherCount()));

            ActivitySummary callYield = findByReferralType(ReferralType.CALL_YIELD, this._activitySummaryItems);
            // Call yield fills only the Total cell; %% emits a literal percent sign.
            html.append(String.format("<TR class='rowstylemaroon'><TD>Call Yield (%%)</TD><TD>%d</TD><TD></TD><TD></TD><TD></TD><TD></TD></TR>", callYield.getTotal()));

            ActivitySummary admit = findByReferralType(ReferralType.ADMIT, this._activitySummaryItems);
            if (this._hideDetailsLinks) {
                html.append(String.format(DATA_ROW, "<B>Admits</B>", admit.getTotal(), admit.getMedicareCount(), admit.getMedicaidCount(), admit.getPrivateCount(), admit.getOtherCount()));
            } else {
                html.append(String.format(DATA_ROW, "<A HREF=\"A\"><B>Admits</B></A>", admit.getTotal(), admit.getMedicareCount(), admit.getMedicaidCount(), admit.getPrivateCount(), admit.getOtherCount()));
            }

            ActivitySummary referralYield = findByReferralType(ReferralType.REFERRAL_YIELD, this._activitySummaryItems);
            // Referral yield fills all five cells, each a percentage computed per payer bucket in
            // calculateReferralYieldPercentage.
            html.append(String.format("<TR class='rowstylemaroon'><TD>Referral Yield (%%)</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD><TD>%d</TD></TR>", referralYield.getTotal(), referralYield.getMedicareCount(), referralYield.getMedicaidCount(), referralYield.getPrivateCount(), referralYield.getOtherCount()));

            ActivitySummary pending = findByReferralType(ReferralType.PENDING, this._activitySummaryItems);
            if (this._hideDetailsLinks) {
                html.append(String.format(DATA_ROW, "<B>Pending</B>", pending.getTotal(), pending.getMedicareCount(), pending.getMedicaidCount(), pending.getPrivateCount(), pending.getOtherCount()));
            } else {
                html.append(String.format(DATA_ROW, "<A HREF=\"P\" class=linkstylelargefont><B>Pending</B></A>", pending.getTotal(), pending.getMedicareCount(), pending.getMedicaidCount(), pending.getPrivateCount(), pending.getOtherCount()));
            }

            ActivitySummary nonAdmit = findByReferralType(ReferralType.NON_ADMIT, this._activitySummaryItems);
            // The test is inverted compared with Admits and Pending, with the link branch first,
            // but a given flag value produces the same kind of row.
            if (!this._hideDetailsLinks) {
                html.append(String.format(DATA_ROW, "<A HREF=\"N\" class=linkstylelargefont><B>Non-Admits</B></A>", nonAdmit.getTotal(), nonAdmit.getMedicareCount(), nonAdmit.getMedicaidCount(), nonAdmit.getPrivateCount(), nonAdmit.getOtherCount()));
            } else {
                html.append(String.format(DATA_ROW, "<B>Non-Admits</B>", nonAdmit.getTotal(), nonAdmit.getMedicareCount(), nonAdmit.getMedicaidCount(), nonAdmit.getPrivateCount(), nonAdmit.getOtherCount()));
            }

            ActivitySummary discharged = findByReferralType(ReferralType.DISCHARGED, this._activitySummaryItems);
            if (this._hideDetailsLinks) {
                html.append(String.format(DATA_ROW, "<B>Discharges</B>", discharged.getTotal(), discharged.getMedicareCount(), discharged.getMedicaidCount(), discharged.getPrivateCount(), discharged.getOtherCount()));
            } else {
                html.append(String.format(DATA_ROW, "<A HREF=\"D\" class=linkstylelargefont><B>Discharges</B></A>", discharged.getTotal(), discharged.getMedicareCount(), discharged.getMedicaidCount(), discharged.getPrivateCount(), discharged.getOtherCount()));
            }

            ActivitySummary hold = findByReferralType(ReferralType.HOLD, this._activitySummaryItems);
            if (!this._hideDetailsLinks) {
                html.append(String.format(DATA_ROW, "<A HREF=\"H\" class=linkstylelargefont><B>Hospital Holds</B></A>", hold.getTotal(), hold.getMedicareCount(), hold.getMedicaidCount(), hold.getPrivateCount(), hold.getOtherCount()));
            } else {
                html.append(String.format(DATA_ROW, "<B>Hospital Holds</B>", hold.getTotal(), hold.getMedicareCount(), hold.getMedicaidCount(), hold.getPrivateCount(), hold.getOtherCount()));
            }
        } else {
            // Rendered in place of the data rows when no summaries are present.
            html.append("<TR><TD><H4>** NONE FOR THIS VIEW **</H4></TD></TR>");
        }
        html.append("</TABLE>");
        return html.toString();
    }


    /**
     * Returns the time frame's description as the title, whatever referralType is passed.
     */
    public String getActivitySummaryHtmlTitle(TimeFrames timeFrame, ReferralType referralType) {
        return timeFrame.Description;
    }


    /**
     * Selects the time frames offered as links in the summary header; every other TimeFrames value
     * is left out.
     */
    private boolean isAsrTimeFrame(TimeFrames timeFrame) {
        switch (timeFrame) {
            case CurrentMonth:
            case YearToDate:
            case LastMonth:
            case LastSixMonth:
                return true;
            default:
                return false;
        }
    }


    /**
     * Call yield is referrals per hundred calls using integer division: 7 referrals and 30 calls
     * give 700 / 30 = 23. With zero calls the total is not set, so there is no division by zero.
     * Payer columns are not set because calls have no payer split.
     */
    private ActivitySummary calculateCallYieldPercentage(List<ActivitySummary> activitySummarys) {
        ActivitySummary referral = findByReferralType(ReferralType.REFERRAL, activitySummarys);
        ActivitySummary calls = findByReferralType(ReferralType.CALLS, activitySummarys);
        ActivitySummary callYield = new ActivitySummary();
        callYield.setReferralType(ReferralType.CALL_YIELD);
        if (calls.getTotal() != 0) {
            callYield.setTotal(referral.getTotal() * 100 / calls.getTotal());
        }
        return callYield;
    }

    /**
     * Each column is admits per hundred referrals in that payer bucket, truncated: 5 Medicare
     * admits over 12 Medicare referrals give 41. A zero referral bucket leaves that column unset.
     * Admits are selected by admit date and referrals by referral date, so a column can exceed 100
     * when admits in the frame come from earlier referrals.
     */
    private ActivitySummary calculateReferralYieldPercentage(List<ActivitySummary> activitySummarys) {
        ActivitySummary admit = findByReferralType(ReferralType.ADMIT, activitySummarys);
        ActivitySummary referral = findByReferralType(ReferralType.REFERRAL, activitySummarys);
        ActivitySummary referralYield = new ActivitySummary();
        referralYield.setReferralType(ReferralType.REFERRAL_YIELD);
        if (referral.getTotal() != 0) {
            referralYield.setTotal(admit.getTotal() * 100 / referral.getTotal());
        }
        if (referral.getMedicareCount() != 0) {
            referralYield.setMedicareCount(admit.getMedicareCount() * 100 / referral.getMedicareCount());
        }
        if (referral.getMedicaidCount() != 0) {
            referralYield.setMedicaidCount(admit.getMedicaidCount() * 100 / referral.getMedicaidCount());
        }
        if (referral.getPrivateCount() != 0) {
            referralYield.setPrivateCount(admit.getPrivateCount() * 100 / referral.getPrivateCount());
        }
        if (referral.getOtherCount() != 0) {
            referralYield.setOtherCount(admit.getOtherCount() * 100 / referral.getOtherCount());
        }
        return referralYield;
    }


    /**
     * Linear search that returns the first summary of the given type. A missing type throws rather
     * than returning null, so callers need no null checks.
     */
    private ActivitySummary findByReferralType(ReferralType referralType, List<ActivitySummary> activitySummarys) {
        for (ActivitySummary as : activitySummarys) {
            if (as.getReferralType() == referralType) {
                return as;
            }
        }
        throw new RuntimeException("ActvitySummary not found for ReferralType: " + referralType.toString());
    }

    /**
     * Groups hospital-hold records in the frame by physician office id and counts them; any type
     * other than HOLD throws. A null or empty poIdFilter means every physician office, and records
     * without a poid are skipped. The first record seen for an id supplies the last and first
     * names.
     */
    public List<ActivitySummaryReferralSourcePO> loadReferralSourcePhysicianOffices(TimeFrames timeFrame, ReferralType referralType, List<Integer> poIdFilter) {
        if (referralType != ReferralType.HOLD) {
            throw new RuntimeException("This method does not support ReferralType: " + referralType.toString());
        }
        ActivitySummaryReferralSourcePO po;
        TimeFrame tf = new TimeFrame(timeFrame);
        Map<Integer, ActivitySummaryReferralSourcePO> value = new HashMap<Integer, ActivitySummaryReferralSourcePO>();
        for (ReferralSourceDetailsJoin referral : this._referralSourceDetails) {
            if (referral.getpoid() == null || ((poIdFilter != null && !poIdFilter.isEmpty() && !poIdFilter.contains(referral.getpoid())) || !this.isReferralSourceDetailWithinSpecifiedFilters(referral, referralType, tf.getStartDate(), tf.getEndDate()))) {
                continue;
            }
            if (!value.containsKey(referral.getpoid())) {
                value.put(referral.getpoid(), new ActivitySummaryReferralSourcePO(referral.getpoid(), 0, referral.getlastname(), referral.getfirstname()));
            }
            (po = value.get(referral.getpoid())).set_pocount(po.get_pocount() + 1);
        }
        // HashMap iteration order is arbitrary, so the sort below alone defines the output order:
        // count descending, then last name.
        List<ActivitySummaryReferralSourcePO> poList = new ArrayList<ActivitySummaryReferralSourcePO>(value.size());
        for (Map.Entry<Integer, ActivitySummaryReferralSourcePO> rs : value.entrySet()) {
            poList.add(rs.getValue());
        }
        Collections.sort(poList, this);
        return poList;
    }

    /**
     * Groups matching records by the pair of office id and office type and counts each group; HOLD
     * and CALLS are rejected here. The first record of each group supplies its rsource label.
     * Records missing either office field are skipped, and a null or empty officeIdFilter keeps
     * all offices.
     */
    public List<ActivitySummaryReferralSourceOffice> loadReferralSourceOffices(TimeFrames timeFrame, ReferralType referralType, List<Integer> officeIdFilter) {
        switch (referralType) {
            case REFERRAL:
            case ADMIT:
            case PENDING:
            case NON_ADMIT:
            case DISCHARGED:
                TimeFrame tf = new TimeFrame(timeFrame);
                ActivitySummaryReferralSourceOffice rso;
                List<ActivitySummaryReferralSourceOffice> offices = new ArrayList<ActivitySummaryReferralSourceOffice>(0);
                for (ReferralSourceDetailsJoin referral : this._referralSourceDetails) {
                    if (referral.getofficeid() == null || referral.getofficetype() == null || ((officeIdFilter != null && !officeIdFilter.isEmpty() && !officeIdFilter.contains(referral.getofficeid())) || !this.isReferralSourceDetailWithinSpecifiedFilters(referral, referralType, tf.getStartDate(), tf.getEndDate()))) {
                        continue;
                    }
                    rso = null;
                    // Linear scan for an existing group with the same type and id. A group is
                    // added only when none matched, so at most one entry can match.
                    for (ActivitySummaryReferralSourceOffice o : offices) {
                        if (!referral.getofficetype().equals(o.get_officetype()) || !referral.getofficeid().equals(o.get_officeid())) {
                            continue;
                        }
                        rso = o;
                    }
                    if (rso == null) {
                        rso = new ActivitySummaryReferralSourceOffice(referral.getofficeid(), referral.getofficetype(), 0, referral.getrsource());
                        offices.add(rso);
                    }
                    rso.set_rcount(rso.get_rcount() + 1);
                }
                // Sorted by count descending; ties sort by last name ignoring case, with null
                // names first.
                Collections.sort(offices, this);
                return offices;
        }
        throw new RuntimeException("This method does not support ReferralType: " + referralType.toString());
    }

    /**
     * Returns the individual hospital-hold records for one physician office within the frame,
     * newest referral date first. Only HOLD is accepted.
     */
    public List<ReferralSourceDetailsJoin> loadReferralSourceDetailsHospitalHold(TimeFrames timeFrame, int poId, ReferralType referralType) {
        if (referralType != ReferralType.HOLD) {
            throw new RuntimeException("This method does not support ReferralType: " + referralType.toString());
        }
        TimeFrame tf = new TimeFrame(timeFrame);
        List<ReferralSourceDetailsJoin> referrals = new ArrayList<ReferralSourceDetailsJoin>(0);
        for (ReferralSourceDetailsJoin referral : this._referralSourceDetails) {
            if (referral.getpoid() == null || !referral.getpoid().equals(poId) || !this.isReferralSourceDetailWithinSpecifiedFilters(referral, referralType, tf.getStartDate(), tf.getEndDate())) {
                continue;
            }
            referrals.add(referral);
        }
        Collections.sort(referrals, this);
        return referrals;
    }

    /**
     * Returns individual records for one office and type within the frame, newest referral date
     * first. Passing -1 for either officeId or officeType disables the office test, so all offices
     * are included. Non-admits also need a non-empty areason.
     */
    public List<ReferralSourceDetailsJoin> loadReferralSourceDetails(TimeFrames timeFrame, int officeId, int officeType, ReferralType rType) {
        switch (rType) {
            case REFERRAL:
            case ADMIT:
            case PENDING:
            case NON_ADMIT:
            case DISCHARGED:
                TimeFrame tf = new TimeFrame(timeFrame);
                List<ReferralSourceDetailsJoin> referrals = new ArrayList<ReferralSourceDetailsJoin>(0);
                for (ReferralSourceDetailsJoin referral : this._referralSourceDetails) {
                    // Because && binds tighter than ||, a record is skipped if both ids are given
                    // and its office differs, or it fails the type and date rules, or it is a
                    // non-admit without an areason. Example: officeId 4 with officeType -1 keeps
                    // records from every office.
                    if (officeType != -1 && officeId != -1 && (referral.getofficeid() == null || referral.getofficetype() == null || !referral.getofficeid().equals(officeId) || !referral.getofficetype().equals(officeType)) || !this.isReferralSourceDetailWithinSpecifiedFilters(referral, rType, tf.getStartDate(), tf.getEndDate()) || (rType == ReferralType.NON_ADMIT && Utilities.isNullOrEmpty(referral.getareason()))) {
                        continue;
                    }
                    referrals.add(referral);
                }
                Collections.sort(referrals, this);
                return referrals;
        }
        throw new RuntimeException("This method does not support ReferralType: " + rType.toString());
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof ReferralSourceDetailsJoin && o2 instanceof ReferralSourceDetailsJoin) {
            return this.compareReferralSourceDetailsJoin((ReferralSourceDetailsJoin) o1, (ReferralSourceDetailsJoin) o2);
        }
        if (o1 instanceof ActivitySummaryReferralSourceOffice && o2 instanceof ActivitySummaryReferralSourceOffice) {
            return this.compareActivitySummaryReferralSourceOffice((ActivitySummaryReferralSourceOffice) o1, (ActivitySummaryReferralSourceOffice) o2);
        }
        if (o1 instanceof ActivitySummaryReferralSourcePO && o2 instanceof ActivitySummaryReferralSourcePO) {
            return this.compareActivitySummaryReferralSourcePO((ActivitySummaryReferralSourcePO) o1, (ActivitySummaryReferralSourcePO) o2);
        }
        throw new RuntimeException("Unsupported object type: " + o1.getClass().getSimpleName());
    }

    /**
     * Orders by referral date, newest first: an earlier h1 returns 1 and so sorts after h2.
     * Records without a date go to the end.
     */
    private int compareReferralSourceDetailsJoin(ReferralSourceDetailsJoin d1, ReferralSourceDetailsJoin d2) {
        HDateTime h1 = d1.getrdate();
        HDateTime h2 = d2.getrdate();
        if (h1 == null && h2 == null) {
            return 0;
        }
        if (h1 == null) {
            return 1;
        }
        if (h2 == null) {
            return -1;
        }
        if (h1.before(h2)) {
            return 1;
        }
        if (h1.after(h2)) {
            return -1;
        }
        return 0;
    }

    /**
     * Higher counts come first: for counts 3 and 5 it returns 1, placing 5 ahead. Equal counts
     * fall back to case-insensitive last name, with a null name before any non-null one.
     */
    private int compareActivitySummaryReferralSourceOffice(ActivitySummaryReferralSourceOffice o1, ActivitySummaryReferralSourceOffice o2) {
        int i1 = o1.get_rcount();
        int i2 = o2.get_rcount();
        if (i1 != i2) {
            if (i1 <= i2) {
                return 1;
            }
            return -1;
        }
        String s1 = o1.get_lastname();
        String s2 = o2.get_lastname();
        if (s1 == null && s2 == null) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareToIgnoreCase(s2);
    }

    /**
     * Same ordering as the office comparison, applied to the physician office count.
     */
    private int compareActivitySummaryReferralSourcePO(ActivitySummaryReferralSourcePO o1, ActivitySummaryReferralSourcePO o2) {
        int i1 = o1.get_pocount();
        int i2 = o2.get_pocount();
        if (i1 != i2) {
            if (i1 <= i2) {
                return 1;
            }
            return -1;
        }
        String s1 = o1.get_lastname();
        String s2 = o2.get_lastname();
        if (s1 == null && s2 == null) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareToIgnoreCase(s2);
    }
}
