/*
 * Holds one read-only record of 22 values, each set once by the single constructor and read
 * through a getter that has no matching setter. The class is final and every field is final, so an
 * instance cannot change after construction. Unlike the mutable records in this package, it never
 * calls checkLength or updateLWState, so no length limit is applied to any of its strings.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class PhysicianOfficesCAG extends LWBase
{

  /**
   * This is the only Long field in the class; all the other whole-number fields are Integer.
   */
  private final Long _POCAG_ROWID;
  public Long getPOCAG_ROWID(){return _POCAG_ROWID;}

  private final Integer _acpid;
  public Integer getacpid(){return _acpid;}

  private final Integer _CurrentMarketShare;
  public Integer getCurrentMarketShare(){return _CurrentMarketShare;}

  private final Integer _DecileRank;
  public Integer getDecileRank(){return _DecileRank;}

  private final Integer _DesiredMarketShare;
  public Integer getDesiredMarketShare(){return _DesiredMarketShare;}

  private final Integer _ExpectedCalls;
  public Integer getExpectedCalls(){return _ExpectedCalls;}

  /**
   * This is kept apart from PO_poid below: the two are separate constructor arguments and are
   * never compared here, so a caller may pass values that differ.
   */
  private final Integer _POCAG_poid;
  public Integer getPOCAG_poid(){return _POCAG_poid;}

  private final Integer _PotentialAnnualAdmits;
  public Integer getPotentialAnnualAdmits(){return _PotentialAnnualAdmits;}

  private final Character _priority;
  public Character getpriority(){return _priority;}

  private final Integer _sortorder;
  public Integer getsortorder(){return _sortorder;}

  private final String _address;
  public String getaddress(){return _address;}

  private final String _city;
  public String getcity(){return _city;}

  private final String _fax;
  public String getfax(){return _fax;}

  private final String _firstname;
  public String getfirstname(){return _firstname;}

  private final String _lastname;
  public String getlastname(){return _lastname;}

  private final Double _latitude;
  public Double getlatitude(){return _latitude;}

  private final Integer _phid;
  public Integer getphid(){return _phid;}

  private final String _phone;
  public String getphone(){return _phone;}

  private final Integer _PO_poid;
  public Integer getPO_poid(){return _PO_poid;}

  private final Integer _spid;
  public Integer getspid(){return _spid;}

  private final String _state;
  public String getstate(){return _state;}

  private final String _zip;
  public String getzip(){return _zip;}

  
  /**
   * Arguments map one to one, in order, onto the fields above, and each value, including null, is
   * stored as given. Positions two to eight are seven Integers in a row, acpid through
   * PotentialAnnualAdmits, so swapping two of them still compiles and silently stores the values
   * in the wrong fields.
   */
  public PhysicianOfficesCAG(final Long POCAG_ROWID,final Integer acpid,final Integer CurrentMarketShare,final Integer DecileRank,final Integer DesiredMarketShare,final Integer ExpectedCalls,final Integer POCAG_poid,final Integer PotentialAnnualAdmits,final Character priority,final Integer sortorder,final String address,final String city,final String fax,final String firstname,final String lastname,final Double latitude,final Integer phid,final String phone,final Integer PO_poid,final Integer spid,final String state,final String zip)
  {
    super();
    _POCAG_ROWID = POCAG_ROWID;
    _acpid = acpid;
    _CurrentMarketShare = CurrentMarketShare;
    _DecileRank = DecileRank;
    _DesiredMarketShare = DesiredMarketShare;
    _ExpectedCalls = ExpectedCalls;
    _POCAG_poid = POCAG_poid;
    _PotentialAnnualAdmits = PotentialAnnualAdmits;
    _priority = priority;
    _sortorder = sortorder;
    _address = address;
    _city = city;
    _fax = fax;
    _firstname = firstname;
    _lastname = lastname;
    _latitude = latitude;
    _phid = phid;
    _phone = phone;
    _PO_poid = PO_poid;
    _spid = spid;
    _state = state;
    _zip = zip;

  }

  
}
