/*
 * Holds the criteria for a client episode search: two start-of-episode dates, two referral dates,
 * service lines, primary diagnoses, a referral source and name text. Values come in through the
 * constructor or the setters and are stored as given, with no range or order checks. isValid
 * reports whether any criterion is set, clearAll resets every one to null, and contain tests
 * whether a service line is among the selected ones by its id.
 */
package com.zenlano.rsl.business.clientsearch;

import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.lw.ServiceLines;

import java.util.List;

public class ClientSearchFilter
{
	private HDateTime _startOfEpisodeDateFrom;
	private HDateTime _startOfEpisodeDateTo;
	private HDateTime _referralDateFrom;
	private HDateTime _referralDateTo;
	private List<ServiceLines> _serviceLines;
	private List<Diagnoses> _primaryDiagnoses;
	private ReferralSourceSummary _referralSource;
	private String _clientNameSearchText;
	
	/**
	 * Every field stays null, so isValid returns false until a setter supplies a criterion.
	 */
	public ClientSearchFilter()
	{
		//nothing build
	}
	
	public ClientSearchFilter(HDateTime soeStartDateFrom,			
									HDateTime soeStartDateTo,				
									HDateTime referralDateFrom,				
									HDateTime referralDateTo,			
									List<ServiceLines> serviceLines,		
									List<Diagnoses> primaryDiagnoses,	
									ReferralSourceSummary referralSource,
									String clientNameSearchText
									)
	{
		// Each argument goes through its setter, so any later logic added to a setter also applies
		// here.
		this.setStartOfEpisodeDateFrom(soeStartDateFrom);
		this.setStartOfEpisodeDateTo(soeStartDateTo);
		this.setReferralDateFrom(referralDateFrom);
		this.setReferralDateTo(referralDateTo);
		this.setServiceLines(serviceLines);
		this.setPrimaryDiagnoses(primaryDiagnoses);
		this.setReferralSource(referralSource);
		this.setClientNameSearchText(clientNameSearchText);
	}
	
	/**
	 * @param soeDateFrom the soeDateFrom to set
	 */
	public void setStartOfEpisodeDateFrom(HDateTime soeDateFrom) {
		this._startOfEpisodeDateFrom = soeDateFrom;
	}
	/**
	 * @return the soeDateFrom
	 */
	public HDateTime getStartOfEpisodeDateFrom() {
		return _startOfEpisodeDateFrom;
	}
	
	/**
	 * @param soeDateTo the soeDateTo to set
	 */
	public void setStartOfEpisodeDateTo(HDateTime soeDateTo) {
		this._startOfEpisodeDateTo = soeDateTo;
	}
	/**
	 * @return the soeDateTo
	 */
	public HDateTime getStartOfEpisodeDateTo() {
		return _startOfEpisodeDateTo;
	}
	
	/**
	 * @param referralDateFrom the referralDateFrom to set
	 */
	public void setReferralDateFrom(HDateTime referralDateFrom) {
		this._referralDateFrom = referralDateFrom;
	}
	/**
	 * @return the referralDateFrom
	 */
	public HDateTime getReferralDateFrom() {
		return _referralDateFrom;
	}
	
	/**
	 * @param referralDateTo the referralDateTo to set
	 */
	public void setReferralDateTo(HDateTime referralDateTo) {
		this._referralDateTo = referralDateTo;
	}
	/**
	 * @return the referralDateTo
	 */
	public HDateTime getReferralDateTo() {
		return _referralDateTo;
	}
	
	/**
	 * @param serviceLines the serviceLines to set
	 */
	public void setServiceLines(List<ServiceLines> serviceLines) {
		// The list is kept by reference, so later changes to the caller's list show up in this
		// filter.
		this._serviceLines = serviceLines;
	}
	/**
	 * @return the serviceLines
	 */
	public List<ServiceLines> getServiceLines() {
		return _serviceLines;
	}
		
	/**
	 * @param primaryDiagnoses the primaryDiagnoses to set
	 */
	public void setPrimaryDiagnoses(List<Diagnoses> primaryDiagnoses) {
		this._primaryDiagnoses = primaryDiagnoses;
	}
	/**
	 * @return the primaryDiagnoses
	 */
	public List<Diagnoses> getPrimaryDiagnoses() {
		return _primaryDiagnoses;
	}
	
	/**
	 * @param referralSource the referralSource to set
	 */
	public void setReferralSource(ReferralSourceSummary referralSource) {
		this._referralSource = referralSource;
	}
	/**
	 * @return the referralSource
	 */
	public ReferralSourceSummary getReferralSource() {
		return _referralSource;
	}
	
	/**
	 * @param clientNameSearchText the clientNameSearchText to set
	 */
	public void setClientNameSearchText(String clientNameSearchText) {
		this._clientNameSearchText = clientNameSearchText;
	}
	/**
	 * @return the clientNameSearchText
	 */
	public String getClientNameSearchText() {
		return _clientNameSearchText;
	}
	
	/**
	 * Returns true at the first criterion that is set. One end of a date range is enough, so a
	 * filter with only a referral end date is valid. A list or text counts only when it is
	 * non-empty, so an empty service line list with nothing else set gives false.
	 */
	public boolean isValid()
	{
		if(_startOfEpisodeDateFrom != null)
			return true;
		else if(_startOfEpisodeDateTo != null)
			return true;
		else if(_referralDateFrom != null)
			return true;
		else if(_referralDateTo != null)
			return true;
		else if(!Utilities.isNullOrEmpty(_serviceLines))
			return true;
		else if(_primaryDiagnoses != null && _primaryDiagnoses.size() > 0)
			return true;
		else if(_referralSource != null)
			return true;
		else if(!Utilities.isNullOrEmpty(_clientNameSearchText))
			return true;
		else
			return false;
	}
	
	public void clearAll()
	{
		// Setting every field to null makes isValid return false until a new criterion is set.
		this._startOfEpisodeDateFrom = null;
		this._startOfEpisodeDateTo = null;
		this._referralDateFrom = null;
		this._referralDateTo = null;
		this._serviceLines = null;
		this._primaryDiagnoses = null;
		this._referralSource = null;
		this._clientNameSearchText = null;
	}
	
	/**
	 * Returns false when the selected list is null or empty. Otherwise serviceLine must not be
	 * null, since its id is read for each comparison.
	 */
	public boolean contain(final ServiceLines serviceLine)
	{
		boolean r = false;
		
		if(!Utilities.isNullOrEmpty(_serviceLines))
		{
			for(ServiceLines sl: _serviceLines)
			{
				// Ids are compared with equals, not object identity, so a separate object with the
				// same id still matches.
				if(sl.getslid().equals(serviceLine.getslid()))
				{
					r = true;
					// Stopping at the first match means duplicate entries in the list do not
					// change the result.
					break;
				}
			}
		}
		
		return r;
	}
}
