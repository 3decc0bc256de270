/*
 * Holds an address row as a mutable final class on LWBase: ids, street address, city, state, zip
 * and a latitude/longitude pair. Each string setter calls checkLength with a column name and a
 * maximum before storing its value. Every setter calls updateLWState after the assignment, and the
 * full constructor skips both steps.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class AddressUpdates extends LWBase
{
  private Long     _ROWID;
  private Integer _acid;
  private String     _address;
  private String     _city;
  private Integer _faid;
  private Double     _latitude;
  private Double     _longitude;
  private Integer _poid;
  private String     _state;
  private String     _zip;

  
  public AddressUpdates(){}

  public AddressUpdates(Long rOWID,
    Integer acid,
    String address,
    String city,
    Integer faid,
    Double latitude,
    Double longitude,
    Integer poid,
    String state,
    String zip)
  {
    _ROWID = rOWID;
    _acid = acid;
    _address = address;
    _city = city;
    _faid = faid;
    _latitude = latitude;
    _longitude = longitude;
    _poid = poid;
    _state = state;
    _zip = zip;
  }

  public Long getROWID() 
  {
	  return _ROWID;
  }
  
  public void setROWID(Long rOWID)
  {
    _ROWID = rOWID;
    this.updateLWState();
  }
  public Integer getAcid() 
  {
	  return _acid;
  }
  
  public void setAcid(Integer acid)
  {
    _acid = acid;
    this.updateLWState();
  }
  public String getaddress() 
  {
	  return _address;
  }
  
  public void setaddress(String address)
  {
    // The check runs before the assignment, so if checkLength throws for a value over 100
    // characters, the old address is kept. Other classes here guard against null and pass a
    // length, but this one passes the string itself, which leaves null handling to checkLength.
    this.checkLength("address", 100, address);
    _address = address;
    this.updateLWState();
  }
  public String getcity() 
  {
	  return _city;
  }
  
  public void setcity(String city)
  {
    this.checkLength("city", 50, city);
    _city = city;
    this.updateLWState();
  }
  public Integer getfaid() 
  {
	  return _faid;
  }
  
  public void setfaid(Integer faid)
  {
    _faid = faid;
    this.updateLWState();
  }
  public Double getlatitude() 
  {
	  return _latitude;
  }
  
  public void setlatitude(Double latitude)
  {
    _latitude = latitude;
    this.updateLWState();
  }
  public Double getlongitude() 
  {
	  return _longitude;
  }
  
  public void setlongitude(Double longitude)
  {
    _longitude = longitude;
    this.updateLWState();
  }
  public Integer getpoid() 
  {
	  return _poid;
  }
  
  public void setpoid(Integer poid)
  {
    _poid = poid;
    this.updateLWState();
  }
  public String getstate() 
  {
	  return _state;
  }
  
  public void setstate(String state)
  {
    // With a limit of 2, "CA" passes the length check while "Cal" exceeds it.
    this.checkLength("state", 2, state);
    _state = state;
    this.updateLWState();
  }
  public String getzip() 
  {
	  return _zip;
  }
  
  public void setzip(String zip)
  {
    this.checkLength("zip", 10, zip);
    _zip = zip;
    this.updateLWState();
  }

}
