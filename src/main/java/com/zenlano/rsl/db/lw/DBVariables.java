/*
 * Holds one named variable row: a row id, a variable name and its value. Both string setters pass
 * non-null input to checkLength with a limit of 512 before storing, then call updateLWState. The
 * constructor stores its three arguments with neither step.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class DBVariables extends LWBase
{
        public DBVariables() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private String _value;
        public String getvalue() { return _value; }
        public void setvalue(String val) 
        {
            // A 600-character value reaches checkLength as ("value", 512, 600); null skips the
            // check.
            if (val != null) checkLength("value", 512, val.length()); 
            _value = val;  updateLWState(); 
        }

        private String _variablename;
        public String getvariablename() { return _variablename; }
        public void setvariablename(String val) 
        {
            if (val != null) checkLength("variablename", 512, val.length()); 
            _variablename = val;  updateLWState(); 
        }

        /**
         * Takes value before variablename; both are String, so swapping them still compiles.
         */
        public DBVariables(Integer ROWID,String value,String variablename)
        {
            _ROWID = ROWID;
            
            _value = value;
            
            _variablename = variablename;
            
        }
        
};
