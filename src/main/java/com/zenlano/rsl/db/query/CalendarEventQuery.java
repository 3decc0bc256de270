/*
 * Builds calendar data from the database: timed events for calls in a date range, all-day events
 * for reminders, birthdays and anniversaries, and per-day special-date flags for a month, week,
 * single day or set of offices. For calls, the distinct office ids are collected per office type
 * and loaded in two batch lookups. If an office is missing from those results, it is loaded by id
 * on its own. The special-date loaders run a union over physician office contacts and facility
 * contacts and match stored dates by month and day only. They skip the 1900-01-01 placeholder and,
 * in most paths, move Feb 29 to the 28th in non-leap years. The loaders are static and share no
 * state.
 */
package com.zenlano.rsl.db.query;

import android.graphics.Color;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.lw.CalendarSpecialDates;
import com.zenlano.rsl.db.lw.CallType;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.lw.Contact;
import com.zenlano.rsl.db.lw.Facilities;
import com.zenlano.rsl.db.lw.PhysicianOffices;
import com.zenlano.rsl.interfaces.ICalls;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.OfficeType;
import com.zenlano.rsl.interfaces.constants.SpecialDateType;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Only static loaders follow; an instance just hands the database to BaseQuery.
 */
public class CalendarEventQuery extends BaseQuery {
    private static final long DAY_IN_MILLIS = 86400000L;
    /**
     * Julian day number of 1970-01-01, added to the count of whole local days since the epoch in
     * getJulianDay.
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;
    private static final long HOUR_IN_MILLIS = 3600000L;
    private static final long MINUTE_IN_MILLIS = 60000L;
    private static final long SECOND_IN_MILLIS = 1000L;
    /**
     * Lists active contacts that have a birthday or an anniversary, tagging physician office rows
     * with rstype 0 and facility rows with 1; the facility name shares the rsfirstname column with
     * the office first name so that both halves of the UNION have the same shape.
     */
    private static final String SPECIAL_DATES_QUERY = "SELECT POC.firstname AS firstname, POC.lastname AS lastname, POC.birthday AS birthday, POC.anniversary AS anniversary,PO.firstname AS rsfirstname, PO.lastname AS rslastname, POC.workphone AS workphone, POC.mobilephone AS mobilephone, 0 AS rstype, conid AS conid FROM PhysicianOfficesContacts POC JOIN PhysicianOffices PO ON PO.poid = POC.groupid WHERE POC.recordactive = 'Y' AND (POC.birthday IS NOT NULL OR POC.anniversary IS NOT NULL) UNION SELECT FC.firstname AS firstname, FC.lastname AS lastname, FC.birthday AS birthday, FC.anniversary AS anniversary,F.name AS rsfirstname, NULL AS rslastname, FC.workphone AS workphone, FC.mobilephone AS mobilephone, 1 AS rstype, conid AS conid FROM FacilitiesContacts FC JOIN Facilities F ON FC.groupid = F.faid WHERE FC.recordactive = 'Y' AND (FC.birthday IS NOT NULL OR FC.anniversary IS NOT NULL)";

    public CalendarEventQuery(IDatabase db) {
        super(db);
    }

