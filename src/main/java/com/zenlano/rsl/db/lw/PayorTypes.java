/*
 * Holds one payor-type record with a row id, an active flag, a description and a ptid. Each setter
 * assigns its field and calls updateLWState. The description setter runs checkLength first.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PayorTypes extends LWBase
{

        public PayorTypes()
        {
        }

        public PayorTypes(Integer ROWID, Character active, String description, Integer ptid)
        {
            _ROWID = ROWID;
            _active = active;
            _description = description;
            _ptid = ptid;
        }

        public Integer getROWID()
        {
            return _ROWID;
        }
        public void setROWID(Integer value)
        {
            _ROWID = value;
            updateLWState();
        }
        public Character getactive()
        {
            return _active;
        }
        public void setactive(Character value)
        {
            _active = value;
            updateLWState();
        }
        public String getdescription()
        {
            return _description;
        }
        /**
         * The limit here is 50, tighter than the 255 in NoteTypes: a 60-character description is
         * passed as 60 against 50. Null skips the check, and the check runs before the assignment,
         * so a throw leaves the old value and skips updateLWState.
         */
        public void setdescription(String value)
        {
            if (value != null)
                checkLength("description", 50, value.length());
            _description = value;
            updateLWState();
        }
        public Integer getptid()
        {
            return _ptid;
        }
        public void setptid(Integer value)
        {
            _ptid = value;
            updateLWState();
        }

        private Integer _ROWID;
        private Character _active;
        private String _description;
        private Integer _ptid;
}
