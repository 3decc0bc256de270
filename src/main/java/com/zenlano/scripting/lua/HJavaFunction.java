/*
 * Base for Java functions callable from Kahlua Lua scripts. Subclasses name themselves through
 * getMethodName and read arguments from the call frame with getArg, which checks count, nullness
 * and type. They push results with makeReturnValue, which returns how many values it pushed.
 */
package com.zenlano.scripting.lua;

import se.krka.kahlua.vm.JavaFunction;
import se.krka.kahlua.vm.LuaCallFrame;

public abstract class HJavaFunction implements JavaFunction
{
    public abstract String getMethodName();
    
    /**
     * Lua numbers arrive as Double, so that class is reported as "Numeric" in error messages; any
     * other class is shown by its simple name.
     */
    private static String LuaTypeName(Class<?> type)
    {
        boolean isNumericType = Double.class.equals(type);

        if (isNumericType)
        {
            return "Numeric";
        }
        else
        {
            return type.getSimpleName();
        }
    }

    /**
     * The index is zero-based against nArguments, so index 2 with nArguments 2 throws. A null
     * value throws only when required is true, and a null type accepts any value. When a String is
     * wanted, a Double or Boolean is converted to its text (3.0 becomes "3.0"); any other mismatch
     * throws IllegalArgumentException naming both types.
     */
    protected static Object getArg(LuaCallFrame callFrame, int nArguments, int index, String name, Class<?> type, boolean required)
    {
        if (index >= nArguments)
        {
            throw new IllegalArgumentException("Invalid number of arguments: " + nArguments);
        }

        Object value = callFrame.get(index);
        if (value == null)
        {
            if (required)
            {
                throw new NullPointerException(name + " cannot be null");
            }
            else
            {
                return null;
            }
        }
        else if (type == null || type.isInstance(value))
        {
            return value;
        }
        else
        {
            boolean isStringType = type == String.class;

            if (isStringType)
            {
                boolean isNumericValue = value instanceof Double;
                if (isNumericValue)
                {
                    return value.toString();
                }

                boolean isBooleanValue = value instanceof Boolean;
                if (isBooleanValue)
                {
                    return ((Boolean)value).booleanValue() ? "true" : "false";
                }
            }

            throw new IllegalArgumentException("Argument supplied for '" + name + "' was type " + LuaTypeName(value.getClass()) + ", expected " + LuaTypeName(type));
        }
    }
    
    /**
     * Values are pushed in argument order, first value first; the returned count equals
     * values.length and is zero when no values are given.
     */
    protected static int makeReturnValue(LuaCallFrame callFrame, Object... values)
    {
        int valueCount = values.length;
        for (Object value : values)
        {
            callFrame.push(value);
        }

        return valueCount;
    }
}
