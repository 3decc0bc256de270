/*
 * Base for HTML page objects: holds a page id and an anchor id, both empty strings until set, and
 * returns do-nothing defaults for content, link, child page and script hooks for subclasses to
 * override. The helpers build HTML fragments with each inserted value passed through
 * Utilities.htmlSafe, e.g. buildPageTitle("Sub", "Main") gives an hr followed by an rptTitle div
 * holding Main and a nested rptTitle2 div holding Sub.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.interfaces.IJavaScriptInterface;

public abstract class HtmlPage implements IHtmlPage
{
    protected String _pageId = "";
    private String _anchorId = "";
    public static String buildPageTitle(String subTitle, String title)
    {
        return buildPageTitle(subTitle, title, "rptTitle");
    }

    public static String buildPageTitle(String subTitle, String title, String titleClass)
    {
        return String.format("<hr><div class='%s'>%s<div class='rptTitle2'>%s</div></div>"
            , Utilities.htmlSafe(titleClass)
            , Utilities.htmlSafe(title)
            , Utilities.htmlSafe(subTitle));
    }

    static protected String buildNoInfoNoPatient(String reportName)
    {
        return String.format("<I class='infotitle'>No %s information found.</I>", Utilities.htmlSafe(reportName));
    }

    protected String buildNoInfo(String reportName)
    {
        return String.format("<I class='infotitle'>No %s information found for this patient</I>", Utilities.htmlSafe(reportName));
    }

    /**
     * The entity name fills the last slot, e.g. ("Visit", "clinic") gives "No Visit information
     * found for this clinic" in an infotitle italic element.
     */
    protected String buildNoInfoByEntityName(String reportName, String entityName)
    {
        return String.format("<I class='infotitle'>No %s information found for this %s</I>", Utilities.htmlSafe(reportName), Utilities.htmlSafe(entityName));
    }

    @Override
    public String getPageId()
    {
        return _pageId;
    }

    @Override
    public void setPageId(String id)
    {
        _pageId = id;
    }

    @Override
    public void setAnchor(String anchorId)
    {
        _anchorId = anchorId;
    }

    @Override
    public String getAnchor()
    {
        return _anchorId;
    }

    /**
     * The default reports every link as not handled.
     */
    @Override
    public boolean onLink(String href)
    {
        return false;
    }

    /**
     * Both content builders return null until a subclass supplies content.
     */
    @Override
    public String buildContent(String args)
    {
        return null;
    }
    @Override
    public String buildContentRaw(String args)
    {
        return null;
    }

    @Override
    public boolean contentIsURL()
    {
        return false;
    }

    @Override
    public IHtmlPage loadChildPage(String pageId)
    {
        return null;
    }

    @Override
    public void unloadChildPage(IHtmlPage page)
    {
    }

    @Override
    public IJavaScriptInterface getJavaScriptInterface()
    {
        return null;
    }
}
