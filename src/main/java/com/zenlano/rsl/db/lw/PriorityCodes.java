/*
 * Holds a mutable record of an Integer ROWID and two Character values, active and code. Each
 * setter assigns and then calls updateLWState, while the three-argument constructor assigns
 * without that call. No setter narrows which characters are accepted.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PriorityCodes extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private Character _active;
  public Character getactive(){return _active;}
  public void setactive(Character active){ _active = active;updateLWState();}

  private Character _code;
  public Character getcode(){return _code;}
  public void setcode(Character code){ _code = code;updateLWState();}

  
  public PriorityCodes()
  {
    super();

  }
  public PriorityCodes(final Integer ROWID,final Character active,final Character code)
  {
    super();
    _ROWID = ROWID;
    _active = active;
    _code = code;

  }
  
}
