/*
 * Holds a mutable contact record of 32 fields: Integer identifiers, Character flags, HDateTime
 * dates and free-text strings. Every String setter except setnotes first passes the field name,
 * its limit and the actual length to checkLength, skipping that check for null; every setter then
 * assigns and calls updateLWState. The check comes before the assignment, so if checkLength
 * throws, the old value stays in place. The all-arguments constructor assigns directly and
 * bypasses both checkLength and updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class PhysicianOfficesContacts extends LWBase
{

  private Integer _ROWID;
  public Integer getROWID(){return _ROWID;}
  public void setROWID(Integer ROWID){ _ROWID = ROWID;updateLWState();}

  private Character _active;
  public Character getactive(){return _active;}
  public void setactive(Character active){ _active = active;updateLWState();}

  private HDateTime _anniversary;
  public HDateTime getanniversary(){return _anniversary;}
  /**
   * Date setters make no length or range check; the HDateTime reference passed in is assigned, and
   * null is accepted.
   */
  public void setanniversary(HDateTime anniversary){ _anniversary = anniversary;updateLWState();}

  private String _besttime;
  public String getbesttime(){return _besttime;}
  /**
   * Null skips the length test and is stored as is, so passing null clears the field; a
   * 51-character string reaches checkLength as ("besttime", 50, 51).
   */
  public void setbesttime(String besttime){ if (besttime != null) checkLength("besttime", 50,besttime.length());_besttime = besttime;updateLWState();}

  private HDateTime _birthday;
  public HDateTime getbirthday(){return _birthday;}
  public void setbirthday(HDateTime birthday){ _birthday = birthday;updateLWState();}

  private String _children;
  public String getchildren(){return _children;}
  /**
   * children and schedule share the largest cap in the class, 255 characters; professionalOrg
   * allows 200.
   */
  public void setchildren(String children){ if (children != null) checkLength("children", 255,children.length());_children = children;updateLWState();}

  private String _companion;
  public String getcompanion(){return _companion;}
  public void setcompanion(String companion){ if (companion != null) checkLength("companion", 100,companion.length());_companion = companion;updateLWState();}

  private Integer _conid;
  public Integer getconid(){return _conid;}
  public void setconid(Integer conid){ _conid = conid;updateLWState();}

  private Integer _ctid;
  public Integer getctid(){return _ctid;}
  public void setctid(Integer ctid){ _ctid = ctid;updateLWState();}

  private HDateTime _date1;
  public HDateTime getdate1(){return _date1;}
  public void setdate1(HDateTime date1){ _date1 = date1;updateLWState();}

  private String _date1desc;
  public String getdate1desc(){return _date1desc;}
  public void setdate1desc(String date1desc){ if (date1desc != null) checkLength("date1desc", 50,date1desc.length());_date1desc = date1desc;updateLWState();}

  private HDateTime _date2;
  public HDateTime getdate2(){return _date2;}
  public void setdate2(HDateTime date2){ _date2 = date2;updateLWState();}

  private String _date2desc;
  public String getdate2desc(){return _date2desc;}
  public void setdate2desc(String date2desc){ if (date2desc != null) checkLength("date2desc", 50,date2desc.length());_date2desc = date2desc;updateLWState();}

  private String _education;
  public String geteducation(){return _education;}
  public void seteducation(String education){ if (education != null) checkLength("education", 100,education.length());_education = education;updateLWState();}

  private String _email;
  public String getemail(){return _email;}
  /**
   * Only the length is checked here, against the same 50 used for firstname and lastname; the
   * format of the address is not checked.
   */
  public void setemail(String email){ if (email != null) checkLength("email", 50,email.length());_email = email;updateLWState();}

  private String _extension;
  public String getextension(){return _extension;}
  /**
   * The limit is 8, well below the 20 used for homephone, mobilephone and workphone; "12345678"
   * passes as ("extension", 8, 8), while one more digit gives length 9.
   */
  public void setextension(String extension){ if (extension != null) checkLength("extension", 8,extension.length());_extension = extension;updateLWState();}

  private String _firstname;
  public String getfirstname(){return _firstname;}
  public void setfirstname(String firstname){ if (firstname != null) checkLength("firstname", 50,firstname.length());_firstname = firstname;updateLWState();}

  private String _foods;
  public String getfoods(){return _foods;}
  public void setfoods(String foods){ if (foods != null) checkLength("foods", 100,foods.length());_foods = foods;updateLWState();}

  private Integer _groupid;
  public Integer getgroupid(){return _groupid;}
  public void setgroupid(Integer groupid){ _groupid = groupid;updateLWState();}

  private String _hobbies;
  public String gethobbies(){return _hobbies;}
  public void sethobbies(String hobbies){ if (hobbies != null) checkLength("hobbies", 100,hobbies.length());_hobbies = hobbies;updateLWState();}

  private String _homephone;
  public String gethomephone(){return _homephone;}
  public void sethomephone(String homephone){ if (homephone != null) checkLength("homephone", 20,homephone.length());_homephone = homephone;updateLWState();}

  private String _lastname;
  public String getlastname(){return _lastname;}
  public void setlastname(String lastname){ if (lastname != null) checkLength("lastname", 50,lastname.length());_lastname = lastname;updateLWState();}

  private String _mobilephone;
  public String getmobilephone(){return _mobilephone;}
  public void setmobilephone(String mobilephone){ if (mobilephone != null) checkLength("mobilephone", 20,mobilephone.length());_mobilephone = mobilephone;updateLWState();}

  private String _notes;
  public String getnotes(){return _notes;}
  /**
   * Unlike every other String setter in this class, this one makes no checkLength call, so notes
   * of any length are accepted.
   */
  public void setnotes(String notes){ _notes = notes;updateLWState();}

  private Integer _prid;
  public Integer getprid(){return _prid;}
  public void setprid(Integer prid){ _prid = prid;updateLWState();}

  private String _professionalOrg;
  public String getprofessionalOrg(){return _professionalOrg;}
  public void setprofessionalOrg(String professionalOrg){ if (professionalOrg != null) checkLength("professionalOrg", 200,professionalOrg.length());_professionalOrg = professionalOrg;updateLWState();}

  private String _restaurants;
  public String getrestaurants(){return _restaurants;}
  public void setrestaurants(String restaurants){ if (restaurants != null) checkLength("restaurants", 100,restaurants.length());_restaurants = restaurants;updateLWState();}

  private String _schedule;
  public String getschedule(){return _schedule;}
  public void setschedule(String schedule){ if (schedule != null) checkLength("schedule", 255,schedule.length());_schedule = schedule;updateLWState();}

  private String _title;
  public String gettitle(){return _title;}
  /**
   * This is the smallest text limit in the class: a 5-character title such as "Prof." is reported
   * to checkLength as ("title", 4, 5).
   */
  public void settitle(String title){ if (title != null) checkLength("title", 4,title.length());_title = title;updateLWState();}

  private Character _transType;
  public Character gettransType(){return _transType;}
  /**
   * Character fields such as transType and active take any char or null; no check narrows the
   * codes allowed.
   */
  public void settransType(Character transType){ _transType = transType;updateLWState();}

  private HDateTime _voiddate;
  public HDateTime getvoiddate(){return _voiddate;}
  public void setvoiddate(HDateTime voiddate){ _voiddate = voiddate;updateLWState();}

  private String _workphone;
  public String getworkphone(){return _workphone;}
  public void setworkphone(String workphone){ if (workphone != null) checkLength("workphone", 20,workphone.length());_workphone = workphone;updateLWState();}

  
  /**
   * Leaves every field null until the setters fill them, each setter running its own length check
   * and updateLWState call.
   */
  public PhysicianOfficesContacts()
  {
    super();

  }
  /**
   * Takes all 32 values in the field order above and assigns them straight to the fields, so
   * oversize strings are not caught: a 300-character schedule would be stored here even though
   * setschedule limits it to 255. Adjacent parameters of the same type, such as conid and ctid, or
   * professionalOrg through title, can be swapped without a compile error.
   */
  public PhysicianOfficesContacts(final Integer ROWID,final Character active,final HDateTime anniversary,final String besttime,final HDateTime birthday,final String children,final String companion,final Integer conid,final Integer ctid,final HDateTime date1,final String date1desc,final HDateTime date2,final String date2desc,final String education,final String email,final String extension,final String firstname,final String foods,final Integer groupid,final String hobbies,final String homephone,final String lastname,final String mobilephone,final String notes,final Integer prid,final String professionalOrg,final String restaurants,final String schedule,final String title,final Character transType,final HDateTime voiddate,final String workphone)
  {
    super();
    _ROWID = ROWID;
    _active = active;
    _anniversary = anniversary;
    _besttime = besttime;
    _birthday = birthday;
    _children = children;
    _companion = companion;
    _conid = conid;
    _ctid = ctid;
    _date1 = date1;
    _date1desc = date1desc;
    _date2 = date2;
    _date2desc = date2desc;
    _education = education;
    _email = email;
    _extension = extension;
    _firstname = firstname;
    _foods = foods;
    _groupid = groupid;
    _hobbies = hobbies;
    _homephone = homephone;
    _lastname = lastname;
    _mobilephone = mobilephone;
    _notes = notes;
    _prid = prid;
    _professionalOrg = professionalOrg;
    _restaurants = restaurants;
    _schedule = schedule;
    _title = title;
    _transType = transType;
    _voiddate = voiddate;
    _workphone = workphone;

  }
  
}
