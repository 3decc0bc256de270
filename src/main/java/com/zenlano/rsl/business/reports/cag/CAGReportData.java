/*
 * Holds one row of CAG report figures: identity fields, admit and call counts, progress
 * percentages, market shares, and expected or budgeted amounts. The constructor sets every counter
 * and share to zero so callers can accumulate with the add methods. The priority code, decile
 * rank, referral source count, IDs, name and address stay null until they are set. Values stored
 * as Double are returned by their getters rounded to an Integer, while getRawExpectedAnnualAdmits
 * gives the unrounded total. The add methods treat a null stored total as zero and ignore a null
 * argument.
 */
package com.zenlano.rsl.business.reports.cag;

import com.zenlano.rsl.interfaces.constants.GroupType;

public class CAGReportData 
{
	private Character _priorityCode;	
	private Integer _decileRank;
	private Integer _numOfReferralSources;
	private Integer _physicianOfficeID;
	private Integer _physicianID;
	private String  _referralSourceAddress;
	private String  _referralSourceName;
	/**
	 * This field is assigned only in the constructor, so getGroupType returns PhysicianOffice for
	 * every instance.
	 */
	private GroupType _groupType;
	/**
	 * The Double fields keep fractional totals, and their getters round only when a value is read,
	 * so accumulation loses no precision.
	 */
	private Double  _desiredMarketShare;
	private Double  _currentMarketShare;
	private Integer _admitsMTD;
	private Integer _admitsYTD;
	private Double  _admitProgressMTD;
	private Double  _admitProgressYTD;
	private Integer _potentialAnnualAdmits;
	private Double _expectedAnnualAdmits;
	private Double  _budgetedAdmitsPerMonth;
	private Integer _callsMTD;
	private Integer _callsYTD;
	private Double  _callProgressMTD;
	private Double  _callProgressYTD;
	private Integer _expectedCallsPerMonth;
	
	public CAGReportData()
	{
		_groupType = GroupType.PhysicianOffice;
		_desiredMarketShare = 0.0;
		_currentMarketShare = 0.0;
		_admitsMTD = 0;
		_admitsYTD = 0;
		_admitProgressMTD  = 0.0;
		_admitProgressYTD  = 0.0;
		_potentialAnnualAdmits = 0;
		_expectedAnnualAdmits = 0.0;
		_budgetedAdmitsPerMonth = 0.0;
		_callsMTD = 0;
		_callsYTD = 0;
		_callProgressMTD  = 0.0;
		_callProgressYTD  = 0.0;
		_expectedCallsPerMonth = 0;
	}

	public Character getPriorityCode() 
	{
		return _priorityCode;
	}

	public void setPriorityCode(Character priorityCode) 
	{
		this._priorityCode = priorityCode;
	}

	public Integer getDecileRank() 
	{
		return _decileRank;
	}

	public void setDecileRank(Integer decileRank) 
	{
		this._decileRank = decileRank;
	}

	public Integer getNumOfReferralSources() 
	{
		return _numOfReferralSources;
	}

	public void setNumOfReferralSources(Integer numOfReferralSources) 
	{
		this._numOfReferralSources = numOfReferralSources;
	}
	
	/**
	 * A null count starts at zero, so the first call yields 1.
	 */
	public void addOneToNumReferralSources()
	{
		if (_numOfReferralSources == null)
		{
			_numOfReferralSources = 0;
		}
		
		_numOfReferralSources = _numOfReferralSources + 1;
	}

	public void setPhysicianOfficeID(Integer officeID)
	{
		_physicianOfficeID = officeID;
	}
	
	public Integer getPhysicianOfficeID()
	{
		return _physicianOfficeID;
	}
	
	public void setPhysicianID(Integer physicianID)
	{
		_physicianID = physicianID;
	}
	
	public Integer getPhysicianID()
	{
		return _physicianID;
	}

	public String getReferralSourceName() 
	{
		return _referralSourceName;
	}

	public void setReferralSourceName(String referralSourceName) 
	{
		this._referralSourceName = referralSourceName;
	}
	
	public String getReferralSourceAddress() 
	{
		return _referralSourceAddress;
	}

	public void setReferralSourceAddress(String referralSourceCity) 
	{
		this._referralSourceAddress = referralSourceCity;
	}

	public Integer getAdmitProgressMTD() 
	{
		// Math.round rounds half up, so 87.5 gives 88 and -0.5 gives 0. If null was stored through
		// the setter, the unboxing here throws NullPointerException.
		return (int) Math.round(_admitProgressMTD);
	}

	public void setAdmitProgressMTD(Double admitProgressMTD) 
	{
		this._admitProgressMTD = admitProgressMTD;
	}

	public Integer getCallProgressMTD()
	{
		return (int) Math.round(_callProgressMTD);
	}

	public void setCallProgressMTD(Double callProgressMTD) 
	{
		this._callProgressMTD = callProgressMTD;
	}	
	
	public Integer getAdmitProgressYTD() 
	{
		return (int) Math.round(_admitProgressYTD);
	}

	public void setAdmitProgressYTD(Double admitProgressYTD) 
	{
		this._admitProgressYTD = admitProgressYTD;
	}

	public Integer getCallProgressYTD()
	{
		return (int) Math.round(_callProgressYTD);
	}

	public void setCallProgressYTD(Double callProgressYTD) 
	{
		this._callProgressYTD = callProgressYTD;
	}	
	
