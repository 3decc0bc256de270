package com.zenlano.interfaces;

/// <summary>Defines all the possible types of file uploads that can be handled.</summary>
public enum FileUploadType
{
    /// <summary>A wound image upload type.</summary>
    WoundImage("WoundImage");

    /// <summary>The string value of the enum value.</summary>
    private final String value;

    /// <summary>The private constructor for this enum.</summary>
    /// <param name="value">The value for this enum.</param>
    private FileUploadType(String value)
    {
        this.value = value;
    }

    /// <summary>Gets the value of this enum instance.</summary>
    public String getValue()
    {
        return value;
    }

    /// <summary>Converts a string representation of this enum to an enum instance.</summary>
    /// <param name="value">The string representation.</param>
    /// <returns>The enum.</returns>
    public static FileUploadType toEnum(String value)
    {
        // Do not allow null values to be passed in to this method.
        if(value == null)
            throw new NullPointerException("value cannot be null.");

        FileUploadType[] values = FileUploadType.values();

        for(FileUploadType e: values)
        {
            if(e.getValue().equals(value))
                return e;
        }

        return null;
    }
}