    /**
     * date is the range start in millis, offsets is passed to CallsQuery as the range end, and day
     * is the day number given to the start date. Each event's _startDay and _endDay are day plus
     * the diffDays result of its start or end time against start, so a call whose diffDays is 2
     * gets day + 2.
     */
    public static List<CalendarEvent> loadCalendarEvents(IDatabase db, long date, long offsets, int day) {
        List<CalendarEvent> retVal = new ArrayList<CalendarEvent>();
        HDateTime start = new HDateTime(date);
        List<CallType> types = loadCallTypes(db);
        List<Calls> calls = CallsQuery.loadForDateRange(db, start, new HDateTime(offsets));
        List<Integer> tempid_list2 = new ArrayList<Integer>();
        List<Integer> tempid_list = new ArrayList<Integer>();

        // The office ids are split by type, and duplicates are dropped so that each batch lookup
        // asks for every office once; any type other than Facility goes into the physician office
        // list.
        for (ICalls call : calls) {
            if (call.getofficetype().intValue() == OfficeType.Facility.Code) {
                if (!indexInList(tempid_list2, call.getofficeid())) {
                    tempid_list2.add(call.getofficeid());
                }
            } else if (!indexInList(tempid_list, call.getofficeid())) {
                tempid_list.add(call.getofficeid());
            }
        }

        List<RSCalendarEventInfo> infoPO = loadRSInfo(db, OfficeType.PhysicianOffice.Code, tempid_list);
        List<RSCalendarEventInfo> infoF = loadRSInfo(db, OfficeType.Facility.Code, tempid_list2);

        // The info list is chosen by type, and a lookup that misses falls back to a single-record
        // load inside getCalendarEventInfo.
        for (ICalls call : calls) {
            RSCalendarEventInfo info;
            if (call.getofficetype().intValue() == OfficeType.PhysicianOffice.Code) {
                info = getCalendarEventInfo(db, call.getofficeid(), call.getofficetype(), infoPO);
            } else {
                info = getCalendarEventInfo(db, call.getofficeid(), call.getofficetype(), infoF);
            }

            String callTypeName = "";
            // When the call types cannot be loaded, the type name stays empty instead of failing.
            if (types != null) {
                callTypeName = getCallTypeName(types, call.getctid().intValue());
            }

            CalendarEvent eventObject = new CalendarEvent();
            eventObject._id = call.getcaid();
            eventObject.setEventID(call.getcaid());
            eventObject._call = call;
            // A call whose office cannot be found still produces an event, with a placeholder
            // title and empty location and phone.
            eventObject._title = info == null ? "Unknown Source" : info._title;
            eventObject._type = callTypeName;
            eventObject._location = info == null ? "" : info._location;
            eventObject._backgroundColor = android.graphics.Color.BLUE;
            eventObject.setTextColor(android.graphics.Color.BLACK);
            eventObject._phone = (info == null ? "" : info._phone);
            eventObject.setEventType(CalendarEventType.Call);
            final long calldate = call.getcalldate().getTime();
            final HDateTime startTime = new HDateTime(calldate);
            // calls without a duration default to 30 minutes
            final int duration = (call.getduration() == null || call.getduration() == 0) ? 30 : call.getduration();
            // The 60L factor makes the product long before it is added to the millis; for example,
            // a 45 minute call ends 2,700,000 ms after calldate.
            final long endmilliseconds = calldate + (duration * 60L * 1000L);
            final HDateTime endTime = new HDateTime(endmilliseconds);
            eventObject._startMillis = calldate;
            // Minutes since midnight, so 14:30 gives 870.
            eventObject._startTime = startTime.getHours() * 60 + startTime.getMinutes();
            eventObject._startDay = day + startTime.diffDays(start);

            eventObject._endMillis = endmilliseconds;
            // The end time is not wrapped at midnight: a 30 minute call at 23:45 gives 1425 + 30 =
            // 1455, and the crossing shows up in _endDay instead.
            eventObject._endTime = eventObject._startTime + duration;
            eventObject._endDay = day + endTime.diffDays(start);

            retVal.add(eventObject);
        }
        return retVal;
    }


