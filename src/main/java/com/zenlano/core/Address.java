/*
 * Holds one postal address (name, two street lines, city, state, zip, optional phone and fax) with
 * an address type that defaults to "Address" and optional stored coordinates. isValidAddress gates
 * getAddressString, and isMappable decides from the stored coordinates whether the address can be
 * placed on a map. setGeopoint and getGeopointValues keep a separate pair of coordinates that the
 * other accessors never read.
 */
package com.zenlano.core;

import com.zenlano.interfaces.IAddress;

public final class Address implements IAddress
{
    private static final long serialVersionUID = -3757358846941598817L;

    private String Name;
    private String Street;
    private String Street2;
    private String City;
    private String State;
    private String Zip;
    private String Phone;
    private String Fax;
 
    /**
     * Written only by setGeopoint and read only by getGeopointValues, so they never change
     * getLatitude, getLongitude or isMappable.
     */
    private Double _tempLat = null;
    private Double _tempLong = null;
    
    private Double _latitude;
    private Double _longitude;
    
    private String _addressType = "Address";  // default value.
  
    /**
     * Instantiates an address with mandatory fields
     * @param name
     * @param street
     * @param street2
     * @param city
     * @param state
     * @param zip
     */
    public Address(final String name, final String street, final String street2, final String city, final String state, final String zip)
    {
        Name = name;
        Street = street;
        Street2 = street2;
        City = city;
        State = state;
        Zip = zip;
    }
    
    public Address(String name, String street, String street2, String city, String state, String zip, String phone, String fax)
    {
        this(name, street, street2, city, state, zip);        
        Phone = phone;
        Fax = fax;
    }
    
    /**
     * Street2, Phone and Fax stay null here, so getPhone returns "N/A" and getAddressString skips
     * the second street line.
     */
    public Address(final String name, final String street, final String city, final String state, final String zip, Double latitude, Double longitude)
    {
        this(name, street, null, city, state, zip);
        _latitude = latitude;
        _longitude = longitude;
    }
    
    /**
     * Name and Street2 are not checked; each of the other four must be non-null and not blank
     * after trimming, so a Zip of "  " makes the address invalid.
     */
    public boolean isValidAddress()
    {
        return (Street != null && Street.trim().length() != 0) 
            && (City != null && City.trim().length() != 0)
            && (State != null && State.trim().length() != 0)
            && (Zip != null && Zip.trim().length() != 0);
    }
    
    @Override
    public String getAddressString()
    {
        // Callers get null rather than a partial block when any required field is blank.
        if (!isValidAddress())
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Name + "\n");
        sb.append(Street + "\n");
        if (Street2 != null && Street2.trim().length() != 0)
        {
            sb.append(Street2 + "\n");
        }
        // The last line reads "City State , Zip", for example "Springfield IL , 62701", followed
        // by a newline.
        sb.append(City + " " + State + " , " + Zip + "\n");
        return sb.toString();
    }

    @Override
    public boolean isMappable()
    {
        // A zero coordinate counts as unset, so a point exactly on the equator or the prime
        // meridian is reported as not mappable.
        return (_latitude != null && _longitude != null && _latitude != 0 && _longitude != 0);
    }

    @Override
    public Double getLatitude()
    {
        return _latitude;
    }

    @Override
    public Double getLongitude()
    {
        return _longitude;
    }

    @Override
    public String getStreet()
    {
        return Street;
    }

    @Override
    public String getCity()
    {
        return City;
    }

    @Override
    public String getState()
    {
        return State;
    }

    @Override
    public String getZip()
    {
        return Zip;
    }

    @Override
    public String getName()
    {
        return Name;
    }
    
    @Override
    public String getAddressType()
    {
        return _addressType;
    }

    @Override
    public String getPhone()
    {
        // Unlike getFax, which returns Fax as stored, a missing phone is shown as "N/A".
        return Phone != null ? Phone : "N/A";
    }
    
    public String getFax()
    {
        return Fax;
    }

    public void setAddressType(String addrType)
    {
        _addressType = addrType;
    }
    
    @Override
    public String getSearchString()
    {
        // Name and Street2 are left out, giving for example "1 Main St Springfield, IL 62701".
        return getStreet() + " " + getCity() + ", " + getState() + " " + getZip();
    }

    @Override
    public void setGeopoint(double latitude, double longitude)
    {
        _tempLat = latitude;
        _tempLong = longitude;
    }

    @Override
    public Double[] getGeopointValues()
    {
        return new Double[] {_tempLat, _tempLong };
    }
}
