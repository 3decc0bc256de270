/*
 * Syncs calendar entries against a destination database passed to init. Single events or calls can
 * be added, updated or removed, and the call methods also take a sync time. The other methods
 * check whether a sync is needed, run, start, wait for or stop one, or remove this app's entries
 * from the native calendar.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.IDatabase;

public interface ICalendarSyncUtils {
    void init(IDatabase destinationDatabase);
    void addEventToCalendar(ICalendarEvent entry);
    void updateEventToCalendar(ICalendarEvent entry);
    void removeEventFromCalendar(ICalendarEvent entry);
    void addCallToCalendar(Object call, long syncTime);
    void updateCallToCalendar(Object call, long syncTime);
    void removeCallFromCalendar(Object call);
    void removeRslCalendarEntriesFromNativeCalendar();

    boolean needToSync();
    int syncCalendarEntries();
    void waitForSyncCompletion();
    /**
     * isFirstTimeSync selects the first-time sync instead of a normal sync pass.
     */
    int startCalendarSync(boolean isFirstTimeSync);
    void stopSync();
}
