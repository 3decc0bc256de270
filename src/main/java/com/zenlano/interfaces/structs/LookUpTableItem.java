/*
 * Named, selectable item with an integer ID, built either from explicit values or from a
 * tab-separated string.
 */
package com.zenlano.interfaces.structs;

public final class LookUpTableItem
{
    public final String Name;
    public final int ID;
    public boolean Selected = false;

    /**
     * Needs at least three tab-separated fields: name, boolean text, then an integer ID. Fewer
     * fields throw ArrayIndexOutOfBoundsException, and a non-numeric ID throws
     * NumberFormatException.
     */
    public LookUpTableItem(String data)
    {
        String fields[] = data.split("\t");
        
        Name = fields[0];
        Selected = Boolean.parseBoolean(fields[1]);
        ID = Integer.parseInt(fields[2]);                
    }

    public LookUpTableItem(String name, int codeId, boolean flagSelected)
    {
        Name = name;
        ID = codeId;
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
