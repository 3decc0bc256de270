/*
 * Holds one office record: name and contact text, location and grouping ids, coordinates and an
 * account id. Setters call setLWState with LWStates.CHANGED directly instead of updateLWState, so
 * each edit asks for CHANGED explicitly. Text setters check length before assigning, and the two
 * coordinate setters ignore null. The only constructor takes all eighteen values, so there is no
 * empty instance to fill field by field.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PhysicianOffices extends LWBase
{

        /**
         * Arguments are stored as given and setLWState is not called. Text skips the setters'
         * checkLength calls, and latitude and longitude may be null here even though their setters
         * never store null.
         */
        public PhysicianOffices(Integer ROWID, Character active, String address, String city, String fax, String firstname, Character groupType, String lastname, Integer locid, Integer phid, String phone, Integer poid, Integer spid, String state, String zip, Double latitude, Double longitude,  Integer acid)
        {
            _ROWID = ROWID;
            _active = active;
            _address = address;
            _city = city;
            _fax = fax;
            _firstname = firstname;
            _groupType = groupType;
            _lastname = lastname;
            _locid = locid;
            _phid = phid;
            _phone = phone;
            _poid = poid;
            _spid = spid;
            _state = state;
            _zip = zip;
            _latitude = latitude;
            _longitude = longitude;
            _acid = acid;
        }

        public Integer getROWID()
        {
            return _ROWID;
        }
        public void setROWID(Integer value)
        {
            _ROWID = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Character getactive()
        {
            return _active;
        }
        public void setactive(Character value)
        {
            _active = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getaddress()
        {
            return _address;
        }
        /**
         * A null address skips the check and is stored. Otherwise checkLength sees the limit 100
         * before the assignment, so a throw leaves the old address in place and setLWState is not
         * reached.
         */
        public void setaddress(String value)
        {
            if (value != null)
                checkLength("address", 100, value.length());
            _address = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getcity()
        {
            return _city;
        }
        public void setcity(String value)
        {
            if (value != null)
                checkLength("city", 50, value.length());
            _city = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getfax()
        {
            return _fax;
        }
        public void setfax(String value)
        {
            if (value != null)
                checkLength("fax", 25, value.length());
            _fax = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getfirstname()
        {
            return _firstname;
        }
        public void setfirstname(String value)
        {
            if (value != null)
                checkLength("firstname", 50, value.length());
            _firstname = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Character getgroupType()
        {
            return _groupType;
        }
        /**
         * A Character, unlike the Integer grouptype in LocationsMapping.
         */
        public void setgroupType(Character value)
        {
            _groupType = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getlastname()
        {
            return _lastname;
        }
        public void setlastname(String value)
        {
            if (value != null)
                checkLength("lastname", 50, value.length());
            _lastname = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Integer getlocid()
        {
            return _locid;
        }
        public void setlocid(Integer value)
        {
            _locid = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Integer getphid()
        {
            return _phid;
        }
        public void setphid(Integer value)
        {
            _phid = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getphone()
        {
            return _phone;
        }
        /**
         * Limit 25, shared with fax.
         */
        public void setphone(String value)
        {
            if (value != null)
                checkLength("phone", 25, value.length());
            _phone = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Integer getpoid()
        {
            return _poid;
        }
        public void setpoid(Integer value)
        {
            _poid = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Integer getspid()
        {
            return _spid;
        }
        public void setspid(Integer value)
        {
            _spid = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getstate()
        {
            return _state;
        }
        /**
         * Limit 2: a value of length 3 reaches checkLength as 3 against 2 before anything is
         * stored.
         */
        public void setstate(String value)
        {
            if (value != null)
                checkLength("state", 2, value.length());
            _state = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public String getzip()
        {
            return _zip;
        }
        /**
         * Limit 10. POJoinLocMappingJoinLoc uses the same limits for the same eight text fields.
         */
        public void setzip(String value)
        {
            if (value != null)
                checkLength("zip", 10, value.length());
            _zip = value;
            setLWState(LWBase.LWStates.CHANGED);
        }
        public Double getLatitude()
        {
            return _latitude;
        }
        /**
         * A null latitude is ignored: the field keeps its value and setLWState is not called, so a
         * coordinate cannot be cleared through this setter. Any non-null Double, including numbers
         * outside the usual latitude range, is stored without a check.
         */
        public void setLatitude(Double value)
        {
            if (value != null)
            {
                _latitude = value;
                setLWState(LWBase.LWStates.CHANGED);
            }
        }
        public Double getLongitude()
        {
            return _longitude;
        }
        /**
         * Follows the same null rule as setLatitude: null does nothing, and a non-null value is
         * stored unchecked and marks the record CHANGED.
         */
        public void setLongitude(Double value)
        {
            if (value != null)
            {
                _longitude = value;
                setLWState(LWBase.LWStates.CHANGED);
            }
        }
        public Integer getacid()
        {
            return _acid;
        }
        /**
         * The account id has a setter here, but the PO_ run in POJoinLocMappingJoinLoc carries no
         * acid column.
         */
        public void setacid(Integer value)
        {
            _acid = value;
            setLWState(LWBase.LWStates.CHANGED);
        }

        private Integer _ROWID;
        private Character _active;
        private String _address;
        private String _city;
        private String _fax;
        private String _firstname;
        private Character _groupType;
        private String _lastname;
        private Integer _locid;
        private Integer _phid;
        private String _phone;
        private Integer _poid;
        private Integer _spid;
        private String _state;
        private String _zip;
        /**
         * Boxed Doubles, so null can arrive through the constructor; the setters never store null.
         */
        private Double _latitude;
        private Double _longitude;
        private Integer _acid;

}
