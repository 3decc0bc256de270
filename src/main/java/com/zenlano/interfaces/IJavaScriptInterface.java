package com.zenlano.interfaces;

/**
 * What a page exposes to its scripts: the object registered with the web view under a name, and
 * script to run once the page has loaded.
 */
public interface IJavaScriptInterface
{
	public JavaScriptInterfaceBase getJavaScriptInterfaceObject();

	/**
	 * The name the page's scripts use to reach the object from getJavaScriptInterfaceObject.
	 */
	public String getJavaScriptInterfaceName();

	/**
	 * Script run after the page has finished loading; null or empty for none.
	 */
	public String getJavaScript();
}
