package com.zenlano.interfaces;

/**
 * HTML attribute names in upper case; toString returns that name rather than the constant name.
 */
public enum HtmlProperty
{
	Border("BORDER"),
	CellPadding("CELLPADDING"),
	CellSpacing("CELLSPACING"),
	ColumnSpan("COLSPAN"),
	RowSpan("ROWSPAN"),
	CssClass("CLASS"),
	Frame("FRAME");

	private final String _property;

	private HtmlProperty(String property)
	{
		_property = property;
	}

	/**
	 * Callers building attribute text use toString, so renaming a constant does not change the
	 * output.
	 */
	@Override
	public String toString()
	{
		return _property;
	}
}
