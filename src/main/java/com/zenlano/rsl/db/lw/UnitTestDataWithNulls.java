/*
 * Holds one row of the _UnitTestDataWithNulls table, with one wrapper field per column type (Long,
 * Character, String, HDate, HDateTime, Double, Integer) so that every column can hold null. The
 * full constructor assigns all twelve fields directly. Each setter stores its value and calls
 * updateLWState from LWBase. Four string setters first call checkLength with the value itself, at
 * limits of 4, 100, 20 and 7900.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;

/**
 * Data container class for database table "_UnitTestDataWithNulls"
 */
public final class UnitTestDataWithNulls extends LWBase {

    /**
     * A Long, where the other row classes in this package use an Integer ROWID.
     */
    private Long _ROWID;
    private Character _char1;
    private String _char4;
    /**
     * The date-only column uses HDate, while _datetimeCol uses HDateTime.
     */
    private HDate _dateCol;
    private HDateTime _datetimeCol;
    private Double _floatCol;
    private Integer _intCol;
    private Integer _rowNum;
    private String _testDescription;
    private Character _txt1;
    private String _txt20;
    private String _txtMax;

    public UnitTestDataWithNulls() {}
    
    public UnitTestDataWithNulls(Long ROWID, Character char1, String char4, HDate dateCol, HDateTime datetimeCol,
                            Double floatCol, Integer intCol, Integer rowNum, String testDescription, Character txt1,
                            String txt20, String txtMax) {

        _ROWID = ROWID;
        _char1 = char1;
        _char4 = char4;
        _dateCol = dateCol;
        _datetimeCol = datetimeCol;
        _floatCol = floatCol;
        _intCol = intCol;
        _rowNum = rowNum;
        _testDescription = testDescription;
        _txt1 = txt1;
        _txt20 = txt20;
        _txtMax = txtMax;
    }

    
    public Long getROWID(){
        return _ROWID;
    }

    public void setROWID(Long ROWID){
        _ROWID = ROWID;
        updateLWState();
    }

    public Character getChar1(){
        return _char1;
    }

    public void setChar1(Character char1){
        _char1 = char1;
        updateLWState();
    }

    public String getChar4(){
        return _char4;
    }

    public void setChar4(String char4){
    	// Passes the string itself rather than its length, with no null guard beforehand, so how a
    	// null value is handled depends entirely on that checkLength overload. Assignment happens
    	// only if the call returns normally.
    	checkLength("char4", 4, char4);
        _char4 = char4;
        updateLWState();
    }

    public HDate getDateCol(){
        return _dateCol;
    }

    public void setDateCol(HDate dateCol){
        _dateCol = dateCol;
        updateLWState();
    }

    public HDateTime getDatetimeCol(){
        return _datetimeCol;
    }

    public void setDatetimeCol(HDateTime datetimeCol){
        _datetimeCol = datetimeCol;
        updateLWState();
    }

    public Double getFloatCol(){
        return _floatCol;
    }

    public void setFloatCol(Double floatCol){
        _floatCol = floatCol;
        updateLWState();
    }

    public Integer getIntCol(){
        return _intCol;
    }

    public void setIntCol(Integer intCol){
        _intCol = intCol;
        updateLWState();
    }

    public Integer getRowNum(){
        return _rowNum;
    }

    public void setRowNum(Integer rowNum){
        _rowNum = rowNum;
        updateLWState();
    }

    public String getTestDescription(){
        return _testDescription;
    }

    public void setTestDescription(String testDescription){
    	checkLength("testDescription", 100, testDescription);
        _testDescription = testDescription;
        updateLWState();
    }

    public Character getTxt1(){
        return _txt1;
    }

    public void setTxt1(Character txt1){
        _txt1 = txt1;
        updateLWState();
    }

    public String getTxt20(){
        return _txt20;
    }

    public void setTxt20(String txt20){
    	checkLength("txt20", 20, txt20);
        _txt20 = txt20;
        updateLWState();
    }

    public String getTxtMax(){
        return _txtMax;
    }

    public void setTxtMax(String txtMax){
        // The largest limit here, 7900 characters. It uses the same String-argument checkLength
        // call as setChar4, so a longer value is stored only if that call returns normally.
        checkLength("txtMax", 7900, txtMax);
        _txtMax = txtMax;
        updateLWState();
    }

}
