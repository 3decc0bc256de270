/*
 * Lists the filter choices for unsigned items, each with an integer ID from 0 to 3 and a short
 * label.
 */
package com.zenlano.rsl.interfaces.constants;

public enum UnsignedItemsFilter
{
    ALL(0,"ALL"),
    HH(1,"HH"),
    HOS(2,"HOS"),
    PD(3, "PD");

    public final int ID;
    public final String Description;

    private UnsignedItemsFilter(int id, String description)
    {
        ID = id;
        Description = description;
    }

    public boolean equals(int id)
    {
        return id == ID;
    }

    /**
     * Returns null when no ID matches, for example 4.
     */
    public static UnsignedItemsFilter getTypeFromId(int id)
    {
        for(UnsignedItemsFilter type : values())
        {
            if(type.ID == id)
                return type;
        }

        return null;
    }
}
