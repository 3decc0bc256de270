/*
 * Property contract for a call record. It covers row, account, contact, office and long IDs, the
 * call date, a status character, duration, odometer readings and mileage, and the active and
 * transaction-type flags. Every value is a boxed type, which admits null. It also exposes clone, a
 * dirty check and an LWBase state. getstatus returns a Character, the type that
 * CallStatus.getCallStatusDescription accepts.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public interface ICalls {
	Integer getROWID();
	void setROWID(Integer rowid);
	Integer getacid();
	void setacid(Integer acid);
	Integer getctid();
	void setctid(Integer ctid);
	Integer getofficeid();
	void setofficeid(Integer officeid);
	Long getcaid();
	void setcaid(Long caid);
	Integer getprimarycontactid();
	void setprimarycontactid(Integer primarycontactid);
	HDateTime getcalldate();
	void setcalldate(HDateTime calldate);
	Character getstatus();
	void setstatus(Character status);
	Integer getduration();
	void setduration(Integer duration);
	Integer getstartodometer();
	void setstartodometer(Integer startodometer);
	Integer getendodometer();
	void setendodometer(Integer endodometer);
	Integer getmileage();
	void setmileage(Integer mileage);
	Character getactive();
	void setactive(Character active);
	Character gettransType();
	void settransType(Character transType);
	Integer getnomileage();
	void setnomileage(Integer nomileage);
	Integer getofficetype();
	void setofficetype(Integer officetype);
	
	ICalls clone();

    boolean isDirty();
    LWBase.LWStates getLWState();
    void setLWState(LWBase.LWStates lwstate);

}
