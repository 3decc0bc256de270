/*
 * Holds a mutable name-value pair with an Integer ROWID. Both String setters call checkLength
 * before assigning, skipping it for null, and then call updateLWState; the three-argument
 * constructor bypasses both.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class RSLEnvironment extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private String _value;
  public String getvalue(){return _value;}
  /**
   * The value may be up to 500 characters, roughly twice the 255 allowed for the variable name.
   */
  public void setvalue(String value){ if (value != null) checkLength("value", 500,value.length());_value = value;updateLWState();}

  private String _variablename;
  public String getvariablename(){return _variablename;}
  public void setvariablename(String variablename){ if (variablename != null) checkLength("variablename", 255,variablename.length());_variablename = variablename;updateLWState();}

  
  public RSLEnvironment()
  {
    super();

  }
  public RSLEnvironment(final Integer ROWID,final String value,final String variablename)
  {
    super();
    _ROWID = ROWID;
    _value = value;
    _variablename = variablename;

  }
  
}
