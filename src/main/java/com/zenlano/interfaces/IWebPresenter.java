package com.zenlano.interfaces;

/**
 * Presenter of a screen showing HTML pages: keeps the page history and handles links, page loads
 * and search.
 */
public interface IWebPresenter
{
	/**
	 * Set the web view before start, since the pages are shown in it.
	 */
	public void setWebView(IWebView webView);

	public void start(IHtmlPage page);
	public void pushPage(IHtmlPage page);
	public IHtmlPage popPage();
	public IHtmlPage getCurrentPage();

	/**
	 * Moves back through the page history that pushPage and popPage keep.
	 */
	public void goBack();
	public boolean canGoBack();
	public void goHome();
	public boolean isHome();

	/**
	 * Called when a link in the page is clicked; returns true when it was handled.
	 */
	public boolean onLink(String uri);
	public void onPageFinished(String url);

	public void showMessageBox(String message);

	public boolean toggleSearchControlVisibility(boolean visible);
	public void showSearch();
}
