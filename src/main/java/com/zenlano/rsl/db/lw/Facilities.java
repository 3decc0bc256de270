/*
 * Holds one facility row: name, address, city, state, zip, phone, fax, parent company, comments,
 * coordinates and several ids. Most string setters pass non-null text to checkLength with a
 * per-field limit before storing; comments has no limit. Each setter then calls updateLWState. The
 * latitude and longitude setters differ: they ignore null entirely. The constructor assigns every
 * field directly, so none of these checks or rules apply to values given there.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class Facilities extends LWBase
{
        public Facilities() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private Character _active;
        public Character getactive() { return _active; }
        public void setactive(Character val) { _active = val;  updateLWState(); }

        private String _address;
        public String getaddress() { return _address; }
        public void setaddress(String val) 
        {
            // Address allows up to 100 characters, twice the limit of city and name.
            if (val != null) checkLength("address", 100, val.length()); 
            _address = val;  updateLWState(); 
        }

        private String _city;
        public String getcity() { return _city; }
        public void setcity(String val) 
        {
            // A 55-character city reaches checkLength as ("city", 50, 55); null skips the check.
            if (val != null) checkLength("city", 50, val.length()); 
            _city = val;  updateLWState(); 
        }

        private String _comments;
        public String getcomments() { return _comments; }
        /**
         * There is no checkLength call, so comments of any length are stored.
         */
        public void setcomments(String val) 
        {
            _comments = val;  updateLWState(); 
        }

        private Integer _faid;
        public Integer getfaid() { return _faid; }
        public void setfaid(Integer val) { _faid = val;  updateLWState(); }

        private String _fax;
        public String getfax() { return _fax; }
        public void setfax(String val) 
        {
            // Fax allows 20 characters, while phone below allows 25.
            if (val != null) checkLength("fax", 20, val.length()); 
            _fax = val;  updateLWState(); 
        }

        /**
         * Single unchecked Character, like _active.
         */
        private Character _groupType;
        public Character getgroupType() { return _groupType; }
        public void setgroupType(Character val) { _groupType = val;  updateLWState(); }

        private Integer _locid;
        public Integer getlocid() { return _locid; }
        public void setlocid(Integer val) { _locid = val;  updateLWState(); }

        private String _name;
        public String getname() { return _name; }
        public void setname(String val) 
        {
            if (val != null) checkLength("name", 50, val.length()); 
            _name = val;  updateLWState(); 
        }

        private String _parentcompany;
        public String getparentcompany() { return _parentcompany; }
        public void setparentcompany(String val) 
        {
            if (val != null) checkLength("parentcompany", 50, val.length()); 
            _parentcompany = val;  updateLWState(); 
        }

        private String _phone;
        public String getphone() { return _phone; }
        public void setphone(String val) 
        {
            // A 30-character phone reaches checkLength as ("phone", 25, 30).
            if (val != null) checkLength("phone", 25, val.length()); 
            _phone = val;  updateLWState(); 
        }

        private String _state;
        public String getstate() { return _state; }
        public void setstate(String val) 
        {
            // Limit of 2, so a 3-character value reaches checkLength as ("state", 2, 3).
            if (val != null) checkLength("state", 2, val.length()); 
            _state = val;  updateLWState(); 
        }

        private String _zip;
        public String getzip() { return _zip; }
        public void setzip(String val) 
        {
            // A 12-character zip reaches checkLength as ("zip", 10, 12); null skips the check.
            if (val != null) checkLength("zip", 10, val.length()); 
            _zip = val;  updateLWState(); 
        }

        private Double _longitude;
        public Double getLongitude() { return _longitude; }
        public void setLongitude(Double val) { 
            // A null argument is ignored: the previous coordinate stays and updateLWState is not
            // called. This setter therefore cannot clear a coordinate once set, though the
            // constructor can still store null.
            if(val != null) {
                _longitude = val;  updateLWState(); 
            }
        }

        private Double _latitude;
        public Double getLatitude() { return _latitude; }
        public void setLatitude(Double val) { 
            // Same null rule as setLongitude: null leaves the stored latitude and the LWBase state
            // untouched.
            if(val != null) {
                _latitude = val;  updateLWState(); 
            }
        }
        
        /**
         * Plain Integer id with no check; null and any value are stored.
         */
        private Integer _acid;
        public Integer getacid() { return _acid; }
        public void setacid(Integer val) { _acid = val; updateLWState(); }



        /**
         * Takes latitude before longitude, the reverse of the field declarations. Both are Double,
         * so swapping them compiles silently.
         */
        public Facilities(Integer ROWID,Character active,String address,String city,String comments,Integer faid,String fax,Character groupType,Integer locid,String name,String parentcompany,String phone,String state,String zip,Double latitude, Double longitude, Integer acid )
        {
            _ROWID = ROWID;
            
            _active = active;
            
            _address = address;
            
            _city = city;
            
            _comments = comments;
            
            _faid = faid;
            
            _fax = fax;
            
            _groupType = groupType;
            
            _locid = locid;
            
            _name = name;
            
            _parentcompany = parentcompany;
            
            _phone = phone;
            
            _state = state;
            
            _zip = zip;
            
            _latitude = latitude;
            
            _longitude = longitude;

            _acid = acid;
            
        }
        
};
