package com.zenlano.rsl.business.reports.cag;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.OrientationType;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.business.presenters.call.CallsEditorPresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;

/**
 * Call Activity Guidance Report 
 * This report shows KPI performance against established targets
 * Root level report, that always starts at the KPIs By priority code report level.
 * 
 */
public class CallActivityGuidanceReportPresenter extends RSLWebBasePresenter
{

    private static final int MENU_CREATE_CALL = 1;
      
    public CallActivityGuidanceReportPresenter(RslState state)
    {
        super(state);
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        
        _view.setOrientation(OrientationType.Landscape);

        setJavaScriptEnable();
        
        showReport();
    }
    
    /**
     * This method determines the HTML report to be shown.
     */
    private void showReport()
    {
        if (getCurrentPage() == null)
        {
            CAGTopLevelHtmlPage page = new CAGTopLevelHtmlPage(_pcstate, _db, _view);
            start(page);
        }
        else
        {
            goToCurrentPage();
        }
    }    
    
    @Override
    public void onMenuSetup()
    {
        _view.setupMenuItem(0, MENU_CREATE_CALL, 0, ResourceString.CAL_CALL_CREATE.toString(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(int item)
    {
        switch (item)
        {
            case MENU_CREATE_CALL:
                createCall();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method starts the Call Editor given a DateTime object.
     */
    private void createCall()
    {
        // The new call has no referral source preset and starts at the current date and time.
        CallsEditorPresenter callPresenter = new CallsEditorPresenter(_pcstate, null, new HDateTime());
        _view.startView(RslViewType.CallsEditor, callPresenter);
    }
}
