/*
 * Holds one contact record as nullable fields, each with a getter and a setter, built on LWBase.
 * Every setter stores its value and then calls updateLWState. Unlike several other records in this
 * package, no setter here passes strings to checkLength, so this class applies no length limit.
 * The full-argument constructor fills every column field by plain assignment, skips updateLWState,
 * and leaves the contact type null; only setContactType sets that type.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.rsl.interfaces.constants.ContactType;

/**
 * Accessor names keep the lower-case spelling of each field, such as getfirstname and
 * setworkphone; only the contact type accessors use camel case.
 */
public class Contact extends LWBase
{
        /**
         * Leaves every field null, including the contact type, and does not call updateLWState;
         * the setters fill the fields afterwards, and each of them does make that call.
         */
        public Contact() { }
    
        /**
         * Boxed Integer, so it stays null until setROWID or the full constructor supplies a value;
         * zero and negative values are stored unchanged.
         */
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        /**
         * Every setter in this class follows this pattern: assign the field first, then call
         * updateLWState. If that call reads the object, it sees the new value. A null argument is
         * stored as is.
         */
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        /**
         * _active and _transType each hold a single Character; nothing here limits which
         * characters are accepted.
         */
        private Character _active;
        public Character getactive() { return _active; }
        public void setactive(Character val) { _active = val;  updateLWState(); }

        /**
         * The date fields (anniversary, birthday, date1, date2, voiddate) keep whatever HDateTime
         * reference the setter or constructor receives, with no check or conversion.
         */
        private HDateTime _anniversary;
        
        
        public HDateTime getanniversary() { return _anniversary; }
        public void setanniversary(HDateTime val) { _anniversary = val;  updateLWState(); }

        private String _besttime;
        public String getbesttime() { return _besttime; }
        /**
         * There is no checkLength call, so a string of any length is stored; compare ContactTypes,
         * where the description is checked against 50.
         */
        public void setbesttime(String val) 
        {
            _besttime = val;  updateLWState(); 
        }

        private HDateTime _birthday;
        
        
        public HDateTime getbirthday() { return _birthday; }
        public void setbirthday(HDateTime val) { _birthday = val;  updateLWState(); }

        private String _children;
        public String getchildren() { return _children; }
        public void setchildren(String val) 
        {
            _children = val;  updateLWState(); 
        }

        private String _companion;
        public String getcompanion() { return _companion; }
        public void setcompanion(String val) 
        {
            _companion = val;  updateLWState(); 
        }

        /**
         * Like groupid and prid below, conid and ctid accept null or any integer value; this class
         * checks none of them.
         */
        private Integer _conid;
        public Integer getconid() { return _conid; }
        public void setconid(Integer val) { _conid = val;  updateLWState(); }

        private Integer _ctid;
        public Integer getctid() { return _ctid; }
        public void setctid(Integer val) { _ctid = val;  updateLWState(); }

        private HDateTime _date1;
        
        
        public HDateTime getdate1() { return _date1; }
        public void setdate1(HDateTime val) { _date1 = val;  updateLWState(); }

        /**
         * date1desc sits beside date1 and date2desc beside date2, but each is set on its own;
         * nothing keeps a date and its description in step.
         */
        private String _date1desc;
        public String getdate1desc() { return _date1desc; }
        public void setdate1desc(String val) 
        {
            _date1desc = val;  updateLWState(); 
        }

        private HDateTime _date2;
        
        
        public HDateTime getdate2() { return _date2; }
        public void setdate2(HDateTime val) { _date2 = val;  updateLWState(); }

        private String _date2desc;
        public String getdate2desc() { return _date2desc; }
        public void setdate2desc(String val) 
        {
            _date2desc = val;  updateLWState(); 
        }

        private String _education;
        public String geteducation() { return _education; }
        public void seteducation(String val) 
        {
            _education = val;  updateLWState(); 
        }

        private String _email;
        public String getemail() { return _email; }
        public void setemail(String val) 
        {
            _email = val;  updateLWState(); 
        }

