package com.zenlano.interfaces;

/**
 * A control that holds a web view with its navigation buttons.
 */
public interface IWebViewNavigator
{
	/**
	 * The web view held by this control, with its navigation buttons around it.
	 */
	public IWebView getWebView();
}
