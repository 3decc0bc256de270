/*
 * Holds one note: a row id, an account id, an HDateTime note date, a noteid, free text and a
 * notetypeid. Fields are filled by the full constructor or by setters. Only the setters call
 * updateLWState. No setter here calls checkLength, so notetext of any length is stored as given,
 * unlike the descriptions in NoteTypes and PayorTypes.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class Notes extends LWBase
{

        public Notes()
        {
        }

        /**
         * Assigns in parameter order without calling updateLWState. The HDateTime reference is
         * stored, not copied, so if that object is mutable, later changes to it show through
         * getnotedate.
         */
        public Notes(Integer ROWID, Integer acid, HDateTime notedate, Integer noteid, String notetext, Integer notetypeid)
        {
            _ROWID = ROWID;
            _acid = acid;
            _notedate = notedate;
            _noteid = noteid;
            _notetext = notetext;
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
        public Integer getacid()
        {
            return _acid;
        }
        public void setacid(Integer value)
        {
            _acid = value;
            updateLWState();
        }
        public HDateTime getnotedate()
        {
            return _notedate;
        }
        public void setnotedate(HDateTime value)
        {
            _notedate = value;
            updateLWState();
        }
        public Integer getnoteid()
        {
            return _noteid;
        }
        public void setnoteid(Integer value)
        {
            _noteid = value;
            updateLWState();
        }
        public String getnotetext()
        {
            return _notetext;
        }
        public void setnotetext(String value)
        {
            _notetext = value;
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
        private Integer _acid;
        private HDateTime _notedate;
        private Integer _noteid;
        private String _notetext;
        private Integer _notetypeid;
}
