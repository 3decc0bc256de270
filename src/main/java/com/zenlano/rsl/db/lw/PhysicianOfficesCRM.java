/*
 * Holds a mutable record of three values: an Integer ROWID, an Integer poid and a Character
 * priority. Each setter stores its value and then calls updateLWState, whereas the three-argument
 * constructor assigns the fields directly without that call.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PhysicianOfficesCRM extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private Integer _poid;
  public Integer getpoid(){return _poid;}
  public void setpoid(Integer poid){ _poid = poid;updateLWState();}

  private Character _priority;
  public Character getpriority(){return _priority;}
  public void setpriority(Character priority){ _priority = priority;updateLWState();}

  
  public PhysicianOfficesCRM()
  {
    super();

  }
  public PhysicianOfficesCRM(final Integer ROWID,final Integer poid,final Character priority)
  {
    super();
    _ROWID = ROWID;
    _poid = poid;
    _priority = priority;

  }
  
}
