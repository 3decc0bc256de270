/*
 * Holds one day's tally of open, closed and pending calls next to a day number. Each counter can
 * be set outright or bumped by one, and clear zeroes everything so the instance can be reused for
 * another day.
 */
package com.zenlano.android.rsl.calendar;

public class DailyCallInfo {
    private int _julianDay;
    private int _callsOpen;
    private int _callsClosed;
    private int _callsPending;

    public void setJulianDay(int dayNum) {
        _julianDay = dayNum;
    }

    public int getJulianDay() {
        return _julianDay;
    }

    public void setCallsOpen(int numCalls) {
        _callsOpen = numCalls;
    }

    public int getCallsOpen() {
        return _callsOpen;
    }

    public void incCallsOpen() {
        _callsOpen++;
    }

    public void setCallsClosed(int numCalls) {
        _callsClosed = numCalls;
    }

    public int getCallsClosed() {
        return _callsClosed;
    }

    public void incCallsClosed() {
        _callsClosed++;
    }

    public void setCallsPending(int numCalls) {
        _callsPending = numCalls;
    }

    public int getCallsPending() {
        return _callsPending;
    }

    public void incCallsPending() {
        _callsPending++;
    }

    /**
     * Resets the day number as well as the counters, so a reused instance needs setJulianDay
     * called again before it means anything.
     */
    public void clear() {
        _julianDay = 0;
        _callsOpen = 0;
        _callsClosed = 0;
        _callsPending = 0;
    }

}
