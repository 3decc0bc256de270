/*
 * Pairs each map option with a fixed integer code so that stored codes can be turned back into
 * constants.
 */
package com.zenlano.core;

public enum MapOptions
{
    None(0),
    AllowDirections(1),
    SelectAddress(2);

    public final int Code;
    MapOptions(int code) { Code = code; }

    /**
     * Scans all constants in order; an unmatched code such as 3 returns null rather than None.
     */
    static public MapOptions findByCode(int code)
    {
        for (MapOptions s : MapOptions.values())
        {
            if (s.Code == code)
                return s;
        }
        return null;
    }
}
