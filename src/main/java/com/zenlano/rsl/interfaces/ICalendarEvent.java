/*
 * Contract for one calendar entry. It holds start and end as millisecond timestamps, plus separate
 * integer time and day values, title, phone, location and colors, an event type and a linked call
 * record. It also holds layout state, all writable: a column, a maximum column count, left, right,
 * top and bottom edges, and a link to a neighbouring event in each of four directions.
 */
package com.zenlano.rsl.interfaces;

import com.zenlano.rsl.interfaces.constants.CalendarEventType;

public interface ICalendarEvent
{
    /**
     * The color constants are packed 0xAARRGGBB ints with a full FF alpha byte, so each is opaque;
     * WHITE_TEXT_COLOR is white and DEFAULT_TEXT_COLOR is black.
     */
    public static final int WHITE_TEXT_COLOR = 0XFFFFFFFF;
    public static final int DEFAULT_TEXT_COLOR = 0XFF000000;
    public static final int REMINDER_BACKGROUND_COLOR = 0XFFFFEE00;
    public static final int BIRTHDAY_BACKGROUND_COLOR = 0XFF006633;
    public static final int ANNIVERSARY_BACKGROUND_COLOR = 0XFFFF00CC;
    public static final int DEFAULT_EVENT_COLOR = 0xFF0000FF;
    
    public static final int EVENT_DURATION_DEFAULT_MINS = 30;
    
    long getId();
    long getStartMillis();
    void setStartMillis(long startMillis);
    int getStartTime();
    int getStartDay();
    long getEndMillis();
    void setEndMillis(long endMillis);
    int getEndTime();
    int getEndDay();
    
    CharSequence getTitle();
    
    CharSequence getPhone();
    
    CharSequence getLocation();
    void setTextColor(int textColor);
    int getTextColor();
    boolean hasAlarm();
    boolean isAllDay();
    boolean isRepeating();
    CharSequence getType();
    int getBackgroundColor();
    String getTitleAndPhone();
    
    CalendarEventType getEventType();
    void setColumn(int column);
    int getColumn();
    void setLeft(float left);
    float getLeft();
    void setRight(float right);
    float getRight();
    void setTop(float top);
    float getTop();
    void setBottom(float bottom);
    float getBottom();
    void setMaxColumns(int max);
    int getMaxColumns();

    void setEventType(CalendarEventType eventType);
    ICalls getCall();
    Long getEventID();
    void setEventID(Long eventID);
    
    ICalendarEvent getNextLeft();
    void setNextLeft(ICalendarEvent next);
    ICalendarEvent getNextRight();
    void setNextRight(ICalendarEvent next);
    ICalendarEvent getNextUp();
    void setNextUp(ICalendarEvent next);
    ICalendarEvent getNextDown();
    void setNextDown(ICalendarEvent next);
}
