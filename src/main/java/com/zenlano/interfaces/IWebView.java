/*
 * Declares the controls a presenter uses to drive a web view: rendering a URL or HTML string at an
 * anchor, reading, caching and setting the scroll position, zoom, font size and JavaScript
 * settings, and find-in-page with next and previous match.
 */
package com.zenlano.interfaces;

public interface IWebView
{
    public void setNavigationButtonsVisiblePostToUI(boolean setVisible);

	public float getScrollPositionCache();

	public void setIsClosing(boolean val);

	public int getScrollY();

	public void scrollTo(int left, int top);

	public void setDefaultZoomFar();

	public void setPresenter(IWebPresenter webPesenter);

    public void setWebPropertiesPostToUI(IHtmlPage model);

    public void onPageFinishedCallBackPostToUI(IHtmlPage model);

	public int getContentHeight();

	public void setFontSizePostToUI(int FinalFontSize);

	public void RenderUrlPostToUI(String url, String anchorID);

	public boolean canTurnOnFind();

	public int getTop();

	public boolean toggleFindHighlightingOn(boolean p_fFindHighlightOn);

	public void findText(String text);

	public void nextMatch();

	public void previousMatch();

	public void clearSearch();

	/**
	 * Saves the current scroll position; scrollToPositionAfterPageRender also reapplies it once the
	 * next page is rendered.
	 */
	public void setScrollPositionCache(boolean scrollToPositionAfterPageRender);

    public void setEnableJavaScriptPostToUI(boolean enableJavaScript);

    /**
     * Unlike the other PostToUI methods, this one returns a value: a String for the given path
     * key.
     */
    public String loadStyleFromAssetsPostToUI(String p_pathKey);

    public void initPostToUI();

    public void RenderHtmlPostToUI(String htmlString, String anchorID);

    public void setEnableZoomingPostToUI(boolean enableZoom);
}
