/*
 * Holds a mutable record of 20 fields: names, gender, phone, branch, two HDateTime dates and many
 * Integer identifiers. Each limited String setter first hands the field name, its limit and the
 * actual length to checkLength, skipping null, then assigns and calls updateLWState; ordserv has
 * no limit. The no-argument constructor leaves every field null, and the full constructor assigns
 * all 20 values directly without any check or updateLWState call.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class ReferralRequests extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private Integer _acid;
  public Integer getacid(){return _acid;}
  public void setacid(Integer acid){ _acid = acid;updateLWState();}

  private Character _active;
  public Character getactive(){return _active;}
  public void setactive(Character active){ _active = active;updateLWState();}

  private String _branch;
  public String getbranch(){return _branch;}
  /**
   * Branch is limited to 3 characters, the tightest limit in this class: "ABCD" is reported to
   * checkLength as ("branch", 3, 4).
   */
  public void setbranch(String branch){ if (branch != null) checkLength("branch", 3,branch.length());_branch = branch;updateLWState();}

  private HDateTime _dateofbirth;
  public HDateTime getdateofbirth(){return _dateofbirth;}
  /**
   * The HDateTime reference passed in is assigned with no range check, and null is accepted.
   */
  public void setdateofbirth(HDateTime dateofbirth){ _dateofbirth = dateofbirth;updateLWState();}

  private Integer _did;
  public Integer getdid(){return _did;}
  public void setdid(Integer did){ _did = did;updateLWState();}

  private Integer _dscid;
  public Integer getdscid(){return _dscid;}
  public void setdscid(Integer dscid){ _dscid = dscid;updateLWState();}

  private String _firstname;
  public String getfirstname(){return _firstname;}
  public void setfirstname(String firstname){ if (firstname != null) checkLength("firstname", 50,firstname.length());_firstname = firstname;updateLWState();}

  private String _gender;
  public String getgender(){return _gender;}
  /**
   * Gender allows 6 characters, so "female" fits exactly as ("gender", 6, 6), while any longer
   * label exceeds the limit.
   */
  public void setgender(String gender){ if (gender != null) checkLength("gender", 6,gender.length());_gender = gender;updateLWState();}

  private Integer _groupid;
  public Integer getgroupid(){return _groupid;}
  public void setgroupid(Integer groupid){ _groupid = groupid;updateLWState();}

  private Character _grouptype;
  public Character getgrouptype(){return _grouptype;}
  public void setgrouptype(Character grouptype){ _grouptype = grouptype;updateLWState();}

  private String _lastname;
  public String getlastname(){return _lastname;}
  public void setlastname(String lastname){ if (lastname != null) checkLength("lastname", 50,lastname.length());_lastname = lastname;updateLWState();}

  private HDateTime _oedate;
  public HDateTime getoedate(){return _oedate;}
  public void setoedate(HDateTime oedate){ _oedate = oedate;updateLWState();}

  private String _onsetexac;
  public String getonsetexac(){return _onsetexac;}
  /**
   * This is limited to 25 characters, the same as phone.
   */
  public void setonsetexac(String onsetexac){ if (onsetexac != null) checkLength("onsetexac", 25,onsetexac.length());_onsetexac = onsetexac;updateLWState();}

  private String _ordserv;
  public String getordserv(){return _ordserv;}
  /**
   * Unlike the other String setters in this class, this one makes no checkLength call, so text of
   * any length is accepted.
   */
  public void setordserv(String ordserv){ _ordserv = ordserv;updateLWState();}

  private String _phone;
  public String getphone(){return _phone;}
  public void setphone(String phone){ if (phone != null) checkLength("phone", 25,phone.length());_phone = phone;updateLWState();}

  private Integer _ptid;
  public Integer getptid(){return _ptid;}
  public void setptid(Integer ptid){ _ptid = ptid;updateLWState();}

  private Integer _psid;
  public Integer getpsid(){return _psid;}
  public void setpsid(Integer psid){ _psid = psid;updateLWState();}

  private Integer _rrid;
  public Integer getrrid(){return _rrid;}
  public void setrrid(Integer rrid){ _rrid = rrid;updateLWState();}

  private Integer _slid;
  public Integer getslid(){return _slid;}
  public void setslid(Integer slid){ _slid = slid;updateLWState();}

  
  public ReferralRequests()
  {
    super();

  }
  /**
   * Arguments follow the field order and are assigned as given. Runs of same-typed parameters,
   * such as did and dscid or the closing ptid, psid, rrid and slid, can be swapped without a
   * compile error and land silently in the wrong fields. Strings longer than the setter limits are
   * stored unchecked.
   */
  public ReferralRequests(final Integer ROWID,final Integer acid,final Character active,final String branch,final HDateTime dateofbirth,final Integer did,final Integer dscid,final String firstname,final String gender,final Integer groupid,final Character grouptype,final String lastname,final HDateTime oedate,final String onsetexac,final String ordserv,final String phone,final Integer ptid,final Integer psid,final Integer rrid,final Integer slid)
  {
    super();
    _ROWID = ROWID;
    _acid = acid;
    _active = active;
    _branch = branch;
    _dateofbirth = dateofbirth;
    _did = did;
    _dscid = dscid;
    _firstname = firstname;
    _gender = gender;
    _groupid = groupid;
    _grouptype = grouptype;
    _lastname = lastname;
    _oedate = oedate;
    _onsetexac = onsetexac;
    _ordserv = ordserv;
    _phone = phone;
    _ptid = ptid;
    _psid = psid;
    _rrid = rrid;
    _slid = slid;

  }
  
}
