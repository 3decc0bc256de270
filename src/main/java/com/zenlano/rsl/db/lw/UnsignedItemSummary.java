/*
 * Carries one summary line per physician: the physician's poid, name, address and phone, together
 * with order counts broken out by kind. The class is filled only through its single constructor
 * and exposes getters alone, so no value changes after construction and updateLWState is never
 * called. No field is length-checked.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public class UnsignedItemSummary extends LWBase {

    private Integer _poid;
    private String _physicianFirstName;
    private String _physicianLastName;
    private String _physicianAddress;
    private String _physicianCity;
    private String _physicianState;
    private String _physicianZip;
    private String _physicianPhone;
    private Integer _orderCount;
    private Integer _faceToFaceCount;
    private Integer _servicelinetype;
    private Integer _hhordercount;
    private Integer _hospordercount;
    private Integer _pdordercount;

    /**
     * Takes fourteen values in the order declared above and stores them as given, nulls included.
     * Nine of them share the Integer type, so swapping two counts still compiles.
     */
    public UnsignedItemSummary(Integer poid,String physicianFirstName,String physicianLastName,String physicianAddress,
    						  String physicianCity,String physicianState,String physicianZip,String physicianPhone,
    						  Integer orderCount, Integer faceToFaceCount,
    						  Integer servicelinetype, Integer hhordercount, Integer hospordercount, Integer pdordercount) {
    	
        _poid = poid;
        _physicianFirstName = physicianFirstName;
        _physicianLastName = physicianLastName; 
        _physicianAddress = physicianAddress;
        _physicianCity = physicianCity;
        _physicianState = physicianState;
        _physicianZip = physicianZip;
        _physicianPhone = physicianPhone;
        
        // The counts are stored as supplied. The class does not check that _orderCount relates in
        // any way to the per-kind counts stored below.
        _orderCount = orderCount;
        _faceToFaceCount = faceToFaceCount;
        
        _servicelinetype = servicelinetype;
    	_hhordercount = hhordercount;
    	_hospordercount = hospordercount;
    	_pdordercount = pdordercount;
    }
    
    public Integer getPoid() {return _poid;}
    
    public String getPhysicianFirstName() {return _physicianFirstName;}
    public String getPhysicianLastName() {return _physicianLastName;}
    public String getPhysicianAddress() {return _physicianAddress;}
    public String getPhysicianCity() {return _physicianCity;}
    public String getPhysicianState() {return _physicianState;}
    public String getPhysicianZip() {return _physicianZip;}
    public String getPhysicianPhone() {return _physicianPhone;}
    
    public Integer getOrderCount() {return _orderCount;}
    public Integer getFaceToFaceCount() {return _faceToFaceCount;}
 
    /**
     * The getter names use different capitalization from the fields, for example
     * getServiceLineType for _servicelinetype and getHHOrderCount for _hhordercount.
     */
    public Integer getServiceLineType() {return _servicelinetype;}
    public Integer getHHOrderCount() {return _hhordercount;}
    public Integer getHospOrderCount() {return _hospordercount;}
    public Integer getPDOrderCount() {return _pdordercount;}
}
