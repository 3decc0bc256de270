/*
 * Holds one note-type record: a row id, an active flag, a description and a notetypeid. Each
 * setter assigns its field and then calls updateLWState. The description setter first runs the
 * inherited checkLength with a limit of 255.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class NoteTypes extends LWBase
{

        public NoteTypes()
        {
        }

        public NoteTypes(Integer ROWID, Character active, String description, Integer notetypeid)
        {
            _ROWID = ROWID;
            _active = active;
            _description = description;
            _notetypeid = notetypeid;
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
         * A null description skips checkLength and is stored. Otherwise checkLength receives the
         * field name, 255 and the length, so a 300-character value is passed as 300 against 255.
         * The check runs before the assignment, so if it throws, the old description stays in
         * place and updateLWState is not reached.
         */
        public void setdescription(String value)
        {
            if (value != null)
                checkLength("description", 255, value.length());
            _description = value;
            updateLWState();
        }
        public Integer getnotetypeid()
        {
            return _notetypeid;
        }
        public void setnotetypeid(Integer value)
        {
            _notetypeid = value;
            updateLWState();
        }

        private Integer _ROWID;
        private Character _active;
        private String _description;
        private Integer _notetypeid;
}
