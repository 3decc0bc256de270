/*
 * Links each reporting period to a one-character Code and a display label, and finds a period from
 * its code.
 */
package com.zenlano.rsl.interfaces.constants;

public enum TimeFrames
{
    CurrentMonth('M', "Month to Date"),
    LastMonth ('L', "Last Month"),
    LastSixMonth ('B', "Last 6 Months"),
    SixMonthToDate ('S', "All"),
    YearToDate ('Y', "Year to Date");
    
    
    public final char Code;
    public final String Description;
    
    private TimeFrames(char Code, String desc)
    {
        this.Code = Code;
        this.Description = desc;
    }
    
    /**
     * Scans values() in order: 'B' gives LastSixMonth, and an unknown code throws
     * RuntimeException.
     */
    public static TimeFrames findByCode(char code)
    {
        for(TimeFrames tf : TimeFrames.values())
        {
            if(tf.Code == code)
            {
                return tf;
            }
        }
        throw new RuntimeException("Unsupported TimeFrame Code: " + code);
    }
}
