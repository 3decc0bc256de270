/*
 * Each test seeds a fresh database with one call today at 10:00, then starts the calendar screens
 * through ViewFactory from a plain launcher activity and builds each activity from the intent it
 * recorded. Presenters load on the business thread and post results to the paused main looper, so
 * every check goes through waitUntil, which drains that looper and polls a condition. The day and
 * week views are checked through their _calendar events and progress indicator, and the month view
 * through the marks in today's grid cell. Clicks on the period buttons and on a month cell are
 * followed by waiting for the reload or for the next started activity.
 */
package com.zenlano.android.rsl.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlano.android.rsl.R;
import com.zenlano.android.rsl.RSLApplication;
import com.zenlano.android.rsl.framework.ViewFactory;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IUserCredentials;
import com.zenlano.rsl.business.RslSchemaManager;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.calendar.CalendarDayPresenter;
import com.zenlano.rsl.business.presenters.calendar.CalendarMonthPresenter;
import com.zenlano.rsl.business.presenters.calendar.CalendarWeekPresenter;
import com.zenlano.rsl.db.lw.Calls;
import com.zenlano.rsl.db.query.CallsQuery;
import com.zenlano.rsl.interfaces.ICalendarEvent;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar screens as ViewFactory starts them: each view type with its presenter shows the
 * calls the presenter loads from the database, and taps and the period buttons go back through
 * the presenter.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarViewsTest
{
    /**
     * The caid of the single call saved in setUp; showsCall recognises the seeded call by this
     * value among a view's events.
     */
    private static final long CAID = 4711L;

    /**
     * The shared RslState instance handed to each calendar presenter.
     */
    private RslState _state;
    /**
     * A resumed plain activity that ViewFactory starts the calendar views from, so its shadow
     * records their intents.
     */
    private Activity _launcher;
    /**
     * Today at exactly 10:00:00.000 local time: the seeded call's start, and the date the day and
     * week presenters open on.
     */
    private long _callMillis;

    @Before
    public void setUp() throws Exception
    {
        // A logged-in user with an empty database built from the app's schema, holding one open
        // call today at 10:00.
        RSLApplication app = (RSLApplication) RuntimeEnvironment.getApplication();
        // A dynamic proxy answers IUserCredentials by method name. The database password, server
        // code, username and agent id get fixed values, and hashCode and equals are identity-based
        // so the proxy behaves consistently as a key.
        app.setUserCredentialCache((IUserCredentials) Proxy.newProxyInstance(IUserCredentials.class.getClassLoader(),
                new Class<?>[] { IUserCredentials.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "getDBpassword": return "calendar-test";
                        case "getServerCode": return "T1";
                        case "getUsername": return "1";
                        case "getAgentID": return 1;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // A method returning primitive boolean cannot be given null, since
                        // unboxing it would throw, so it gets false; every other unlisted method
                        // gets null.
                        default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        new RslSchemaManager(app.getDatabase(), app.getSchema()).recreateDatabase();
        IDatabase db = app.getDatabase();

        // Clearing the minute, second and millisecond fields after setting the hour makes the time
        // exactly 10:00 today, in the same default time zone the views use.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        _callMillis = today.getTimeInMillis();
        // Saves the single call, with caid CAID and starting at _callMillis, that every view is
        // expected to show.
        CallsQuery.saveLW(db, new Calls(null, 1, 'Y', CAID, new HDateTime(_callMillis), 1, 30, 0, 0, 0, 1, 0, 0, 0, 'O', 'A'));

        _state = RslState.getInstance();
        // setup() resumes the launcher, so startView can start activities from it.
        _launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachCalendarViewTypeShowsThePresentersCalls() throws Exception
    {
        final CalendarDayView day = (CalendarDayView) start(_launcher, RslViewType.CalendarDayView,
                new CalendarDayPresenter(_state, _callMillis), CalendarDayView.class);
        waitUntil(() -> showsCall(day));

        final CalendarWeekView week = (CalendarWeekView) start(_launcher, RslViewType.CalendarWeekView,
                new CalendarWeekPresenter(_state, _callMillis), CalendarWeekView.class);
        waitUntil(() -> showsCall(week));
        // The week grid starts on a Sunday whatever weekday today is; for example, on a Wednesday
        // its first day is the Sunday three days earlier.
        assertEquals(Calendar.SUNDAY, dayOfWeek(week._calendar.getFirstDayMillis()));

        final CalendarMonthView month = (CalendarMonthView) start(_launcher, RslViewType.CalendarMonthView,
                new CalendarMonthPresenter(_state), CalendarMonthView.class);
        // Today's cell holds exactly one mark, one for each call on that day.
        waitUntil(() -> todaysCell(month).getChildCount() == 1);
    }

    @Test
    public void periodButtonsAndDayTapsGoThroughThePresenter() throws Exception
    {
        // The next day has no call; back on the call's day it is loaded again.
        final CalendarDayView day = (CalendarDayView) start(_launcher, RslViewType.CalendarDayView,
                new CalendarDayPresenter(_state, _callMillis), CalendarDayView.class);
        waitUntil(() -> showsCall(day));
        day.findViewById(R.id.calendar_next).performClick();
        // An empty event list alone is also true before the new day finishes loading, so the
        // progress indicator must be hidden as well.
        waitUntil(() -> day._calendar.getEvents().isEmpty() && !isLoading(day));
        day.findViewById(R.id.calendar_prev).performClick();
        // Moving back one day has the presenter load the call's day again, so the seeded call
        // reappears.
        waitUntil(() -> showsCall(day));

        // A tap on a day of the month has the month presenter open that day.
        final CalendarMonthView month = (CalendarMonthView) start(_launcher, RslViewType.CalendarMonthView,
                new CalendarMonthPresenter(_state), CalendarMonthView.class);
        waitUntil(() -> todaysCell(month).getChildCount() == 1);
        ((ViewGroup) todaysCell(month).getParent()).performClick();
        // A one-element array lets the lambda store the intent it saw, since a lambda can only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept here the moment it
        // appears instead of being fetched again.
        waitUntil(() -> (next[0] = shadowOf(month).getNextStartedActivity()) != null);
        assertEquals(CalendarDayView.class.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Starts the view type through ViewFactory from the activity and creates the activity it
     * asked for.
     */
    private static Activity start(Activity from, RslViewType type, IBasePresenter presenter, Class<? extends Activity> viewClass)
    {
        ViewFactory.startView(type, presenter, from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(viewClass.getName(), intent.getComponent().getClassName());
        // The view is built from the recorded intent so it receives the presenter extras
        // ViewFactory put there; setup() runs it through resume.
        Activity view = Robolectric.buildActivity(viewClass, intent).setup().get();
        // A view that could not take its presenter from the intent would already be finishing
        // here.
        assertFalse(view.isFinishing());
        return view;
    }

    private static boolean showsCall(CalendarColumnsView view)
    {
        // Events can appear before loading ends, so finding the CAID call counts only once the
        // progress indicator is hidden; without the call the result is false.
        for (ICalendarEvent event : view._calendar.getEvents())
        {
            if (event.getCall() != null && event.getCall().getcaid() == CAID)
                return !isLoading(view);
        }
        return false;
    }

    private static boolean isLoading(Activity view)
    {
        // isShown is true only when the view and all of its ancestors are visible.
        return view.findViewById(R.id.calendar_progress).isShown();
    }

    /**
     * The marks of the month cell that shows today's date (in black, as days of the shown month
     * are).
     */
    private static LinearLayout todaysCell(CalendarMonthView month)
    {
        // Today's day number as text, for example "7", compared with each cell's number label.
        final String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ViewGroup grid = (ViewGroup) ((ViewGroup) month.findViewById(R.id.calendar_frame)).getChildAt(0);
        // Row 0 of the grid is skipped; the day rows start at index 1.
        for (int row = 1; row < grid.getChildCount(); row++)
        {
            ViewGroup week = (ViewGroup) grid.getChildAt(row);
            for (int d = 0; d < week.getChildCount(); d++)
            {
                ViewGroup cell = (ViewGroup) week.getChildAt(d);
                TextView number = (TextView) cell.getChildAt(0);
                // The same number can appear twice, once for a day of a neighbouring month; the
                // black text colour picks the shown month's day.
                if (today.contentEquals(number.getText()) && number.getCurrentTextColor() == Color.BLACK)
                    return (LinearLayout) cell.getChildAt(1);
            }
        }
        throw new AssertionError("no cell for today");
    }

    private static int dayOfWeek(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Presenters run on the business thread and post their results to the UI thread, so this
     * runs the UI thread's queue until the condition holds.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception
    {
        // Gives up after ten seconds of wall-clock time.
        final long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            // Runs every task currently queued on the paused main looper. Results the business
            // thread posts later need another round, hence the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // Fails only once the deadline has passed; until then the loop keeps polling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives the business thread time to post its results.
            Thread.sleep(10);
        }
    }
}
