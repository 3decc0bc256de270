/*
 * Renders one office's unsigned items page: a header table of section links, then unsigned orders
 * and unsigned face-to-face tables built by UnsignedItemsReportHelper. buildContent reads two
 * visibility flags that loadChildPage flips when a section's toggle link is followed, so the flags
 * persist across rebuilds of the same page instance. onLink handles the client links the helper
 * embeds ("client-<epiid>"). For each one it loads that episode's referral source details and
 * opens a ClientEpisodeInfoReport, or shows a notification when nothing is found.
 */
package com.zenlano.rsl.business.reports.unsigneditems;

import com.zenlano.core.HtmlPage;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HtmlTag;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.reports.ClientEpisodeInfoReport;
import com.zenlano.rsl.business.reports.GenericReportPresenter;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.query.ReferralSourceDetailsJoinQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;
import com.zenlano.rsl.interfaces.constants.UnsignedItemsFilter;

import java.util.List;

public class UnsignedItemsHtmlPage extends HtmlPage
{
    private UnsignedItemsReportHelper _reportHelper;
    private IDatabase _db;
    private RslState _state;
    private IBaseView _view;

    /**
     * Both sections start expanded. Only loadChildPage changes these flags, and only buildContent
     * reads them.
     */
    private boolean _showOrders;
    private boolean _showFaceToFace;

    protected static final String LINK_SEPARATOR = "-";

    /**
     * Uses the ALL filter. physicianId is unboxed to the helper's int poid parameter, so it must
     * not be null.
     */
    public UnsignedItemsHtmlPage(IDatabase db, Integer physicianId, IBaseView view, RslState state)
    {
        this(db, physicianId, UnsignedItemsFilter.ALL, view, state);
    }

    public UnsignedItemsHtmlPage(IDatabase db, Integer physicianId, UnsignedItemsFilter reportFilter, IBaseView view, RslState state)
    {
        _reportHelper = new UnsignedItemsReportHelper(db, physicianId, reportFilter);
        _db = db;
        _state = state;
        _view = view;

        this._showOrders = true;
        this._showFaceToFace = true;
    }

    @Override
    public String buildContent(String link)
    {
        StringBuilder rval = new StringBuilder();

        StringBuilder unsignedOrders = new StringBuilder();
        StringBuilder faceToFace = new StringBuilder();

        // Each header cell pairs an in-page jump link with a toggle link. The toggle shows "[-]"
        // while the section is expanded and "[+]" while it is collapsed, and its target is the
        // constant that loadChildPage matches.
        unsignedOrders.append(HtmlUtils.createLink("#orders", "Unsigned Orders\t"));
        unsignedOrders.append(HtmlUtils.createLink(LINK_COLLAPSABLE_ORDERS, _showOrders ? "[-]" : "[+]"));

        faceToFace.append(HtmlUtils.createLink("#facetoface", "Unsigned F2F\t"));
        faceToFace.append(HtmlUtils.createLink(LINK_COLLAPSABLE_FACETOFACE, _showFaceToFace ? "[-]" : "[+]"));

        rval.append(_reportHelper.buildReportHeader(unsignedOrders.toString(), faceToFace.toString()));
        rval.append(HtmlTag.Break.getOpenTag());

        // The anchor is emitted only with its section, so a jump link to a collapsed section has
        // no target on the page.
        if (_showOrders)
        {
            rval.append(HtmlUtils.createAnchor("orders", ""));
            rval.append(_reportHelper.buildUnsignedOrdersReport());
        }

        if (_showFaceToFace)
        {
            rval.append(HtmlUtils.createAnchor("facetoface", ""));
            rval.append(_reportHelper.buildUnsignedFaceToFaceReport());
        }

        return rval.toString();
    }

    @Override
    public boolean onLink(String link)
    {
        if (link == null)
            return false;

        // Client links come from the helper's buildClientLink as CLIENT_LINK, separator, epiid.
        // For example, "client-1234" splits to ["client", "1234"] and gives epiid 1234. A
        // non-numeric second token throws NumberFormatException.
        if (link.contains(LINK_SEPARATOR))
        {
            if (link.contains(UnsignedItemsReportHelper.CLIENT_LINK))
            {
                Integer epiid = Integer.parseInt(link.split(LINK_SEPARATOR)[1]);

                //Now we can create the episode info report
                List<ReferralSourceDetailsJoin> lst =
                        (new ReferralSourceDetailsJoinQuery(_db)).loadByReferralSourceDetailsJoinEpiid(epiid);

                // Only the first matching row feeds the episode report. In both branches the link
                // is reported as handled.
                if (lst.isEmpty())
                {
                    _view.showNotification(NO_CLIENT_DATA);
                }
                else
                {
                    ClientEpisodeInfoReport epInfo = new ClientEpisodeInfoReport(_db, lst.get(0));
                    GenericReportPresenter p = new GenericReportPresenter(_state, epInfo);
                    _view.startView(RslViewType.GenericReport, p);
                }
                return true;
            }
        }

        // Links without the separator or the client marker are left for the caller to handle.
        return false;
    }

    @Override
    public IHtmlPage loadChildPage(String link)
    {

        if (link == null)
            return null;

        // Matching uses contains, and the checks run in order, so a link holding both names
        // toggles only orders. Returning null means no child page is opened; the next buildContent
        // simply redraws with the new flags.
        if (link.contains(LINK_COLLAPSABLE_ORDERS))
            this._showOrders = !_showOrders;
        else if (link.contains(LINK_COLLAPSABLE_FACETOFACE))
            this._showFaceToFace = !_showFaceToFace;

        return null;
    }

    private static final String LINK_COLLAPSABLE_ORDERS = "collapsableOrders";
    private static final String LINK_COLLAPSABLE_FACETOFACE = "collapseFaceToFace";
    private static final String NO_CLIENT_DATA = "No Information Available for this Client";
}
