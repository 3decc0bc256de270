/*
 * Builds a two-column HTML table once, in its constructor, that explains the seven heat-map
 * colors, and keeps the markup for getLegend. The left column is a single black title cell
 * spanning all seven rows; the right column shows each color band with its productivity range. The
 * ranges in the text must match the thresholds in CAGBaseHtmlPage.getColorByPercentage, since no
 * code ties the two together.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.StyleProperty;

import java.util.ArrayList;
import java.util.List;

public class CAGHeatMapLegend
{
	/**
	 * Band labels, declared out of order; the switch in the constructor writes the rows from red
	 * first up to dark green.
	 */
	private static final String LEGEND_LIGHT_GREEN_STRING = "Productivity 87%-93%";
	private static final String LEGEND_DARK_GREEN_STRING = "Productivity at or Above 100%";
	private static final String LEGEND_GREEN_STRING = "Productivity 94%-99%";
	private static final String LEGEND_WHITE_STRING = "Productivity 81%-86%";
	private static final String LEGEND_PINK_STRING = "Productivity 74%-80%";
	private static final String LEGEND_DARK_PINK_STRING = "Productivity 68%-73%";
	private static final String LEGEND_RED_STRING = "Productivity at or Below 67%";
	private static final String LEGEND_TITLE = "Performance Indicators";
	/**
	 * Row span of the title cell; it equals the seven bags added to _heatMapColors, and the table
	 * would misalign if a band were added or removed without changing it.
	 */
	private static final String LEGEND_ROWS = "7";
	
	private String _legendHtml = "";
	private HtmlUtils _htmlUtils;
	/**
	 * Ordered red to dark green; the switch below uses each index to pick that row's label.
	 */
	private List<HtmlPropertyBag> _heatMapColors = new ArrayList<HtmlPropertyBag>();
	
	public CAGHeatMapLegend()
	{
  		// Title cell styling: white text on black, centered, with a fixed label width.
  		HtmlPropertyValue LEGEND_TITLE_CELL = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Black);
   		HtmlPropertyValue LEGEND_TITLE_TEXT = new HtmlPropertyValue(StyleProperty.TextColor, HtmlStyleValue.White);
    	HtmlPropertyValue LEGEND_TEXT_VALUE = new HtmlPropertyValue(StyleProperty.TextAlignment, HtmlStyleValue.Center);
		HtmlPropertyValue LEGEND_TITLE_WIDTH = new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.LegendLabelWidth);

  		
  		HtmlPropertyBag legendTitleCell = new HtmlPropertyBag();
  		legendTitleCell.addStyleProperty(LEGEND_TITLE_CELL);
  		legendTitleCell.addStyleProperty(LEGEND_TITLE_TEXT);
  		legendTitleCell.addStyleProperty(LEGEND_TEXT_VALUE);
  		legendTitleCell.addStyleProperty(LEGEND_TITLE_WIDTH);
  		
  		HtmlPropertyValue rowSpan = new HtmlPropertyValue(HtmlProperty.RowSpan,LEGEND_ROWS);  //how many rows
  		legendTitleCell.addHtmlProperty(rowSpan);
  		
    	//All the colored cells
    	HtmlPropertyValue legendHeight = new HtmlPropertyValue(StyleProperty.Height,HtmlStyleValue.StandardCellHeight);
    	
  		// These bags are separate from the page's cell bags and carry a standard height instead of
  		// a width.
  		HtmlPropertyBag _redCell = new HtmlPropertyBag();
  		HtmlPropertyValue redBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Red);
  		_redCell.addStyleProperty(redBGColor);
  		_redCell.addStyleProperty(legendHeight);
  		_heatMapColors.add(_redCell);

  		HtmlPropertyBag _darkPinkCell = new HtmlPropertyBag();
  		HtmlPropertyValue darkPinkBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.DarkPink);
  		_darkPinkCell.addStyleProperty(darkPinkBGColor);
  		_darkPinkCell.addStyleProperty(legendHeight);
  		_heatMapColors.add(_darkPinkCell);

  		HtmlPropertyBag _pinkCell = new HtmlPropertyBag();
   	 	HtmlPropertyValue pinkBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Pink);
		_pinkCell.addStyleProperty(pinkBGColor);
		_pinkCell.addStyleProperty(legendHeight);
		_heatMapColors.add(_pinkCell);

  		HtmlPropertyBag _whiteCell = new HtmlPropertyBag();
  		HtmlPropertyValue whiteBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.White);
		_whiteCell.addStyleProperty(whiteBGColor);
		_whiteCell.addStyleProperty(legendHeight);
		_heatMapColors.add(_whiteCell);

  		HtmlPropertyBag _lightGreenCell = new HtmlPropertyBag();
  		HtmlPropertyValue lightGreenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.LightGreen);
		_lightGreenCell.addStyleProperty(lightGreenBGColor);
		_lightGreenCell.addStyleProperty(legendHeight);
		_heatMapColors.add(_lightGreenCell);

  		HtmlPropertyBag _greenCell = new HtmlPropertyBag();
  		HtmlPropertyValue greenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.Green);
		_greenCell.addStyleProperty(greenBGColor);
		_greenCell.addStyleProperty(legendHeight);
		_heatMapColors.add(_greenCell);

  		HtmlPropertyBag _darkGreenCell = new HtmlPropertyBag();
  		HtmlPropertyValue darkGreenBGColor = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.DarkGreen);
		_darkGreenCell.addStyleProperty(darkGreenBGColor);
		_darkGreenCell.addStyleProperty(legendHeight);
		_heatMapColors.add(_darkGreenCell);
    	
    	//Table Properties
    	HtmlPropertyBag tableProperties = new HtmlPropertyBag();
    	tableProperties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.Border, "1"));
    	tableProperties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellPadding, "3"));
    	tableProperties.addHtmlProperty(new HtmlPropertyValue(HtmlProperty.CellSpacing, "0"));
    	tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.LegendWidth));
    	tableProperties.addStyleProperty(new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.LegendFontSize));
    	

    	_htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());
    	// Two columns: title and color.
    	_htmlUtils.startTable(2, tableProperties);
    	
    	//Create Legend Title
    	_htmlUtils.setColumnProperties(0, legendTitleCell);
    	// The first row sets both columns, title cell and red cell, so it carries two values.
    	_htmlUtils.setColumnProperties(1, _heatMapColors.get(0));
    	List<String> row1Data = new ArrayList<String>(2);
    	row1Data.add(LEGEND_TITLE);
    	row1Data.add(LEGEND_RED_STRING);
		_htmlUtils.addRow(row1Data,false);
    	
    	//Add the rest...
		for(int x = 1; x < _heatMapColors.size(); x++)
		{
			HtmlPropertyBag color = _heatMapColors.get(x);
			// Later rows have only one value. The title cell's row span already fills the left
			// position, so the single cell shows on the right, and its color is therefore set on
			// column index 0.
			_htmlUtils.setColumnProperties(0, color);
			row1Data.clear();
			// Cases 1 to 6 match indexes in _heatMapColors; a color with no case gets an empty
			// row.
			switch(x)
			{
				case 1:
		    		row1Data.add(LEGEND_DARK_PINK_STRING);	    		
					break;
				case 2:
		    		row1Data.add(LEGEND_PINK_STRING);
					break;
				case 3:
		    		row1Data.add(LEGEND_WHITE_STRING);	    		
					break;
				case 4:
		    		row1Data.add(LEGEND_LIGHT_GREEN_STRING);
					break;
				case 5:
		    		row1Data.add(LEGEND_GREEN_STRING);	    		
					break;
				case 6:
		    		row1Data.add(LEGEND_DARK_GREEN_STRING);
					break;
	    		default:
					break;			
			}

			_htmlUtils.addRow(row1Data, false);
		}
    	
		// The finished markup is kept, so every getLegend call returns the same string without
		// rebuilding it.
		_legendHtml = _htmlUtils.finishTable();
	}
	
	public String getLegend()
	{
		return _legendHtml;
	}
}
