/*
 * Named picker entry with a selection flag, converted to and from a "name, tab, selected" string.
 */
package com.zenlano.interfaces.structs;

public final class PickerItem
{
    public final String Name;
    public boolean Selected = false;
    
    
    /**
     * Fewer than two fields throws ArrayIndexOutOfBoundsException; "Walk\tTRUE" gives Selected
     * true because parseBoolean ignores case.
     */
    public PickerItem(String data)
    {
        String fields[] = data.split("\t");
        
        Name = fields[0];
        Selected = Boolean.parseBoolean(fields[1]);                
    }


    public PickerItem(String name, boolean flagSelected)
    {
        Name = name;
        Selected = flagSelected;
    }

    public String toString()
    {
        StringBuilder strBuff = new StringBuilder(Name);
        strBuff.append("\t");
        strBuff.append(String.valueOf(Selected));        
        return strBuff.toString();
    }
}
