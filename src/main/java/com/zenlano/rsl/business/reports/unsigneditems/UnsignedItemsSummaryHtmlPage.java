/*
 * Shows the unsigned items summary, whose HTML comes entirely from
 * UnsignedItemsSummaryReportHelper. buildContent chooses the filter either from the helper's
 * current filter or from the numeric id in the link. onLink accepts physician links of the form
 * "unsigned<typeId>:<id>" and opens an UnsignedItemsHtmlPage for that physician, passing on the
 * helper's current filter.
 */
package com.zenlano.rsl.business.reports.unsigneditems;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.ISystemAPI;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.reports.GenericReportPresenter;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsLinkType;

public class UnsignedItemsSummaryHtmlPage extends HtmlPage
{
    private IDatabase _db;
    private UnsignedItemsSummaryReportHelper _reportHelper;
    private IBaseView _view;
    private RslState _state;

    public static final String LINK_TYPE_DELIMITER = ":";

    public UnsignedItemsSummaryHtmlPage(IDatabase db, ISystemAPI sysApi, IBaseView view, RslState state)
    {
        _db = db;
        _reportHelper = new UnsignedItemsSummaryReportHelper(sysApi, db);
        _view = view;
        _state = state;
    }

    /**
     * For example, a link "x:3" selects the filter with id 3. A non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public String buildContent(String link)
    {
        UnsignedItemsFilter filter;

        if(Utilities.isNullOrEmpty(link))
            filter = _reportHelper.getCurrentFilter();
        else
            filter = UnsignedItemsFilter.getTypeFromId(Integer.parseInt(getIDFromLink(link)));

        return _reportHelper.getUnsignedItemsHTML(filter);
    }

    @Override
    public boolean onLink(String link)
    {
        if(link == null)
            return false;

        // Every occurrence of "unsigned" is removed. For example, "unsigned1:57" becomes "1:57",
        // leaving the link type id before the delimiter and the physician id after it.
        link = link.replace("unsigned", ""); //strip "unsigned" from the link

        UnsignedItemsLinkType linkType = getLinkType(link);

        // Only physician links are handled; any other type returns false.
        if(linkType != null && linkType == UnsignedItemsLinkType.Physician)
        {
            Integer physicianId = Integer.parseInt(getIDFromLink(link));

            UnsignedItemsHtmlPage ohishtmlp = new UnsignedItemsHtmlPage(_db, physicianId, _reportHelper.getCurrentFilter(), _view, _state);

            _view.startView(RslViewType.UnsignedItemsReport, new GenericReportPresenter(_state, ohishtmlp));

            return true;
        }

        return false;
    }

    /**
     * The first delimiter-separated token is parsed as the link type id. An empty token gives
     * null, and a non-numeric token throws NumberFormatException.
     */
    private UnsignedItemsLinkType getLinkType(String link)
    {
        //link format: LinkType:ID Value

        String linkType = Utilities.splitToStrings(link, LINK_TYPE_DELIMITER).get(0);

        return !Utilities.isNullOrEmpty(linkType)
                ? UnsignedItemsLinkType.getTypeFromId(Integer.parseInt(linkType))
                : null;
    }

    /**
     * Returns the token after the first delimiter, such as "57" in "1:57".
     */
    private String getIDFromLink(String link)
    {
        return Utilities.splitToStrings(link, LINK_TYPE_DELIMITER).get(1);
    }
}
