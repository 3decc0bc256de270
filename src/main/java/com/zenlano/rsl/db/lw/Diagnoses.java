/*
 * Holds one diagnosis row: a description, an ICD code, a version id, a gender character and two
 * single-character usage flags. Setters store their value and then call updateLWState. Only
 * description (limit 50) and icdcode (limit 10) pass non-null text to checkLength first. The
 * constructor skips both checks. The version id is kept as a primitive int behind Integer
 * accessors. toString returns the ICD code, so a Diagnoses shown as text appears as its code.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class Diagnoses extends LWBase
{
        public Diagnoses() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private String _description;
        public String getdescription() { return _description; }
        public void setdescription(String val) 
        {
            if (val != null) checkLength("description", 50, val.length()); 
            _description = val;  updateLWState(); 
        }

        private Integer _did;
        public Integer getdid() { return _did; }
        public void setdid(Integer val) { _did = val;  updateLWState(); }

        private Character _gender;
        public Character getgender() { return _gender; }
        public void setgender(Character val) { _gender = val;  updateLWState(); }

        /**
         * hhfreqused and hospicefreqused, like gender, are unchecked single Characters and may be
         * null.
         */
        private Character _hhfreqused;
        public Character gethhfreqused() { return _hhfreqused; }
        public void sethhfreqused(Character val) { _hhfreqused = val;  updateLWState(); }

        private Character _hospicefreqused;
        public Character gethospicefreqused() { return _hospicefreqused; }
        public void sethospicefreqused(Character val) { _hospicefreqused = val;  updateLWState(); }

        private String _icdcode;
        public String geticdcode() { return _icdcode; }
        public void seticdcode(String val) 
        {
            // An 11-character code reaches checkLength as ("icdcode", 10, 11); null skips the
            // check.
            if (val != null) checkLength("icdcode", 10, val.length()); 
            _icdcode = val;  updateLWState(); 
        }

        /**
         * Primitive int: it reads 0 before anything is set, and the getter autoboxes, so it never
         * returns null.
         */
        private int _ICDVersionID;
        public Integer getICDVersionID() { return _ICDVersionID; }
        /**
         * A null argument throws NullPointerException during unboxing, before the field changes or
         * updateLWState runs.
         */
        public void setICDVersionID(Integer val) { _ICDVersionID = val;  updateLWState(); }

        /**
         * icdVersionId is unboxed into the int field, so passing null here throws
         * NullPointerException.
         */
        public Diagnoses(Integer ROWID,String description,Integer did,Character gender,Character hhfreqused,Character hospicefreqused,String icdcode, Integer icdVersionId)
        {
            _ROWID = ROWID;
            
            _description = description;
            
            _did = did;
            
            _gender = gender;
            
            _hhfreqused = hhfreqused;
            
            _hospicefreqused = hospicefreqused;
            
            _icdcode = icdcode;
            
            _ICDVersionID = icdVersionId;
            
        }
        
        @Override
        public String toString()
        {
        	// Returns null when no ICD code has been set.
        	return _icdcode;
        }
};
