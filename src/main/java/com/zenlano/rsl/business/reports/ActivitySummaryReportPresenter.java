package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.interfaces.constants.ReferralType;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

/**
 * Displays the activity summary report given the supplied date ranges/categories
 *
 */
public class ActivitySummaryReportPresenter extends RSLWebBasePresenter
{
    private final static String REPORT_NAME = "Activity Summary";
    private final static String PENDING_REFERRALS_DESC = "View All Pending Referrals";
    private final static char PENDING_REFERRALS_LINK = 'G';

    private ActivityReportHelper _activityReportHelper = null;

    public ActivitySummaryReportPresenter(final RslState pcstate)
    {
        super(pcstate);
        _activityReportHelper = new ActivityReportHelper(_db, pcstate);
        this.setEnableZoomFar(true);
    }

    @Override
    public void onCreated(final IBaseView view)
    {
        super.onCreated(view); // registers events  
        this.showReport();
    }

    private void showReport()
    {
        if (this.getCurrentPage() == null) // a page hasnt been established yet
        {
            this.start(new ActivitySummaryReportHtmlPage(_db, _activityReportHelper));
        }
        else
        {
        	this.goToCurrentPage(); // navigate to the current page
        }
    }

    public static class ActivitySummaryReportHtmlPage extends HtmlPage
    {
        private IDatabase _db = null;
        private ActivityReportHelper _activityReportHelper = null;
        private DashboardReportHelper _dashboardReportHelper = null;
        private TimeFrames _timeFrame = TimeFrames.CurrentMonth;
        private boolean _showRSLDashboard = false;

        public ActivitySummaryReportHtmlPage(final IDatabase db, final ActivityReportHelper activityReportHelper)
        {
            _db = db;
            _activityReportHelper = activityReportHelper;
            // The dashboard is shown whenever the setting holds any non-empty value; the
            // comparison ignores case but only tests for emptiness.
            _showRSLDashboard = Settings.INCLUDE_IN_RSL_DASHBOARD.getValue().compareToIgnoreCase("") != 0;

            // The dashboard helper is created only when shown, so buildActivitySummaryReport must
            // check the same flag before using it.
            if(_showRSLDashboard)
                _dashboardReportHelper = new DashboardReportHelper(_db);
        }

        private String buildActivitySummaryReport(final TimeFrames timeFrame)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.buildPageTitle(REPORT_NAME, "")); // Title for page
            sb.append(this.buildPendingReferralsLink()); // link to see all pending referrals in the system

            sb.append("<div>");
            if(_showRSLDashboard)
                sb.append(_dashboardReportHelper.buildDashboardTable());
            sb.append(_activityReportHelper.buildActivitySummaryTable(timeFrame));
            sb.append("</div>");

            return sb.toString();
        }

        /**
         * A code counts as a timeframe link when TimeFrames.findByCode does not throw; any
         * exception is taken to mean "not a timeframe".
         */
        private boolean isTimeFrameLink(char linkCode)
        {
            boolean result = true;
            try
            {
                TimeFrames.findByCode(linkCode);
            }
            catch(Exception e)
            {
                result = false;
            }

            return result;
        }

        private boolean isPendingReferralsLink(char linkCode)
        {
            return (linkCode == PENDING_REFERRALS_LINK);
        }

        private String buildPendingReferralsLink()
        {
            return String.format("<A HREF='%c' class=linkstylelargefont><B>%s</B></A>", PENDING_REFERRALS_LINK, Utilities.htmlSafe(PENDING_REFERRALS_DESC));
        }

        public String buildContent(final String encodedLinkData)
        {
            // Only the first character of the link data is used as the code. An unknown code
            // reaching findByCode here is not caught, unlike in isTimeFrameLink.
            if (!Utilities.isNullOrEmpty(encodedLinkData))
            {// The user clicked on a timeframe link at the top; ...
                // The timeframe persists in the page, so later rebuilds without link data keep the
                // last chosen timeframe instead of going back to CurrentMonth.
                _timeFrame = TimeFrames.findByCode(encodedLinkData.charAt(0)); // ... record the new timeframe to use for generating the report
            }

            return buildActivitySummaryReport(_timeFrame);
        }


        public IHtmlPage loadChildPage(final String encodedLinkData)
        {
            if (Utilities.isNullOrEmpty(encodedLinkData)) // The encodedLinkData is null; therefore, ...
            {
                return null; // ... the user did not click on a link, so we are entering this method to re-build the content
            }

            final char linkCode = encodedLinkData.charAt(0);
            // Timeframe codes are checked before the pending link and referral types, so a code
            // shared with them is treated as a timeframe.
            if (isTimeFrameLink(linkCode))
            {
                return null; // nothing to do on this page because just merely re-building this page's content
            }
            // handle link that indicates user wants to see all referrals in the system that are "pending"
            else if(isPendingReferralsLink(linkCode))
            {
                // The pending link always uses a six-month-to-date window and -1 for both trailing
                // ids, whatever timeframe is currently selected.
                return new ReferralSourceReferralsDetailsHtmlPage(_db,
                        _activityReportHelper, TimeFrames.SixMonthToDate,
                        ReferralType.PENDING, -1, -1);
            }

            // Codes that are neither a timeframe nor the pending link are resolved as a referral
            // type; a type outside the listed cases yields no child page.
            final ReferralType linkReferralType = ReferralType.findByCode(linkCode);
            switch (linkReferralType)
            {
            case PENDING:
            case REFERRAL:
            case ADMIT:
            case HOLD:
            case NON_ADMIT:
            case DISCHARGED:
                return new ReferralSourceReferralsHtmlPage(_db, _activityReportHelper, _timeFrame, linkReferralType);
            default:
                // should never happen
                break;
            }

            return null;
        }
    }
}