	public Integer getDesiredMarketShare() 
	{
		return (int) Math.round(_desiredMarketShare);
	}

	public void setDesiredMarketShare(Double desiredMarketShare) 
	{
		this._desiredMarketShare = desiredMarketShare;
	}
	
	public void addDesiredMarketShare(Double desiredMarketShare) 
	{
		// A null total is reset to 0.0 even when the argument is null, so a call with null still
		// leaves a usable zero.
		if (_desiredMarketShare == null)
		{
			_desiredMarketShare = 0.0;
		}
		if (desiredMarketShare == null)
			return;
		
		// Adding 12.4 to a total of 30.3 stores 42.7, and getDesiredMarketShare then returns 43.
		this._desiredMarketShare = _desiredMarketShare + desiredMarketShare;
	}	

	public Integer getCurrentMarketShare() 
	{
		return (int) Math.round(_currentMarketShare);
	}

	public void setCurrentMarketShare(Double currentMarketShare) 
	{
		this._currentMarketShare = currentMarketShare;
	}
	
	public void addCurrentMarketShare(Double currentMarketShare) 
	{
		if (_currentMarketShare == null)
		{
			_currentMarketShare = 0.0;
		}
		if (currentMarketShare == null)
			return;
			
		this._currentMarketShare = _currentMarketShare + currentMarketShare;
	}	

	public Integer getPotentialAnnualAdmits() 
	{
		return _potentialAnnualAdmits;
	}

	public void setPotentialAnnualAdmits(Integer potentialAnnualAdmits) 
	{
		this._potentialAnnualAdmits = potentialAnnualAdmits;
	}

	public void addPotentialAnnualAdmits(Integer potentialAnnualAdmits) 
	{
		if (_potentialAnnualAdmits == null)
		{
			_potentialAnnualAdmits = 0;
		}		
		if (potentialAnnualAdmits == null)
			return;
		
		// Totals are integers here, so 3 added to 5 stores 8 with no rounding.
		this._potentialAnnualAdmits = _potentialAnnualAdmits + potentialAnnualAdmits;
	}	

	public Integer getExpectedAnnualAdmits() 
	{
		return (int) Math.round(_expectedAnnualAdmits);
	}
	
	/**
	 * This is the unrounded total. Adding 0.4 twice gives 0.8 here but 1 through
	 * getExpectedAnnualAdmits, while summing the rounded parts would give 0.
	 */
	public Double getRawExpectedAnnualAdmits()
	{
		return _expectedAnnualAdmits;
	}

	public void setExpectedAnnualAdmits(Double expectedAnnualAdmits) 
	{
		this._expectedAnnualAdmits = expectedAnnualAdmits;
	}
	
	public void addExpectedAnnualAdmits(Double expectedAnnualAdmits)
	{
		if (_expectedAnnualAdmits == null)
		{
			_expectedAnnualAdmits = 0.0;
		}
		if (expectedAnnualAdmits == null)
			return;
			
		this._expectedAnnualAdmits = this._expectedAnnualAdmits + expectedAnnualAdmits;
	} 

	/**
	 * This is rounded like the other Double getters, and fillRow prints the result as the expected
	 * admits per month.
	 */
	public Integer getBudgetedAdmitsPerMonth() 
	{
		return (int) Math.round(_budgetedAdmitsPerMonth);
	}	

	public void setBudgetedAdmitsPerMonth(Double budgetedAdmitsPerMonth) 
	{
		this._budgetedAdmitsPerMonth = budgetedAdmitsPerMonth;
	}	

	/**
	 * This value is stored as an Integer, so unlike the other expected amounts it is returned
	 * without rounding.
	 */
	public Integer getExpectedCallsPerMonth() 
	{
		return _expectedCallsPerMonth;
	}

	public void setExpectedCallsPerMonth(Integer expectedCallsPerMonth) 
	{
		this._expectedCallsPerMonth = expectedCallsPerMonth;
	}	
	
	public void addExpectedCallsPerMonth(Integer expectedCallsPerMonth) 
	{
		if (_expectedCallsPerMonth == null)
		{
			_expectedCallsPerMonth = 0;
		}
		if (expectedCallsPerMonth == null)
			return;
		
		// A null argument returns before this line, so the stored total is only ever zero or a
		// real sum.
		this._expectedCallsPerMonth = this._expectedCallsPerMonth + expectedCallsPerMonth;
	}	

	public Integer getAdmitsMTD() 
	{
		return _admitsMTD;
	}

	public void setAdmitsMTD(Integer admitsMTD) 
	{
		this._admitsMTD = admitsMTD;
	}

	public Integer getAdmitsYTD() 
	{
		return _admitsYTD;
	}

	public void setAdmitsYTD(Integer admitsYTD) 
	{
		this._admitsYTD = admitsYTD;
	}

	public Integer getCallsMTD() 
	{
		return _callsMTD;
	}

	public void setCallsMTD(Integer callsMTD) 
	{
		this._callsMTD = callsMTD;
	}

	public Integer getCallsYTD()
	{
		return _callsYTD;
	}

	public void setCallsYTD(Integer callsYTD)
	{
		this._callsYTD = callsYTD;
	}
	
	/**
	 * Returns the same field as getPhysicianOfficeID.
	 */
	public Integer getOfficeID()
	{
		return _physicianOfficeID;
	}
	
	public GroupType getGroupType()
	{
		return _groupType;
	}
}
