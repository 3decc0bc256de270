package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.IDatabase;

/**
 * Copies calendar events and calls into a destination database and keeps them in sync.
 */
public interface ICalendarSyncUtils {
    /**
     * Sets the destination database that the other methods write to.
     */
    void init(IDatabase destinationDatabase);
    void addEventToCalendar(ICalendarEvent entry);
    void updateEventToCalendar(ICalendarEvent entry);
    void removeEventFromCalendar(ICalendarEvent entry);
    void addCallToCalendar(Object call, long calendarStart);
    void updateCallToCalendar(Object call, long calendarStart);
    void removeCallFromCalendar(Object call);
    void removeRslCalendarEntriesFromNativeCalendar();

    boolean needToSync();
    int syncCalendarEntries();
    void waitForSyncCompletion();
    /**
     * The flag selects whether the sync runs in the background.
     */
    int startCalendarSync(boolean async);
    void stopSync();
}
