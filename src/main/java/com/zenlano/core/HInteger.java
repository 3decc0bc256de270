/*
 * Mutable int holder whose public value can be changed in place.
 */
package com.zenlano.core;

public class HInteger
{
    public int value;

    public HInteger(int val)
    {
        value = val;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
