/*
 * Says what an unsigned item is linked to, by integer ID. equals(int) compares against that ID,
 * and the lookup returns null for an unknown ID.
 */
package com.zenlano.rsl.interfaces.constants;

public enum UnsignedItemsLinkType
{
    ServiceLineType(0),
    Physician(1);

    public final int ID;
    private UnsignedItemsLinkType(int id)
    {
        ID = id;
    }

    public boolean equals(int id)
    {
        return id == ID;
    }

    public static UnsignedItemsLinkType getTypeFromId(int id)
    {
        for(UnsignedItemsLinkType type : UnsignedItemsLinkType.values())
        {
            if(type.ID == id)
                return type;
        }

        return null;
    }
}
