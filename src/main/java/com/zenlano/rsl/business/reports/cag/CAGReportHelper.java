/*
 * Builds the rows of the Call Activity Guidance report from the physician offices loaded by
 * PhysicianOfficesCAGQuery, which are cached per helper instance. getCAGTopLevelData folds those
 * offices into one row per run of equal priority codes, and getPriorityCodeDetailData makes one
 * row per office under a single code. Both then pass their rows through calculateReportData. That
 * method adds budgeted admits and month-to-date and year-to-date call and admit counts, and turns
 * them into progress percentages against targets. Every office lookup by code reads the cached
 * list, so getAndCachePhysicianOfficeData must have run before any of them.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.reports.TimeFrame;
import com.zenlano.rsl.db.lw.PhysicianOfficesCAG;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.db.query.PhysicianOfficesCAGQuery;
import com.zenlano.rsl.db.query.ReferralSourceDetailsJoinQuery;
import com.zenlano.rsl.interfaces.constants.CallStatus;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

import java.util.ArrayList;
import java.util.List;

public class CAGReportHelper
{
    private IDatabase _db;
    private RslState _rslState;
    
    /**
     * Filled on first use by getAndCachePhysicianOfficeData and never reloaded, so a helper keeps
     * showing the offices it first read.
     */
    private List<PhysicianOfficesCAG> _physicianOffices = null;
    /**
     * Result of the first getCAGTopLevelData call; later calls return this same list without
     * querying again.
     */
    private List<CAGReportData> _topLevelData = null;
    
    public CAGReportHelper(IDatabase db, RslState rslState)
    {
        setDb(db);
        setRslState(rslState);
    }

    public IDatabase getDb()
    {
        return _db;
    }


    public void setDb(IDatabase db)
    {
        this._db = db;
    }


    public RslState getRslState()
    {
        return _rslState;
    }


    public void setRslState(RslState rslState)
    {
        this._rslState = rslState;
    }
    
    /**
     * Lazily loads every CAG office once per helper instance. getOfficesByPriorityCode and
     * getOfficesIDs by priority code read this list without loading it themselves.
     */
    public List<PhysicianOfficesCAG> getAndCachePhysicianOfficeData()
    {
        if (_physicianOffices == null)
            _physicianOffices = new PhysicianOfficesCAGQuery(_db).loadAll();
        
        return _physicianOffices;
    }
    
    /**
     * Runs inside a database transaction only on the first call, because the office load and the
     * per-row count queries happen only then.
     */
    public List<CAGReportData> getCAGTopLevelData()
    {
        if (_topLevelData == null)
        {
            // Get our list of CAG offices
            _db.beginTransaction();
            getAndCachePhysicianOfficeData();
            List<CAGReportData> result = new ArrayList<CAGReportData>();
            
            CAGReportData dataItem = null;
            for (PhysicianOfficesCAG physicanOffice : _physicianOffices)
            {
                // A new row starts whenever the priority code differs from the previous office's
                // code. Offices are therefore grouped only while equal codes arrive next to each
                // other; a code that reappears later gets a second row.
                if (dataItem == null || dataItem.getPriorityCode().equals(physicanOffice.getpriority()) == false)
                {
                    dataItem = new CAGReportData();
                    result.add(dataItem);
                    
                    dataItem.setPriorityCode(physicanOffice.getpriority());
                    dataItem.setDecileRank(physicanOffice.getDecileRank());
                }
                
                // Quantity, expected calls and potential admits are running sums over the group's
                // offices.
                dataItem.addOneToNumReferralSources();
                dataItem.addExpectedCallsPerMonth(physicanOffice.getExpectedCalls());
                dataItem.addPotentialAnnualAdmits(physicanOffice.getPotentialAnnualAdmits());
                Double average = (double)physicanOffice.getDesiredMarketShare();
                // Each office adds potential times its own desired share. For example, 40
                // potential admits at 25 percent add 10 expected annual admits.
                dataItem.addExpectedAnnualAdmits(physicanOffice.getPotentialAnnualAdmits() * (average / 100));
                
                // The group's desired share is recomputed after every office as a weighted
                // average. Offices of (40, 25%) and (60, 50%) give (10 + 30) / 100 * 100 = 40%. A
                // group total below 1 is kept at 0 so the division cannot blow up.
                Double d = (double)dataItem.getPotentialAnnualAdmits();
                if (d < 1)
                {
                    dataItem.setDesiredMarketShare((double)0);
                }
                else
                {
                    dataItem.setDesiredMarketShare((dataItem.getRawExpectedAnnualAdmits() / d) * 100);
                }
                
                int office = physicanOffice.getCurrentMarketShare();
                int data = dataItem.getCurrentMarketShare();
                
                dataItem.addCurrentMarketShare((double)physicanOffice.getCurrentMarketShare());
            }
            
            // Counts and percentages are filled in only after the whole list has been grouped, so
            // each row's totals are final before its targets are derived.
            calculateReportData(result);
            
            _db.commitTransaction();
            
            _topLevelData = result;
        }
        return _topLevelData;
    }
    
    /**
     * Makes one row per office that has the given priority code, with a quantity of 1 and the
     * office's own targets and share. Each row carries the office ID, so calculateReportData
     * counts calls and admits for that office alone.
     */
    public List<CAGReportData> getPriorityCodeDetailData(Character priorityCode)
    {
        _db.beginTransaction();
        getAndCachePhysicianOfficeData();
        List<PhysicianOfficesCAG> physicianOfficesForCode = this.getOfficesByPriorityCode(priorityCode);
        List<CAGReportData> reportData = new ArrayList<CAGReportData>();
        
        for (PhysicianOfficesCAG physicianOffice : physicianOfficesForCode)
        {
            CAGReportData dataItem = new CAGReportData();
            reportData.add(dataItem);
            
            dataItem.setPriorityCode(physicianOffice.getpriority());
            dataItem.setDecileRank(physicianOffice.getDecileRank());
            dataItem.setNumOfReferralSources(1);
            
            // The display name and address are built from the cached office record; no further
            // lookup takes place.
            String phNatDisplayName = RslUtilities.getDisplayableName(null, physicianOffice.getfirstname(), physicianOffice.getlastname());
            String phoLocDisplayName = RslUtilities.getPhysicianOfficeName("", null, physicianOffice.getcity(), physicianOffice.getaddress());
            
            dataItem.setPhysicianID(physicianOffice.getphid());
            dataItem.setPhysicianOfficeID(physicianOffice.getPOCAG_poid());
            dataItem.setReferralSourceName(phNatDisplayName);
            dataItem.setReferralSourceAddress(phoLocDisplayName);
            dataItem.setExpectedCallsPerMonth(physicianOffice.getExpectedCalls());
            dataItem.setPotentialAnnualAdmits(physicianOffice.getPotentialAnnualAdmits());
            dataItem.setDesiredMarketShare((double)physicianOffice.getDesiredMarketShare());
            dataItem.addCurrentMarketShare((double)physicianOffice.getCurrentMarketShare());
        }
        
        calculateReportData(reportData);
        
        _db.commitTransaction();
        
        return reportData;
    }
    
    /**
     * For each row, turns desired share and potential admits into annual and monthly targets. It
     * then counts closed calls and admits for the month and year to date, and stores each count as
     * a percentage of its target.
     */
    private void calculateReportData(List<CAGReportData> reportData )
    {
        for(CAGReportData data: reportData)
        {
            
            // A share of zero or below leaves the fraction at 0, so expected annual admits become
            // 0.
            Double desiredMarketShare = 0.0;
            if(data.getDesiredMarketShare() > 0)
            {
                desiredMarketShare = data.getDesiredMarketShare()/100.0;
            }
            
            Double expectedAnnualAdmits = data.getPotentialAnnualAdmits() *  desiredMarketShare; 
            
            // The monthly budget is potential / 12 * share / 100. For example, 120 potential at
            // 50% gives 5 admits per month.
            Double expectedAdmitsPerMonth = calculateExpectedAdmitsPerMonth(data.getDesiredMarketShare(), data.getPotentialAnnualAdmits());
            data.setBudgetedAdmitsPerMonth(expectedAdmitsPerMonth);
            data.setExpectedAnnualAdmits(expectedAnnualAdmits);
            
            // Rows with an office ID are counted for that office only. Rows without one fall back
            // to every cached office sharing the row's priority code.
            List<Integer> physicianOffices = getOfficesIDs( data.getPriorityCode(), data.getPhysicianOfficeID());
            
            // call closed 
            int callsClosedMTD = getCallCount(physicianOffices, TimeFrames.CurrentMonth, CallStatus.Closed, _rslState.Agent.getAgentID());
            // Call counts are limited to closed calls by the signed-in agent, while the admit
            // counts below are not filtered by agent.
            int callsClosedYTD = getCallCount(physicianOffices, TimeFrames.YearToDate, CallStatus.Closed, _rslState.Agent.getAgentID());
            
            // total admits
            int admitsMTD = getAdmitCount(physicianOffices, TimeFrames.CurrentMonth );
            int admitsYTD = getAdmitCount(physicianOffices, TimeFrames.YearToDate);
            
            data.setCallsMTD(callsClosedMTD);
            data.setCallsYTD(callsClosedYTD);
            
            data.setAdmitsMTD(admitsMTD);
            data.setAdmitsYTD(admitsYTD);

            Double admitsMTDPercentage = 0.0;
            Double admitsYTDPercentage = 0.0;
            
            // A target below 1 is not used as a divisor; the raw count times 100 is shown instead.
            // So 1 admit against 2 expected gives 50%, and 1 admit against 0.5 expected gives
            // 100%.
            admitsMTDPercentage = (expectedAdmitsPerMonth >= 1)? admitsMTD/expectedAdmitsPerMonth *100 : admitsMTD * 100.0;
            admitsYTDPercentage = (expectedAnnualAdmits >= 1)? admitsYTD/expectedAnnualAdmits *100 : admitsYTD * 100.0;
            
            data.setAdmitProgressMTD(admitsMTDPercentage);
            data.setAdmitProgressYTD(admitsYTDPercentage);
            
            Double callsMTDPercentage = 0.0;
            Double callsYTDPercentage = 0.0;
            
            Double calls = (double)data.getExpectedCallsPerMonth();
            // The month from HDate is zero-based here, so adding 1 gives how many months of the
            // year have started.
            Integer currentMonth = HDate.getCurrentDate().getMonth() + 1;
            if (calls >= 1)
            {
                callsMTDPercentage = (callsClosedMTD / calls) * 100.0;
                // The year-to-date call target is the monthly target times the months so far. In
                // March, 4 calls a month and 6 closed give 6 / 12 * 100 = 50%.
                callsYTDPercentage = (callsClosedYTD / (calls * currentMonth)) * 100.0;
            }
            else
            {
                callsMTDPercentage = callsClosedMTD  * 100.0;
                // With no call target, year-to-date progress is closed calls per month so far
                // times 100. For example, 6 calls by March give 200%.
                callsYTDPercentage = (callsClosedYTD / (double) currentMonth) * 100.0;
            }
            
            data.setCallProgressMTD(callsMTDPercentage);
            data.setCallProgressYTD(callsYTDPercentage);
        }
    }
    
    /**
     * The time frame is turned into a start and end date before querying, so each count covers
     * exactly that window.
     */
    private int getCallCount(List<Integer> physicianOfficeIds, TimeFrames timeFrame, CallStatus callStatus, int agentId)
    {
        TimeFrame tf = new TimeFrame(timeFrame);
        return CallsQuery.getCallCountForDateRangeAndOffices(_db, physicianOfficeIds, tf.getStartDate(), tf.getEndDate(), callStatus.Code, agentId);
    }
    
    private int getAdmitCount(List<Integer> physicianOfficeIds, TimeFrames timeFrame)
    {
        TimeFrame tf = new TimeFrame(timeFrame);
        return ReferralSourceDetailsJoinQuery.getAdmitCountForDateRangeAndOffices(_db, physicianOfficeIds, tf.getStartDate(), tf.getEndDate());
    }
    
    /**
     * Returns the physician office IDs based on passed in parameters
     */
    public List<Integer> getOfficesIDs(Character priorityCode, Integer physicianOfficeId)
    {
        // An office ID takes precedence over a priority code. With neither given, the result is an
        // empty list rather than null.
        List<Integer> physicianOfficeIds = null;
        if (physicianOfficeId != null)
        {
            physicianOfficeIds = new ArrayList<Integer>();
            physicianOfficeIds.add(physicianOfficeId);
        }
        else if (priorityCode != null)
        {
            physicianOfficeIds = getOfficesIDsByPriorityCode(priorityCode);
        }
        else
        {
            physicianOfficeIds = new ArrayList<Integer>();
        }
        
        return physicianOfficeIds;
    }
    
    /**
     * Scans the cached office list, so the offices must already have been loaded.
     */
    private List<Integer> getOfficesIDsByPriorityCode(Character priorityCode)
    {
        List<Integer> physicianOfficesIDs = new ArrayList<Integer>();
        
        for (PhysicianOfficesCAG physicianOffice : _physicianOffices)
        {
            if (priorityCode.equals(physicianOffice.getpriority()))
                physicianOfficesIDs.add(physicianOffice.getPOCAG_poid());
        }
        
        return physicianOfficesIDs;
    }
    
    /**
     * Returns the cached office records whose priority equals the code, in cached order. It gives
     * an empty list when none match.
     */
    public List<PhysicianOfficesCAG> getOfficesByPriorityCode(Character priorityCode)
    {
        List<PhysicianOfficesCAG> physicianOfficesForCode = new ArrayList<PhysicianOfficesCAG>();
        
        for (PhysicianOfficesCAG physicianOffice : _physicianOffices)
        {
            if (priorityCode.equals(physicianOffice.getpriority()))
                physicianOfficesForCode.add(physicianOffice);
        }
        
        return physicianOfficesForCode;
        
    }
    
    /**
     * Renders a borderless three-column table for one office, loaded directly by ID rather than
     * from the cache. It has header and value rows for priority, decile rank and current share,
     * then expected admits, expected calls and desired share. If no office is found, the table is
     * returned with no rows.
     */
    public String buildCAGPriorityHtml(int poid)
    {
        HtmlUtils htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());
        HtmlPropertyBag properties = new HtmlPropertyBag();
        List<String> strings = new ArrayList<String>();
        
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.Border, HtmlStyleValue.None));
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.StandardTableDimension));
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Left));
        properties.addStyleProperty(new HtmlPropertyValue(StyleProperty.VerticalAlign, HtmlStyleValue.Top));
        htmlUtils.startTable(3, properties);

        PhysicianOfficesCAG phyOffice = PhysicianOfficesCAGQuery.loadForID(poid,_db);
        
        if (phyOffice != null)
        {
            // The monthly admit target is rounded to a whole number for display. For example, 120
            // potential at 25% gives 2.5, which shows as 3.
            int monthlyAdmits = (int)Math.round(calculateExpectedAdmitsPerMonth(phyOffice.getDesiredMarketShare(), phyOffice.getPotentialAnnualAdmits()));
            
            String format = null;
            
            // Add headers for the information
            strings.add("<B>Priority</B>");
            strings.add("<B>Decile Rank</B>");
            strings.add("<B>Current Market Share</B>");
            htmlUtils.addRow(strings, false);
            // The same list is reused for each row, so it is cleared after every addRow.
            strings.clear();
            
            strings.add(phyOffice.getpriority().toString());
            strings.add(phyOffice.getDecileRank().toString());
            format = String.format("%d%%", phyOffice.getCurrentMarketShare());
            strings.add(format);
            htmlUtils.addRow(strings, false);
            strings.clear();
            
            strings.add("<B>Expected Admits Per Month</B>");
            strings.add("<B>Expected Calls Per Month</B>");
            strings.add("<B>Desired Market Share</B>");
            htmlUtils.addRow(strings, false);
            strings.clear();
            
            strings.add(String.valueOf(monthlyAdmits));
            strings.add(phyOffice.getExpectedCalls().toString());
            format = String.format("%d%%", phyOffice.getDesiredMarketShare());
            strings.add(format);
            htmlUtils.addRow(strings, false);
        }

        return htmlUtils.finishTable();
    }

    /**
     * Divides by 12 before applying the share, so both report paths and the HTML table give the
     * same monthly figure.
     */
    private double calculateExpectedAdmitsPerMonth(double desiredMarketShare, double potentialAnnualAdmits)
    {
        double expectedAnnualAdmits = potentialAnnualAdmits / 12.0;
        expectedAnnualAdmits = expectedAnnualAdmits * (desiredMarketShare/100);
        
        return expectedAnnualAdmits;
    }
}
