/*
 * Holds one contact-type row: a row id, an active flag, a description and an id. Each setter
 * stores its value and then calls updateLWState. setdescription first passes non-null text to
 * checkLength with a limit of 50. The four-argument constructor assigns the fields directly, so
 * neither that check nor updateLWState runs for values given there.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class ContactTypes extends LWBase
{
        public ContactTypes() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private Character _active;
        public Character getactive() { return _active; }
        public void setactive(Character val) { _active = val;  updateLWState(); }

        private String _description;
        public String getdescription() { return _description; }
        public void setdescription(String val) 
        {
            // Null skips the check and is stored. A 60-character string reaches checkLength as
            // ("description", 50, 60).
            if (val != null) checkLength("description", 50, val.length()); 
            _description = val;  updateLWState(); 
        }

        private Integer _id;
        public Integer getid() { return _id; }
        public void setid(Integer val) { _id = val;  updateLWState(); }

        public ContactTypes(Integer ROWID,Character active,String description,Integer id)
        {
            _ROWID = ROWID;
            
            _active = active;
            
            _description = description;
            
            _id = id;
            
        }
        
};
