/*
 * Shows a given HTML page as a report: once the view is created it enables JavaScript, then starts
 * at that page or returns to the current page if one is already set.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;

public class GenericReportPresenter extends RSLWebBasePresenter
{
	
	private IHtmlPage _page;
	
	public GenericReportPresenter(RslState state, IHtmlPage page)
	{
		super(state);
		_page = page;
	}
	
	@Override
	public void onCreated(IBaseView uiControls)
	{
		super.onCreated(uiControls);
		setJavaScriptEnable();
		showReport();
	}
	
	private void showReport()
	{
		if (null == getCurrentPage())
			start(_page);
		else
			goToCurrentPage();
	}
}
