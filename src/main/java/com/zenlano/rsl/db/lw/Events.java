/*
 * Holds one event row: start and end dates, an event id, a type, a mode, a title and a text.
 * Setters store their value and then call updateLWState. Title and text first pass non-null input
 * to checkLength, with limits of 64 and 255. Nothing here compares startdate with enddate, and the
 * constructor assigns every field directly, without checks.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class Events extends LWBase
{
        public Events() { }
    
        private Integer _ROWID;
        public Integer getROWID() { return _ROWID; }
        public void setROWID(Integer val) { _ROWID = val;  updateLWState(); }

        private Character _active;
        public Character getactive() { return _active; }
        public void setactive(Character val) { _active = val;  updateLWState(); }

        private HDateTime _enddate;
        
        public HDateTime getenddate() { return _enddate; }
        public void setenddate(HDateTime val) { _enddate = val;  updateLWState(); }

        private Integer _evid;
        public Integer getevid() { return _evid; }
        public void setevid(Integer val) { _evid = val;  updateLWState(); }

        /**
         * evtype and mode are plain Integers; any value, including null, is stored without a range
         * check.
         */
        private Integer _evtype;
        public Integer getevtype() { return _evtype; }
        public void setevtype(Integer val) { _evtype = val;  updateLWState(); }

        private Integer _mode;
        public Integer getmode() { return _mode; }
        public void setmode(Integer val) { _mode = val;  updateLWState(); }

        private HDateTime _startdate;
        
        public HDateTime getstartdate() { return _startdate; }
        public void setstartdate(HDateTime val) { _startdate = val;  updateLWState(); }

        private String _text;
        public String gettext() { return _text; }
        public void settext(String val) 
        {
            // A 300-character text reaches checkLength as ("text", 255, 300); null skips the
            // check.
            if (val != null) checkLength("text", 255, val.length()); 
            _text = val;  updateLWState(); 
        }

        private String _title;
        public String gettitle() { return _title; }
        public void settitle(String val) 
        {
            // Title is limited to 64 characters, tighter than text; null skips the check.
            if (val != null) checkLength("title", 64, val.length()); 
            _title = val;  updateLWState(); 
        }

        /**
         * Parameters follow field order, so enddate comes before startdate. Both are HDateTime, so
         * passing them in start-then-end order still compiles and swaps them.
         */
        public Events(Integer ROWID,Character active,HDateTime enddate,Integer evid,Integer evtype,Integer mode,HDateTime startdate,String text,String title)
        {
            _ROWID = ROWID;
            
            _active = active;
            
            _enddate = enddate;
            
            _evid = evid;
            
            _evtype = evtype;
            
            _mode = mode;
            
            _startdate = startdate;
            
            _text = text;
            
            _title = title;
            
        }
        
};
