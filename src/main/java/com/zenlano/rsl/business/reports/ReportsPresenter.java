/*
 * Builds the list of available reports for a list view and opens the matching report presenter
 * when an entry is clicked. The constructor fills _reports once through getData. The list
 * callbacks read entries from it by index. onListItemClick maps the clicked entry's ReportTypes
 * value to a view type and a new presenter built from the shared RslState. List position and
 * _reports index are the same, so the order in which getData adds entries is the order users see.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.reports.cag.CallActivityGuidanceReportPresenter;
import com.zenlano.rsl.business.reports.unsigneditems.UnsignedItemsSummaryHtmlPage;
import com.zenlano.rsl.db.query.ReportsQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

public class ReportsPresenter extends RSLBasePresenter
{
    /**
     * LIST_ITEM is used as the ListHolder's id and REPORT_NAME as the key of the text slot that
     * carries each report's name.
     */
    public static final int LIST_VIEW = 1;
    public static final int LIST_ITEM = 2;
    public static final int REPORT_NAME = 3;
    
    private List<ReportData> _reports = new ArrayList<ReportData>();
    
    public ReportsPresenter(RslState rslstate)
    {
        super(rslstate);
        
        _reports = getData();
    }
    
    /**
     * Rebuilds the list in a fixed order: activity summary; call activity guidance only when the
     * ENABLE_RSL_CAG setting is on; provider link users; cleared alerts; one entry per sales
     * program row; unsigned items last. It both assigns _reports and returns it, so the
     * constructor's assignment stores the same list.
     */
    private List<ReportData> getData()
    {
        _reports = new ArrayList<ReportData>();
        
        _reports.add(new ReportData(null,null,ReportTypes.ActivitySummaryReport));
        
        if (Settings.ENABLE_RSL_CAG.getValueAsBoolean())
        {
            _reports.add(new ReportData(null,null, ReportTypes.CallActivityGuidanceReport));
        }

        _reports.add(new ReportData(null,null, ReportTypes.ProviderLinkUsersReport));

        _reports.add(new ReportData(null,null, ReportTypes.ClearedAlertsReport));

        //Add sales program reports per active sales programs
        IQueryResult salesPrograms = ReportsQuery.getSalesProgram(_db);
        // Each row supplies the spid and title later handed to SalesProgramReportPresenter, and
        // when the query returns no rows no sales program entries appear.
        while (salesPrograms.moveNext())
        {
            _reports.add(new ReportData(salesPrograms.getIntAt("spid"), salesPrograms.getStringAt("title"), 
                                        ReportTypes.SalesProgramReport));
        }
        salesPrograms.close();

        //The last line
        _reports.add(new ReportData(null,null, ReportTypes.UnsignedItemsReport));
        
        return _reports;
    }
    
    @Override
    public int getListItemCount(int listId)
    {
        return _reports.size();
    }
    
    @Override
    public int getListItemCount(int listId, int listType)
    {
        return getListItemCount(listId);
    }
    
    @Override
    public Object getListItemData(int listId, int listIndex)
    {
        ListHolder holder = new ListHolder(LIST_ITEM);
        
        holder.setText(REPORT_NAME, _reports.get(listIndex).getReportName());
        
        return holder;
    }
    
    @Override
    public void onListItemClick(int listId, int listIndex, Object item)
    {
        // Indexes outside the list are ignored silently rather than opening anything.
        if (listIndex >= 0 && listIndex < _reports.size())
        {
            ReportData clickedReport = _reports.get(listIndex);
            
            switch (clickedReport.getReportType())
            {
                case ActivitySummaryReport:
                    _view.startView(RslViewType.ActivitySummaryReport, new ActivitySummaryReportPresenter(_rslstate));
                    break;
                case CallActivityGuidanceReport:
                    _view.startView(RslViewType.CallActivityGuidanceReport, new CallActivityGuidanceReportPresenter(_rslstate));
                    break;
                case ProviderLinkUsersReport:
                    _view.startView(RslViewType.HCCUseReport, new HCCUseReportPresenter(_rslstate));
                    break;
                case ClearedAlertsReport:
                    _view.startView(RslViewType.ClearedAlertsReport, new ClearedAlertsReportPresenter(_rslstate));
                    break;
                case SalesProgramReport:
                    // Sales program entries pass their ID and title, and the title becomes the
                    // report page's heading.
                    _view.startView(RslViewType.SalesProgramReport, new SalesProgramReportPresenter(_rslstate, clickedReport.getSalesProgramID(), clickedReport.getSalesProgramName()));
                    break;
                case UnsignedItemsReport:
                    // The unsigned items report is an HtmlPage wrapped in GenericReportPresenter,
                    // so it needs the database, system and view handles as well as the state.
                    UnsignedItemsSummaryHtmlPage unsignedItemsPage = new UnsignedItemsSummaryHtmlPage(_db, _system, _view, _rslstate);
                    _view.startView(RslViewType.UnsignedItemsSummaryReport, new GenericReportPresenter(_rslstate, unsignedItemsPage));
                    break;
                // Reached for any ReportTypes value without a case here, so a type added in
                // getData also needs its case in this switch.
                default:
                    throw new RuntimeException(String.format("Unsupported Report Type %s.", clickedReport.getReportType()));
            }
        }
    }

    public boolean isValid()
    {
        return true;
    }
    
    /**
     * One list entry: a report type that must not be null, plus a sales program ID and name that
     * getData sets only for SalesProgramReport entries and leaves null otherwise.
     */
    public static class ReportData
    {
        private Integer _salesProgramID;
        private String _salesProgramName = "";
        private ReportTypes _reportType;
        
        public ReportData(Integer salesProgramID, String salesProgramName, ReportTypes reportType)
        {
            if (reportType == null)
            {
                throw new RuntimeException("reportType cannot be null.");
            }
            
            _salesProgramID = salesProgramID;
            _salesProgramName = salesProgramName;
            _reportType = reportType;
        }
        
        /**
         * Unboxes the stored Integer; onListItemClick calls it only for SalesProgramReport
         * entries, whose ID comes from the spid column.
         */
        public int getSalesProgramID()
        {
            return _salesProgramID;
        }
        
        /**
         * Sales program entries show the type's display string, a colon and the program title,
         * e.g. a title of Spring gives "<display string>: Spring"; every other type shows its
         * display string alone.
         */
        public String getReportName()
        {
            String displayName;
            if (_reportType.equals(ReportTypes.SalesProgramReport))
            {
                displayName = String.format("%s: %s", _reportType.getDisplayString(), _salesProgramName);
            }
            else
            {
                displayName = _reportType.getDisplayString();
            }
            
            return displayName;
        }
        
        public String getSalesProgramName()
        {
            return _salesProgramName;
        }
        
        public ReportTypes getReportType()
        {
            return _reportType;
        }
    }
}
