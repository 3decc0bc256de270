/*
 * Stores and reads string preferences by key, plus a commit call.
 */
package com.zenlano.rsl.interfaces;

public interface IUserPreferences
{
    void putString(final String key, final String value);
    String getString(final String key);
    void commit();
}