        private String _extension;
        public String getextension() { return _extension; }
        public void setextension(String val) 
        {
            _extension = val;  updateLWState(); 
        }

        private String _firstname;
        public String getfirstname() { return _firstname; }
        public void setfirstname(String val) 
        {
            _firstname = val;  updateLWState(); 
        }

        private String _foods;
        public String getfoods() { return _foods; }
        public void setfoods(String val) 
        {
            _foods = val;  updateLWState(); 
        }

        private Integer _groupid;
        public Integer getgroupid() { return _groupid; }
        public void setgroupid(Integer val) { _groupid = val;  updateLWState(); }

        private String _hobbies;
        public String gethobbies() { return _hobbies; }
        public void sethobbies(String val) 
        {
            _hobbies = val;  updateLWState(); 
        }

        private String _homephone;
        public String gethomephone() { return _homephone; }
        public void sethomephone(String val) 
        {
            _homephone = val;  updateLWState(); 
        }

        private String _lastname;
        public String getlastname() { return _lastname; }
        public void setlastname(String val) 
        {
            _lastname = val;  updateLWState(); 
        }

        private String _mobilephone;
        public String getmobilephone() { return _mobilephone; }
        public void setmobilephone(String val) 
        {
            _mobilephone = val;  updateLWState(); 
        }

        private String _notes;
        public String getnotes() { return _notes; }
        public void setnotes(String val) 
        {
            _notes = val;  updateLWState(); 
        }

        private Integer _prid;
        public Integer getprid() { return _prid; }
        public void setprid(Integer val) { _prid = val;  updateLWState(); }

        private String _professionalOrg;
        public String getprofessionalOrg() { return _professionalOrg; }
        public void setprofessionalOrg(String val) 
        {
            _professionalOrg = val;  updateLWState(); 
        }

        private String _restaurants;
        public String getrestaurants() { return _restaurants; }
        public void setrestaurants(String val) 
        {
            _restaurants = val;  updateLWState(); 
        }

        private String _schedule;
        public String getschedule() { return _schedule; }
        public void setschedule(String val) 
        {
            _schedule = val;  updateLWState(); 
        }

        private String _title;
        public String gettitle() { return _title; }
        public void settitle(String val) 
        {
            _title = val;  updateLWState(); 
        }

        /**
         * Same single-Character, unchecked storage as _active.
         */
        private Character _transType;
        public Character gettransType() { return _transType; }
        public void settransType(Character val) { _transType = val;  updateLWState(); }

        private HDateTime _voiddate;
        
        
        public HDateTime getvoiddate() { return _voiddate; }
        public void setvoiddate(HDateTime val) { _voiddate = val;  updateLWState(); }

        private String _workphone;
        public String getworkphone() { return _workphone; }
        public void setworkphone(String val) 
        {
            _workphone = val;  updateLWState(); 
        }

        /**
         * Assigns every argument straight to its backing field instead of calling the setters. So
         * while the object is built, updateLWState is never called, no value is checked, and the
         * contact type stays null until setContactType runs.
         */
        public Contact(Integer ROWID,Character active,HDateTime anniversary,String besttime,HDateTime birthday,String children,String companion,Integer conid,Integer ctid,HDateTime date1,String date1desc,HDateTime date2,String date2desc,String education,String email,String extension,String firstname,String foods,Integer groupid,String hobbies,String homephone,String lastname,String mobilephone,String notes,Integer prid,String professionalOrg,String restaurants,String schedule,String title,Character transType,HDateTime voiddate,String workphone)
        {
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
        
        /*
        * Get/Set contacttype
        */
        private ContactType _contactType;
        /**
         * Contact type sits outside the column fields: neither constructor takes it, so it reads
         * null until setContactType is called. Its setter follows the same
         * assign-then-updateLWState order as the others.
         */
        public ContactType getContactType() { return _contactType; }
        public void setContactType(ContactType ct) {_contactType = ct; updateLWState();}
};
