/*
 * Pairs each service line with a numeric ID and an upper-case Description, and finds a line from
 * its ID.
 */
package com.zenlano.rsl.interfaces.constants;

public enum ServiceLineType 
{
    HomeHealth(1, "HOME HEALTH"),
    Hospice(2, "HOSPICE");
    
    public final int ID;
    public final String Description;
    
    private ServiceLineType(int id, String description)
    {
        ID = id;
        Description = description;
    }
    
    public boolean equals(int id)
    {
        return id == ID;
    }
    
    /**
     * Returns null for an unknown ID, such as 0, rather than throwing.
     */
    public static ServiceLineType getTypeFromId(int id)
    {
        for(ServiceLineType type : ServiceLineType.values())
        {
            if(type.ID == id)
                return type;
        }
        
        return null;
    }
}
