/*
 * Holds a mutable record of 14 fields: a name, an address block with phone and fax, Integer
 * identifiers and Character flags. Each String setter passes the field name, its limit and the
 * actual length to checkLength before assigning, skips that check for null, and then calls
 * updateLWState. The no-argument constructor leaves all fields null; the full constructor assigns
 * directly and skips both the checks and updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PhysicianOfficesPrimary extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private Character _active;
  public Character getactive(){return _active;}
  public void setactive(Character active){ _active = active;updateLWState();}

  private String _address;
  public String getaddress(){return _address;}
  public void setaddress(String address){ if (address != null) checkLength("address", 100,address.length());_address = address;updateLWState();}

  private String _city;
  public String getcity(){return _city;}
  public void setcity(String city){ if (city != null) checkLength("city", 50,city.length());_city = city;updateLWState();}

  private String _fax;
  public String getfax(){return _fax;}
  public void setfax(String fax){ if (fax != null) checkLength("fax", 25,fax.length());_fax = fax;updateLWState();}

  private String _firstname;
  public String getfirstname(){return _firstname;}
  public void setfirstname(String firstname){ if (firstname != null) checkLength("firstname", 50,firstname.length());_firstname = firstname;updateLWState();}

  private Character _groupType;
  public Character getgroupType(){return _groupType;}
  public void setgroupType(Character groupType){ _groupType = groupType;updateLWState();}

  private String _lastname;
  public String getlastname(){return _lastname;}
  public void setlastname(String lastname){ if (lastname != null) checkLength("lastname", 50,lastname.length());_lastname = lastname;updateLWState();}

  private Integer _locid;
  public Integer getlocid(){return _locid;}
  public void setlocid(Integer locid){ _locid = locid;updateLWState();}

  private String _phone;
  public String getphone(){return _phone;}
  public void setphone(String phone){ if (phone != null) checkLength("phone", 25,phone.length());_phone = phone;updateLWState();}

  private Integer _poid;
  public Integer getpoid(){return _poid;}
  public void setpoid(Integer poid){ _poid = poid;updateLWState();}

  private Integer _spid;
  public Integer getspid(){return _spid;}
  public void setspid(Integer spid){ _spid = spid;updateLWState();}

  private String _state;
  public String getstate(){return _state;}
  /**
   * State allows at most 2 characters, so "TX" passes as ("state", 2, 2), while a spelled-out
   * "Texas" reaches checkLength with length 5.
   */
  public void setstate(String state){ if (state != null) checkLength("state", 2,state.length());_state = state;updateLWState();}

  private String _zip;
  public String getzip(){return _zip;}
  /**
   * Zip allows 10 characters, which is room for five digits, a hyphen and four more: "12345-6789"
   * is exactly 10.
   */
  public void setzip(String zip){ if (zip != null) checkLength("zip", 10,zip.length());_zip = zip;updateLWState();}

  
  public PhysicianOfficesPrimary()
  {
    super();

  }
  /**
   * Arguments follow the field order and are stored unchecked, so a value longer than its setter
   * limit, such as a 3-letter state, is accepted here; only the setters apply the limits.
   */
  public PhysicianOfficesPrimary(final Integer ROWID,final Character active,final String address,final String city,final String fax,final String firstname,final Character groupType,final String lastname,final Integer locid,final String phone,final Integer poid,final Integer spid,final String state,final String zip)
  {
    super();
    _ROWID = ROWID;
    _active = active;
    _address = address;
    _city = city;
    _fax = fax;
    _firstname = firstname;
    _groupType = groupType;
    _lastname = lastname;
    _locid = locid;
    _phone = phone;
    _poid = poid;
    _spid = spid;
    _state = state;
    _zip = zip;

  }
  
}
