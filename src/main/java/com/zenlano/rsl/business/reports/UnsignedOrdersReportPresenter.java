/*
 * Web-style report shown as two pages: the first lists referral sources as links, and choosing one
 * opens a page of unsigned orders for that source. showReport starts the first page only when
 * there is no current page, and otherwise returns to the current one. The page classes are inner,
 * not static, so they reach the presenter's _db through UnsignedOrdersReportPresenter.this.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;

public class UnsignedOrdersReportPresenter extends RSLWebBasePresenter  {

	private static final String REPORT_NAME = "Unsigned Orders";
	/**
	 * -1 means unfiltered; the one-argument constructor keeps these defaults.
	 */
	private int _groupId = -1;
	private int _groupType = -1;
	
	public UnsignedOrdersReportPresenter(RslState pcstate) {
		super(pcstate);
	}
	
	public UnsignedOrdersReportPresenter(RslState pcstate,int groupId,int groupType) {
		super(pcstate);
		_groupId = groupId;
		_groupType = groupType;
	}
	
	@Override
	public void onCreated(IBaseView baseView) {
		super.onCreated(baseView);
		showReport();
	}
	
	
	private void showReport()
	{
		if (getCurrentPage() == null)
		{
			// The first page receives the presenter's group, but its buildContent draws only the
			// link list.
			start(new PhysicianListReportHtmlPage(_pcstate, _groupId, _groupType));
		}
		else
		{
			goToCurrentPage();
		}
	}
	
	/**
	 * First report page
	 */
	public class PhysicianListReportHtmlPage extends HtmlPage
	{
		RslState _pcstate = null;
		private int _groupId = -1;
		private int _groupType = -1;
		
		
		public PhysicianListReportHtmlPage(RslState pcstate, final int groupId, final int groupType)
		{
			_pcstate = pcstate;
			_groupId = groupId;
			_groupType = groupType;
		}
		
		public String getAsHtml(String contact)
		{
			final String htmlString = String.format("<LI>%s</LI>", contact);
			return htmlString;
		}
		
		public String buildUnsigedOrdersReport(){
			
			UnsignedOrdersReportHelper helper = new UnsignedOrdersReportHelper(UnsignedOrdersReportPresenter.this._db, _groupId, _groupType);
			String htmlstring = helper.buildUnsignedOrdersReport();
			
			return htmlstring;
		}
		
		@Override
		public String buildContent(String url)
		{
			// The first page's content is just the referral source link list, with no page title.
			UnsignedOrdersReportHelper helper = new UnsignedOrdersReportHelper(UnsignedOrdersReportPresenter.this._db, _groupId, _groupType);
			
			String htmlstring = "";
			
			htmlstring += helper.buildReferralSourceList();
			
			return htmlstring;
		}
		
		@Override
		public IHtmlPage loadChildPage(String url)
		{
			IHtmlPage page;
			// Child pages always get group type -1, so whether the detail query is filtered
			// depends on the id alone.
			final int groupType = -1;
			// The url is the clicked link's href: "-1" from the all-sources link yields the
			// unfiltered report, "42" yields orders filtered by 42, and an empty url yields no
			// child page.
			if (url.length() > 0)
			{
				Integer groupId = Integer.parseInt(url);
				if (groupId == null)
					groupId = 0;
				
				page = new UnsignedOrdersReportHtmlPage(_pcstate, groupId, groupType);
			}
			else
				page = null;
			
			return page;
		}
	}
	
	/**
	 * Unsigned orders detail page
	 */
	public class UnsignedOrdersReportHtmlPage extends HtmlPage
	{
		RslState _pcstate = null;
		private int _groupId = -1;
		private int _groupType = -1;
		
		public UnsignedOrdersReportHtmlPage(RslState pcstate, int groupId, int groupType)
		{
			_pcstate = pcstate;
			_groupId = groupId;
			_groupType = groupType;
		}
		
		public String getAsHtml(String contact)
		{
			final String htmlString = String.format("<LI>%s</LI>", contact);
			return htmlString;
		}
		
		public String buildUnsigedOrdersReport(){
			
			UnsignedOrdersReportHelper helper = new UnsignedOrdersReportHelper(UnsignedOrdersReportPresenter.this._db, _groupId, _groupType);
			String htmlstring = helper.buildUnsignedOrdersReport();
			
			return htmlstring;
		}
		
		@Override
		public String buildContent(String url)
		{
			UnsignedOrdersReportHelper helper = new UnsignedOrdersReportHelper(UnsignedOrdersReportPresenter.this._db, _groupId, _groupType);
			// The detail page is the "Unsigned Orders" title followed by the helper's order
			// tables.
			String htmlstring = buildPageTitle(REPORT_NAME, "");
			htmlstring += helper.buildUnsignedOrdersReport();
			
			return htmlstring;
		}
	}
	
}
