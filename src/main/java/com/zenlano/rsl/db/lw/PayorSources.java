/*
 * Holds one payor-source record: a row id, psid, ptid, a description, sltid and an active flag.
 * The full constructor sets all six fields, but only ROWID has a setter, which calls
 * updateLWState. The other five keep their constructed values, or stay null after the no-argument
 * constructor.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class PayorSources extends LWBase
{


        public PayorSources()
    {
    }

        /**
         * Parameters carry an _in suffix and are assigned in order without calling updateLWState.
         */
        public PayorSources(Integer ROWID_in,  Integer psid_in,  Integer ptid_in,  String description_in,  Integer sltid_in,  Character active_in)
    {

            _ROWID= ROWID_in;
            _psid= psid_in;
            _ptid= ptid_in;
            _description= description_in;
            _sltid= sltid_in;
            _active= active_in;
    }


   public Integer getROWID(){return _ROWID;}
   public void setROWID(Integer value){_ROWID= value; updateLWState();}
   public Integer getpsid(){return _psid;}
   public Integer getptid(){return _ptid;}
   public String getdescription(){return _description;}
   public Integer getsltid(){return _sltid;}
   public Character getactive(){return _active;}

        private Integer _ROWID;
        private Integer _psid;
        private Integer _ptid;
        private String _description;
        private Integer _sltid;
        private Character _active;
}
