/*
 * Read-only summary of one contact, filled once by its constructor. Every data field is final and
 * there are no setters, so updateLWState is never called here. The constructor turns null first
 * and last names into empty strings and copies the other values as given. It then computes an AtoZ
 * bucket from the first letter of the last name; getAZIndex returns that bucket.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.constants.AtoZ;

public class ContactSummary extends LWBase
{
    private final int _index;
    public int getindex() { return _index; }

    private final String _firstName;
    public String getFirstName() { return _firstName; }

    private final String _lastName;
    public String getlastName() { return _lastName; }

    private final String _desc1;
    public String getdesc1() { return _desc1; }

    private final String _desc2;
    public String getdesc2() { return _desc2; }

    private final int _conId;
    /**
     * Returns the contact id passed as conId.
     */
    public int getid() { return _conId; }
    
    private final int _ctid;
    public int getctid() {return _ctid;}

    private final char _groupType;
    public char getgroupType() { return _groupType; }
    
    /**
     * Returns the same value as getlastName.
     */
    public String getLastName() {return _lastName;}
    
    private final int _groupId;
    public int getGroupId() {return _groupId;}

    public ContactSummary(int index,
                        String firstName,
                        String lastName, 
                        String permissionCode,
                        String desc1, 
                        String desc2,
                        int conId, 
                        int ctid,
                        char groupType,
                        int groupId)
    {
        _index = index;

        // Null becomes "", so later readers and calcAZIndex never see a null last name.
        if (lastName == null)
        {
            _lastName = "";
        }
        else
        {
            _lastName = lastName;
        }
        
        if (firstName == null)
        {
            _firstName = "";
        }
        else
        {
            _firstName = firstName;
        }

        // The descriptions are not normalised, unlike the names, so they may be null.
        _desc1 = desc1;
        _desc2 = desc2;
        _conId = conId;
        _ctid = ctid;
        _groupType = groupType;
        _groupId = groupId;
        // Must come after _lastName is assigned, since the bucket is computed from it.
        calcAZIndex();
    }

    

    /**
     * Not final because a helper method assigns it, and Java only lets the constructor assign a
     * final field.
     */
    private AtoZ _AZIndex;

    // Index by the first letter of the last name; falls back to "A".
    private void calcAZIndex()
    {
        try
        {
            String lastChar = null;
            // The constructor never stores null, so in practice this test only excludes "". For an
            // empty name, lastChar stays null and getIndex receives null.
            if (_lastName != null &&
                !_lastName.equals(""))
            {
               // Example: "smith" uppercases to "SMITH" and yields "S"; a name beginning with "1"
               // yields "1".
               lastChar = _lastName.toUpperCase().substring(0, 1);
            }
    
            _AZIndex = AtoZ.getIndex(lastChar);
            // If the lookup finds no bucket for that character, the summary defaults to the A
            // bucket.
            if (_AZIndex == null)
            {
                _AZIndex = AtoZ.getIndex("A");
            }
        }
        catch (Exception e)
        {
            // Any exception during the lookup also falls back to A, so construction still
            // completes.
            _AZIndex = AtoZ.getIndex("A");
        }
    }

    public AtoZ getAZIndex()
    {
        return _AZIndex;
    }
}
