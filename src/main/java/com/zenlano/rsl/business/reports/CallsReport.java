/*
 * Shows calls for one group and timeframe, either as a full report table or, when a positive call
 * id is given, as a single call view. The mode is fixed once at construction. On first creation
 * showReport starts the page for that mode; later creations return to the current page. The report
 * page rebuilds its table through CallsReportHelper each time content is built and ignores any
 * link data.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

public class CallsReport extends RSLWebBasePresenter
{
    Long _caid;
    int _groupID;
    int _groupType;
    TimeFrames _timeFrame;
    boolean _singleCallMode = false;

    public CallsReport(RslState pcstate, int groupID, int groupType, TimeFrames timeFrame, Long caid)
    {
        super(pcstate);
        this.commonConstruction(groupID, groupType, timeFrame, caid);
    }
    
    private void commonConstruction(int groupID, int groupType, TimeFrames timeFrame, Long caid)
    {
        this._groupID = groupID;
        this._groupType = groupType;
        this._timeFrame = timeFrame;
        this._caid = caid;
        
        // A null, zero or negative caid selects the report table; caid 17 selects single-call
        // mode.
        this._singleCallMode = _caid != null && _caid > 0;
    }

    @Override
    public void onCreated(final IBaseView view) 
    {
       super.onCreated(view); // registers events
       this.showReport();
    }

    private void showReport()
    {
        if(this.getCurrentPage() == null)
        {
            if(_singleCallMode)
            {
                start(new CallsViewHtmlPage(_pcstate, _db, _groupID, _groupType, _timeFrame, true, true, _caid));
            }
            else
            {
                start(new CallsReportHtmlPage(_db, _pcstate, _groupID, _groupType, _timeFrame));
            }
        }
        else
        {
            // Reusing the current page keeps whatever page the user has moved to instead of
            // starting a new one.
            this.goToCurrentPage();
        }
    }
    
    private static class CallsReportHtmlPage extends HtmlPage
    {
        IDatabase _db = null;
        int _groupID;
        int _groupType;
        TimeFrames _timeFrame;
        
        public CallsReportHtmlPage(IDatabase db, RslState pcstate, int groupID, int groupType, TimeFrames timeFrame)
        {
            this.commonConstruction(db, pcstate, groupID, groupType, timeFrame);
        }
        
        private void commonConstruction(IDatabase db, RslState pcstate, int groupID, int groupType, TimeFrames timeFrame)
        {
            _db = db;
            _groupID = groupID;
            _groupType = groupType;
            _timeFrame = timeFrame;
        }
        
        @Override
        public String buildContent(String linkData) 
        {
            // The timeframe is passed as its code, not as the enum. _pcstate is read through the
            // class name, so it is a static field of the presenter hierarchy.
            return CallsReportHelper.buildTable(_db, _groupID, _groupType, _timeFrame.Code, CallsReport._pcstate);
        }        
    }
}
