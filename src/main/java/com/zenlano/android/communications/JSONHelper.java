/*
 * Converts the text of a flat JSON object into an ordered string-to-string map using Gson.
 */
package com.zenlano.android.communications;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlano.core.Logger;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON functions
 */
public class JSONHelper
{
    public static Map<String, String> getKeyValueFromJSON(String json)    {
        Map<String, String> keyValues = new LinkedHashMap<String, String>();
        try {
            Type mapType = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
            // The map is replaced only if Gson succeeds; on a parse error the exception is logged
            // and the empty map created above is returned.
            keyValues = new Gson().fromJson(json, mapType);
        } catch (Exception e){
            Logger.error("JSONHelper - Error parsing JSON text", e);
        }
        return keyValues;
    }
}
