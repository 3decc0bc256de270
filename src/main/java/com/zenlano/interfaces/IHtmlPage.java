package com.zenlano.interfaces;

/**
 * One page of an HTML report: builds its content and answers the links clicked in it, possibly by
 * loading a child page.
 */
public interface IHtmlPage
{
	public String getPageId();
	public void setPageId(String id);

	/**
	 * The anchor in the page to scroll to when it is shown.
	 */
	public void setAnchor(String anchorId);
	public String getAnchor();

	/**
	 * Returns true when the page handled the link itself.
	 */
	public boolean onLink(String href);

	/**
	 * The page's HTML body, or the URL to load when contentIsURL() is true.
	 */
	public String buildContent(String args);

	/**
	 * The complete HTML document, or null to have buildContent's body wrapped.
	 */
	public String buildContentRaw(String args);

	/**
	 * Keep in step with buildContent: a body returned while this is true would be loaded as a URL.
	 */
	public boolean contentIsURL();

	/**
	 * Returns the page a link opens, or null when the link opens none.
	 */
	public IHtmlPage loadChildPage(String pageId);
	/**
	 * Counterpart of loadChildPage; pass the page that call returned.
	 */
	public void unloadChildPage(IHtmlPage page);

	/**
	 * The script interface to register with the web view, or null for none.
	 */
	public IJavaScriptInterface getJavaScriptInterface();
}
