/*
 * Boolean holder whose reads and writes lock on the instance, so a value set on one thread is seen
 * by getValue on another.
 */
package com.zenlano.core;

public final class HSynchronizedBoolean
{
    private boolean _value;
    
    public HSynchronizedBoolean(boolean initialValue)
    {
        _value = initialValue;
    }
    
    public synchronized boolean getValue()
    {
        return _value;
    }
    
    public synchronized void setValue(boolean newValue)
    {
        _value = newValue;
    }
    
    @Override
    public synchronized String toString()
    {
        return Boolean.toString(_value);
    }
}
