/*
 * Holds one coordinator record on LWBase: ids, address parts, names, a home branch, a device flag,
 * a default service line, a worker id and a latitude/longitude pair. Each string setter checks
 * length only when the value is non-null, passing the length to checkLength, and then assigns the
 * value and calls updateLWState. needsGPSReading looks at the stored coordinates to tell a caller
 * whether a position is still missing. The full constructor assigns all fourteen fields directly,
 * with no length checks.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class AdmissionCoordinator extends LWBase
{
  private Integer _ROWID;
  private Integer _acid;
  private String     _city;
  private Integer _defaultserviceline;
  private String     _fullname;
  private String     _acname;
  private Character     _acondevice;
  private String     _homebranch;
  private String     _state;
  private String     _street;
  private Integer _workerid;
  private String     _zip;
  
  private Double _latitude;
  private Double _longitude;
  
  public AdmissionCoordinator(){}

  /**
   * This constructor skips the setter limits, so a value longer than a limit, such as a
   * 4-character homeBranch, can still be stored this way.
   */
  public AdmissionCoordinator(Integer rOWID,
    Integer acid,
    String city,
    Integer defaultServiceLine,
    String fullName,
    String acName,
    Character acOnDevice,
    String homeBranch,
    String state,
    String street,
    Integer workerid,
    String zip,
    Double latitude,
    Double longitude)
  {
    _ROWID = rOWID;
    _acid = acid;
    _city = city;
    _defaultserviceline = defaultServiceLine;
    _fullname = fullName;
    _acname = acName;
    _acondevice = acOnDevice;
    _homebranch = homeBranch;
    _state = state;
    _street = street;
    _workerid = workerid;
    _zip = zip;
    _latitude = latitude;
    _longitude = longitude;
  }

  public Integer getROWID() 
  {
	  return _ROWID;
  }
  
  public void setROWID(Integer rOWID)
  {
    _ROWID = rOWID;
    this.updateLWState();
  }
  public Integer getacid() 
  {
	  return _acid;
  }
  
  public void setacid(Integer acid)
  {
    _acid = acid;
    this.updateLWState();
  }
  public String getcity() 
  {
	  return _city;
  }
  
  public void setcity(String city)
  {
	  // The null guard lets null clear the field. Without it, city.length() would throw
	  // NullPointerException on null.
	  if (city != null)
	  {
		  this.checkLength("city", 50, city.length());
	  }
    _city = city;
    this.updateLWState();
  }
  public Integer getdefaultserviceline() 
  {
	  return _defaultserviceline;
  }
  
  public void setdefaultserviceline(Integer defaultServiceLine)
  {
    _defaultserviceline = defaultServiceLine;
    this.updateLWState();
  }
  public String getfullname() 
  {
	  return _fullname;
  }
  
  public void setfullname(String fullName)
  {
	  if (fullName != null)
	  {
		  // fullname allows 110 characters, more than the 50 allowed for acname and city.
		  this.checkLength("fullname", 110, fullName.length());
	  }
    _fullname = fullName;
    this.updateLWState();
  }
  public String getacname() 
  {
	  return _acname;
  }
  
  public void setacname(String acName)
  {
	  if (acName != null)
	  {
		  this.checkLength("acname", 50, acName.length());
	  }	  
    _acname = acName;
    this.updateLWState();
  }
  public Character getacondevice() 
  {
	  return _acondevice;
  }
  
  public void setacondevice(Character acOnDevice)
  {
    _acondevice = acOnDevice;
    this.updateLWState();
  }
  public String gethomebranch() 
  {
	  return _homebranch;
  }
  
  public void sethomebranch(String homeBranch)
  {
	  if (homeBranch != null)
	  {
		  // With a limit of 3, "ABC" passes while "ABCD" exceeds it.
		  this.checkLength("homebranch", 3, homeBranch.length());
	  }
    _homebranch = homeBranch;
    this.updateLWState();
  }
  public String getstate() 
  {
	  return _state;
  }
  
  public void setstate(String state)
  {
	  if (state != null)
	  {
		  this.checkLength("state", 2, state.length());
	  }
    _state = state;
    this.updateLWState();
  }
  public String getstreet() 
  {
	  return _street;
  }
  
  public void setstreet(String street)
  {
	  if (street != null)
	  {
		  this.checkLength("street", 100, street.length());
	  }
    _street = street;
    this.updateLWState();
  }
  public Integer getworkerid() 
  {
	  return _workerid;
  }
  
  public void setworkerid(Integer workerid)
  {
    _workerid = workerid;
    this.updateLWState();
  }
  public String getzip() 
  {
	  return _zip;
  }
  
  public void setzip(String zip)
  {
	  if (zip != null)
	  {
		  this.checkLength("zip", 10, zip.length());
	  }
    _zip = zip;
    this.updateLWState();
  }

  public Double getLatitude()
  {
    return _latitude;
  }
  
  public void setLatitude(Double latitude)
  {
    _latitude = latitude;
  }

  public Double getLongitude()
  {
    return _longitude;
  }
  
  public void setLongitude(Double longitude)
  {
    _longitude = longitude;
  }
  
  /**
   * True when no usable coordinates are stored: either value is null, or both are 0.
   */
  public boolean needsGPSReading()
  {
    // The null tests must come first. The later == 0.0 comparisons unbox the Doubles, and
    // short-circuiting keeps a null from reaching them. For example, (0.0, 0.0) gives true, (0.0,
    // 12.5) gives false because only both values at zero count as missing, and (null, 12.5) gives
    // true.
    return (_latitude == null || _longitude == null || (_latitude == 0.0 && _longitude == 0.0));
  }
  
}
