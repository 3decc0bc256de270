package com.zenlano.interfaces;

/**
 * Base of the objects registered with a web view for page scripts to call; subclasses mark the
 * callable methods with @JavascriptInterface.
 */
public abstract class JavaScriptInterfaceBase
{
}
