/*
 * Mutable record of a date tied to a group, identified by group type and group ID, with separate
 * reminder, birthday and anniversary flags set through paired getters and setters.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.interfaces.HDateTime;

public interface ICalendarSpecialDates {
    int getGroupType();
    int getGroupId();
    HDateTime getDate();
    boolean hasReminder();
    boolean hasBirthday();
    boolean hasAnniversay();

    void setGroupType(int groupType);
    void setGroupId(int groupId);
    void setDate(HDateTime date);
    void setHasReminder(boolean hasReminder);
    void setHasBirthday(boolean hasBirthday);
    void setHasAnniversary(boolean hasAnniversay);
}
