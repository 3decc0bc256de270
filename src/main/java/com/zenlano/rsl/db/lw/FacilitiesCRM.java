/*
 * Holds one row linking a facility id to a single-Character priority, with its own row id. Each
 * setter stores its value and then calls updateLWState. Nothing checks the priority character or
 * the id. The constructor assigns all three fields directly, without calling updateLWState.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class FacilitiesCRM extends LWBase
{
        public FacilitiesCRM() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private Integer _facid;
        public Integer getfacid() { return _facid; }
        public void setfacid(Integer val) { _facid = val;  updateLWState(); }

        private Character _priority;
        public Character getpriority() { return _priority; }
        public void setpriority(Character val) { _priority = val;  updateLWState(); }

        public FacilitiesCRM(Integer ROWID,Integer facid,Character priority)
        {
            _ROWID = ROWID;
            
            _facid = facid;
            
            _priority = priority;
            
        }
        
};
