/*
 * Named picker entry with a selection flag and a mutual-exclusion flag, written and read as name,
 * selected and exclusive joined by tabs.
 */
package com.zenlano.interfaces.structs;

public final class MutuallyExclusivePickerItem
{
    public final String Name;
    public boolean Selected = false;
    public final boolean IsMutuallyExclusive;


    /**
     * Parses the layout that toString writes; for example, "Other\ttrue\tfalse" gives Name
     * "Other", Selected true and IsMutuallyExclusive false. Any text other than "true", ignoring
     * case, reads as false.
     */
    public MutuallyExclusivePickerItem(String data)
    {
        String fields[] = data.split("\t");

        Name = fields[0];
        Selected = Boolean.parseBoolean(fields[1]);
        IsMutuallyExclusive = Boolean.parseBoolean(fields[2]);
    }


    public MutuallyExclusivePickerItem(String name, boolean flagSelected, boolean isMutuallyExclusive)
    {
        Name = name;
        Selected = flagSelected;
        IsMutuallyExclusive = isMutuallyExclusive;
    }


    public String toString()
    {
        StringBuilder strBuff = new StringBuilder(Name);
        strBuff.append("\t");
        strBuff.append(String.valueOf(Selected));
        strBuff.append("\t");
        strBuff.append(String.valueOf(IsMutuallyExclusive));

        return strBuff.toString();
    }
}
