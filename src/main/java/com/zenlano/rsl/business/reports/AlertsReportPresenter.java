/*
 * Shows the alerts of one category, optionally narrowed to one type, and lets the user clear
 * single alerts from that list. On first creation the presenter starts an AlertsReportHtmlPage; on
 * later creations it returns to the page already in use. Each buildContent call first treats any
 * link data as an alert id, clears the matching alert through AlertsHelper and removes it from the
 * list shared with the presenter, then rebuilds the report. The report is one small table per
 * selected alert, and every table reuses the same lazily built property bags and values.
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
import com.zenlano.rsl.db.lw.AlertTypes;
import com.zenlano.rsl.db.lw.MobileAlerts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertsReportPresenter extends RSLWebBasePresenter
{
    private AlertsHelper _alertsHelper;
    private AlertCategories _alertCategory = null;
    private AlertTypes _alertType = null;
    /**
     * This same list object is handed to the page, which removes cleared alerts from it, so the
     * caller's list shrinks too and has to accept remove calls.
     */
    private List<MobileAlerts> _alerts = null;

    /**
     * Only stores references; no filtering or loading happens until the page builds its content.
     */
    public AlertsReportPresenter(final RslState pcstate, final AlertsHelper alertsHelper, final AlertCategories alertCategory, final AlertTypes alertType, final List<MobileAlerts> alertsList)
    {
        super(pcstate);
        this._alertsHelper = alertsHelper;
        this._alertCategory = alertCategory;
        this._alertType = alertType;
        this._alerts = alertsList;
    }

    @Override
    public void onCreated(final IBaseView view)
    {
        super.onCreated(view);   

        this.showReport();
    }

    private void showReport()
    {
        // Building the page only once keeps its state, such as the already shortened alert list,
        // when the view is created again.
        if (this.getCurrentPage() == null) // a page hasnt been established yet
        {
            // The presenter passes itself so the page can cache the scroll position after an alert
            // is cleared.
            this.start(new AlertsReportHtmlPage(this, _alertsHelper, _alertCategory, _alertType, _alerts));
        }
        else
        {
            this.goToCurrentPage(); // navigate to the current page
        }
    }

    /**
     * HTML page that lists the alerts of a given category and type.
     *
     */
    public static class AlertsReportHtmlPage extends HtmlPage
    {
        /**
         * Used only to cache the scroll position after an alert is cleared.
         */
        private RSLWebBasePresenter _presenter = null;
        private AlertsHelper _alertsHelper = null;
        private AlertCategories _alertCategory = null;
        private AlertTypes _alertType = null;
        private List<MobileAlerts> _alerts = null;
        /**
         * One HtmlUtils instance is reused for every alert; getAlertsHTML wraps each alert's rows
         * between a startTable call and a finishTable call on it.
         */
        private HtmlUtils _htmlUtils = null;
        /**
         * This field and the property fields below start null; each is built by its getter on
         * first use and then shared by every table the page renders.
         */
        private HtmlPropertyBag _tableProperties = null;
        private HtmlPropertyBag _firstRowProperties = null;
        private HtmlPropertyValue _largeCellWidthProperty = null;
        private HtmlPropertyValue _boldProperty = null;
        private HtmlPropertyValue _frameProperty = null;
        private HtmlPropertyValue _cellPaddingProperty = null;
        private HtmlPropertyValue _cellSpacingProperty = null;
        private HtmlPropertyValue _fontSizeProperty = null;
        private HtmlPropertyValue _widthProperty = null;
        private HtmlPropertyValue _backgroundColorProperty = null;
        private HtmlPropertyValue _cssInfoClass = null;
        private HtmlPropertyValue _rowSpanProperty = null;
        private HtmlPropertyBag _rowProperties = null;

        public AlertsReportHtmlPage(final RSLWebBasePresenter presenter, final AlertsHelper alertsHelper, final AlertCategories alertCategory, final AlertTypes alertType, final List<MobileAlerts> alertsList)
        {
            this._presenter = presenter;
            this._alertsHelper = alertsHelper;
            this._alertCategory = alertCategory;
            this._alertType = alertType;
            this._alerts = alertsList;
            
            this._htmlUtils = new HtmlUtils(BasePresenter.getSystemAPI());
        }

        @Override
        public String buildContent(final String encodedLinkData)
        {
            // Non-empty link data comes from a clear link, whose data is the alert id as text:
            // clicking the link for alert 42 sends "42", which parses to 42 and selects that
            // alert. If no alert in the list has that id, nothing is cleared and the report is
            // simply rebuilt.
            if (!Utilities.isNullOrEmpty(encodedLinkData))
            {  
                MobileAlerts alertToClear = getAlertFromID(Utilities.parseInt(encodedLinkData));
                if (alertToClear != null)
                {
                    // The helper clears the alert first, then the alert is dropped from the
                    // in-memory list so the rebuilt report no longer shows it.
                    _alertsHelper.clearAlert(alertToClear);
                    this._alerts.remove(alertToClear);
                    this._presenter.setScrollPositionCache();                    
                }
            }

            return this.buildAlertsReport();
        }

        private String buildAlertsReport()
        {
            final StringBuilder sb = new StringBuilder();
            // With no type the first title argument is empty; otherwise it is the type name
            // followed by the Alerts resource string. The category name is always read, so
            // _alertCategory must not be null.
            sb.append(HtmlUtils.buildPageTitle(_alertType == null ? "" : _alertType.getAlertTypeName() + " " + ResourceString.Alerts.toString(), this._alertCategory.getAlertCategoryName()));

            List<MobileAlerts> selectedAlertsList = this.getSelectedAlerts();
            sb.append(getAlertsHTML(selectedAlertsList));

            return sb.toString();
        }

        /**
         * Returns a new list in the order of _alerts. Example: category 5 with a null type keeps
         * every alert of category 5, while category 5 with type 2 keeps only the alerts that match
         * both.
         */
        private List<MobileAlerts> getSelectedAlerts()
        {
            List<MobileAlerts> selectedAlerts = new ArrayList<MobileAlerts>();
            for (MobileAlerts a : this._alerts)
            {
                // skip all categories except the one chosen by the user
                if (_alertCategory.getAlertCategoryID() != a.getAlertCategoryID())
                {
                    continue;
                }

                // skip all types except the one chosen by the user; a null
                // type means every type in the category is shown
                if (_alertType != null && _alertType.getAlertTypeID() != a.getAlertTypeID())
                {
                    continue;
                }

                selectedAlerts.add(a);
            }

            return selectedAlerts;
        }

        private String getAlertsHTML(List<MobileAlerts> alerts)
        {
            StringBuilder sb = new StringBuilder();

            // A null or empty list gives a centred italic message. The resource string is the
            // format pattern, and its one argument is the type name plus the Alerts suffix or,
            // when there is no type, the category name.
            if (Utilities.isNullOrEmpty(alerts))
            {
                sb.append(String.format("<center><I>" + ResourceString.Alerts_NoAlertsInTypeFound.toString() + "</I></center>", _alertType == null ? this._alertCategory.getAlertCategoryName() : _alertType.getAlertTypeName() + " " + ResourceString.Alerts.toString()));
            }
            else
            {
                for (MobileAlerts alert : alerts)
                {
                    // a new table is made for each alert
                    this._htmlUtils.startTable(3, this.getTableProperties());

                    // Column 0 holds the labels and is wide and bold; column 1 is wide; column 2
                    // keeps its default width.
                    this._htmlUtils.addColumnProperty(0, this.getLargeCellWidthProperty());
                    this._htmlUtils.addColumnProperty(0, this.getBoldProperty());
                    this._htmlUtils.addColumnProperty(1, this.getLargeCellWidthProperty());

                    // first row holds the date label, the date and the link to clear the alert
                    List<String> columns = Arrays.asList(
                                            ResourceString.Alerts_Date.toString(), 
                                            HDateTime.DateFormat_MDY.format(alert.getAlertDate()), 
                                            this.getClearAlertLinkHTML(alert.getAlertID())
                                          );
                    // Only the first row uses the first-row bag, which carries just the "info" CSS
                    // class.
                    this._htmlUtils.addRow(columns, false, this.getFirstRowProperties());

                    // Details are parsed from the alert's description text. Each detail becomes a
                    // label and description row; when there are none, a single fallback row is
                    // added instead.
                    List<AlertDetails> details = AlertsHelper.getAlertDetailsFromDescription(alert.getDescription());
                    if (!Utilities.isNullOrEmpty(details))
                    {
                        // the description for each alert is made up of multiple alert detail objects;
                        // therefore, we proceed to create a row for each of those objects
                        for (AlertDetails detail : details)
                        {
                            List<String> rowValues = new ArrayList<String>();
                            rowValues.add(detail.getLabel());
                            rowValues.add(detail.getDescription());
                            this._htmlUtils.addRow(rowValues, false, this.getRowProperties());
                        }
                    }
                    else // no details found; therefore, report the lack of description found
                    {
                        // The resource string is the format pattern, and the alert id is its only
                        // argument.
                        String htmlEscapedAlertDescription = String.format(ResourceString.Alerts_NoAlertDetailsFound.toString(), alert.getAlertID());
                        List<String> rowValues = Arrays.asList(htmlEscapedAlertDescription);
                        this._htmlUtils.addRow(rowValues, false, this.getRowProperties());
                    }

                    sb.append(this._htmlUtils.finishTable());
                    // A line break separates consecutive alert tables.
                    sb.append("<br>");
                }
            }

            return sb.toString();
        }

        private String getClearAlertLinkHTML(int alertID)
        {
            // The link data is only the alert id as text, which buildContent parses back to find
            // the alert: id 42 gives link data "42".
            return HtmlUtils.createLink(String.valueOf(alertID), ResourceString.Alerts_ClearAlert.toString());
        }

        private HtmlPropertyBag getTableProperties()
        {
            // Built once: frame, padding and spacing from their getters become HTML attributes,
            // while font size, width and background colour become style properties.
            if (this._tableProperties == null)
            {
                this._tableProperties = new HtmlPropertyBag();
                this._tableProperties.addHtmlProperty(getFrameProperty());
                this._tableProperties.addHtmlProperty(getCellPaddingProperty());
                this._tableProperties.addHtmlProperty(getCellSpacingProperty());
                this._tableProperties.addStyleProperty(getFontSizeProperty());
                this._tableProperties.addStyleProperty(getWidthProperty());
                this._tableProperties.addStyleProperty(getBackgroundColorProperty());
            }

            return _tableProperties;
        }

        private HtmlPropertyBag getFirstRowProperties()
        {
            if (this._firstRowProperties == null)
            {
                this._firstRowProperties = new HtmlPropertyBag();
                this._firstRowProperties.addHtmlProperty(this.getCSSInfoClassProperty());
            }

            return this._firstRowProperties;
        }
        
        /**
         * Detail rows get a rowspan of 2 and the "info" CSS class. The bag is built once and
         * shared by every detail and fallback row.
         */
        private HtmlPropertyBag getRowProperties()
        {
            if (this._rowProperties == null)
            {
                this._rowProperties = new HtmlPropertyBag();
                this._rowProperties.addHtmlProperty(getRowSpanProperty());
                this._rowProperties.addHtmlProperty(this.getCSSInfoClassProperty());
            }
            return this._rowProperties;
        }        

        /**
         * Like every getter below, this creates its value on the first call and returns that same
         * instance afterwards, so bags and columns share one object.
         */
        private HtmlPropertyValue getLargeCellWidthProperty()
        {
            if (this._largeCellWidthProperty == null)
            {
                this._largeCellWidthProperty = new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.LargeCellWidth);
            }

            return this._largeCellWidthProperty;
        }

        private HtmlPropertyValue getBoldProperty()
        {
            if (this._boldProperty == null)
            {
                this._boldProperty = new HtmlPropertyValue(StyleProperty.FontWeight, HtmlStyleValue.Bold);
            }

            return this._boldProperty;
        }

        private HtmlPropertyValue getFrameProperty()
        {
            if (this._frameProperty == null)
            {
                this._frameProperty = new HtmlPropertyValue(HtmlProperty.Frame, "Border");
            }

            return this._frameProperty;
        }

        private HtmlPropertyValue getCellPaddingProperty()
        {
            if (this._cellPaddingProperty == null)
            {
                this._cellPaddingProperty = new HtmlPropertyValue(HtmlProperty.CellPadding, "3");
            }

            return this._cellPaddingProperty;
        }

        private HtmlPropertyValue getCellSpacingProperty()
        {
            if (this._cellSpacingProperty == null)
            {
                this._cellSpacingProperty = new HtmlPropertyValue(HtmlProperty.CellPadding, "3");
            }

            return this._cellSpacingProperty;
        }

        private HtmlPropertyValue getFontSizeProperty()
        {
            if (this._fontSizeProperty == null)
            {
                this._fontSizeProperty = new HtmlPropertyValue(StyleProperty.FontSize, HtmlStyleValue.TextSize70);
            }

            return this._fontSizeProperty;
        }

        private HtmlPropertyValue getWidthProperty()
        {
            if (this._widthProperty == null)
            {
                this._widthProperty = new HtmlPropertyValue(StyleProperty.Width, HtmlStyleValue.StandardTableDimension);
            }

            return this._widthProperty;
        }

        private HtmlPropertyValue getBackgroundColorProperty()
        {
            if (this._backgroundColorProperty == null)
            {
                this._backgroundColorProperty = new HtmlPropertyValue(StyleProperty.BackgroundColor, HtmlStyleValue.VeryLightGray);
            }

            return this._backgroundColorProperty;
        }
        
        private HtmlPropertyValue getRowSpanProperty()
        {
            if (this._rowSpanProperty == null)
            {
                this._rowSpanProperty = new HtmlPropertyValue(HtmlProperty.RowSpan, "2");
            }

            return this._rowSpanProperty;
        }
        
        private HtmlPropertyValue getCSSInfoClassProperty()
        {
            if (this._cssInfoClass == null)
            {
                this._cssInfoClass = new HtmlPropertyValue(HtmlProperty.CssClass, "info");
            }

            return this._cssInfoClass;
        }
        
        /**
         * Linear search that returns the first alert with this id, or null when none matches; in
         * that case buildContent clears nothing.
         */
        private MobileAlerts getAlertFromID(final int alertID)
        {
            // iterate to find the alert which matches the link data provided by caller
            for (MobileAlerts a: this._alerts)
            {
                if (a.getAlertID().intValue() == alertID)
                    return a;
            }

            return null;
        }
    }
}
