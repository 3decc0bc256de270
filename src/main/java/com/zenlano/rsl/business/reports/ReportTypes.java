/*
 * Enumerates the report kinds, each with the label given to its constructor and returned by
 * getDisplayString for display.
 */
package com.zenlano.rsl.business.reports;

public enum ReportTypes 
{
	ActivitySummaryReport("Activity Summary")
	, CallActivityGuidanceReport("Call Activity Guidance")
	, SalesProgramReport("Sales Program")
	, ProviderLinkUsersReport("Provider Link Users")
	, UnsignedItemsReport("Unsigned Items")
	, ClearedAlertsReport("Cleared Alerts Report");

    private String _displayString;

    ReportTypes(String displayString)
    {
        _displayString = displayString;
    }

    public String getDisplayString()
    {
        return _displayString;
    }
}
