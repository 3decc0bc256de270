/*
 * Holds a mutable name-value pair with an Integer ROWID, with the same fields, limits and setter
 * pattern as RSLEnvironment: checkLength runs before assignment for non-null strings, then
 * updateLWState is called.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class RSLEnvironmentBase extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private String _value;
  public String getvalue(){return _value;}
  public void setvalue(String value){ if (value != null) checkLength("value", 500,value.length());_value = value;updateLWState();}

  private String _variablename;
  public String getvariablename(){return _variablename;}
  public void setvariablename(String variablename){ if (variablename != null) checkLength("variablename", 255,variablename.length());_variablename = variablename;updateLWState();}

  
  public RSLEnvironmentBase()
  {
    super();

  }
  /**
   * Assigns ROWID, value and variablename directly, so neither the 500-character nor the
   * 255-character limit is applied here.
   */
  public RSLEnvironmentBase(final Integer ROWID,final String value,final String variablename)
  {
    super();
    _ROWID = ROWID;
    _value = value;
    _variablename = variablename;

  }
  
}
