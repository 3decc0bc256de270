package com.zenlano.interfaces;

/**
 * HTML elements used inline in report text.
 */
public enum HtmlTag
{
	Break("BR"),
	Strong("STRONG"),
	Emphasis("EM");

	private final String _tag;

	private HtmlTag(String tag)
	{
		_tag = tag;
	}

	/**
	 * Upper-case tag with no attributes, e.g. Break gives "<BR>" and "</BR>".
	 */
	public String getOpenTag()
	{
		return "<" + _tag + ">";
	}

	public String getCloseTag()
	{
		return "</" + _tag + ">";
	}
}
