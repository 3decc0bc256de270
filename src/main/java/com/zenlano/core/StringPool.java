package com.zenlano.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to keep a pool of strings
 *
 */
public class StringPool {

    /**
     * Not synchronized; callers sharing one pool across threads must lock it.
     */
    private final Map<String, String> _stringPool = new HashMap<String, String>();

    /**
     * Get the given string from the string pool.
     * This saves memory by allowing duplicate strings to be removed.
     * @param string the string to look up
     * @return the pooled instance equal to string, or null if string is null
     */
    public String getStringFromPool(String string) {
        String result = null;

        if (string != null) {
            // Empty strings are returned as the literal without being stored.
            if (string.length() == 0) {
                result = "";
            } else {
                result = _stringPool.get(string);
                if (result == null) {
                    _stringPool.put(string, string);
                    result = string;
                }
            }
        }

        return result;
    }

    /**
     * Clear all the saved strings
     */
    public void clear() {
        _stringPool.clear();
    }
}
