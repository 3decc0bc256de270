/*
 * An immutable pair of a column name and its integer type code, read by the table writers.
 */
package com.zenlano.android.communications;

public class CommunicationColumn 
{
    public final String Name;
    public final Integer Type;

    public CommunicationColumn(String name, Integer type)
    {
        Name = name;
        Type = type;
    }
}
