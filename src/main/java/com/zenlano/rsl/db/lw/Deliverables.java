/*
 * Holds one deliverable row: a row id, an active flag, a deliverable id and a description. Setters
 * store their value and then call updateLWState. The description setter also passes non-null text
 * to checkLength with a limit of 50. The constructor assigns the fields directly, without checks.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class Deliverables extends LWBase
{
        public Deliverables() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private Character _active;
        public Character getactive() { return _active; }
        public void setactive(Character val) { _active = val;  updateLWState(); }

        private Integer _delid;
        public Integer getdelid() { return _delid; }
        public void setdelid(Integer val) { _delid = val;  updateLWState(); }

        private String _description;
        public String getdescription() { return _description; }
        public void setdescription(String val) 
        {
            // Null bypasses the check and is stored. A 51-character description reaches
            // checkLength as ("description", 50, 51).
            if (val != null) checkLength("description", 50, val.length()); 
            _description = val;  updateLWState(); 
        }

        public Deliverables(Integer ROWID,Character active,Integer delid,String description)
        {
            _ROWID = ROWID;
            
            _active = active;
            
            _delid = delid;
            
            _description = description;
            
        }
        
};
