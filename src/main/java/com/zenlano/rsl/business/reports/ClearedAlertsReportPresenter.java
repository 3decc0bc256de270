/*
 * Builds an HTML report of cleared alerts grouped by alert category. The presenter loads the
 * cleared alerts and every alert category from the database once, at construction, and passes both
 * lists to the nested page when no current page exists. The page works out which distinct
 * categories occur among the cleared alerts and makes the first one current. Each buildContent
 * call may switch the current category from its argument, then renders a title, links to the other
 * categories, a header for the current category and one table per alert in it. The page keeps its
 * category between calls, so the output depends on the last category requested.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.HtmlPage;
import com.zenlano.core.HtmlPropertyBag;
import com.zenlano.core.HtmlPropertyValue;
import com.zenlano.core.HtmlUtils;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HtmlProperty;
import com.zenlano.interfaces.HtmlStyleValue;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.StyleProperty;
import com.zenlano.rsl.business.AlertsHelper;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;
import com.zenlano.rsl.db.lw.AlertCategories;
import com.zenlano.rsl.db.lw.AlertDetails;
import com.zenlano.rsl.db.lw.MobileAlerts;
import com.zenlano.rsl.db.query.AlertCategoriesQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ClearedAlertsReportPresenter extends RSLWebBasePresenter 
{
    /**
     * Static so that the nested static page class can use it for the page title.
     */
    private static final String REPORT_NAME = ResourceString.Alerts_ClearedAlertsReport.toString();
    private List<MobileAlerts> _clearedAlerts;
    private List<AlertCategories> _alertCategories;
    private AlertsHelper _alertsHelper;

    public ClearedAlertsReportPresenter(RslState pcState)
    {
        super(pcState);
        // The helper must exist before the cleared alerts are fetched on the next line.
        _alertsHelper = new AlertsHelper(_db,pcState);
        _clearedAlerts = _alertsHelper.getClearedAlerts();
        // All categories are loaded, not only those used by cleared alerts; the page narrows them
        // down itself.
        _alertCategories = AlertCategoriesQuery.loadAll(_db);
    }
    
    @Override
    public void onCreated(IBaseView view) 
    {
       super.onCreated(view);
       showReport();
    }

    private void showReport()
    {
        // A presenter that already has a page goes back to it instead of building a new one, so
        // the page and its selected category are kept.
        if (getCurrentPage() == null)
            start(new ClearedAlertsReportHtmlPage(_clearedAlerts,_alertCategories));
        else
            goToCurrentPage();
    }
    
    public static class ClearedAlertsReportHtmlPage extends HtmlPage
    {
        private List<MobileAlerts> _clearedAlerts;
        private List<AlertCategories> _alertCategories;
        /**
         * Distinct categories found among the cleared alerts, in the order their first alert
         * appears; the first entry becomes the default current category.
         */
        private List<AlertCategories> _clearedAlertCategories = new ArrayList<AlertCategories>();
        /**
         * One table builder is shared by every alert table, so each table must be finished before
         * the next one is started.
         */
        private com.zenlano.core.HtmlUtils _htmlUtils = new com.zenlano.core.HtmlUtils(BasePresenter.getSystemAPI());
        /**
         * Category whose alerts are shown; null when no cleared alert maps to a loaded category,
         * or when a requested ID matches none.
         */
        private AlertCategories _alertCategory;

        /* Style properties */
    	private HtmlPropertyBag _tableProperties;
    	/**
    	 * These bags and values are created lazily by their getters and then reused for every
    	 * table and row.
    	 */
    	private HtmlPropertyBag _rowProperties;
    	private HtmlPropertyValue _largeCellWidthProperty;
    	private HtmlPropertyValue _boldProperty;
    	private HtmlPropertyValue _frameProperty;
    	private HtmlPropertyValue _cellPaddingProperty;
    	private HtmlPropertyValue _cellSpacingProperty;
    	private HtmlPropertyValue _fontSizeProperty;
    	private HtmlPropertyValue _widthProperty;
    	private HtmlPropertyValue _backgroundColorProperty;
    	private HtmlPropertyValue _cssInfoClass;
    	
        public ClearedAlertsReportHtmlPage(List<MobileAlerts> clearedAlerts,List<AlertCategories> alertCategories)
    	{
    		_alertCategories = alertCategories;
    		_clearedAlerts = clearedAlerts;
    		// Must run after both lists are assigned, because it reads them to set the default
    		// current category.
    		getAlertCategoriesFromClearedAlerts();

    	}
        
        private String buildClearedAlertsReport()
        {
        	StringBuilder rpt = new StringBuilder();
			rpt.append(buildPageTitle(REPORT_NAME,""));
        	
			// The category sections are built only when a current category is set; alerts whose
			// category ID has no loaded category are left out of the distinct list.
			if (!Utilities.isNullOrEmpty(_clearedAlerts) && _alertCategory != null)
			{				
		        rpt.append(getClearedAlertCategoryLinksHTML());
				rpt.append(HtmlUtils.makeCenteredHeader(_alertCategory.getAlertCategoryName(), 5));	                    
		        rpt.append(getClearedAlertsHTML());
			}
			else
			{
				// Reached both when there are no cleared alerts and when the requested category ID
				// matched no loaded category.
				rpt.append("<center><I>" + ResourceString.Alerts_NoAlertsCleared + "</I></center>");
			}
        	return rpt.toString();
        }
        
        /* Get the distinct alert categories for the cleared alerts.
           The alert category drives the HTML report content. */
        private void getAlertCategoriesFromClearedAlerts()
        {
        	// Clearing first keeps the list distinct if this is called again. For example, alerts
        	// with category IDs 7, 3, 7 and 9, where 9 is not loaded, yield categories 7 and 3,
        	// and 7 becomes current.
        	_clearedAlertCategories.clear();
	        for (MobileAlerts mae : _clearedAlerts)		 
	        {
	        	AlertCategories ac = getAlertCategoryFromCategoryID(mae.getAlertCategoryID());
	        	// contains() relies on equals(), and lookups return the same loaded instance per
	        	// ID, so each category is added once; a missing category is skipped.
	        	if (ac != null && !_clearedAlertCategories.contains(ac))
	        		_clearedAlertCategories.add(ac);
	        }        
	        
	        // With no matching categories the current category stays null, which makes the report
	        // show the no-alerts message.
	        if (!Utilities.isNullOrEmpty(_clearedAlertCategories))
	        	_alertCategory = _clearedAlertCategories.get(0);
        }
        
        /* Build a list of links for the various alert categories. */
        private String getClearedAlertCategoryLinksHTML()
        {
        	StringBuilder links = new StringBuilder();
        	// The current category is skipped, so the links offer only the other categories; with
        	// a single category the result is empty.
        	for (AlertCategories ac : _clearedAlertCategories) 		 
	        { 		       
	        	if (!Objects.equals(ac.getAlertCategoryID(), _alertCategory.getAlertCategoryID()))
	        	{
	        		// Each link is built from the category ID, the same form that buildContent
	        		// parses to pick a category.
	        		links.append(HtmlUtils.createLink(String.valueOf(ac.getAlertCategoryID()), ac.getAlertCategoryName() ));
	        		links.append("<br>");
	        	} 	
	        }        
        	return links.toString();
        }    
       
        /* Get the HTML for the alerts requesting to be viewed */
        private String getClearedAlertsHTML()
        {
        	StringBuilder alerts = new StringBuilder();
            // Alerts of other categories are skipped, so each buildContent call shows one category
            // only.
            for (MobileAlerts mae : _clearedAlerts) 
            {
                //only show alerts for the requested alert category
            	if (mae.getAlertCategoryID() == _alertCategory.getAlertCategoryID())
                {
            		// Starts a new two-column table for this alert on the shared builder; the two
            		// column properties that follow apply to column 0, the label column.
            		_htmlUtils.startTable(2, getTableProperties());                      
                    _htmlUtils.addColumnProperty(0, getLargeCellWidthProperty());
                    _htmlUtils.addColumnProperty(0, getBoldProperty());
                                                              
                    // The first row pairs the date label with the alert date in month-day-year
                    // form.
                    List<String> rowData = Arrays.asList(new String[] { ResourceString.Alerts_Date.toString(),                                                                                                                                  
                           HDateTime.DateFormat_MDY.format(mae.getAlertDate())});  
                                        
                    _htmlUtils.addRow(rowData, false, getRowProperties());
                    
                    //get the alert details
                    List<AlertDetails> alertDetails = AlertsHelper.getAlertDetailsFromDescription(mae.getDescription());
                    // Details are parsed from the alert's description text, and each one becomes a
                    // label and description row.
                    if (!Utilities.isNullOrEmpty(alertDetails))
                    {
                    	 for (AlertDetails ad : alertDetails) 
                    	 { 		                                                                                                                                                                             
                             rowData =  new ArrayList<String>();
                             rowData.add(ad.getLabel());
                             rowData.add(ad.getDescription());                                                   
                             _htmlUtils.addRow(rowData, false, getRowProperties());
                    	 }
                    }
                    else
                    {
                    	// With no parsed details, a single-cell row says so, with the alert ID put
                    	// into the resource format.
                    	String noDetailsFound = String.format(ResourceString.Alerts_NoAlertDetailsFound.toString(),mae.getAlertID());
                    	rowData =  new ArrayList<String>();
                        rowData.add(noDetailsFound);                                                 
                        _htmlUtils.addRow(rowData, false, getRowProperties());
                    }                                               
                    
                    // finishTable returns this alert's table markup, and a line break follows to
                    // separate it from the next alert.
                    alerts.append(_htmlUtils.finishTable());
                    alerts.append("<br>");  
	            }
	    	}
		    return alerts.toString();
        }
        
        /*Identify the alert category based on the category id */
        private AlertCategories getAlertCategoryFromCategoryID(int alertCategoryID)
        {
        	// Linear search over all loaded categories: the first category whose ID matches is
        	// returned, and null means none matched.
        	for (AlertCategories ac : _alertCategories) 		 
	        {
	        	if (ac.getAlertCategoryID().intValue() == alertCategoryID)
	        	{
	        		return ac;
	        	}
	        }
	        return null;
        }
        
        /**
         * Built on the first call with frame, padding and spacing as HTML attributes and font
         * size, width and background colour as style properties; later calls return the same bag.
         */
        private HtmlPropertyBag getTableProperties()
		{
			if (_tableProperties == null)
			{
				_tableProperties = new HtmlPropertyBag();
				_tableProperties.addHtmlProperty(getFrameProperty());
				_tableProperties.addHtmlProperty(getCellPaddingProperty());
				_tableProperties.addHtmlProperty(getCellSpacingProperty());
				_tableProperties.addStyleProperty(getFontSizeProperty());
				_tableProperties.addStyleProperty(getWidthProperty());
				_tableProperties.addStyleProperty(getBackgroundColorProperty());
			}
			return _tableProperties;
		}
        
        /**
         * Every row gets this same bag, which sets the CSS class to info.
         */
        private HtmlPropertyBag getRowProperties()
        {
        	if (_rowProperties == null)
        	{
        		_rowProperties = new HtmlPropertyBag();
        		_rowProperties.addHtmlProperty(getCSSInfoClassProperty());
        	}
        	
        	return _rowProperties;
        }
        
        
        /**
         * Width and bold weight are both added to the label column of each alert table.
         */
        private HtmlPropertyValue getLargeCellWidthProperty()
        {
        	if (_largeCellWidthProperty == null)
        		_largeCellWidthProperty = new HtmlPropertyValue(StyleProperty.Width,HtmlStyleValue.LargeCellWidth);
        	
        	return _largeCellWidthProperty;
        }
        
        private HtmlPropertyValue getBoldProperty()
        {
        	if (_boldProperty == null)
        		_boldProperty = new HtmlPropertyValue(StyleProperty.FontWeight,HtmlStyleValue.Bold);
        	
        	return _boldProperty;
        }
        
        private HtmlPropertyValue getFrameProperty()
		{
			if (_frameProperty == null)
				_frameProperty = new HtmlPropertyValue(HtmlProperty.Frame,"Border");
				return _frameProperty;
		}

		private HtmlPropertyValue getCellPaddingProperty()
		{
			if (_cellPaddingProperty == null)
				_cellPaddingProperty = new HtmlPropertyValue(HtmlProperty.CellPadding,"3");
			return _cellPaddingProperty;
		}

		private HtmlPropertyValue getCellSpacingProperty()
		{
			if (_cellSpacingProperty == null)
				_cellSpacingProperty = new HtmlPropertyValue(HtmlProperty.CellPadding,"3");
			return _cellSpacingProperty;
		}

		private HtmlPropertyValue getFontSizeProperty()
		{
			if (_fontSizeProperty == null)
				_fontSizeProperty = new HtmlPropertyValue(StyleProperty.FontSize,HtmlStyleValue.TextSize70);
			return _fontSizeProperty;
		}

		private HtmlPropertyValue getWidthProperty()
		{
			if (_widthProperty == null)
				_widthProperty = new HtmlPropertyValue(StyleProperty.Width,HtmlStyleValue.StandardTableDimension);
			return _widthProperty;
		}

		private HtmlPropertyValue getBackgroundColorProperty()
		{
			if (_backgroundColorProperty == null)
				_backgroundColorProperty = new HtmlPropertyValue(StyleProperty.BackgroundColor,HtmlStyleValue.VeryLightGray);
			return _backgroundColorProperty;
		}		
		
		private HtmlPropertyValue getCSSInfoClassProperty()
		{
			if (_cssInfoClass == null)
				_cssInfoClass = new HtmlPropertyValue(HtmlProperty.CssClass, "info");
			
			return _cssInfoClass;			
		}
		
		/**
		 * A null or empty argument keeps the current category, so the first call shows the default
		 * chosen in the constructor. A non-empty argument replaces it, with null if no category
		 * has that ID. For example, after the default 7, an argument of 3 switches the report to
		 * category 3, and the link list then offers 7.
		 */
		@Override
		public String buildContent(String categoryId)
		{
			// Find the requested alert category
            if(!Utilities.isNullOrEmpty(categoryId))
                _alertCategory = this.getAlertCategoryFromCategoryID(Utilities.parseInt(categoryId));
            
			return buildClearedAlertsReport();
		}
    }

}
