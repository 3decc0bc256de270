/*
 * Holds one element attribute: either a style property with a style value, or an HTML property
 * with a string value. The constructor used decides which pair is set, and
 * HtmlUtils.addColumnProperty routes each value by isStyleProperty.
 */
package com.zenlano.core;

import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.StyleProperty;

/**
 * Container for a style property and its style value, or an HTML property and its string value.
 */
public class HtmlPropertyValue {

	public HtmlPropertyValue(StyleProperty property, HtmlStyleValue value)
	{
		_style = property;
		_styleValue = value;
	}
	
	public HtmlPropertyValue(HtmlProperty property, String value)
	{
		_html = property;
		_value = value;
	}

	public String getHtmlPropertyString() { return _html.toString(); }
	public String getStylePropertyString() { return _style.toString(); }
	public String getStyleValueString() { return _styleValue == null ? "" :_styleValue.toString(); }
	public String getValueString() { return _value == null ? "" : _value; }
	/**
	 * Only the pair set by the constructor is non-null, so this check picks the safe property
	 * getter. The value getters fall back to an empty string instead.
	 */
	public boolean isStyleProperty() { return _style != null; }
	
	private HtmlProperty _html;
	private String _value;
	private StyleProperty _style;
	private HtmlStyleValue _styleValue;
	
}
