package com.zenlano.android.rsl.calendar.sync;

import com.zenlano.google.calendar.interfaces.IGoogleCalendarEvent;

/*
This will allow you to enforce divergent rules between the RSL calendar and the native calendar on the device
 */
public class CalendarSyncRules {

    /**
     * Says which side wins when the RSL and native calendar entries differ.
     */
    public enum SyncRuleResult {
        OverwriteRsl,
        OverwriteNative
    }

    /**
     * Every event currently resolves to OverwriteNative, whatever its contents.
     */
    public SyncRuleResult checkRules(IGoogleCalendarEvent nativeEvent) {
        SyncRuleResult result = SyncRuleResult.OverwriteNative;

        return result;
    }

}
