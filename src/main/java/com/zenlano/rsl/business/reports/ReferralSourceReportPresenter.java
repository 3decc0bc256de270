/*
 * Opens the group view report for one referral source group, starting on the current month. The
 * constructor resolves the primary physician of a physician office into _phid before onCreated
 * asks getStartPage for the first page.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.PhysicianOfficesQuery;
import com.zenlano.rsl.interfaces.constants.TimeFrames;

public class ReferralSourceReportPresenter extends RSLWebBasePresenter
{
	private int _groupID;
    private int _groupType;
	
    //Primary Physician phid related to the office
    private int _phid;
    
    public ReferralSourceReportPresenter(RslState state, int groupID, int groupType)
    {
        super (state);
        _groupID = groupID;
        _groupType = groupType;
        // Stays -1 when the group is not a physician office, when no office is found, or when its
        // phid is null.
        _phid = -1;
        
        if (groupType == ReferralSources.ReferralSourceType.PhysicianOffice.Code)
        {
            PhysicianOffices office = PhysicianOfficesQuery.loadForID(this._db, groupID);

            if (office != null && office.getphid() != null)
                _phid = office.getphid();
        }
    }
    
    @Override
    public void onCreated(IBaseView view)
    {
    	super.onCreated(view);
    	showReport();
    }

    /**
     * A start page is created only when the presenter has no current page; otherwise it returns to
     * that page.
     */
    private void showReport()
    {
    	if (this.getCurrentPage() == null)
    	{
    		this.start(this.getStartPage());
    	}
    	else
    		this.goToCurrentPage();
    }

    public IHtmlPage getStartPage()
    {
        //Subclasses may override this to supply a different start page.
        return new GroupsViewHtmlPage (_pcstate, _view, _db, _groupID, _groupType, TimeFrames.CurrentMonth, _phid);
    }
}
