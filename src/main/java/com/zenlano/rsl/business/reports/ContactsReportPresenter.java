/*
 * Starts a contacts view page for a group and contact chosen through the constructor used. Each
 * constructor sets the group ID, group type and contact ID, which are passed along with the state,
 * view and database when no current page exists.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;

public class ContactsReportPresenter extends RSLWebBasePresenter
{
    private int _groupId;
    private int _groupType;
    private int _conId;

    public ContactsReportPresenter(RslState pcState)
    {
        super(pcState);
        // This constructor leaves the contact ID at the int default of 0 and sets the group ID and
        // type to -1.
        _groupId  = -1;
        _groupType = -1;
    }

    public ContactsReportPresenter(RslState pcState, int pgId, char pgType, int contactn)
    {
        super(pcState);
        _groupType = -1;
        _groupId = pgId;
        // A type of 'P' maps to 0 and any other character maps to 1, so the -1 set just before is
        // always replaced.
        if(pgType == 'P')
            _groupType = 0;
        else
            _groupType = 1;
        _conId = contactn;
    }

    public ContactsReportPresenter(RslState pcState, int pgId, int pgType, int contactn)
    {
        super(pcState);
        _groupId = pgId;
        // The group type is taken as given, without the character mapping.
        _groupType = pgType;
        _conId = contactn;
    }

    @Override
    public void onCreated(IBaseView view)
    {
       super.onCreated(view);
       showReport();
    }

    private void showReport()
    {
        // An existing page is shown again rather than replaced.
        if (getCurrentPage() == null)
            start(new ContactsViewHtmlPage(_pcstate, _view, _db, _conId, _groupId, _groupType, true));
        else
            goToCurrentPage();
    }

}
