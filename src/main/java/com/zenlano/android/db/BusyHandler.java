package com.zenlano.android.db;

/**
 * Callback asked what to do when the database is busy.
 */
public interface BusyHandler
{
  /**
      @return true to unlock and cause the current operation to attempt retry
   */
  boolean busy(String filename, int count);
}
