/*
 * Holds SQL text with named placeholders and their values, and turns them into the positional
 * binding that SQLCipher takes. insertListParameters first splices collection values into the text
 * as literal comma lists and drops them from the map. createOrderedParameterList then orders the
 * remaining values by where each name first appears in the text and converts the date types.
 * Callers must run the two in that order, as Database does, because the ordering step skips
 * collections and the text changes in place.
 */
package com.zenlano.android.db.sqlite;

import com.zenlano.interfaces.HDate;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IQuery;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Query implements IQuery
{
    /**
     * Separator placed between items when a collection is written into the SQL.
     */
    private static final char LIST_DELIMITER = ',';

    private String _sql;
    /**
     * Maps each placeholder name to its value; every name must appear literally in the SQL text. A
     * HashMap has no order, so positions are found by searching the text.
     */
    private final Map<String, Object> _parameters = new HashMap<String, Object>(8);

    /**
     * Create a query using the parameterized SQL text which was originally prepared through the
     * IDatabase.createQuery factory method
     *
     * @param query the parameterized SQL text
     */
    public Query(String query)
    {
        _sql = query;
    }

    /**
     * Adding a name again replaces its value, just as updateParameter does.
     */
    public void addParameter(String name, Object value)
    {
        _parameters.put(name, value);
    }

    public void clearParameters()
    {
        _parameters.clear();
    }

    /**
     * Replaces all current values with the entries of the given map; a null map throws
     * NullPointerException.
     */
    public void setParameters(Map<String, Object> parameters) {
        _parameters.clear();
        for(Map.Entry<String, Object> parameter : parameters.entrySet())   {
            _parameters.put(parameter.getKey(), parameter.getValue());
        }
    }

    public void setSQL(String sql) {
        _sql = sql;
    }

    public String getSQL() {
        return _sql;
    }


    public void updateParameter(String name, Object value) {
        _parameters.put(name, value);
    }

    public void insertListParameters() {
        if (_parameters != null) {
            Iterator<Map.Entry<String, Object>> parameters = _parameters.entrySet().iterator();

            while (parameters.hasNext()) {

                Map.Entry<String, Object> pair = parameters.next();

                if (pair.getValue() instanceof Collection) {
                    _sql = _sql.replace(pair.getKey(), join((Collection<?>) pair.getValue()));
                    parameters.remove();
                }
            }

        }
    }

    public Object[] createOrderedParameterList() {
        if (_parameters == null)
            return new Object[0];

        String name;
        int index = 0;
        Map<Integer, String> positionKeys = new HashMap<Integer, String>();
        for (String key : _parameters.keySet()) {
            if (!(_parameters.get(key) instanceof Collection)) {
                // Only the first occurrence is found, so a name used twice binds once. An
                // occurrence followed by a further name character belongs to a longer name.
                index = _sql.indexOf(key);
                while (index >= 0 && index + key.length() < _sql.length()
                        && isNameChar(_sql.charAt(index + key.length())))
                    index = _sql.indexOf(key, index + 1);
                if (index >= 0)
                    positionKeys.put(index, key);
                else
                    throw new RuntimeException("Invalid parameter name: " + key);
            }
        }

        // The HashMap keys come out unordered; copying them into an int array and sorting it gives
        // text order.
        int[] keys = new int[positionKeys.size()];

        Object[] keysInt = positionKeys.keySet().toArray();

        for (int i = 0; i < positionKeys.size(); i++) {
            keys[i] = (Integer) keysInt[i];
        }
        Arrays.sort(keys);

        Object[] list = new Object[keys.length];

        for (int i = 0; i < positionKeys.size(); i++) {

            name = positionKeys.get(keys[i]);

            // HDateTime values are bound as getTime() and HDate values as getDateInt(); all other
            // values, including null, pass through unchanged.
            if (_parameters.get(name) != null && _parameters.get(name) instanceof HDateTime) {
                list[i] = _parameters.get(name) != null ? ((HDateTime) _parameters.get(name)).getTime() : null;
            } else if (_parameters.get(name) != null && _parameters.get(name) instanceof HDate) {
                list[i] = _parameters.get(name) != null ? ((HDate) _parameters.get(name)).getDateInt() : null;
            } else {
                list[i] = _parameters.get(name) != null ? _parameters.get(name) : null;
            }
        }

        return list;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Strings and other CharSequences are quoted with inner quotes doubled; other items use
     * toString. An empty collection gives an empty string, and the early return also keeps
     * setLength from receiving a negative length.
     */
    private static String join(Collection<?> s) {
        if (s.size() == 0) {
            return "";
        }

        Iterator<?> iter = s.iterator();
        StringBuilder result = new StringBuilder(s.size() * 8);

        while(iter.hasNext()) {
            Object item = iter.next();
            if (item instanceof CharSequence) {
                result.append('\'');
                result.append(item.toString().replace("'", "''"));
                result.append('\'').append(LIST_DELIMITER);
            } else {
                result.append(item.toString()).append(LIST_DELIMITER);
            }
        }

        result.setLength(result.length() - 1); // remove the trailing LIST_DELIMITER
        return result.toString();
    }

    /**
     * Gives a string copy for logging in which null values stay null; after insertListParameters
     * the collection entries are no longer present.
     */
    public Map<String, String> getParameters()
    {
        HashMap<String, String> parameters = new HashMap<String, String>();

        Object parameterValue = null;
        for (Map.Entry<String, Object> pair : _parameters.entrySet())
        {
            parameterValue = pair.getValue();

            parameters.put(pair.getKey(), parameterValue == null ? null : parameterValue.toString());
        }

        return parameters;
    }

}
