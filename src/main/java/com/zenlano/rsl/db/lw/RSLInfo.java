/*
 * Holds a mutable name-value pair with an Integer ROWID, shaped like RSLEnvironment but with no
 * checkLength call in either String setter, so value and variablename accept any length. Each
 * setter still calls updateLWState after assigning; the three-argument constructor does not.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class RSLInfo extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private String _value;
  public String getvalue(){return _value;}
  public void setvalue(String value){ _value = value;updateLWState();}

  private String _variablename;
  public String getvariablename(){return _variablename;}
  public void setvariablename(String variablename){ _variablename = variablename;updateLWState();}

  
  public RSLInfo()
  {
    super();

  }
  public RSLInfo(final Integer ROWID,final String value,final String variablename)
  {
    super();
    _ROWID = ROWID;
    _value = value;
    _variablename = variablename;

  }
  
}
