package com.zenlano.interfaces.structs;

/**
 * A small Class for boxing up a String.
 */
public class BoxedString
{
    /**   Member Fields   */
    public String _string;

}
