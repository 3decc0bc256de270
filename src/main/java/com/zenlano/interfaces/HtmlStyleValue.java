package com.zenlano.interfaces;

/**
 * CSS values for StyleProperty; toString returns the CSS text rather than the constant name.
 */
public enum HtmlStyleValue
{
	// Alignment and layout
	Left("left"),
	Right("right"),
	Center("center"),
	Top("top"),
	NoWrap("nowrap"),
	None("none"),
	Solid("solid"),
	Bold("bold"),

	// Sizes
	DefaultTextSize("100%"),
	HeaderTextSize("120%"),
	TextSize70("70%"),
	TextSize90("90%"),
	/**
	 * Same text as TextSize70, but a separate constant: changing one leaves the other as it is.
	 */
	LegendFontSize("70%"),
	DefaultBorderWidth("1px"),
	MediumCellWidth("25%"),
	LargeCellWidth("50%"),
	StandardTableDimension("100%"),
	StandardCellHeight("20px"),
	LegendWidth("100%"),
	LegendLabelWidth("20%"),

	// Colors, the heat map scale running from Red to DarkGreen
	Black("#000000"),
	White("#FFFFFF"),
	Gray("#808080"),
	VeryLightGray("#EEEEEE"),
	Red("#FF0000"),
	DarkPink("#FF6699"),
	Pink("#FFCCDD"),
	LightGreen("#CCFFCC"),
	Green("#66CC66"),
	DarkGreen("#006633");

	private final String _value;

	private HtmlStyleValue(String value)
	{
		_value = value;
	}

	/**
	 * valueOf takes the constant name, e.g. "NoWrap", not this CSS text.
	 */
	@Override
	public String toString()
	{
		return _value;
	}
}
