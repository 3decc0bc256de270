/*
 * Names CSS style properties. toString returns the upper-case CSS name, so TextColor prints COLOR
 * and BackgroundColor prints BACKGROUND-COLOR, while name() still returns the constant name.
 */
package com.zenlano.interfaces;

public enum StyleProperty 
{
	Width("WIDTH"),
	Height("HEIGHT"),
	TextColor("COLOR"),
	TextAlignment("TEXT-ALIGN"),
	FontSize("FONT-SIZE"),
	FontWeight("FONT-WEIGHT"),
	FontStyle("FONT-STYLE"),
	BackgroundColor("BACKGROUND-COLOR"),
	WhiteSpace("WHITE-SPACE"),
	Border("BORDER"),
	BorderStyle("BORDER-STYLE"),
	BorderWidth("BORDER-WIDTH"),
	BorderColor("BORDER-COLOR"),
    VerticalAlign("VERTICAL-ALIGN"),
    MarginBottom("MARGIN-BOTTOM");
	
	private final String _style;
	
	private StyleProperty(String style)
	{
		_style = style;
	}
	
	@Override
	public String toString() 
	{
		return _style;
	}
}
