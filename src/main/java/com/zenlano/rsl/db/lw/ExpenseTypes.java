/*
 * Holds one expense-type row: a row id, an active flag, a description and an expense-type id.
 * Setters store their value and then call updateLWState. The description setter first passes
 * non-null text to checkLength with a limit of 50. The constructor assigns all four fields
 * directly, without that check.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class ExpenseTypes extends LWBase
{
        public ExpenseTypes() { }
    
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
            // A 51-character description reaches checkLength as ("description", 50, 51); null
            // skips the check.
            if (val != null) checkLength("description", 50, val.length()); 
            _description = val;  updateLWState(); 
        }

        private Integer _etid;
        public Integer getetid() { return _etid; }
        public void setetid(Integer val) { _etid = val;  updateLWState(); }

        public ExpenseTypes(Integer ROWID,Character active,String description,Integer etid)
        {
            _ROWID = ROWID;
            
            _active = active;
            
            _description = description;
            
            _etid = etid;
            
        }
        
};
