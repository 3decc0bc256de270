/*
 * Holds one branch row on LWBase: a row id plus city, code, name, state, street and zip strings.
 * Each setter skips the length check for null; otherwise it passes the length and a column limit
 * to checkLength, then assigns the value and calls updateLWState. The seven-argument constructor
 * assigns the fields directly, without any checks.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class Branches extends LWBase
{
  private Integer _ROWID;
  private String     _City;
  private String     _Code;
  private String     _Name;
  private String     _State;
  private String     _Street;
  private String     _Zip;

  
  public Branches(){}

  public Branches(Integer rOWID,
    String City,
    String Code,
    String Name,
    String State,
    String Street,
    String Zip)
  {
    _ROWID = rOWID;
    _City = City;
    _Code = Code;
    _Name = Name;
    _State = State;
    _Street = Street;
    _Zip = Zip;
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
  public String getCity() 
  {
	  return _City;
  }
  
  public void setCity(String City)
  {
    if (City != null)
    {
      // The check comes before the assignment, so if checkLength throws, the old city stays in
      // place.
      this.checkLength("City", 50, City.length());
    }
    _City = City;
    this.updateLWState();
  }
  public String getCode() 
  {
	  return _Code;
  }
  
  public void setCode(String Code)
  {
    if (Code != null)
    {
      // Code is limited to 3 characters, the same limit AdmissionCoordinator applies to
      // homebranch.
      this.checkLength("Code", 3, Code.length());
    }
    _Code = Code;
    this.updateLWState();
  }
  public String getName() 
  {
	  return _Name;
  }
  
  public void setName(String Name)
  {
    if (Name != null)
    {
      this.checkLength("Name", 100, Name.length());
    }
    _Name = Name;
    this.updateLWState();
  }
  public String getState() 
  {
	  return _State;
  }
  
  public void setState(String State)
  {
    if (State != null)
    {
      this.checkLength("State", 2, State.length());
    }
    _State = State;
    this.updateLWState();
  }
  public String getStreet() 
  {
	  return _Street;
  }
  
  public void setStreet(String Street)
  {
    if (Street != null)
    {
      this.checkLength("Street", 100, Street.length());
    }
    _Street = Street;
    this.updateLWState();
  }
  public String getZip() 
  {
	  return _Zip;
  }
  
  public void setZip(String Zip)
  {
    if (Zip != null)
    {
      this.checkLength("Zip", 10, Zip.length());
    }
    _Zip = Zip;
    this.updateLWState();
  }

}