    /**
     * Linear scan that compares int values, so Integer objects with equal values count as the same
     * id.
     */
    private static boolean indexInList(List<Integer> aList, int index) {
        for (Integer i : aList) {
            if (i.intValue() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the preloaded list first and only then queries one record by type. It returns null
     * for an unknown type or a missing record. The address follows "address city,state", and an
     * empty address leaves a leading space.
     */
    private static RSCalendarEventInfo getCalendarEventInfo(IDatabase db, int index, int type, List<RSCalendarEventInfo> list) {
        for (RSCalendarEventInfo info : list) {
            if (info._id.intValue() == index) {
                return info;
            }
        }

        RSCalendarEventInfo retVal = null;
        String empty = "";
        if (type == OfficeType.Facility.Code) {
            Facilities facility = FacilitiesQuery.loadForID(db, index);
            if (facility != null) {
                String title = facility.getname();
                String address = String.format("%s %s,%s", !Utilities.isNullOrEmpty(facility.getaddress()) ? facility.getaddress() : empty, facility.getcity(), facility.getstate());
                retVal = new RSCalendarEventInfo(facility.getfaid(), OfficeType.Facility.Code, title, address, facility.getphone());
            }
        } else if (type == OfficeType.PhysicianOffice.Code) {
            PhysicianOffices office = PhysicianOfficesQuery.loadForID(db, index);
            if (office != null) {
                String title = String.format("%s %s", office.getfirstname(), office.getlastname());
                String address = String.format("%s %s,%s", !Utilities.isNullOrEmpty(office.getaddress()) ? office.getaddress() : empty, office.getcity(), office.getstate());
                retVal = new RSCalendarEventInfo(office.getpoid(), OfficeType.PhysicianOffice.Code, title, address, office.getphone());
            }
        }

        return retVal;
    }

    /**
     * Batch-loads the records for all ids of one office type and turns them into display info. Any
     * type other than the two office codes gives an empty list.
     */
    private static List<RSCalendarEventInfo> loadRSInfo(IDatabase db, int type, List<Integer> list) {
        List<RSCalendarEventInfo> retVal = new ArrayList<RSCalendarEventInfo>();

        if (type == OfficeType.PhysicianOffice.Code) {
            List<PhysicianOffices> list2 = PhysicianOfficesQuery.loadForIDList(db, list);
            for (PhysicianOffices office : list2) {
                String title = String.format("%s %s", office.getfirstname(), office.getlastname());
                String empty = "";
                String address = String.format("%s %s,%s", Utilities.isNullOrEmpty(office.getaddress()) ? empty : office.getaddress(), office.getcity(), office.getstate());
                retVal.add(new RSCalendarEventInfo(office.getpoid(), Integer.valueOf(OfficeType.PhysicianOffice.Code), title, address, office.getphone()));
            }
        } else if (type == OfficeType.Facility.Code) {
            List<Facilities> list2 = FacilitiesQuery.loadForIDList(db, list);
            for (Facilities facility : list2) {
                String title = facility.getname();
                String empty = "";
                String address = String.format("%s %s,%s", Utilities.isNullOrEmpty(facility.getaddress()) ? empty : facility.getaddress(), facility.getcity(), facility.getstate());
                retVal.add(new RSCalendarEventInfo(facility.getfaid(), Integer.valueOf(OfficeType.Facility.Code), title, address, facility.getphone()));
            }
        }

        return retVal;
    }

    private static List<CallType> loadCallTypes(IDatabase db) {
        return CallTypeQuery.loadAll(db);
    }

    /**
     * Returns the description of the first call type whose ctid matches, or an empty string when
     * none does.
     */
    private static String getCallTypeName(List<CallType> types, int index) {
        for (CallType type : types)
            if (index == type.getctid().intValue()) return type.getdescription();
        return "";
    }

    /**
     * month is 1-based here, since stored months are compared with month - 1. The method returns
     * exactly 31 day entries, where entry i stands for day i + 1, and each carries birthday,
     * anniversary and reminder flags plus one contact id and type for that day.
     */
    public static List<CalendarSpecialDates> loadSpecialDatesForMonth(IDatabase db, int month, int year) {
        List<CalendarSpecialDates> retVal = new ArrayList<CalendarSpecialDates>();
        List<Boolean> birthdays = new ArrayList<Boolean>(31);
        List<Boolean> anniversaries = new ArrayList<Boolean>(31);
        List<Boolean> reminders = new ArrayList<Boolean>(31);

        List<Integer> contactidList = new ArrayList<Integer>(31);
        List<Integer> typeidList = new ArrayList<Integer>(31);
        boolean init = false;

        // Seeding all 31 slots with false and -1 lets the later set calls index any day directly,
        // even in months shorter than 31 days.
        for (int i = 0; i < 31; ++i) {
            birthdays.add(Boolean.valueOf(init));
            anniversaries.add(Boolean.valueOf(init));
            reminders.add(Boolean.valueOf(init));
            contactidList.add(Integer.valueOf(-1));
            typeidList.add(Integer.valueOf(-1));
        }

        HDateTime now = new HDateTime();
        List<Contact> contactList = ContactQuery.loadAllBySpecialDates(db, month, SpecialDateType.All);
        int index = 0;

        // The month is checked again for each contact below, so a contact whose dates fall in
        // other months sets no flag.
        for (Contact contact : contactList) {
            HDateTime birthday = contact.getbirthday();
            int feb28 = 28;

            // 1900-01-01 marks an unset date
            if (birthday != null && (birthday.getYear() != 1900 || birthday.getDate() != 1 || birthday.getMonth() != 0) && birthday.getMonth() == month - 1) {
                index = birthday.getDate();

                // A Feb 29 date in a year that is not a leap year lands on the 28th: index 29
                // becomes 28 and then slot 27.
                if (isLeapDate(birthday) && !isLeapYear(year)) {
                    index = 28;
                }

                index -= 1;
                birthdays.set(index, true);
            } else {
                index = 0;
            }

            HDateTime anniversary = contact.getanniversary();
            if (anniversary != null && (anniversary.getYear() != 1900 || anniversary.getDate() != 1 || anniversary.getMonth() != 0) && anniversary.getMonth() == month - 1) {
                index = anniversary.getDate();
                if (isLeapDate(anniversary) && !isLeapYear(year)) {
                    index = feb28;
                }

                index -= 1;
                anniversaries.set(index, true);
            }

            // The contact id and type go into the slot of the date that matched last for this
            // contact, and a later contact on the same day overwrites an earlier one.
            contactidList.set(index, contact.getconid());
            typeidList.set(index, contact.getContactType().Code);
        }

        // The reminders are loaded from the first day of the requested month, with time cleared,
        // up to aDate.add(2, 1).
        HDateTime aDate = new HDateTime(year, month - 1, 1).setTimePartZero();
        List<ACReminders> acReminders = ACRemindersQuery.loadForDateRange(db, aDate, aDate.add(2, 1));

        for (ACReminders reminder : acReminders) {
            Integer dayofmonth = reminder.getrdate().getDate();
            // A null day of month maps to -1, and the bounds check then drops it along with any
            // day past 31.
            index = dayofmonth == null ? -1 : dayofmonth.intValue() - 1;
            if (index >= 0 && index < reminders.size()) {
                reminders.set(index, true);
            }
        }

        // The month start in every entry is built from the current year, not the year argument.
        HDateTime month_start_calendar = new HDateTime(now.getYear(), month - 1, 1);

        for (int i = 0; i < 31; ++i) {
            retVal.add(new CalendarSpecialDates(month_start_calendar, birthdays.get(i), anniversaries.get(i), reminders.get(i), contactidList.get(i), typeidList.get(i)));
        }

        return retVal;
    }

    public static List<CalendarSpecialDates> loadSpecialDates(IDatabase db, List<Integer> list, HDateTime date) {
        String ids = Utilities.join(list);
        List<CalendarSpecialDates> retVal = new ArrayList<CalendarSpecialDates>();
        String sqlquery = "SELECT birthday, anniversary, groupid, 0 as grouptype FROM PhysicianOfficesContacts WHERE (groupid IN (@poidlist)) AND (recordActive = 'Y') UNION SELECT birthday, anniversary, groupid, 1 as grouptype FROM FacilitiesContacts WHERE (groupid IN (@fidlist)) AND (recordActive = 'Y')";
        IQuery query = db.createQuery(sqlquery);
        query.addParameter("@poidlist", ids);
        query.addParameter("@fidlist", ids);

        IQueryResult result = db.execQuery(query);
        while (result.moveNext()) {
            HDateTime birthday = result.getDateTimeAt("birthday");
            HDateTime anniversary = result.getDateTimeAt("anniversary");
            int groupid = result.getIntAt("groupid");
            int grouptype = result.getIntAt("grouptype");

            if (birthday != null) {
                birthday = birthday.setTimePartZero();
            }
            if (anniversary != null) {
                anniversary = anniversary.setTimePartZero();
            }

            // A null date or one on another month or day leaves the flag false, but the row is
            // still added.
            boolean hbirth = birthday != null && birthday.getMonth() == date.getMonth() && birthday.getDate() == date.getDate();
            boolean hanni = anniversary != null && anniversary.getMonth() == date.getMonth() && anniversary.getDate() == date.getDate();

            retVal.add(new CalendarSpecialDates(date, hbirth, hanni, false, groupid, grouptype));
        }

        result.close();
        return retVal;
    }

    /**
     * Returns birthdays and anniversaries whose month and day fall within count days from date.
     * The window runs from date at midnight to start_temp.add(5, count), with both ends included.
     * Each stored date is moved into the window's start year and compared in millis, while the
     * returned entry keeps the stored year.
     */
    public static List<CalendarSpecialDates> loadSpecialDatesForDateAndCount(IDatabase db, HDateTime date, int count) {
        List<CalendarSpecialDates> retVal = new ArrayList<CalendarSpecialDates>();
        final HDateTime start_temp = date.setTimePartZero();
        final HDateTime end_temp = start_temp.add(5, count);
        final long start_milliseconds = start_temp.getTime();
        final long end_milliseconds = end_temp.getTime();
        // A differing year triggers a second pass with the end year.
        boolean year_change = start_temp.getYear() != end_temp.getYear();
        // The column called type is 0 for physician office contacts and 1 for facility contacts.
        IQueryResult result = getSpecialDatesResultForMonth(db);

        while (result.moveNext()) {
            HDateTime birthday = result.getDateTimeAt("birthday");
            HDateTime anniversary = result.getDateTimeAt("anniversary");
            Integer id = result.getIntAt("conid");
            Integer type = result.getIntAt("type");

            if (birthday != null) {
                int month = birthday.getMonth();
                int nday = birthday.getDate();
                int year = birthday.getYear();

                // The 1900-01-01 placeholder is skipped here; unlike the month and day loaders,
                // this path does not move Feb 29.
                if (year != 1900 || nday != 1 || month != 0) {
                    long compare_milliseconds = new HDateTime(start_temp.getYear(), month, nday).getTime();
                    if (compare_milliseconds >= start_milliseconds && compare_milliseconds <= end_milliseconds) {
                        HDateTime temp = new HDateTime(year, birthday.getMonth(), birthday.getDate());
                        retVal.add(new CalendarSpecialDates(temp, true, false, false, id.intValue(), type.intValue()));
                    }
                }
            }

            if (anniversary != null) {
                int month = anniversary.getMonth();
                int nday = anniversary.getDate();
                int year = anniversary.getYear();

                if (year != 1900 || nday != 1 || month != 0) {
                    long compare_milliseconds = new HDateTime(start_temp.getYear(), month, nday).getTime();
                    if (compare_milliseconds >= start_milliseconds && compare_milliseconds <= end_milliseconds) {
                        HDateTime temp = new HDateTime(year, anniversary.getMonth(), anniversary.getDate());
                        retVal.add(new CalendarSpecialDates(temp, false, true, false, id.intValue(), type.intValue()));
                    }
                }
            }
        }

        result.close();

        // Repeats the scan with a fresh result and the end year as the projection year, appending
        // to the same list.
        if (year_change) {
            result = getSpecialDatesResultForMonth(db);
            while (result.moveNext()) {
                HDateTime birthday = result.getDateTimeAt("birthday");
                HDateTime anniversary = result.getDateTimeAt("anniversary");
                Integer id = result.getIntAt("conid");
                Integer type = result.getIntAt("type");

                if (birthday != null) {
                    int month = birthday.getMonth();
                    int nday = birthday.getDate();
                    int year = birthday.getYear();
                    if (year != 1900 || nday != 1 || month != 0) {
                        long compare_milliseconds = new HDateTime(end_temp.getYear(), month, nday).getTime();
                        if (compare_milliseconds >= start_milliseconds && compare_milliseconds <= end_milliseconds) {
                            HDateTime temp = new HDateTime(year, birthday.getMonth(), birthday.getDate());
                            retVal.add(new CalendarSpecialDates(temp, true, false, false, id.intValue(), type.intValue()));
                        }
                    }
                }

                if (anniversary != null) {
                    int month = anniversary.getMonth();
                    int nday = anniversary.getDate();
                    int year = anniversary.getYear();

                    if (year != 1900 || nday != 1 || month != 0) {
                        long compare_milliseconds = new HDateTime(end_temp.getYear(), month, nday).getTime();
                        if (compare_milliseconds >= start_milliseconds && compare_milliseconds <= end_milliseconds) {
                            HDateTime temp = new HDateTime(year, anniversary.getMonth(), anniversary.getDate());
                            retVal.add(new CalendarSpecialDates(temp, false, true, false, id.intValue(), type.intValue()));
                        }
                    }
                }
            }

            result.close();
        }

        return retVal;
    }

    /**
     * Runs the same union over both contact tables on each call, with no date filter, leaving all
     * date matching to the caller.
     */
    private static IQueryResult getSpecialDatesResultForMonth(IDatabase db) {
        IQueryResult result = db.execQuery(db.createQuery("SELECT 0 as type, conid, birthday, anniversary FROM PhysicianOfficesContacts WHERE (birthday IS NOT NULL OR anniversary IS NOT NULL) AND (recordActive = 'Y') UNION SELECT 1 as type, conid, birthday, anniversary FROM FacilitiesContacts WHERE (birthday IS NOT NULL OR anniversary IS NOT NULL) AND (recordActive = 'Y')"));
        return result;
    }

    /**
     * Merges active reminders with contact birthdays and anniversaries, keeps those that
     * eventInDateRange accepts, and returns them. With both bounds, every event passes the range
     * test. With a null bound, no special-date row is normalized and every event passes the range
     * test.
     */
    public static List<CalendarEvent> loadAllDayEvents(IDatabase db, HDateTime from, HDateTime to) {
        boolean dateCheck = true;
        if (from == null || to == null) dateCheck = false;

        int start_day = -1;
        if (from != null) {
            // start_day stays -1 when from is null, which later skips the day shift.
            start_day = getJulianDay(from.getTime());
        }

        IQueryResult result = db.execQuery(db.createQuery("SELECT ROWID AS ROWID,acid AS acid,recordActive AS active,description AS description,rdate AS rdate,rid AS rid,transType AS transType FROM ACReminders as ACR WHERE active = 'Y'"));
        List<CalendarEvent> ret_list = new ArrayList<CalendarEvent>();

        if (result.hasRows()) {
            List<CalendarEvent> list = fillRemindersListFromCursor(result);
            ret_list.addAll(list);
        }

        List<CalendarEvent> final_list = new ArrayList<CalendarEvent>();
        result = db.execQuery(db.createQuery(SPECIAL_DATES_QUERY));

        if (result.hasRows()) {
            List<CalendarEvent> contacts_events = fillSpecialEventListFromCursor(result, dateCheck);
            ret_list.addAll(contacts_events);
        }

        for (CalendarEvent event : ret_list) {
            if (eventInDateRange(event, from, to)) {
                // The event day is shifted by the Julian day of from, minus one: with from at
                // Julian day 2460000 and _startDay 5, the day becomes 2460004.
                if (start_day != -1) {
                    event._startDay += start_day - 1;
                    event._endDay += start_day - 1;
                }
                final_list.add(event);
            }
        }

        return final_list;
    }

    /**
     * Turns each contact row into up to two all-day events, one for the birthday and one for the
     * anniversary, sharing the name, location text and phone. When isFull is false, each date
     * first passes through CalendarEvent.normalizeDateForNativeCalendar. The cursor is closed
     * before returning.
     */
    private static List<CalendarEvent> fillSpecialEventListFromCursor(IQueryResult result, boolean isFull) {
        List<CalendarEvent> retVal = new ArrayList<CalendarEvent>();

        while (result.moveNext()) {
            HDateTime birthday = result.getDateTimeAt("birthday");
            HDateTime anniversary = result.getDateTimeAt("anniversary");
            int type = result.getIntAt("rstype");
            String firstname = result.getStringAt("firstname");

            if (firstname == null) firstname = "";
            String lastname = result.getStringAt("lastname");
            if (lastname == null) lastname = "";
            // A missing first or last name becomes an empty string and trim removes the gap, so a
            // contact with only a last name gets no leading space.
            String contact_name = String.format("%s %s", firstname, lastname).trim();
            String rs = "";

            // Physician office rows read "Physician Office: last, first", and facility rows read
            // "Facility: name" from the rsfirstname column.
            if (type == OfficeType.PhysicianOffice.Code) {
                rs = String.format("Physician Office: %s, %s", result.getStringAt("rslastname"), result.getStringAt("rsfirstname"));
            } else {
                rs = String.format("Facility: %s", result.getStringAt("rsfirstname"));
            }

            String phone = result.getStringAt("mobilephone");
            String phone2 = result.getStringAt("workphone");

            if (!isFull) {
                birthday = CalendarEvent.normalizeDateForNativeCalendar(birthday);
            }

            if (birthday != null) {
                CalendarEvent event = new CalendarEvent();
                event._title = contact_name;
                event._location = rs;
                // The mobile phone is preferred, and the work phone is used only when the mobile
                // is null.
                event._phone = phone == null ? phone2 : phone;
                event._type = "Birthday";
                event.setEventType(CalendarEventType.Birthday);
                event.setEventID(result.getLongAt("conid"));
                event._startDay = birthday.getDay();
                event._startTime = birthday.getHours() * 60 + birthday.getMinutes();
                event._startMillis = birthday.getTime();
                // An all-day event has start and end set to the same day, time and millis.
                event._endDay = event._startDay;
                event._endTime = event._startTime;
                event._endMillis = event._startMillis;
                event._backgroundColor = Color.rgb(0, 102, 51);
                event.setTextColor(Color.WHITE);
                event._allDay = true;
                retVal.add(event);
            }

            if (!isFull) {
                anniversary = CalendarEvent.normalizeDateForNativeCalendar(anniversary);
            }

            if (anniversary != null) {
                CalendarEvent event = new CalendarEvent();
                event._title = contact_name;
                event._location = rs;
                event._phone = phone == null ? phone2 : phone;
                event._type = "Anniversary";
                event.setEventType(CalendarEventType.Anniversary);
                event.setEventID(result.getLongAt("conid"));
                event._startDay = anniversary.getDay();
                event._startTime = anniversary.getHours() * 60 + anniversary.getMinutes();
                event._startMillis = anniversary.getTime();
                event._endDay = event._startDay;
                event._endTime = event._startTime;
                event._endMillis = event._startMillis;
                event._backgroundColor = Color.rgb(255, 0, 204);
                event.setTextColor(Color.WHITE);
                event._allDay = true;
                retVal.add(event);
            }
        }

        result.close();
        return retVal;
    }

    private static boolean isLeapDate(HDateTime date) {
        // getMonth is zero-based here, so 1 is February, and this matches only Feb 29.
        return date.getMonth() == 1 && date.getDayOfMonth() == 29;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, while 1900 is not because it is divisible
        // by 100 but not by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Makes one all-day reminder event for each row with a non-null rdate, using rid as the event
     * id, and closes the cursor.
     */
    private static List<CalendarEvent> fillRemindersListFromCursor(IQueryResult result) {
        List<CalendarEvent> retVal = new ArrayList<CalendarEvent>();

        while (result.moveNext()) {
            HDateTime date = result.getDateTimeAt("rdate");
            if (date != null) {
                CalendarEvent event = new CalendarEvent();
                event._title = result.getStringAt("description");
                event._type = "Reminder";
                event.setEventType(CalendarEventType.Reminder);
                event.setEventID(result.getLongAt("rid"));
                event._startDay = date.getDay();
                event._startTime = date.getHours() * 60 + date.getMinutes();
                event._startMillis = date.getTime();
                event._endDay = event._startDay;
                event._endTime = event._startTime;
                event._endMillis = event._startMillis;
                event._allDay = true;
                event._backgroundColor = Color.rgb(255, 238, 0);
                event.setTextColor(Color.BLACK);
                retVal.add(event);
            }
        }

        result.close();
        return retVal;
    }

    /**
     * A null bound accepts every event. Otherwise the event start, rebuilt from _startMillis, is
     * compared with the bounds in a way that depends on the event type.
     */
    private static boolean eventInDateRange(CalendarEvent event, HDateTime fromDate, HDateTime toDate) {
        if (fromDate == null || toDate == null) {
            return true;
        }

        HDateTime reminderDate = new HDateTime(event._startMillis);
        int month = reminderDate.getMonth();
        int date = reminderDate.getDay();

        if (reminderDate.getYear() == 1900 && date == 1 && month == 0) {
            return false;
        }

        switch (event.getEventType()) {
            case Reminder: {
                // Reminders use after and before, so a reminder exactly on a bound is caught only
                // by the equality check at the end.
                if (reminderDate.after(fromDate) && reminderDate.before(toDate))
                    return true;
                else
                    break;
            }
            case Birthday:
            case Anniversary: {
                // In a year that is not a leap year, a Feb 29 date is moved to the 28th, judged by
                // the from year, so it can still fall in a range that ends on the 28th.
                if (isLeapDate(reminderDate) && !isLeapYear(fromDate.getYear())) {
                    reminderDate = reminderDate.setDayOfMonth(28);
                }

                final int rkey = reminderDate.getMonth() * 100 + reminderDate.getDate();
                final int fkey = fromDate.getMonth() * 100 + fromDate.getDate();
                final int tkey = toDate.getMonth() * 100 + toDate.getDate();
                // Month and day are compared together; a to bound earlier in the year than from
                // means the range wraps past the year end.
                final boolean flag1 = fkey <= tkey;
                // For example, with from on Dec 20 (key 1120) and to on Jan 10 (key 10), fkey is
                // greater than tkey, so Jan 5 (key 5) passes because it is at most tkey.
                final boolean rday = flag1 ? (rkey >= fkey && rkey <= tkey) : (rkey >= fkey || rkey <= tkey);

                if (rday) {
                    return true;
                } else {
                    break;
                }
            }
        }
        // Events that fail the type check, or have another type, pass only when their start equals
        // one of the bounds.
        return reminderDate.equals(fromDate) || reminderDate.equals(toDate);
    }

    /**
     * Returns the contacts whose birthday or anniversary has date's month and day. Feb 29 counts
     * as the 28th when date's year is not a leap year. The local variable day holds the month, not
     * the day.
     */
    public static List<CalendarSpecialDates> loadSpecialDatesForDay(IDatabase db, HDateTime date) {
        List<CalendarSpecialDates> retVal = new ArrayList<CalendarSpecialDates>();
        int day = date.getMonth();
        int nday = date.getDate();
        IQueryResult result = getSpecialDatesResultForMonth(db);

        while (result.moveNext()) {
            HDateTime birthday = result.getDateTimeAt("birthday");
            HDateTime anniversary = result.getDateTimeAt("anniversary");
            Integer id = result.getIntAt("conid");
            Integer type = result.getIntAt("type");
            int beff = 28;
            int year;
            int month;
            int index;

            if (birthday != null) {
                month = birthday.getMonth();
                index = birthday.getDate();

                if (isLeapDate(birthday) && !isLeapYear(date.getYear())) {
                    index = beff;
                }

                year = birthday.getYear();
                // The placeholder check runs after the leap adjustment, and the returned entry
                // keeps the stored year with the adjusted day.
                if (year != 1900 || index != 1 || month != 0) {
                    if (month == day && index == nday) {
                        retVal.add(new CalendarSpecialDates(new HDateTime(year, month, index), true, false, false, id.intValue(), type.intValue()));
                    }
                }
            }

            if (anniversary != null) {
                month = anniversary.getMonth();
                index = anniversary.getDate();

                if (isLeapDate(anniversary) && !isLeapYear(date.getYear())) {
                    index = beff;
                }

                year = anniversary.getYear();
                if (year != 1900 || index != 1 || month != 0) {
                    if (month == day && index == nday) {
                        retVal.add(new CalendarSpecialDates(new HDateTime(year, month, index), false, true, false, id.intValue(), type.intValue()));
                    }
                }
            }
        }

        result.close();
        return retVal;
    }

    public static List<CalendarSpecialDates> loadSpecialDatesForWeek(IDatabase db, HDateTime date) {
        // The count of 7 sets the window end passed to loadSpecialDatesForDateAndCount.
        return loadSpecialDatesForDateAndCount(db, date, 7);
    }

    private static int getJulianDay(long millis) {
        GregorianCalendar aCalendar = new GregorianCalendar();
        aCalendar.setTimeInMillis(millis);
        // Adding the local zone offset makes the division count local days rather than UTC days;
        // for example, millis 0 in a zone with zero offset gives 2440588.
        long millis_1 = millis + aCalendar.getTimeZone().getOffset(millis);
        return ((int)(millis_1 / DAY_IN_MILLIS)) + EPOCH_JULIAN_DAY;
    }

    /**
     * Holds the display title, address and phone for one office, matched by _id; the type argument
     * of the constructor is not kept.
     */
    private static class RSCalendarEventInfo {
        public Integer _id;
        public String _location;
        public String _title;
        public String _phone;

        public RSCalendarEventInfo(Integer id, Integer type, String title, String location, String phone) {
            _id = id;
            _location = location;
            _title = title;
            _phone = phone;
        }
    }
}
