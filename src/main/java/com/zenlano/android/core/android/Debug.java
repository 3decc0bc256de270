/*
 * Holds a lazily created singleton whose map from a string key to lists of stack traces is
 * reachable only through clearStackTraces. The other static methods have empty bodies, so calling
 * them has no effect.
 */
package com.zenlano.android.core.android;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Debug
{
    /**
     * Created by getMap on first use.
     */
    private static Debug _instance;
    protected Map<String, List<StackTraceElement[]>> _stackMap = new HashMap <> ();

    private Debug() {}

    private static Map <String, List<StackTraceElement[]>> getMap()
    {
        if (_instance == null)
            _instance = new Debug();

        return _instance._stackMap;
    }


    public static void clearStackTraces()
    {
        getMap().clear();
    }

    @SuppressWarnings("unused")
    public static void clearStackTrace(String mid) {}

    @SuppressWarnings("unused")
    public static void printStackTrace(String mid) {}

    @SuppressWarnings("unused")
    public static void printStackTraces() {}

    @SuppressWarnings("unused")
    public static void saveStackTrace(String mid) {}

    @SuppressWarnings("unused")
    public static void startMethodProfiling(String mid) {}

    @SuppressWarnings("unused")
    public static void stopMethodProfiling() {}
}
