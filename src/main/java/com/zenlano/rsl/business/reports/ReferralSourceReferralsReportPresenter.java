package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLWebBasePresenter;

public class ReferralSourceReferralsReportPresenter extends RSLWebBasePresenter {

	private char _timeFrame;
	private char _refType;
	
	public ReferralSourceReferralsReportPresenter(RslState pcstate, int spid, String serviceName) {
		super(pcstate);

	}
	
	/**
	 *  t and rt are the timeframe and referraltype respectively
	 */
	public ReferralSourceReferralsReportPresenter(RslState pcstate, char t, char rt) {
		super(pcstate);
		_timeFrame = t;
		_refType = rt;
	}

	@Override
	public void onCreated(IBaseView baseView) {
		super.onCreated(baseView);
		
		showReport();
	}
	
	private void showReport()
	{
		if (getCurrentPage() == null){
			start(new ReferralSourceReferralsReportHtmlPageInternal(_pcstate, _timeFrame, _refType));
		}else{
			goToCurrentPage();
		}
	}
	
	
	public static class ReferralSourceReferralsReportHtmlPageInternal extends HtmlPage{
		RslState _pcstate = null;
		private char _timeFrame = '\u0000';
		private char _refType = '\u0000';
		
		
		public ReferralSourceReferralsReportHtmlPageInternal(RslState pcstate,char t, char rt){
			_pcstate = pcstate;
			_timeFrame = t;
			_refType = rt;
		}
		
		public String getAsLI(String data){
			String htmlString = String.format("<LI>%s</LI>", data);
			return htmlString;
		}
		private String buildReferralSourceReferralsReport(char timeFrame,char refType){
			String title = getTitle(timeFrame);
			String refTypeString  = getRefTypeDescription(refType);
			String htmlstring = buildPageTitle(title +" " +refTypeString,"");
			htmlstring = htmlstring + "<div>";  
			return htmlstring;
		}
		
		private String getTitle(char timeFrame){
			String title = "";
			switch(timeFrame){
			        case 'M':
			        	title = "Month to Date";break;
			        case 'L':
			        	title = "Last Month";break;
			        case 'B':
			        	title = "Last 6 Months";
			        	break;
			        default:title = "Invalid Time Frame !!";break;
			}
			return title;
		}
		
		private String getRefTypeDescription(char refType) {
			char refTypeChar = refType;
			String description;
			switch(refTypeChar){
			    case 'A':
			    	description =  "ADMITS"; break;
			    case 'N':
			    	description =  "NON-ADMITS"; break;
			    case 'R':
			    	description =  "REFERRALS"; break;
			    case 'H':
			    	description =  "HOSPITAL HOLD"; break;
			    case 'P':
			    	description =  "PENDING"; break;
			    case 'D':
			    	description =  "DISCHARGE"; break;
			    default:
			    	description =  "Unknown Referral Type";break;
			}		
			return description;
		}
			
		@Override
		public String buildContent(String url) {
			return buildReferralSourceReferralsReport(_timeFrame, _refType);
		}
	
	}

}
